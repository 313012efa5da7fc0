/*
 * Holds the settings of one shape fill: its name, whether filling is enabled, the path fill rule,
 * an animated color, an opacity and a hidden flag. All fields are final and are set once in the
 * constructor.
 */
package com.jalnolin;

import android.graphics.Path;

public class ShapeFill implements TaskFactory {
    public final String name;
    public final boolean fillEnabled;
    public final Path.FillType fillType;
    public final IntegerKeyframeAnimation color;
    public final OpacityValue opacity;
    public final boolean hidden;

    public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType,
              IntegerKeyframeAnimation color, OpacityValue opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public Path.FillType getFillType() {
        return fillType;
    }

    public IntegerKeyframeAnimation getColor() {
        return color;
    }

    public OpacityValue getOpacity() {
        return opacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Builds a new FillContent for each drawable and layer, passing this object so the content
     * reads these settings.
     */
    @Override
    public Content create(Drawable2 drawable, BaseLayer layer) {
        return new FillContent(drawable, layer, this);
    }

    @Override
    public String toString() {
        return "ShapeFill{" + "color=, fillEnabled=" + fillEnabled + '}';
    }
}

/*
 * Holds the settings of a stroke in immutable fields: paint type, color, opacity, width and offset
 * animations, start offset, cap and join types, miter limit, dash pattern, dash offset, a hidden
 * flag and a name. The constructor stores each argument as given, and the getters return those
 * same references. create, required by TaskFactory, builds a GradientFillRenderer from the
 * drawable, the layer and this definition.
 */
package com.jalnolin;

import java.util.List;

public class StrokeDefinition implements TaskFactory {
    public final GradientType paintType;
    public final ValueKeyframeAnimation colorValue;
    public final OpacityValue opacityValue;
    public final PointKeyframeAnimation widthValue;
    public final PointKeyframeAnimation offsetValue;
    public final AnimatableFloatValue startOffset;
    public final StrokeShape.CapType capType;
    public final StrokeShape.JoinType joinType;
    /**
     * A plain float copied at construction, unlike the other settings, which are object
     * references.
     */
    public final float miterLimit;
    /**
     * The list reference is stored and returned by getDashPattern as is, so changes a caller makes
     * to that list show through this object.
     */
    public final List<AnimatableFloatValue> dashPattern;
    public final AnimatableFloatValue dashOffset;
    public final boolean hidden;
    public final String name;

    public StrokeDefinition(String name, GradientType paintType, ValueKeyframeAnimation colorValue, OpacityValue opacityValue,
                     PointKeyframeAnimation widthValue, PointKeyframeAnimation offsetValue, AnimatableFloatValue startOffset,
                     StrokeShape.CapType capType, StrokeShape.JoinType joinType, float miterLimit, List<AnimatableFloatValue> dashPattern, AnimatableFloatValue dashOffset, boolean hidden) {
        this.name = name;
        this.paintType = paintType;
        this.colorValue = colorValue;
        this.opacityValue = opacityValue;
        this.widthValue = widthValue;
        this.offsetValue = offsetValue;
        this.startOffset = startOffset;
        this.capType = capType;
        this.joinType = joinType;
        this.miterLimit = miterLimit;
        this.dashPattern = dashPattern;
        this.dashOffset = dashOffset;
        this.hidden = hidden;
    }

    public StrokeShape.CapType getCapType() {
        return capType;
    }

    public AnimatableFloatValue getDashOffset() {
        return dashOffset;
    }

    public PointKeyframeAnimation getOffsetValue() {
        return offsetValue;
    }

    public ValueKeyframeAnimation getColorValue() {
        return colorValue;
    }

    public GradientType getPaintType() {
        return paintType;
    }

    public StrokeShape.JoinType getJoinType() {
        return joinType;
    }

    public List<AnimatableFloatValue> getDashPattern() {
        return dashPattern;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public String getName() {
        return name;
    }

    public OpacityValue getOpacityValue() {
        return opacityValue;
    }

    public PointKeyframeAnimation getWidthValue() {
        return widthValue;
    }

    public AnimatableFloatValue getStartOffset() {
        return startOffset;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns a new renderer on each call and passes this definition, so the renderer gets its
     * stroke settings from this object.
     */
    @Override public Content create(LottieDrawable drawable, BaseLayer layer) {
        return new GradientFillRenderer(drawable, layer, this);
    }
}

/*
 * Draws content whose paint color follows a color keyframe animation, with an optional color
 * filter set through a value callback. The constructor builds the color animation from the layer
 * model, listens to it and registers it on the owning layer. addValueCallback either passes the
 * callback to the color animation or replaces the filter animation. draw copies the current
 * animated color, and any filter, into the inherited paint before the base class draws.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

public class ColorLayer extends BaseContent {
    public final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    public final String layerName;
    public final boolean hidden;
    public final BaseLayer layer;

    public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public ColorLayer(Drawable2 lottieDrawable, BaseLayer layer, LayerModel layerModel) {
        super(lottieDrawable, layer, layerModel.getCapType().toPaintCap(), layerModel.getJoinType().toPaintJoin(), layerModel.getMiterLimit(),
                layerModel.getOpacity(), layerModel.getWidth(), layerModel.getLineDashPattern(), layerModel.getDashOffset());
        this.layer = layer;
        layerName = layerModel.getName();
        hidden = layerModel.isHidden();
        colorAnimation = layerModel.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        // The color property goes straight to the existing animation, so no animation is added or
        // removed.
        if (property == LottieProperty.MODE_TWO) {
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.DEFAULT_COLOR_FILTER) {
            // Any earlier filter animation is detached and the paint's filter cleared first, so a
            // null callback removes the filter instead of leaving the old one on the paint.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
                paint.setColorFilter(null);
            }
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ConstantKeyframe<>(callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // A hidden model draws nothing, not even the base content.
        if (hidden) {
            return;
        }

        // The cast needs the model's color animation to be an IntegerKeyframeAnimation2, or draw
        // throws ClassCastException.
        paint.setColor(((IntegerKeyframeAnimation2) colorAnimation).getIntValue());

        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return layerName;
    }
}

/*
 * Paints content on an Android canvas with a linear or radial gradient shader, using stroke
 * settings (cap, join, miter limit, opacity, dash) from the definition. The constructor creates
 * three animations (color stops, start point, end point), registers itself as their update
 * listener and hands them to the layer, which advances them. On each draw the renderer picks the
 * shader type, reuses a cached shader whose key comes from the three rounded progress values or
 * builds a new one, sets it on the paint and delegates drawing to the base class. A value callback
 * for the colors property can override the animated colors.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

public class GradientFillRenderer extends BaseContent {
    public final String name;
    public final GradientType gradientType;
    public final AnimationState<GradientColors, GradientColors> colorStops;
    public final AnimationState<PointF, PointF> startPoint;
    public final AnimationState<PointF, PointF> endPoint;
    /**
     * Number of discrete progress steps used by computeCacheKey; when the duration is under 32
     * this is 0, every progress then rounds to 0 and a single shader per type is reused.
     */
    public final int cacheSteps;
    public final boolean hidden;

    /**
     * Separate caches per shader type, so a linear and a radial shader with the same key never
     * collide.
     */
    public final GradientCache<LinearGradient> linearGradientCache = new GradientCache<>();
    public final GradientCache<RadialGradient> radialGradientCache = new GradientCache<>();

    /**
     * Reused for every draw so no rectangle is allocated per frame; getBounds refills it each
     * time.
     */
    public final RectF boundsRect = new RectF();
    /**
     * When non-null, its values replace the animated colors in resolveColors.
     */
    @Nullable
    public ConstantKeyframe colorCallback;

    public GradientFillRenderer(Drawable2 drawable, BaseLayer layer, StrokeDefinition fillDef) {
        // The cap, join and miter limit are converted to their Paint equivalents before reaching
        // the base class.
        super(drawable, layer, fillDef.getCapType().toPaintCap(), fillDef.getJoinType().toPaintJoin(), fillDef.getMiterLimit(), fillDef.getOpacityValue(), fillDef.getStartOffset(), fillDef.getDashPattern(), fillDef.getDashOffset());
        this.name = fillDef.getName();
        GradientType gradientFillType = fillDef.getPaintType();
        this.gradientType = gradientFillType;
        this.hidden = fillDef.isHidden();
        // One cached gradient per 32 units of the composition's duration
        this.cacheSteps = (int)(drawable.getComposition().getDuration() / 32.0F);
        // Each animation is both listened to, so value changes reach this renderer, and added to
        // the layer, so the layer drives its progress.
        AnimationState<GradientColors, GradientColors> gradientColorAnimationState = fillDef.getColorValue().createAnimation();
        (this.colorStops = gradientColorAnimationState).addUpdateListener(this);
        layer.addAnimation(gradientColorAnimationState);
        AnimationState<PointF, PointF> animation = fillDef.getWidthValue().createAnimation();
        (this.startPoint = animation).addUpdateListener(this);
        layer.addAnimation(animation);
        animation = fillDef.getOffsetValue().createAnimation();
        (this.endPoint = animation).addUpdateListener(this);
        layer.addAnimation(animation);
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        if (property == DrawConstants.EMPTY_INTEGER_ARRAY) {
            if (this.colorCallback != null) {
                layer.removeAnimation( this.colorCallback );
            }
            if (callback == null) {
                this.colorCallback = null;
            } else {
                ConstantKeyframe valueCallbackAnimation = new ConstantKeyframe<>(callback);
                (this.colorCallback = valueCallbackAnimation).addUpdateListener(this);
                layer.addAnimation( this.colorCallback );
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (this.hidden) {
            return;
        }
        getBounds(boundsRect, parentMatrix, false);
        Shader shader;
        if (this.gradientType == GradientType.LINEAR) {
            shader = this.getLinearGradient();
        } else {
            shader = this.getRadialGradient();
        }
        shader.setLocalMatrix(parentMatrix);
        this.paint.setShader(shader);
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * With an override, the callback colors are copied into the given array in place when the
     * lengths match, which mutates the array returned by getColors. Otherwise a new array is
     * allocated; for example, 3 animated colors and 2 callback colors give a new int[2].
     */
    public final int[] resolveColors(int[] colors) {
        if (this.colorCallback != null) {
            Integer[] callbackColors = (Integer[])this.colorCallback.getValue();
            if (colors.length == callbackColors.length) {
                for(int i = 0; i < colors.length; i++) {
                    colors[i] = callbackColors[i];
                }
            } else {
                colors = new int[callbackColors.length];
                for(int i=0;i<callbackColors.length;++i){
                    colors[i] = callbackColors[i];
                }
            }
        }
        return colors;
    }

    /**
     * Key starts at 17 and, for start, end and color in that order, is multiplied by 31 before the
     * rounded progress is added. For example, 100 steps with start progress 0.5 and the others at 0
     * gives ((17*31+50)*31+0)*31+0 = 554497.
     */
    public final int computeCacheKey() {
        // Progress is scaled by cacheSteps and rounded, so nearby frames share a key; with 100
        // steps, 0.504 and 0.496 both give 50.
        int startPointProgress = Math.round(this.startPoint.getProgress() * this.cacheSteps);
        int endPointProgress = Math.round(this.endPoint.getProgress() * this.cacheSteps);
        int colorProgress = Math.round(this.colorStops.getProgress() * this.cacheSteps);
        int hash = 17;
        hash = hash * 31 + startPointProgress;
        hash = hash * 31 + endPointProgress;
        hash = hash * 31 + colorProgress;
        return hash;
    }

    /**
     * On a cache hit the current values are not read at all. On a miss the shader runs from the
     * start point to the end point, and CLAMP repeats the edge colors beyond them.
     */
    public final LinearGradient getLinearGradient() {
        int hash = this.computeCacheKey();
        LinearGradient gradient = this.linearGradientCache.get(hash);
        if (gradient != null) {
            return gradient;
        } else {
            PointF startPoint2 = this.startPoint.getValue();
            PointF endPoint2 = this.endPoint.getValue();
            GradientColors gradientColors = this.colorStops.getValue();
            int[] colors = this.resolveColors(gradientColors.getColors());
            float[] positions = gradientColors.getPositions();
            gradient = new LinearGradient(startPoint2.x, startPoint2.y, endPoint2.x, endPoint2.y, colors, positions, Shader.TileMode.CLAMP);
            this.linearGradientCache.put(hash, gradient);
            return gradient;
        }
    }

    /**
     * The start point is the center. The end point only sets the radius.
     */
    public final RadialGradient getRadialGradient() {
        int hash = this.computeCacheKey();
        RadialGradient gradient = this.radialGradientCache.get(hash);
        if (gradient != null) {
            return gradient;
        } else {
            PointF startPoint2 = this.startPoint.getValue();
            PointF endPoint2 = this.endPoint.getValue();
            GradientColors gradientColors = this.colorStops.getValue();
            int[] colors = this.resolveColors(gradientColors.getColors());
            float[] positions = gradientColors.getPositions();
            float x0 = startPoint2.x;
            float y0 = startPoint2.y;
            float x1 = endPoint2.x;
            float y1 = endPoint2.y;
            // The radius is the distance from start to end. For example, (0,0) to (3,4) gives 5.
            // Equal points give 0, which Android's RadialGradient rejects, so the smallest positive
            // float is used instead.
            float radius = (float)Math.hypot(x1 - x0, y1 - y0);
            if (radius <= 0) {
                radius = Float.MIN_VALUE;
            }
            gradient = new RadialGradient(x0, y0, radius, colors, positions, Shader.TileMode.CLAMP);
            this.radialGradientCache.put(hash, gradient);
            return gradient;
        }
    }
}

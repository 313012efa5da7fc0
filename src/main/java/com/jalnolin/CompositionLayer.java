/*
 * Draws a group of child layers built from a list of layer models, which the constructor turns
 * into children, mattes and parent links. setProgress maps the group's progress, optionally
 * through a time-remapping animation, before passing it to each child. getBounds unions the
 * children's bounds with the layer's own, and drawLayer draws the children clipped to the owner's
 * size. When opacity stacking applies, the group's alpha goes to one offscreen layer rather than
 * to each child.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class CompositionLayer extends BaseLayer {
    public final List<BaseLayer> childLayers = new ArrayList<>();
    public final RectF childBounds = new RectF();
    public final RectF clipBounds = new RectF();
    public Paint alphaPaint = new Paint();
    public BaseKeyframeAnimation<Float, Float> timeRemapping;

    public CompositionLayer(Drawable2 drawable, Layer layerModel,
                     List<Layer> layerModels, LottieComposition composition) {
        super(drawable, layerModel);

        AnimatableFloatValue timeRemapping = layerModel.getTimeRemapping();
        if (timeRemapping != null) {
            this.timeRemapping = timeRemapping.createAnimation();
            addAnimation(this.timeRemapping);
            this.timeRemapping.addUpdateListener(this);
        } else {
            this.timeRemapping = null;
        }

        GradientCache<BaseLayer> layerMap =
                new GradientCache<>(composition.getLayers().size());
        BaseLayer mattedLayer = null;
        // Models are walked last to first and each kept layer goes to index 0, so childLayers
        // keeps model order. A layer with matte type ADD or INVERT is remembered, and the next
        // layer built (the model before it) becomes its matte rather than a child. For models [A,
        // B(ADD)], B is added first, then A becomes B's matte, leaving childLayers = [B].
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            Layer lm = layerModels.get(i);
            BaseLayer layer = BaseLayer.forModel(lm, drawable, composition);
            // A null layer is skipped without clearing mattedLayer, so the matte goes to the next
            // layer that is built.
            if (layer == null) {
                continue;
            }

            layerMap.put(layer.getLayerModel().getId(), layer);

            if (mattedLayer != null) {
                mattedLayer.setMatteLayer(layer);
                mattedLayer = null;
            } else {
                childLayers.add(0, layer);

                switch (lm.getMatteType()) {
                    case ADD:
                    case INVERT:
                        mattedLayer = layer;
                        break;
                    default:
                        break;
                }
            }
        }

        // Parents are linked in a second pass so that a parent listed after its child is already
        // in the map; a parent id with no entry leaves the layer without a parent.
        for (int i = 0; i < layerMap.size(); i++) {
            BaseLayer layerView = layerMap.get(layerMap.keyAt(i));
            if (layerView == null) {
                continue;
            }
            BaseLayer parentLayer = layerMap.get(layerView.getLayerModel().getParentId());
            if (parentLayer != null) {
                layerView.setParentLayer(parentLayer);
            }
        }
    }

    @Override
    public void resolveChildKeyPath(
            FieldSelector keyPath, int depth, List<FieldSelector> accumulator, FieldSelector currentPartialKeyPath) {
        for (int i = 0; i < childLayers.size(); i++) {
            childLayers.get(i).resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
        }
    }

    @Override
    public void setContentsVisible(boolean contentsVisible) {
        super.setContentsVisible(contentsVisible);
        for (BaseLayer layer : childLayers) {
            layer.setContentsVisible(contentsVisible);
        }
    }

    @Override public void setProgress(float progress) {
        super.setProgress(progress);

        if (timeRemapping != null) {
            // The remapped value is multiplied by the frame rate, shifted by the start frame and
            // divided by the duration in frames. For example, value 1.0, 30 fps, start 0 and 60
            // frames give 30 / 60.01 ≈ 0.4999; the extra 0.01 keeps a zero duration from dividing
            // by zero.
            progress =
                    (timeRemapping.getValue() * owner.getComposition().getFrameRate() -
                            owner.getComposition().getStartFrame()) / (drawable.getComposition().getDurationFrames() + 0.01f);
        }
        if (timeRemapping == null) {
            progress -= owner.getStartProgress();
        }
        // A zero time stretch is skipped so that progress is never divided by zero.
        if (owner.getTimeStretch() != 0) {
            progress /= owner.getTimeStretch();
        }

        for (int i = childLayers.size() - 1; i >= 0; i--) {
            childLayers.get(i).setProgress(progress);
        }
    }

    @Override public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        // For this property, a null callback only detaches the value callback from the current
        // remapping. A non-null callback replaces timeRemapping with a ConstantKeyframe driven by
        // the callback and registers it like the one built in the constructor.
        if (property == DrawConstants.THIRTEEN_FLOAT) {
            if (callback == null) {
                if (timeRemapping != null) {
                    timeRemapping.setValueCallback(null);
                }
            } else {
                timeRemapping = new ConstantKeyframe<>(callback);
                timeRemapping.addUpdateListener(this);
                addAnimation(timeRemapping);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean ignoreMasks) {
        super.getBounds(outBounds, parentMatrix, ignoreMasks);

        for (int i = childLayers.size() - 1; i >= 0; i--) {
            // The rect is reset to empty before each child, so a child that writes nothing adds no
            // area rather than repeating the previous child's rect.
            childBounds.set(0, 0, 0, 0);
            childLayers.get(i).getBounds(childBounds, boundsMatrix, true);

            outBounds.union(childBounds);
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        TraceUtils.beginSection("CompositionLayer#draw");
        clipBounds.set(0, 0, owner.getWidth(), owner.getHeight());
        parentMatrix.mapRect(clipBounds);

        // With stacking on, more than one child and partial alpha, the children are drawn at full
        // alpha into one saveLayer that applies parentAlpha once. Overlapping children then do not
        // show through each other.
        boolean drawChildrenToLayer = drawable.isOpacityStackingEnabled()
                && childLayers.size() > 1
                && parentAlpha != 255;

        if (drawChildrenToLayer) {
            alphaPaint.setAlpha(parentAlpha);
            MiscUtils.saveLayer(canvas, clipBounds, alphaPaint);
        } else {
            canvas.save();
        }

        int newParentAlpha = drawChildrenToLayer ? 255 : parentAlpha;
        for (int i = childLayers.size() - 1; i >= 0; i--) {
            // When clipBounds is empty no clip is applied and the child is drawn anyway; otherwise
            // the child is drawn only when clipRect returns true. Despite its name, the flag means
            // "draw this child".
            boolean isEmpty = !clipBounds.isEmpty() ? canvas.clipRect(clipBounds) : true;
            if (isEmpty) {
                childLayers.get(i).draw(canvas, parentMatrix, newParentAlpha);
            }
        }
        // A single restore pairs with either saveLayer or save above.
        canvas.restore();

        TraceUtils.endSection("CompositionLayer#draw");
    }
}

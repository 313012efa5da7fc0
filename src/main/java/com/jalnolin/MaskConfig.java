/*
 * Immutable settings for one mask: a combine mode, a shape value, an opacity source and an
 * inverted flag, each set once in the constructor. MaskMode lists add, subtract, intersect and
 * none.
 */
package com.jalnolin;

public class MaskConfig {

    public final MaskMode mode;
    public final ShapeValue shape;
    public final OpacityValue source;
    public final boolean inverted;

    public MaskConfig(MaskMode mode, ShapeValue shape, OpacityValue source, boolean inverted) {
        this.mode = mode;
        this.shape = shape;
        this.source = source;
        this.inverted = inverted;
    }

    public MaskMode getMode() {
        return mode;
    }

    public ShapeValue getShape() {
        return shape;
    }

    public OpacityValue getSource() {
        return source;
    }

    public boolean isInverted() {
        return inverted;
    }

    public enum MaskMode {

        MASK_MODE_ADD,
        MASK_MODE_SUBTRACT,
        MASK_MODE_INTERSECT,
        MASK_MODE_NONE
    }

}

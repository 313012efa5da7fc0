/*
 * Holds one fixed snapshot of four zoom values and returns them through the overridden ZoomState
 * getters. It also gives value-based equality, hashing and a text form.
 */
package com.jalnolin;

public final class ImmutableZoomState extends ZoomState {
    public final float linearZoom;
    public final float maxZoomRatio;
    public final float minZoomRatio;
    public final float zoomRatio;

    /**
     * The arguments run zoom, max, min, linear, which is not the order of the fields. All four are
     * floats, so swapping max and min at a call site still compiles.
     */
    public ImmutableZoomState(float zoomRatio, float maxZoomRatio, float minZoomRatio, float linearZoom) {
        this.zoomRatio = zoomRatio;
        this.maxZoomRatio = maxZoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.linearZoom = linearZoom;
    }

    @Override
    public float getMaxZoomRatio() {
        return this.maxZoomRatio;
    }

    @Override
    public float getMinZoomRatio() {
        return this.minZoomRatio;
    }

    @Override
    public float getZoomRatio() {
        return this.zoomRatio;
    }

    @Override
    public float getLinearZoom() {
        return this.linearZoom;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any ZoomState, not only this class, and reads the other side through its
        // getters. Bit patterns are compared rather than using ==, so two NaN values count as
        // equal while 0.0 and -0.0 do not.
        if (obj instanceof ZoomState) {
            ZoomState other = (ZoomState) obj;
            if (Float.floatToIntBits(this.zoomRatio) == Float.floatToIntBits(other.getZoomRatio()) && Float.floatToIntBits(this.maxZoomRatio) == Float.floatToIntBits(other.getMaxZoomRatio()) && Float.floatToIntBits(this.minZoomRatio) == Float.floatToIntBits(other.getMinZoomRatio()) && Float.floatToIntBits(this.linearZoom) == Float.floatToIntBits(other.getLinearZoom())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field's bits in the same order that equals checks them, XOR-ing and then
        // multiplying by 1000003. Two equal instances of this class therefore give the same hash.
        return ((((((Float.floatToIntBits(this.zoomRatio) ^ 1000003) * 1000003) ^ Float.floatToIntBits(this.maxZoomRatio)) * 1000003) ^ Float.floatToIntBits(this.minZoomRatio)) * 1000003) ^ Float.floatToIntBits(this.linearZoom);
    }

    @Override
    public String toString() {
        return "ImmutableZoomState{zoomRatio=" + this.zoomRatio + ", maxZoomRatio=" + this.maxZoomRatio + ", minZoomRatio=" + this.minZoomRatio + ", linearZoom=" + this.linearZoom + "}";
    }
}

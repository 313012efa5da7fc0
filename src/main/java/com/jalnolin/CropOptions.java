/*
 * Holds crop settings: a size, an aspect ratio, a mode and an offset, all public fields that can
 * still change after construction. The nested Builder fixes size and aspect ratio in its
 * constructor and lets mode and offset be set by chained calls. build passes the aspect ratio to
 * yf3.h with a message before creating the options.
 */
package com.jalnolin;

import android.util.Rational;

/**
 * Image crop options.
 */
public final class CropOptions {
    public Rational aspectRatio;
    public int offset;
    public int mode;
    public int size;

    public CropOptions(int size, Rational aspectRatio, int mode, int offset) {
        this.size = size;
        this.aspectRatio = aspectRatio;
        this.mode = mode;
        this.offset = offset;
    }

    public Rational getAspectRatio() {
        return aspectRatio;
    }

    public int getOffset() {
        return offset;
    }

    public int getMode() {
        return mode;
    }

    public int getSize() {
        return size;
    }

    public static final class Builder {
        public final int size;
        public final Rational aspectRatio;
        /**
         * These defaults apply when setMode or setOffset is never called before build.
         */
        public int mode = 1;
        public int offset = 0;

        public Builder(Rational aspectRatio, int size) {
            this.aspectRatio = aspectRatio;
            this.size = size;
        }

        public CropOptions build() {
            yf3.h(aspectRatio, "The crop aspect ratio must be set.");
            return new CropOptions(size, aspectRatio, mode, offset);
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }
    }
}

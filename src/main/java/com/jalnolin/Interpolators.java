/*
 * Thin factories over Android's PathInterpolator. createCubic builds a cubic Bezier easing from
 * two control points, createQuad builds a quadratic one from one control point, and createFromPath
 * builds one from a Path. The outer createCubic only forwards.
 */
package com.jalnolin;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class Interpolators {

    public static Interpolator createCubic(float x1, float y1, float x2, float y2) {
        return PathInterpolators.createCubic(x1, y1, x2, y2);
    }

    public static class PathInterpolators {
        public static PathInterpolator createFromPath(Path path) {
            return new PathInterpolator(path);
        }

        public static PathInterpolator createCubic(float x1, float y1, float x2, float y2) {
            return new PathInterpolator(x1, y1, x2, y2);
        }

        public static PathInterpolator createQuad(float controlX, float controlY) {
            return new PathInterpolator(controlX, controlY);
        }
    }
}

/*
 * Builds an ObjectAnimator that moves target's PointF property along the given Path, with no
 * TypeConverter.
 */
package com.jalnolin;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

public class PathAnimators {
	public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> prop, Path path) {
		return ObjectAnimator.ofObject(target, prop, null, path);
	}
}

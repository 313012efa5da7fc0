/*
 * Pairs a Matrix with a Size in one object whose references cannot be reassigned.
 */
package com.jalnolin;

import android.graphics.Matrix;
import android.util.Size;

public final class ViewportTransform {
	public final Matrix matrix;
	public final Size size;

	public ViewportTransform(Matrix matrix, Size size) {
		this.matrix = matrix;
		this.size = size;
	}
}

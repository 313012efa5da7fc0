/*
 * Sets a drawable on an ImageView through one static helper method.
 */
package com.jalnolin;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageUtils {
    public static void setImage(ImageView imageView, Drawable image) {
        imageView.setImageDrawable(image);
    }
}

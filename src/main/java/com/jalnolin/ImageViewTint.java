/*
 * Static helpers that get and set an ImageView's image tint list and tint mode. Each outer method
 * forwards to ImageViewTintApi, which calls the matching ImageView image-tint method directly.
 */
package com.jalnolin;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageViewTint {

    public static void setTintList(ImageView imageView, ColorStateList tintList) {
        ImageViewTintApi.setTintList(imageView, tintList);
    }

    public static void setTintMode(ImageView imageView, PorterDuff.Mode tintMode) {
        ImageViewTintApi.setTintMode(imageView, tintMode);
    }

    public static ColorStateList getTintList(ImageView imageView) {
        return ImageViewTintApi.getTintList(imageView);
    }

    public static PorterDuff.Mode getTintMode(ImageView imageView) {
        return ImageViewTintApi.getTintMode(imageView);
    }

    /**
     * The image-tint methods on ImageView exist only from API level 21. Neither this class nor the
     * outer methods check the version.
     */
    public static class ImageViewTintApi {

        public static void setTintList(ImageView imageView, ColorStateList tintList) {
            // Tints the image drawable, not the view's background.
            imageView.setImageTintList(tintList);
        }

        public static void setTintMode(ImageView imageView, PorterDuff.Mode tintMode) {
            imageView.setImageTintMode(tintMode);
        }

        public static ColorStateList getTintList(ImageView imageView) {
            return imageView.getImageTintList();
        }

        public static PorterDuff.Mode getTintMode(ImageView imageView) {
            return imageView.getImageTintMode();
        }
    }
}

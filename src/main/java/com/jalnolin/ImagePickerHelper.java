package com.jalnolin;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Lets the user pick an image and hands the fragment a file: Uri of a processed copy in its
 * onActivityResult, under the request code given to start. ImagePickerActivity does the work.
 */
public class ImagePickerHelper {

    public static final String EXTRA_CROP = "image_picker.crop";
    public static final String EXTRA_MAX_SIZE_KB = "image_picker.max_size_kb";
    public static final String EXTRA_MAX_WIDTH = "image_picker.max_width";
    public static final String EXTRA_MAX_HEIGHT = "image_picker.max_height";
    public static final String EXTRA_MIME_TYPES = "image_picker.mime_types";

    public static class ImagePickerBuilder {

        private final Fragment fragment;
        private boolean crop;
        private int maxSizeKb;
        private int maxWidth;
        private int maxHeight;
        private String[] mimeTypes = new String[]{"image/*"};

        private ImagePickerBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public static ImagePickerBuilder with(Fragment fragment) {
            return new ImagePickerBuilder(fragment);
        }

        /**
         * Crops the picked image to a centred square.
         */
        public ImagePickerBuilder crop() {
            crop = true;
            return this;
        }

        /**
         * Re-encodes the image until it takes at most this many kilobytes.
         */
        public ImagePickerBuilder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        /**
         * Scales the image down, keeping its proportions, to fit within width x height pixels.
         */
        public ImagePickerBuilder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public ImagePickerBuilder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(fragment.requireContext(), ImagePickerActivity.class);
            intent.putExtra(EXTRA_CROP, crop);
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}

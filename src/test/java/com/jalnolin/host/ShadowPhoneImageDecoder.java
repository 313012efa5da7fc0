package com.jalnolin.host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The phone decodes an image it opens by file descriptor (a content URI's file, as an ImageView shows a cropped photo):
 * Robolectric's decoder decodes an image's bytes, not a file descriptor, so the host reads the file's bytes for it.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowPhoneImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
        byte[] image = new FileInputStream(fd).readAllBytes();
        return nCreate(image, 0, image.length, preferAnimation, src);
    }
}

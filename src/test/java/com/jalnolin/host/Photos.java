package com.jalnolin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.canhub.cropper.BitmapUtils;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Tests' and the host's helper: the phone's gallery and camera. The gallery answers a pick of an image (GET_CONTENT
 * image/*) with a content URI of its picture; the camera (IMAGE_CAPTURE) writes that picture to the EXTRA_OUTPUT it is
 * given. The picture is a small one the host ships, or a file the user names.
 */
public final class Photos {
    private static final Uri GALLERY = Uri.parse("content://media/external/images/media/");
    private static byte[] picture;
    private static int taken;

    private Photos() {
    }

    /** The picture the gallery and the camera give from now on. */
    public static void use(Path file) throws IOException {
        picture = Files.readAllBytes(file);
    }

    private static byte[] picture() throws IOException {
        if (picture == null) {
            try (InputStream shipped = Photos.class.getResourceAsStream("photo.jpg")) {
                picture = shipped.readAllBytes();
            }
        }
        return picture;
    }

    /** Answers the screen's request if it asks the gallery or the camera for a picture; tells whether it did. */
    public static boolean answer(Activity screen, Intent asked) throws IOException {
        byte[] image = picture();
        // The image cropper asks the GPU (EGL) for its largest texture: the size a common phone's GPU reports. The
        // JVM's EGL classes (android-all on the class path, outside Robolectric's sandbox) have no native side.
        ReflectionHelpers.setStaticField(BitmapUtils.class, "mMaxTextureSize", 4096);
        if (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) && String.valueOf(asked.getType()).startsWith("image/")) {
            Uri picked = Uri.withAppendedPath(GALLERY, String.valueOf(++taken));
            shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
            return true;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction()) && asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
            try (OutputStream photo = screen.getContentResolver().openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                photo.write(image);
            }
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
            return true;
        }
        return false;
    }
}

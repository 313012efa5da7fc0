package com.jalnolin.jkbmpay.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyFileProviderTest {

    @Test
    public void aReceiptInTheCacheIsSharedAsAContentUriThatReadsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File images = new File(app.getCacheDir(), "images"); // where the status and receipt screens write their shares
        images.mkdirs();
        File receipt = new File(images, "20240101120000.png");
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            out.write("receipt 1234".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(app, "com.jalnolin.jkbmpay.fileprovider", receipt);

        assertEquals("content://com.jalnolin.jkbmpay.fileprovider/shared/images/20240101120000.png", uri.toString());
        assertEquals("image/png", app.getContentResolver().getType(uri));
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) { // what the receiving app reads
            c.moveToFirst();
            assertEquals("20240101120000.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(receipt.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}

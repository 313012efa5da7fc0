/*
 * Gets font data onto disk or into memory. Raw resources or streams are copied into a uniquely
 * named file in the app cache. Content URIs of font entries are memory-mapped into read-only
 * buffers keyed by URI. Streams opened here are closed quietly, and I/O failures on the copy and
 * mapping paths come back as false or null rather than as exceptions.
 */
package com.jalnolin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FontFileUtils {

    /**
     * Null is accepted and ignored. An IOException from close is dropped so that a call in a
     * finally block cannot replace the caller's own result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * The resource stream is closed in finally whether or not the copy succeeds, and the result is
     * copyStreamToFile's.
     */
    public static boolean writeRawResource(File file, Resources res, int id) {
        InputStream in = null;
        try {
            in = res.openRawResource(id);
            return copyStreamToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Truncates the file and copies in 1024-byte chunks until read returns -1. The input stream is
     * not closed here, so the caller owns it.
     */
    public static boolean copyStreamToFile(File file, InputStream in) {
        FileOutputStream out = null;
        // Disk writes are allowed on this thread for the copy, and the previous policy is restored
        // in finally so the relaxation does not carry over to later work on the thread.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            new StringBuilder("Error copying resource contents to temp file: ").append(e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Returns a newly created empty file in the cache directory. Returns null if there is no cache
     * directory or no free name was found.
     */
    public static File createTempFontFile(Context context) {
        File file = context.getCacheDir();
        if (file == null) {
            return null;
        }
        // Names combine process and thread ids; for example, pid 1234 and tid 56 give
        // ".font1234-56-0", ".font1234-56-1" and so on.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        // Tries suffixes 0 to 99. createNewFile returns false when the name already exists, and an
        // IOException on one name simply moves on to the next.
        for (int i = 0; i < 100; ++i) {
            File tmpFile = new File(file, prefix + i);
            try {
                boolean result = tmpFile.createNewFile();
                if (result) {
                    return tmpFile;
                }
            } catch (IOException ignore) {
            }
        }
        return null;
    }

    /**
     * Thin wrapper over ContentResolver.openFileDescriptor that passes the cancellation signal
     * through.
     */
    public static class ResolverCompat {
        public static ParcelFileDescriptor openFileDescriptor(
                ContentResolver resolver, Uri uri, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            return resolver.openFileDescriptor(uri, mode, signal);
        }
    }

    /**
     * Opens the URI read-only and maps its whole length. Returns null when the resolver gives no
     * descriptor or any I/O error occurs, including a missing file.
     */
    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal signal, Uri uri) {
        ContentResolver r = context.getContentResolver();
        try (ParcelFileDescriptor fd = ResolverCompat.openFileDescriptor(r, uri, "r", signal)) {
            if (fd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // A mapping does not depend on its channel, so the buffer stays usable after the
                // try-with-resources blocks close the stream and descriptor.
                MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
                return mappedByteBuffer;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The returned map is unmodifiable and may hold null values for URIs that failed to map.
     */
    public static Map<Uri, ByteBuffer> loadUriBuffers(Context context, FontContract.FontEntry[] fontArray,
                                                      CancellationSignal signal) {
        HashMap<Uri, ByteBuffer> buffers = new HashMap<>();
        for (FontContract.FontEntry font : fontArray) {
            // Entries with a nonzero result code are skipped.
            if (font.getResultCode() != 0) {
                continue;
            }
            Uri uri = font.getUri();
            // A URI seen twice is mapped only on its first occurrence, so entries sharing a file
            // share one buffer.
            if (!buffers.containsKey(uri)) {
                buffers.put(uri, mapUriToBuffer(context, signal, uri));
            }
        }
        return Collections.unmodifiableMap(buffers);
    }
}

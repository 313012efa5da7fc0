/*
 * Decodes little-endian byte arrays into int and short values, with the first byte least
 * significant.
 */
package com.jalnolin;

public abstract class ByteUtils {
    public static int bytesToInt(byte[] bytes) {
        // Masking each shifted byte stops sign extension, so {0x01, 0x02, 0, 0} gives 0x0201 =
        // 513; arrays shorter than four bytes throw ArrayIndexOutOfBoundsException.
        return (bytes[3] << 24) & 0xFF000000 | (bytes[2] << 16) & 0xFF0000 | (bytes[1] << 8) & 0xFF00 | (bytes[0]) & 0xFF;
    }

    public static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[1] << 8) & 0xFF00 | (bytes[0]) & 0xFF);
    }
}

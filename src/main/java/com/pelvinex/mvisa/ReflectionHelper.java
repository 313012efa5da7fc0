package com.pelvinex.mvisa;

/**
 * Resolves the classes that the QR parser reaches by reflection. Their names sit in a hidden
 * table (a salt, a length and an offset pick one out); that table is not part of this source
 * tree, so no name can be read here and every lookup fails with ClassNotFoundException.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    public static Object loadClass(char salt, int length, int offset) throws ClassNotFoundException {
        throw new ClassNotFoundException("class name hidden at offset " + offset + ", length " + length);
    }
}

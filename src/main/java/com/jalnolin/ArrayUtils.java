/*
 * Appends a value to a partly filled array, in place while room remains, else into a larger copy;
 * callers must keep the returned array.
 */
package com.jalnolin;

import java.lang.reflect.Array;

public final class ArrayUtils {
    /**
     * Small arrays jump to 8 slots and larger ones double: a size of 3 gives 8, and 10 gives 20.
     */
    public static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }

    public static int[] appendInt(int[] cur, int size, int val) {
        if (size + 1 <= cur.length) {
            cur[size] = val;
            return cur;
        } else {
            int[] ret = new int[growSize(size)];
            System.arraycopy(cur, 0, ret, 0, size);
            ret[size] = val;
            return ret;
        }
    }

    public static <T> T[] appendElement(T[] cur, int size, T element) {
        if (size + 1 <= cur.length) {
            cur[size] = element;
            return cur;
        } else {
            // Reflection keeps the runtime element type, so a String[] grows into a String[].
            Class clazz = cur.getClass();
            T[] ret = (T[]) ((Object[]) Array.newInstance(clazz.getComponentType(), growSize(size)));
            System.arraycopy(cur, 0, ret, 0, size);
            ret[size] = element;
            return ret;
        }
    }
}

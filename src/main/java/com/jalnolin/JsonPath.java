/*
 * Builds a path string beginning with '$' from parallel arrays of tags, keys and indexes, one step
 * per entry, using only the first count entries.
 */
package com.jalnolin;

public final class JsonPath {
    public static String buildPath(int count, int[] tags, String[] keys, int[] indexes) {
        StringBuilder sb = new StringBuilder();
        sb.append('$');
        for (int i = 0; i < count; i++) {
            // Tags 1 and 2 add a bracketed index, tags 3 to 5 add a dot and key, and other tags
            // add nothing; tags {3,1}, keys {"a",null}, indexes {0,2} give "$.a[2]".
            switch (tags[i]) {
                case 1:
                case 2:
                    sb.append('[');
                    sb.append(indexes[i]);
                    sb.append(']');
                    break;
                case 3:
                case 4:
                case 5:
                    sb.append('.');
                    String key = keys[i];
                    // A null key still leaves the dot, so the step becomes a bare ".".
                    if (key != null) {
                        sb.append(key);
                        break;
                    } else {
                        break;
                    }
            }
        }
        return sb.toString();
    }
}

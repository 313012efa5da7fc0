/*
 * Wraps an integer-keyed EntryValue map in a final field; the constructor rejects a null map.
 */
package com.jalnolin;

import java.util.Map;

public final class EntryMap {
    public final Map<Integer, EntryValue> entries;

    public EntryMap(Map<Integer, EntryValue> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        this.entries = map;
    }

    public final Map<Integer, EntryValue> getEntries() {
        return this.entries;
    }
}

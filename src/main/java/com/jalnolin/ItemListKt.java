/*
 * Joins two ItemLists: an empty side is dropped and the other returned as-is, so a ConcatList only
 * ever wraps two non-empty lists.
 */
package com.jalnolin;

public final class ItemListKt {
    public static final ItemList concat(ItemList first, ItemList second) {
        Intrinsics.f(first, "first");
        Intrinsics.f(second, "second");
        return first.isEmpty() ? second : second.isEmpty() ? first : new ConcatList(first, second);
    }
}

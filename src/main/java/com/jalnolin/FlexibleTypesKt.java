/*
 * Tells whether a TypeFlexibility value is anything but INFLEXIBLE, after rejecting a null
 * receiver.
 */
package com.jalnolin;

public final class FlexibleTypesKt {

    public static final boolean isFlexible(TypeFlexibility $this$isFlexible) {
        Intrinsics.checkNotNullParameter($this$isFlexible, "<this>");
        return $this$isFlexible != TypeFlexibility.INFLEXIBLE;
    }

}

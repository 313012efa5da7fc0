/*
 * Lists three policies, each a pair of flags: whether arguments are parenthesized, and whether
 * they are parenthesized when empty.
 */
package com.jalnolin;

public enum ParenthesesPolicy {
    NO_ARGUMENTS(false, false, 3, null),
    UNLESS_EMPTY(true, false, 2, null),
    ALWAYS_PARENTHESIZED(true, true);
    
    public final boolean parenthesized;
    public final boolean parenthesizedWhenEmpty;

    ParenthesesPolicy(boolean parenthesized, boolean parenthesizedWhenEmpty) {
        this.parenthesized = parenthesized;
        this.parenthesizedWhenEmpty = parenthesizedWhenEmpty;
    }

    // Each bit set in the mask replaces the matching argument with its default, false.
    ParenthesesPolicy(boolean parenthesized, boolean parenthesizedWhenEmpty, int mask, NoOpHolder holder) {
        // Worked cases: NO_ARGUMENTS passes mask 3, which clears both flags to false,false.
        // UNLESS_EMPTY passes mask 2, which clears only the second flag, giving true,false.
        this((mask & 1) != 0 ? false : parenthesized, (mask & 2) != 0 ? false : parenthesizedWhenEmpty);
    }

    public final boolean isParenthesized() {
        return this.parenthesized;
    }

    public final boolean isParenthesizedWhenEmpty() {
        return this.parenthesizedWhenEmpty;
    }
}

package com.jalnolin;

/**
 * Has no members and is final, so it cannot be subclassed.
 * Final, with no fields or methods, so it carries no state.
 */
public final class EmptyPlaceholder {
}

/*
 * Declares a final class with no members, state or behavior.
 */
package com.jalnolin;

public final class EmptyMarker6 {
}

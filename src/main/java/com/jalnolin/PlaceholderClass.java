/*
 * Declares an empty final class with no members.
 */
package com.jalnolin;

public final class PlaceholderClass {
}

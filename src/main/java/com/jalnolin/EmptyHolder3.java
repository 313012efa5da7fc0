/*
 * Declares a final class with no fields or methods.
 */
package com.jalnolin;

public final class EmptyHolder3 {
}

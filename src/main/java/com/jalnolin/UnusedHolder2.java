/*
 * Declares a final class with an empty body, so nothing can extend it.
 */
package com.jalnolin;

public final class UnusedHolder2 {
}

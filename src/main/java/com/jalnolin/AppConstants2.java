/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalnolin;

public final class AppConstants2{
}

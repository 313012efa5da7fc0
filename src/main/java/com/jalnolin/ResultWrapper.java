/*
 * Declares a generic class over T with no fields or methods, so it holds no value.
 */
package com.jalnolin;

public class ResultWrapper<T> {
}

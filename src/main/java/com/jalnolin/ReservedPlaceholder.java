/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.jalnolin;

public final class ReservedPlaceholder {}

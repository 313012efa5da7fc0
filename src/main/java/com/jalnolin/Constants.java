/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.jalnolin;

public final class Constants {}

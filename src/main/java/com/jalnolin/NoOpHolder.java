/*
 * Empty final class that declares no fields or methods.
 */
package com.jalnolin;

public final class NoOpHolder {
}

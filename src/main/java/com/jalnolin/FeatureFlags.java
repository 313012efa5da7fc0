/*
 * Holds one global mutable switch, false until code sets it.
 */
package com.jalnolin;

public class FeatureFlags {
    public static boolean enabled = false;
}

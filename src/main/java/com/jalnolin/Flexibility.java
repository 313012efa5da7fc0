/*
 * Names three states: inflexible, or the upper or lower bound of a flexible type.
 */
package com.jalnolin;

public enum Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}

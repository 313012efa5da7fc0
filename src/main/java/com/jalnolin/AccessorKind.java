/*
 * Four accessor kind constants; the enum carries no data or behavior.
 */
package com.jalnolin;

public enum AccessorKind {
    FUNCTION,
    PROPERTY,
    PROPERTY_GETTER,
    PROPERTY_SETTER;

    AccessorKind() {
    }
}

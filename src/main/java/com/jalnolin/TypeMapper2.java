/*
 * Abstract mapping from one Marker8 value to another, with the mapping supplied by subclasses.
 */
package com.jalnolin;

import org.jetbrains.annotations.NotNull;

public abstract class TypeMapper2 {

    @NotNull
    public abstract Marker8 map(@NotNull Marker8 kotlinType);
}

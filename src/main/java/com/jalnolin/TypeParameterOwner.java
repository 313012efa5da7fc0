/*
 * Interface joining Amount and NomineeCallbacks that also exposes a TypeProjection.
 */
package com.jalnolin;

public interface TypeParameterOwner extends Amount, NomineeCallbacks {
    TypeProjection getProjection();
}

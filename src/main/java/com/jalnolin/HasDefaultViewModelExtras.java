/*
 * Supplies empty view-model creation extras unless an implementer overrides it.
 */
package com.jalnolin;

public interface HasDefaultViewModelExtras {

    default ViewModelCreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelCreationExtras.Companion.EMPTY;
    }
}

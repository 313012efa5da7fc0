/*
 * Adds access to an OnBackPressedDispatcher on top of ComponentOwner.
 */
package com.jalnolin;

import androidx.activity.OnBackPressedDispatcher;

public interface BackPressedDispatcherOwner extends ComponentOwner {
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}

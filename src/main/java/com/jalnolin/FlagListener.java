/*
 * Callback contract for flag arrays, enabled and visibility changes, currency selection and text
 * changes.
 */
package com.jalnolin;

public interface FlagListener {
    void onFlagsUpdated(Boolean[] flags);

    void onEnabledChanged(boolean isEnabled);

    void onFlagsRestored(Boolean[] flags);

    void onVisibilityChanged(boolean isVisible);

    void onCurrencySelected(String currency);

    void onTextChanged(String text);
}

package com.jalnolin;

/**
 * Callback from adapters, dialogs and pages back to the screen that hosts them: an action name
 * and its value.
 */
public interface ServiceCallback {

    void onAction(String action, String value);
}

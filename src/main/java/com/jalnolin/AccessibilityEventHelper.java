package com.jalnolin;

import android.view.accessibility.AccessibilityEvent;

/**
 * Static helpers for reading and writing the content change types
 * of an {@link AccessibilityEvent}.
 */
public final class AccessibilityEventHelper {

    /**
     * Forwards straight to the platform AccessibilityEvent methods.
     */
    public static class AccessibilityEventApi {

        /**
         * Returns a bitmask of AccessibilityEvent CONTENT_CHANGE_TYPE_* flags. It is 0 when no
         * type was set.
         */
        public static int getContentChangeTypes(AccessibilityEvent event) {
            return event.getContentChangeTypes();
        }

        /**
         * This replaces the whole mask. To add a type, OR it with the current value first.
         */
        public static void setContentChangeTypes(AccessibilityEvent event,
                                                 int types) {
            event.setContentChangeTypes(types);
        }
    }

    /**
     * Gets the change types of an <code>AccessibilityEvent</code>.
     *
     * @param event The event.
     * @return The change types for the event.
     */
    public static int getContentChangeTypes(AccessibilityEvent event) {
        return AccessibilityEventApi.getContentChangeTypes(event);
    }

    /**
     * Sets the change types of an <code>AccessibilityEvent</code>.
     *
     * @param event The event.
     * @param types The change types for the event.
     */
    public static void setContentChangeTypes(AccessibilityEvent event,
                                             int types) {
        AccessibilityEventApi.setContentChangeTypes(event, types);
    }
}

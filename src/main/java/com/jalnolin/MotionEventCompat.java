package com.jalnolin;

import android.view.MotionEvent;

/**
 * Static helpers around {@link MotionEvent} methods.
 */
public final class MotionEventCompat {

    /**
     * @deprecated Use {@link MotionEvent#getActionIndex()} instead.
     */
    @Deprecated
    public static int getActionIndex(MotionEvent event) {
        // Each of these wrappers only forwards to the MotionEvent method of the same name.
        return event.getActionIndex();
    }

    /**
     * @deprecated Use {@link MotionEvent#findPointerIndex(int)} instead.
     */
    @Deprecated
    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    /**
     * @deprecated Use {@link MotionEvent#getPointerId(int)} instead.
     */
    @Deprecated
    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    /**
     * @deprecated Use {@link MotionEvent#getX(int)} instead.
     */
    @Deprecated
    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    /**
     * @deprecated Use {@link MotionEvent#getY(int)} instead.
     */
    @Deprecated
    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    /**
     * Checks if a MotionEvent passed in is from a specific input source
     * (such as a stylus, touchscreen or mouse).
     *
     * @param event MotionEvent to check
     * @param source The input source to check against. Passing
     *               {@link android.view.InputDevice#SOURCE_UNKNOWN} will always
     *               return true;
     */
    public static boolean isFromSource(MotionEvent event, int source) {
        // Every bit of source must be set in the event's source, so a class bit matches several
        // sources. For example, SOURCE_CLASS_POINTER matches both touchscreen and mouse events.
        // SOURCE_UNKNOWN is 0 and matches every event.
        return (event.getSource() & source) == source;
    }
}

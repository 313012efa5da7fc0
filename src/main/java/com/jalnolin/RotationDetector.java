/*
 * Measures how far a two-finger gesture turns between successive MotionEvents and reports it to a
 * RotationListener. onTouchEvent records which pointer indices are down; on each move with both
 * present it passes the previous and current finger positions to computeAngle, which compares the
 * direction of the line between the fingers and has normalizeDelta wrap the difference. The value
 * lands in rotation, which the listener reads through getRotation during its callback, and it is
 * the change since the last move, not a running total.
 */
package com.jalnolin;

import android.view.MotionEvent;

public class RotationDetector {
    public RotationListener rotationListener;

    public float prevFirstX;
    public float prevFirstY;
    public float prevSecondX;
    public float prevSecondY;

    public float rotation;
    /**
     * Set whenever a finger lands, so the next move only records positions instead of measuring
     * against stale ones.
     */
    public boolean firstMove;

    /**
     * Pointer indices captured when each finger lands; -1 means that finger is not down, and a
     * move is processed only when both are set.
     */
    public int firstPointerIndex;
    public int secondPointerIndex;

    public RotationDetector(RotationListener listener) {
        rotationListener = listener;
        firstPointerIndex = -1;
        secondPointerIndex = -1;
    }

    /**
     * Angle of the line through the previous pair (prevX1,prevY1)-(prevX2,prevY2) and the current pair
     * (curX1,curY1)-(curX2,curY2); the result is their signed difference.
     */
    public final float computeAngle(float prevX2, float prevY2, float prevX1, float prevY1, float curX2, float curY2, float curX1, float curY1) {
        double a = Math.atan2(prevY2 - prevY1, prevX2 - prevX1);
        double b = Math.atan2(curY2 - curY1, curX2 - curX1);

        double p = Math.toDegrees((float) a);
        double q = Math.toDegrees((float) b);

        rotation = normalizeDelta((float) p, (float) q);
        return rotation;
    }

    /**
     * Returns toAngle minus fromAngle wrapped into [-180, 180]: from 170 to -170 gives -340, plus
     * 360, so 20 degrees, the short way across the ±180 seam. With y growing downward on screen, a
     * positive value is a clockwise turn.
     */
    public final float normalizeDelta(float fromAngle, float toAngle) {
        float a = toAngle % 360;
        float b = fromAngle % 360;

        rotation = a - b;
        if (rotation < -180.f) {
            rotation += 360.f;
        } else if (rotation > 180.f) {
            rotation -= 360.f;
        }

        return rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prevFirstX = event.getX();
                prevFirstY = event.getY();
                firstPointerIndex = event.findPointerIndex(event.getPointerId(0));
                rotation = 0f;
                firstMove = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevSecondX = event.getX();
                prevSecondY = event.getY();
                secondPointerIndex = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                rotation = 0;
                firstMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pointer count check keeps getX from reading an index the event no longer
                // has.
                if (firstPointerIndex != -1 && secondPointerIndex != -1 && event.getPointerCount() > secondPointerIndex) {
                    float first_x = event.getX(firstPointerIndex);
                    float first_y = event.getY(firstPointerIndex);
                    float second_x = event.getX(secondPointerIndex);
                    float second_y = event.getY(secondPointerIndex);

                    if (!firstMove) {
                        rotation = computeAngle(prevSecondX, prevSecondY, prevFirstX, prevFirstY, second_x, second_y, first_x, first_y);
                    } else {
                        rotation = 0f;
                        firstMove = false;
                    }

                    if (rotationListener != null) {
                        rotationListener.onRotation(this);
                    }

                    prevSecondX = second_x;
                    prevSecondY = second_y;
                    prevFirstX = first_x;
                    prevFirstY = first_y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                secondPointerIndex = -1;
                break;
            case MotionEvent.ACTION_UP:
                firstPointerIndex = -1;
                break;
        }
        return true;
    }

    public interface RotationListener {
        boolean onRotation(RotationDetector rotationDetector);
    }

    public static class DefaultRotationListener implements RotationListener {

        @Override
        public boolean onRotation(RotationDetector rotationDetector) {
            return false;
        }
    }
}

package com.jalnolin;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Touch listener that automatically scrolls a target view while a pointer is held near
 * one of its edges.
 * <p>
 * Subclasses implement {@link #scrollTargetBy(int, int)} so that the view reacts to being
 * "scrolled", and report through {@link #canTargetScrollHorizontal(int)} and
 * {@link #canTargetScrollVertical(int)} whether the target can still scroll.
 * <p>
 * Edge sizes are given relative to the view size, e.g. "0.1" represents a 10% region along
 * the edge.
 */
public abstract class AutoScroller implements View.OnTouchListener {

    /**
     * Velocity is calculated only while the pointer is inside the edge region.
     */
    public static final int EDGE_TYPE_INSIDE = 0;

    /**
     * Like {@link #EDGE_TYPE_INSIDE}, but once scrolling is active, moving past the edge keeps
     * scrolling at full relative velocity.
     */
    public static final int EDGE_TYPE_INSIDE_EXTEND = 1;

    /**
     * Velocity is calculated only when the pointer has moved outside of the view bounds past
     * the edge.
     */
    public static final int EDGE_TYPE_OUTSIDE = 2;

    /**
     * The base velocity for maximum scrolling speed in terms of DP per second.
     */
    private static final float MAXIMUM_EDGE_VELOCITY = 1575;

    /**
     * The base velocity for minimum scrolling speed in terms of DP per second.
     */
    private static final float MINIMUM_EDGE_VELOCITY = 315;

    // Time values
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Ramp times are in milliseconds. Up is the time to reach full speed after starting; down is
     * the longest deceleration after a stop.
     */
    private static final int DEFAULT_RAMP_UP_DURATION = 500;
    private static final int DEFAULT_RAMP_DOWN_DURATION = 500;

    // Relative area / velocity values
    private static final float DEFAULT_RELATIVE_EDGE = 0.2f; // 20%
    /**
     * This is stored divided by 1000, so a 1000px target at relative velocity 1 has a base speed
     * of 1 px/ms.
     */
    private static final float DEFAULT_RELATIVE_VELOCITY = 1f; // 1dp/s per px/s

    /** The target view that will be scrolled. */
    public final View target;

    /** The animator instance used to generate scroll deltas. */
    public final ScrollAnimator scroller = new ScrollAnimator();

    /** The runnable used to animate scrolling. */
    public Runnable scrollRunnable;

    /** Interpolator used to calculate edge velocities. */
    public final Interpolator interpolator = new AccelerateInterpolator();

    /** The relative size of the activation edges along each axis. */
    public float[] relativeEdges = new float[] {0, 0};

    /**
     * The maximum edges of the target view, in pixels.
     * <p>
     * This can be really convenient to use when adjacent areas of the view need to have different
     * behavior than views which would otherwise block the edge.
     */
    public float[] maximumEdges = new float[] {Float.MAX_VALUE, Float.MAX_VALUE};

    /** The velocity multipliers relative to the target view size. */
    public float[] relativeVelocity = new float[] {0, 0};

    /** The minimum velocity with which to scroll when triggered on the edge. */
    public float[] minimumVelocity = new float[] {0, 0};

    /** The maximum velocity with which to scroll when triggered on the edge. */
    public float[] maximumVelocity = new float[] {Float.MAX_VALUE, Float.MAX_VALUE};

    /** How a pointer position near an edge is turned into a velocity. */
    public int edgeType;

    /** Whether the helper is enabled and will respond to touch events. */
    public boolean enabled;

    /** Whether the helper is animating the target view. */
    public boolean isActive;

    /** Whether the animator must be restarted before the next frame. */
    public boolean resetPending;

    /** Whether a cancel event needs to be sent to the target view. */
    public boolean needsCancel;

    /** Whether the touch event should continue to be consumed while scrolling. */
    public boolean consumeTouch;

    /** The time (in ms) to wait before activating when touch enters an edge area. */
    public int activationDelay;

    /** Whether scrolling was started previously during this touch interaction. */
    public boolean alreadyDelayed;

    public AutoScroller(View target) {
        this.target = target;

        // The system display density is used, not the target's resources. At density 2 the maximum
        // is (int)(1575*2 + 0.5) = 3150 px/s, stored as 3.15 px/ms, and the minimum is 630 px/s,
        // stored as 0.63 px/ms.
        final float density = Resources.getSystem().getDisplayMetrics().density;
        setMaximumVelocity((int) (MAXIMUM_EDGE_VELOCITY * density + 0.5f),
                (int) (MAXIMUM_EDGE_VELOCITY * density + 0.5f));
        setMinimumVelocity((int) (MINIMUM_EDGE_VELOCITY * density + 0.5f),
                (int) (MINIMUM_EDGE_VELOCITY * density + 0.5f));

        // Set all the instance defaults
        setEdgeType(EDGE_TYPE_INSIDE_EXTEND);
        setMaximumEdges(Float.MAX_VALUE, Float.MAX_VALUE);
        setRelativeEdges(DEFAULT_RELATIVE_EDGE, DEFAULT_RELATIVE_EDGE);
        setRelativeVelocity(DEFAULT_RELATIVE_VELOCITY, DEFAULT_RELATIVE_VELOCITY);
        setActivationDelay(TAP_TIMEOUT);
        setRampUpDuration(DEFAULT_RAMP_UP_DURATION);
        setRampDownDuration(DEFAULT_RAMP_DOWN_DURATION);
    }

    /** Called in response to an active scroll operation. */
    public abstract void scrollTargetBy(int deltaX, int deltaY);

    /** @return {@code true} if the target view can scroll vertically. */
    public abstract boolean canTargetScrollVertical(int direction);

    /** @return {@code true} if the target view can scroll horizontally. */
    public abstract boolean canTargetScrollHorizontal(int direction);


    /** Generate a cancel event to send to the target.*/
    public void sendCancelEvent() {
        final long now = SystemClock.uptimeMillis();
        // The cancel is sent at (0,0) so the target drops the gesture it was tracking once
        // auto-scrolling takes over.
        final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        target.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Computes the scroll velocity along the requested axis of motion.
     * <p>
     * The position of the pointer relative to the active edge is interpolated into a
     * signed factor, scaled by the target size and relative velocity, and finally
     * constrained between the minimum and maximum velocity.
     *
     * @param direction 0 for the horizontal axis, 1 for the vertical axis
     * @param absolutePos the position along the current axis direction
     * @param size the size of the viewport along the current axis
     * @param targetSize the size of the target view entire axis
     * @return the computed velocity for this axis
     */
    public final float computeScrollDelta(int direction, float absolutePos, float size,
                                     float targetSize) {
        final float relativeEdge = relativeEdges[direction];
        final float relativePos = computeEdgeVelocity(relativeEdge, size, maximumEdges[direction], absolutePos);
        if (relativePos == 0) {
            return 0;
        }

        final float relativeVelocity = this.relativeVelocity[direction];
        final float minimumVelocity = this.minimumVelocity[direction];
        final float maximumVelocity = this.maximumVelocity[direction];

        // Worked example: a 1000px target, relative velocity 0.001 and a factor of 0.5 give 0.5
        // px/ms. Clamped to [0.63, 3.15] at density 2, that becomes 0.63. The magnitude is clamped
        // and the sign is then restored.
        final float unboundedVelocity = targetSize * relativeVelocity * relativePos;
        return relativePos > 0 ? clampFloat(unboundedVelocity, minimumVelocity, maximumVelocity) :
                -clampFloat(-unboundedVelocity, minimumVelocity, maximumVelocity);
    }

    /**
     * Returns the interpolated, signed velocity factor (between -1 and 1) for a position,
     * comparing the leading and trailing edge regions.
     */
    public final float computeEdgeVelocity(float relativeEdge, float size, float maxEdge, float position) {
        // The edge length is the relative edge times the size, capped at maxEdge. For example, 0.2
        // * 500 = 100px.
        final float edge = clampFloat(relativeEdge * size, 0, maxEdge);
        float leadingVelocity = computeEdgeFactor(position, edge);
        // Near the start the leading factor dominates and the result is negative; near the end it
        // is positive. Where the two regions overlap they cancel out. For example, with size 500,
        // edge 100 and position 20: leading = 0.8, trailing = 0 - 0.8 = -0.8. With the default
        // AccelerateInterpolator (x²) the result is -0.64.
        float trailingVelocity = computeEdgeFactor(size - position, edge) - leadingVelocity;
        float interpolatedVelocity = 0;
        if (trailingVelocity < 0) {
            interpolatedVelocity = -interpolator.getInterpolation(-trailingVelocity);
        } else if (trailingVelocity > 0) {
            interpolatedVelocity = interpolator.getInterpolation(trailingVelocity);
        }
        return clampFloat(interpolatedVelocity, -1, 1);
    }

    /**
     * A zero edge returns 0 before any division. Inside types give 1 at the edge falling to 0 at
     * the edge's inner limit. The outside type grows with distance past the edge: -50 with a 100px
     * edge gives 0.5 and -200 gives 2, which computeEdgeVelocity later clamps to 1.
     */
    public final float computeEdgeFactor(float absolutePos, float leadingEdge) {
        if (leadingEdge == 0) {
            return 0;
        }
        switch (edgeType) {
            case EDGE_TYPE_INSIDE: // calculate relative velocity around both areas
            case EDGE_TYPE_INSIDE_EXTEND: // calculate relative velocity inside the area
                if (absolutePos < leadingEdge) {
                    if (absolutePos >= 0) {
                        // The position is expressed as a positive between [0, 1] with 0 located at
                        // the leading edge. We can just flip the calculation so that the area is
                        // expressed as positive.
                        return 1f - absolutePos / leadingEdge;
                    } else if (isActive && edgeType == EDGE_TYPE_INSIDE_EXTEND) {
                        // Once scrolling is active, a pointer dragged past the view edge keeps
                        // full speed instead of dropping to 0.
                        return 1f;
                    }
                }
                break;
            case EDGE_TYPE_OUTSIDE: // calculate relative velocity outside the area
                if (absolutePos < 0) {
                    return absolutePos / -leadingEdge;
                }
                break;
        }
        return 0;
    }

    /**
     * Helper method for starting the scrolling motion with animation. Only starts if the target
     * view is scrollable along an axis.
     */
    public final void startScrolling() {
        if (scrollRunnable == null) {
            // The runnable is created once and reused for every later activation.
            scrollRunnable = new ScrollRunnable();
        }

        isActive = true;
        // resetPending makes the next frame restart the animator. requestStop also reads it to
        // tell whether the animator has started yet.
        resetPending = true;
        // The activation delay applies only to the first start in a touch. ACTION_DOWN clears
        // alreadyDelayed again.
        if (alreadyDelayed || activationDelay <= 0) {
            scrollRunnable.run();
        } else {
            ViewClipHelper.postDelayed(target, scrollRunnable, activationDelay);
        }
        alreadyDelayed = true;
    }

    /**
     * Helper method for determining if it makes sense to animate. This will be true if the
     * target view can scroll at least once.
     */
    public boolean shouldAnimate() {
        final ScrollAnimator scroller = this.scroller;
        // The direction is the sign of the velocity. A zero velocity gives 0/0 = NaN, which casts
        // to 0, so that axis is skipped.
        final int yDir = scroller.getVerticalDirection();
        final int xDir = scroller.getHorizontalDirection();
        return (yDir != 0 && canTargetScrollVertical(yDir)) ||
                (xDir != 0 && canTargetScrollHorizontal(xDir));
    }

    /**
     * Controls whether the helper is enabled and responding to touch events.
     *
     * @param enabled state (whether the helper should respond to touches)
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setEnabled(boolean enabled) {
        // Scrolling is stopped only on a change from enabled to disabled.
        if (this.enabled && !enabled) {
            requestStop();
        }
        this.enabled = enabled;
        return this;
    }

    /**
     * Set the type of edge response the helper uses.
     * <p>
     * The default type is {@code EDGE_TYPE_INSIDE_EXTEND}.
     *
     * @param type the type of edge handling
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setEdgeType(int type) {
        edgeType = type;
        return this;
    }

    /**
     * Set the activation region size of the edges. The activation region starts at the edge and
     * has length specified by the calculation {@code value * width} for horizontal
     * scroll fields and {@code value * height} for vertical scroll fields.
     * <p>
     * This can be thought of as the potential scrolling area of the container.
     * Setting the value to 0.2 would mean that the leftmost 20% of the list would scroll to the
     * left and the rightmost 20% would scroll to the right.
     *
     * @param horizontal the percent of the width to start a leading edge
     * @param vertical the percent of the height to start a leading edge
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setRelativeEdges(float horizontal, float vertical) {
        relativeEdges[0] = horizontal;
        relativeEdges[1] = vertical;
        return this;
    }

    /**
     * Set the maximum area size of the edges. The area starts at the edge and has length
     * <code>value</code> pixels.
     *
     * @param horizontal the max number of pixels to scroll to from the a leading edge
     * @param vertical the max number of pixels to scroll from the top edge
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setMaximumEdges(float horizontal, float vertical) {
        maximumEdges[0] = horizontal;
        maximumEdges[1] = vertical;
        return this;
    }

    /**
     * Set the maximum velocity values in pixels/s for both axis.
     *
     * @param horizontal the horizontal maximum scrolling velocity
     * @param vertical the vertical maximum scrolling velocity
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setMaximumVelocity(float horizontal, float vertical) {
        // Values are converted from px/s to px/ms because updateScroll multiplies the velocity by
        // elapsed milliseconds.
        maximumVelocity[0] = horizontal / 1000f;
        maximumVelocity[1] = vertical / 1000f;
        return this;
    }

    /**
     * Set the minimum velocity values in pixels/s for both axis.
     *
     * @param horizontal the horizontal minimum scrolling velocity
     * @param vertical the vertical minimum scrolling velocity
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setMinimumVelocity(float horizontal, float vertical) {
        minimumVelocity[0] = horizontal / 1000f;
        minimumVelocity[1] = vertical / 1000f;
        return this;
    }

    /**
     * Set the relative multipliers for the target view to use as a basis of the calculated
     * delta. This allows a layout to have a velocity relative to the target views dimensions.
     *
     * @param horizontal the horizontal scroll velocity as an edge weight per velocity
     * @param vertical the vertical scroll velocity as an edge weight per velocity
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setRelativeVelocity(float horizontal, float vertical) {
        relativeVelocity[0] = horizontal / 1000f;
        relativeVelocity[1] = vertical / 1000f;
        return this;
    }

    /**
     * Set the activation delay to be used when touch enters an edge. By default, this is set to the
     * result of {@link ViewConfiguration#getTapTimeout()}.
     *
     * @param delayMillis the delay in milliseconds
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setActivationDelay(int delayMillis) {
        activationDelay = delayMillis;
        return this;
    }

    /**
     * Sets how long after the user starts touching the view before scrolling reaches maximum
     * velocity.
     *
     * @param durationMillis the duration in milliseconds
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setRampUpDuration(int durationMillis) {
        scroller.setRampUpDuration(durationMillis);
        return this;
    }

    /**
     * Set how long after the user stops touching the view that scrolling decelerates to 0 velocity.
     *
     * @param durationMillis the duration in milliseconds
     * @return This AutoScroller to allow chaining of calls
     */
    public AutoScroller setRampDownDuration(int durationMillis) {
        scroller.setRampDownDuration(durationMillis);
        return this;
    }

    /**
     * Stop scrolling, ramping the animator down if it has already started.
     */
    public final void requestStop() {
        // If the runnable has not yet started the animator, clearing isActive is enough to make
        // its next run exit. Otherwise the animator ramps down.
        if (resetPending) {
            // This request was not fulfilled, no need to request a cancellation as well.
            isActive = false;
        } else {
            scroller.requestStop();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN re-arms the one-time cancel and the activation delay, then is
                // handled like a move.
                needsCancel = true;
                alreadyDelayed = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // get the touched points
                final float x = event.getX(), y = event.getY();
                // The touched view's size sets the edge regions, and the target's size scales the
                // speed.
                final float scrollDeltaX =
                        computeScrollDelta(0, x,
                                v.getWidth(), target.getWidth());
                final float scrollDeltaY =
                        computeScrollDelta(1, y,
                                v.getHeight(), target.getHeight());

                scroller.setVelocity(scrollDeltaX, scrollDeltaY);

                if (!isActive && shouldAnimate()) {
                    startScrolling();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // fall through
            case MotionEvent.ACTION_UP:
                requestStop();
                break;
        }

        // consumeTouch is false unless a caller sets it, so by default events pass on to the view
        // even while scrolling.
        return consumeTouch && isActive;
    }

    /**
     * Turns per-axis velocities in px/ms and elapsed frame time into integer deltas, shaped by a
     * ramp-up and ramp-down envelope.
     */
    public static class ScrollAnimator {

        // Current values
        public int deltaX = 0;
        public int deltaY = 0;
        public float velocityX;
        public float velocityY;

        // Animation state
        public long startTime = Long.MIN_VALUE;
        public long stopTime = -1;
        public long lastUpdate = 0;

        // Configurable timing values in ms
        public int rampUpDuration;
        public int rampDownDuration;

        // Duration results
        public int activeDuration;
        public float edgeWeight;

        public void start2() {
            final long now = AnimationUtils.currentAnimationTimeMillis();
            startTime = now;
            stopTime = -1;
            lastUpdate = now;
            edgeWeight = 0.5f;
            deltaX = 0;
            deltaY = 0;
        }

        public void requestStop() {
            final long now = AnimationUtils.currentAnimationTimeMillis();
            // The ramp-down lasts as long as scrolling was active, capped at rampDownDuration. For
            // example, 200ms active with a 500ms cap ramps down over 200ms.
            activeDuration =
                    clampInt((int) (now - startTime), 0, rampDownDuration);
            // The ramp value at the moment of stopping is kept so the ramp-down continues from
            // where the ramp-up reached.
            edgeWeight = computeRampValue(now);
            stopTime = now;
        }

        /**
         * Forward the animation to the next time step. This method should be called after
         * {@link #start2()} and before any of the getters like {@link #getDeltaX()} and
         * {@link #getDeltaY()}.
         */
        public void updateScroll() {
            if (lastUpdate == 0) {
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            }
            final long now = AnimationUtils.currentAnimationTimeMillis();
            // The envelope is 4r(1-r). The ramp value r rises 0→0.5 while active (envelope 0→1),
            // then moves 0.5→1 after a full ramp-up stop (envelope 1→0). At r = 0.25 the envelope
            // is 0.75.
            final float envelope = computeParabola(computeRampValue(now));
            final long t = now - lastUpdate;
            lastUpdate = now;
            final float scale = envelope * t;
            // Deltas are truncated toward zero. For example, 0.63 px/ms over a 16ms frame at
            // envelope 1 gives 10.08, which becomes 10px. Fractions are dropped on every frame.
            deltaX = (int) (scale * velocityX);
            deltaY = (int) (scale * velocityY);
        }

        public int getDeltaX() {
            return deltaX;
        }

        public int getDeltaY() {
            return deltaY;
        }

        public int getHorizontalDirection() {
            return (int) (velocityX / Math.abs(velocityX));
        }

        public int getVerticalDirection() {
            return (int) (velocityY / Math.abs(velocityY));
        }

        /**
         * Sets the velocity along each axis.
         * @param vX The horizontal velocity
         * @param vY The vertical velocity
         */
        public void setVelocity(float vX, float vY) {
            velocityX = vX;
            velocityY = vY;
        }

        public void setRampUpDuration(int durationMillis) {
            rampUpDuration = durationMillis;
        }

        public void setRampDownDuration(int durationMillis) {
            rampDownDuration = durationMillis;
        }

        public boolean isFinished() {
            // The animation is finished only after a stop and once activeDuration has elapsed.
            // stopTime > 0 excludes the initial -1.
            return stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > (stopTime
                    + activeDuration);
        }

        public final float computeRampValue(long time) {

            if (time < startTime) {
                // Touch has not "really" started yet.
                return 0;
            }

            // While scrolling has not stopped, the value ramps up linearly to 0.5.
            if (stopTime < 0 || time < stopTime) {
                // Example: with a 500ms ramp-up, 250ms elapsed gives 0.5, which returns 0.25.
                float value =  (time - startTime) / (float) rampUpDuration;
                value = clampFloat(value, 0, 1);
                return 0.5f * value;
            }

            // The animation will ramp down from edgeWeight to 0 within activeDuration amount
            // after touch has ended.
            float value = (time - stopTime) / (float) activeDuration;
            value = clampFloat(value, 0, 1);
            // With edgeWeight 0.5 this returns 0.5 at the stop and 1 once activeDuration has
            // passed, where the parabola reaches 0.
            return (1 - edgeWeight) + edgeWeight * value;
        }

        public final float computeParabola(float value) {
            return (-4.0f * value * value) + 4.0f * value;
        }
    }

    /**
     * Each run advances one frame and reposts itself. It stops when the animator finishes or
     * neither axis can scroll further.
     */
    public class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (!isActive) {
                return;
            }

            if (resetPending) {
                // start2 must run before updateScroll, which throws while lastUpdate is still 0.
                scroller.start2();
                resetPending = false;
            }

            final ScrollAnimator scroller = AutoScroller.this.scroller;
            if (scroller.isFinished() || !shouldAnimate()) {
                isActive = false;
                return;
            }

            // The cancel goes out once per touch, on the first frame that actually scrolls rather
            // than on touch down.
            if (AutoScroller.this.needsCancel) {
                AutoScroller.this.needsCancel = false;
                sendCancelEvent();
            }

            scroller.updateScroll();
            AutoScroller.this.scrollTargetBy(scroller.getDeltaX(), scroller.getDeltaY());

            ViewClipHelper.post(target, this);
        }
    }

    public static float clampFloat(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    public static int clampInt(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }
}

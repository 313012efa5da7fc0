/*
 * Watches touches on a target view and, once a press is held or dragged out of the view, passes
 * the rest of the gesture to a popup's list supplied by the subclass. On ACTION_DOWN,
 * onTouchObserved posts two delayed runnables; the later one calls startForwarding, and a drag
 * past the slop starts forwarding at once through onTouch. While the forwarding flag is set,
 * onTouch routes events through onTouchForwarded until it returns false.
 */
package com.jalnolin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class AbstractForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {

    public final View target;

    public final float touchSlop;
    public final int tapTimeout;
    public final int longPressTimeout;
    public Runnable disallowInterceptRunnable;
    public Runnable forwardingStartRunnable;
    /**
     * Pointer that began the gesture; reset to -1 on detach and passed to the list with each
     * forwarded event.
     */
    public int activePointerId;
    public boolean forwarding;

    /**
     * Scratch buffer shared by both offset helpers; each call overwrites it.
     */
    public final int[] tmpLocation = new int[2];

    public AbstractForwardingTouchListener(View src) {
        this.target = src;
        src.setLongClickable(true);
        src.addOnAttachStateChangeListener(this);
        touchSlop = ViewConfiguration.get(src.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Midpoint of the tap and long-press timeouts, e.g. 100 and 500 ms give 300 ms.
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Detaching ends forwarding and drops any pending disallow-intercept request.
        forwarding = false;
        activePointerId = -1;
        if (disallowInterceptRunnable != null) {
            target.removeCallbacks(disallowInterceptRunnable);
        }
    }

    public abstract ListPopupWindow2 getPopup();

    public abstract boolean canForward();

    /**
     * This class's version returns true in every case, which onTouch relies on.
     */
    public boolean hidePopup() {
        ListPopupWindow2 popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    /**
     * Cancels pending runnables first; does nothing when the target is disabled or long-clickable,
     * or when canForward refuses.
     */
    public void startForwarding() {
        cancelScheduled();

        View src = target;
        if (!src.isEnabled() || src.isLongClickable()) {
            return;
        } else if (!canForward()) {

            return;
        }

        final ViewParent parent = src.getParent();
        parent.requestDisallowInterceptTouchEvent(true);

        final long now = SystemClock.uptimeMillis();
        // A synthetic cancel makes the target drop its own press handling for this gesture.
        final MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        src.onTouchEvent(event);
        event.recycle();

        forwarding = true;
    }


    public final void cancelScheduled() {
        if (forwardingStartRunnable != null) {
            target.removeCallbacks(forwardingStartRunnable);
        }
        if (disallowInterceptRunnable != null) {
            target.removeCallbacks(disallowInterceptRunnable);
        }
    }


    public final boolean onTouchForwarded(MotionEvent event) {

        View src = target;

        ListPopupWindow2 popup = getPopup();
        if (popup == null || !popup.isShowing()) {
            return false;
        }

        DropDownListView dst = (DropDownListView) popup.getListView();
        if (dst == null || !dst.isShown()) {
            return false;
        }

        // A history-free copy moves from target-local to screen to list-local space: target at
        // screen y 200, list at y 400, local y 250 becomes 450, then 50.
        MotionEvent dstEvent = MotionEvent.obtainNoHistory(event);
        offsetToScreen(src, dstEvent);
        offsetFromScreen(dst, dstEvent);
        boolean handled = dst.onForwardedEvent(dstEvent, activePointerId);
        dstEvent.recycle();

        final int action = event.getActionMasked();
        // Up and cancel end forwarding even when the list handled the event.
        final boolean keepForwarding =
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return handled && keepForwarding;
    }

    public final boolean onTouchObserved(MotionEvent event) {
        View src = target;

        if (!src.isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);

                // Created once and reused, so removeCallbacks matches the posted instance.
                if (disallowInterceptRunnable == null) {
                    disallowInterceptRunnable = new DisallowInterceptRunnable();
                }
                // After a tap timeout, parents stop intercepting so a held press stays with this
                // view.
                src.postDelayed(disallowInterceptRunnable, tapTimeout);

                if (forwardingStartRunnable == null) {
                    forwardingStartRunnable = new ForwardingStartRunnable();
                }
                src.postDelayed(forwardingStartRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelScheduled();
                break;
            case MotionEvent.ACTION_MOVE:
                // findPointerIndex gives -1 when the tracked pointer is absent, so such moves are
                // ignored.
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex >= 0) {
                    final float x = event.getX(activePointerIndex);
                    final float y = event.getY(activePointerIndex);
                    // Leaving the slop-widened bounds starts forwarding now instead of waiting for
                    // the timer.
                    if (!isTouchInsideView(src, x, y, touchSlop)) {
                        cancelScheduled();

                        src.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;

        }

        return false;
    }

    public final boolean offsetToScreen(View view, MotionEvent e) {
        final int[] loc = tmpLocation;
        view.getLocationOnScreen(loc);
        e.offsetLocation(loc[0], loc[1]);
        return true;
    }

    public final boolean offsetFromScreen(View view, MotionEvent e) {
        final int[] loc = tmpLocation;
        view.getLocationOnScreen(loc);
        e.offsetLocation(-loc[0], -loc[1]);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        // Kept so the event that ends forwarding is still reported as consumed.
        final boolean wasForwarding = forwarding;
        if (wasForwarding) {
            // A false result from onTouchForwarded dismisses the popup; since hidePopup returns
            // true here, handled stays false.
            handled = onTouchForwarded(event)
                    || !hidePopup();
        } else {
            handled = onTouchObserved(event) && canForward();

            if (handled) {

                final long now = SystemClock.uptimeMillis();
                final MotionEvent cancelEvent = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                target.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        }

        forwarding = handled;
        return handled || wasForwarding;
    }


    /**
     * Local-coordinate bounds widened by touchSlop on each side: width 100 and slop 8 accept x
     * from -8 up to but not including 108.
     */
    public static boolean isTouchInsideView(View view, float x, float y, float touchSlop) {
        return x >= -touchSlop && y >= -touchSlop
                && x < (view.getRight() - view.getLeft() + touchSlop)
                && y < (view.getBottom() - view.getTop() + touchSlop);
    }

    public class ForwardingStartRunnable implements Runnable {
        @Override
        public void run() {
            startForwarding();
        }
    }

    public class DisallowInterceptRunnable implements Runnable {
        @Override
        public void run() {

            // Null once the view is detached.
            final ViewParent parent = target.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}

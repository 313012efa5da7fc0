/*
 * An edit text that reports taps on its compound drawables to a DrawableClickListener and blocks
 * text selection, the copy-paste action mode, suggestions and, through reflection, the insertion
 * handle. setCompoundDrawables records the four drawables, and onTouchEvent hit-tests them on each
 * ACTION_DOWN. Top and bottom hits notify the listener and still pass the event on. Left and right
 * hits with a listener cancel the event and return false, so the field itself does not react.
 */
package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class CustomEditText extends TextInputEditText {

    public final Context context;
    /**
     * These fields are filled only by setCompoundDrawables and stay null until it runs;
     * onTouchEvent skips any that are null.
     */
    public Drawable drawableRight;
    public Drawable drawableLeft;
    public Drawable drawableTop;
    public Drawable drawableBottom;

    /**
     * Last ACTION_DOWN position in view pixels, overwritten on every down event.
     */
    public int touchX;
    public int touchY;

    /**
     * Because ActionCallback.onCreateActionMode returns false, the selection menu never opens, and
     * turning off long click removes the long-press route to it.
     */
    public final void initView() {
        setCustomSelectionActionModeCallback(new ActionCallback());
        setLongClickable(false);
    }

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    public void finalize() throws Throwable {
        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Reaches the hidden Editor of TextView and turns off its insertion controller so no cursor
     * handle appears; any reflection failure is swallowed and the field keeps its handle.
     */
    public final void disableInsertionHandle() {
        try {
            Field tmpField = TextView.class.getDeclaredField("mEditor");
            tmpField.setAccessible(true);
            Object tmpEditor = tmpField.get(this);
            Field tmpField3 = Class.forName("android.widget.Editor").getDeclaredField("mInsertionControllerEnabled");
            tmpField3.setAccessible(true);
            tmpField3.set(tmpEditor, false);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is hit-tested; move and up events go straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs before the hit tests, so the handle is off whatever the tap lands on.
            disableInsertionHandle();
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            // Touch coordinates are compared directly with the drawable's bounds rectangle.
            if (drawableBottom != null && drawableBottom.getBounds().contains(touchX, touchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onClick(DrawableClickListener.Position.BOTTOM);
                }
                return super.onTouchEvent(event);
            }
            if (drawableTop != null && drawableTop.getBounds().contains(touchX, touchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onClick(DrawableClickListener.Position.TOP);
                }
                return super.onTouchEvent(event);
            }

            if (drawableLeft != null) {
                Rect bounds = drawableLeft.getBounds();
                // Tolerance of 13 dp converted to pixels and rounded; at density 2.0 this is
                // 13*2+0.5 = 26.5, truncated to 26.
                final int fuzz = (int) (13 * getResources().getDisplayMetrics().density + 0.5);
                int x, y;
                x = touchX;
                y = touchY;
                // On a miss the point moves up and left by fuzz. Each axis falls back to its raw
                // value if the shift reaches zero or below, and y is then clamped to x when x is
                // smaller. With fuzz 26, touch (30,40) becomes (4,14) and then (4,4).
                if (!bounds.contains(x, y)) {
                    x = touchX - fuzz;
                    y = touchY - fuzz;
                    if (x <= 0) {
                        x = touchX;
                    }
                    if (y <= 0) {
                        y = touchY;
                    }
                    if (x < y) {
                        y = x;
                    }
                }
                if (bounds.contains(x, y)) {
                    if (drawableClickListener != null) {
                        drawableClickListener.onClick(DrawableClickListener.Position.LEFT);
                        // Turning the down into a cancel and returning false keeps the superclass
                        // from focusing or placing the cursor; without a listener the tap falls
                        // through to the right-drawable check.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }

            if (drawableRight != null) {
                Rect bounds = drawableRight.getBounds();
                int x, y;
                // Fixed at 13 pixels and not scaled by density, unlike the left tolerance.
                int extraTapArea = 13;

                // Shift the touch point so that taps just outside the drawable still hit it
                x = (int) (touchX + extraTapArea);
                y = (int) (touchY - extraTapArea);

                // The right drawable is measured from the right edge of the view
                x = getWidth() - x;

                // Example: width 1000 and touch (960,30) give x = 1000-973 = 27 and y = 17, which
                // are then tested against the bounds.
                if (x <= 0) {
                    x += extraTapArea;
                }
                if (y <= 0) y = touchY;

                if (bounds.contains(x, y)) {
                    if (drawableClickListener != null) {
                        drawableClickListener.onClick(DrawableClickListener.Position.RIGHT);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
                // Whenever a right drawable is set, a missed down event ends here.
                return super.onTouchEvent(event);
            }
        }


        return super.onTouchEvent(event);
    }

    public DrawableClickListener drawableClickListener;

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        drawableLeft = left;
        drawableRight = right;
        drawableTop = top;
        drawableBottom = bottom;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    /**
     * All three callbacks return false, so the action mode is never created and no menu item can
     * be chosen.
     */
    public class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Returning false turns off the suggestion popup for this field.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

}

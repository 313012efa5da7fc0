/*
 * A header bar that inflates header_view into itself and forwards taps on its left button, right
 * button and title to optional listeners. The listener fields are read at click time, so they can
 * be set or swapped after init. Each setter returns this so calls can be chained.
 */
package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;
import androidx.core.content.ContextCompat;

public final class HeaderView extends RelativeLayout {

    public RightClickListener rightClickListener;
    public ImageView rightButton;
    public LeftClickListener leftClickListener;
    public ImageView leftButton;
    public TitleClickListener titleClickListener;
    public TextView titleView;

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Forwards the tapped button; with no listener set, the tap does nothing.
     */
    private void onRightClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onClick(v);
        }
    }

    private void onLeftClick(View v) {
        if (leftClickListener != null) {
            leftClickListener.onClick(v);
        }
    }

    /**
     * The title listener takes no view and is read from its public field.
     */
    private void onTitleClick(View v) {
        if (titleClickListener != null) {
            titleClickListener.onClick();
        }
    }

    public final void init() {
        // Attaches the layout to this view, so the lookups search its children. The layout must
        // contain right_button, left_button and date_title, or wiring the listeners fails with a
        // null reference.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_view, this, true);
        rightButton = headerView.findViewById(R.id.right_button);
        leftButton = headerView.findViewById(R.id.left_button);
        titleView = headerView.findViewById(R.id.date_title);

        rightButton.setOnClickListener(this::onRightClick);
        leftButton.setOnClickListener(this::onLeftClick);
        titleView.setOnClickListener(this::onTitleClick);
    }

    public HeaderView setLeftColor(int color) {
        // SRC_ATOP paints the color only where the icon is opaque, which tints the icon and keeps
        // its shape.
        leftButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
        return this;
    }

    public HeaderView setLeftIcon(int drawable) {
        // Takes a drawable resource id and loads it through ContextCompat.
        leftButton.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
        return this;
    }

    public HeaderView setRightColor(int color) {
        rightButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
        return this;
    }

    public HeaderView setRightIcon(int drawable) {
        rightButton.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
        return this;
    }

    public HeaderView setLeftClickListener(LeftClickListener listener) {
        leftClickListener = listener;
        invalidate();
        return this;
    }

    public HeaderView setRightClickListener(RightClickListener listener) {
        rightClickListener = listener;
        invalidate();
        return this;
    }

    public HeaderView setTitle(String title) {
        titleView.setText(title);
        invalidate();
        return this;
    }

    public HeaderView setTitleColor(int color) {
        titleView.setTextColor(color);
        invalidate();
        return this;
    }

    public HeaderView setTitleTypeface(Typeface typeface) {
        // A null typeface leaves the current one in place.
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        invalidate();
        return this;
    }

    /**
     * Left and right listeners receive the tapped ImageView; the title listener gets no argument.
     */
    public interface LeftClickListener {
        void onClick(View v);
    }

    public interface RightClickListener {
        void onClick(View v);
    }

    public interface TitleClickListener {
        void onClick();
    }
}

/*
 * Supplies the bubble and arrow views for a scroller's popup and works out how far the bubble sits
 * from the arrow. createBubbleView inflates the bubble into contentView, and createHandleView
 * builds the arrow in arrowView. getBubbleOffset reads both sizes along the scroller's axis, so
 * both views must be created and measured first.
 */
package com.jalnolin;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

public class TooltipBubbleHelper extends BubbleViewProvider {
    public View contentView;
    public View arrowView;

    @Override
    public int getBubbleOffset() {
        float anchorSizeHalf = getScroller().isVertical() ?
                arrowView.getHeight() / 2f : arrowView.getWidth() / 2f;
        int tooltipSize = getScroller().isVertical() ?
                contentView.getHeight() : contentView.getWidth();
        // For example, in a vertical scroller an arrow 40 high and a bubble 100 high give 20 - 100
        // = -80, shifting the bubble back by its own size less half the arrow.
        return (int) (anchorSizeHalf - tooltipSize);
    }

    @Override
    public ViewBehavior createBubbleBehavior() {
        return new LifecycleForwarder(new VisibilityAnimator.Builder(contentView)
                .withPivotX(1f)
                .withPivotY(1f)
                .build());
    }

    @Override
    public TextView getBubbleTextView() {
        // The cast needs the bubble layout's root to be a TextView.
        return (TextView) contentView;
    }

    @Override
    public View createBubbleView(ViewGroup rootView) {
        contentView = LayoutInflater.from(getContext())
                .inflate(LayoutIds.bubbleLayout, rootView, false);
        return contentView;
    }

    @Override
    public ViewBehavior createHandleBehavior() {
        // Returns null, so the arrow is given no behavior.
        return null;
    }

    @Override
    public View createHandleView(ViewGroup rootView) {
        arrowView = new View(getContext());

        // The drawable is inset only across the scroll axis
        int marginTop = getScroller().isVertical() ? 0 : getContext().getResources().getDimensionPixelSize(DimenIds3.dimenPaddingXLarge);
        // For example, in a vertical scroller the left and right insets are the XLarge padding and
        // the top and bottom insets are 0.
        int marginLeft = getScroller().isVertical() ? getContext().getResources().getDimensionPixelSize(DimenIds3.dimenPaddingXLarge) : 0;
        InsetDrawable arrowDrawable = new InsetDrawable(
                ContextCompat.getDrawable(getContext(), DrawableIds.arrowBackground), marginLeft, marginTop, marginLeft, marginTop);
        ViewUtils.setBackground(arrowView, arrowDrawable);

        // In a vertical scroller the arrow is Medium wide and Large high; in a horizontal one the
        // two are swapped.
        int width = getContext().getResources().getDimensionPixelSize(getScroller().isVertical() ?
                DimenIds3.dimenPaddingMedium : DimenIds3.dimenPaddingLarge);
        int height = getContext().getResources().getDimensionPixelSize(getScroller().isVertical() ?
                DimenIds3.dimenPaddingLarge : DimenIds3.dimenPaddingMedium);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        arrowView.setLayoutParams(layoutParams);
        return arrowView;
    }
}

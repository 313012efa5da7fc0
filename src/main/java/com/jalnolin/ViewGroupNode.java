package com.jalnolin;

import java.util.ArrayList;

/**
 * A widget that holds child widgets.
 */
public class ViewGroupNode extends ConstraintWidget {

    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    /**
     * Recurses into every child that is itself a container.
     */
    public void propagateRefresh() {

        if (children == null) {
            return;
        }

        final int mSize = children.size();

        for (int i = 0; i < mSize; i++) {

            final ConstraintWidget child = children.get(i);

            if (child instanceof ViewGroupNode) {
                final ViewGroupNode sub = (ViewGroupNode) child;
                sub.propagateRefresh();
            }

        }

    }

    /**
     * Remove a child widget
     *
     * @param widget the widget to remove from the container
     */
    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        // Removal goes together with t0(null) on the widget. clearChildren and W drop children
        // without that call.
        widget.t0(null);
    }

    /**
     * Remove all the children
     */
    public void clearChildren() {
        children.clear();
    }

    @Override
    public void W() {
        children.clear();
        super.W();
    }

    @Override
    public void X(WidgetCache cache) {

        super.X(cache);

        // Each child receives the same cache after this node, and a child that is a ViewGroupNode
        // forwards it further down.
        final int mSize = children.size();

        for (int i = 0; i < mSize; i++) {
            children.get(i).X(cache);
        }

    }

    /**
     * add a child widget
     *
     * @param widget the widget to add
     */
    public void addChild(ConstraintWidget widget) {

        children.add(widget);

        if (widget.E() != null) {
            // Any non-null E() result must be a ViewGroupNode; anything else throws
            // ClassCastException.
            final ViewGroupNode previous = (ViewGroupNode) widget.E();
            previous.removeChild(widget);
        }

        // This must follow the removal above, because removeChild passes null to t0 for this same
        // widget.
        widget.t0(this);

    }

}

/*
 * Growable array of child widgets that starts with 4 slots and doubles when full; widgetCount
 * marks how many slots are used.
 */
package com.jalnolin;

import java.util.Arrays;

public class WidgetContainer extends ConstraintWidget implements WidgetCollection {
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetCount = 0;

    public WidgetContainer() {
    }

    @Override
    public void clear() {
        // Nulls every slot but keeps any capacity already grown.
        this.widgetCount = 0;
        Arrays.fill(this.widgets, (Object) null);
    }

    @Override
    public void add(ConstraintWidget widget) {
        // The container itself and null are ignored.
        if (widget == this || widget == null) {
            return;
        }
        // The fifth add grows the array from 4 slots to 8, keeping the existing entries.
        if (this.widgetCount + 1 > this.widgets.length) {
            this.widgets = (ConstraintWidget[]) Arrays.copyOf(this.widgets, this.widgets.length * 2);
        }
        this.widgets[this.widgetCount] = widget;
        this.widgetCount++;
    }

    @Override
    public void update(ConstraintWidgetContainer container) {
    }
}

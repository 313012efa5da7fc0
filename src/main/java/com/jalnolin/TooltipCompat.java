/*
 * Sets a view's tooltip text by forwarding straight to View.setTooltipText through the nested
 * Api26Impl class.
 */
package com.jalnolin;

import android.view.View;

public class TooltipCompat {
    public static void setTooltip(View view, CharSequence tooltipText) {
        TooltipCompat.Api26Impl.setTooltipText(view, tooltipText);
    }

    public static class Api26Impl {
        public static void setTooltipText(View view, CharSequence charSequence) {
            view.setTooltipText(charSequence);
        }
    }
}

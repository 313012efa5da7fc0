/*
 * Gives callers the views of the pmjjby_menu_dialog layout as fields. inflate turns the layout
 * resource into a view tree and returns the binding for it. The constructor, run by a concrete
 * subclass, stores each view it is given in a final field, so a field is set once and then never
 * changes. The three-argument inflate uses DataBindingUtil's default component. The deprecated
 * four-argument form passes the given component straight to ViewDataBinding.inflateInternal.
 */
package com.jalnolin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.R;

public abstract class MenuDialogBinding extends ViewDataBinding {

    /**
     * The views arrive in order: icons, titles, container, cards, phone number, and the container
     * is kept as linearLayout. super must run first, as Java requires, so the binding is set up
     * over root with localFieldCount observable fields.
     */
    public MenuDialogBinding(Object bindingComponent, View root, int localFieldCount,
                             ImageView icon1, ImageView icon2, ImageView icon3, ImageView icon4,
                             TextView title1, TextView title2, TextView title3, LinearLayout container,
                             MaterialCardView card1, MaterialCardView card2, MaterialCardView card3,
                             TextView phoneNumber) {
        super(bindingComponent, root, localFieldCount);
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.title1 = title1;
        this.title2 = title2;
        this.title3 = title3;
        this.linearLayout = container;
        this.card1 = card1;
        this.card2 = card2;
        this.card3 = card3;
        this.phoneNumber = phoneNumber;
    }

    public final ImageView icon1;
    public final ImageView icon2;
    public final ImageView icon3;
    public final ImageView icon4;
    public final TextView title1;
    public final TextView title2;
    public final TextView title3;

    public final LinearLayout linearLayout;
    public final MaterialCardView card1;
    public final MaterialCardView card2;
    public final MaterialCardView card3;
    public final TextView phoneNumber;

    public static MenuDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attached) {
        return inflate(inflater, parent, attached, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MenuDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attached, Object component) {
        // When attached is true, the inflated root is added to parent. The generic result of
        // inflateInternal is taken as this binding type through the return.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pmjjby_menu_dialog, parent, attached, component);
    }
}

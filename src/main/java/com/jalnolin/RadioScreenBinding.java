package com.jalnolin;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of one layout, each in a final field set once by the constructor. Only the model
 * can change after construction.
 */
public abstract class RadioScreenBinding extends ViewDataBinding {
    public final AppCompatButton actionButton;

    public final MaterialCardView card;

    public final TextView amount;

    public final TextView date;

    public final TextView description;

    public final RadioButton firstOption;

    public final RadioGroup optionGroup;

    public final LinearLayout container;

    public final TextView footerText;

    public final LinearLayout footer;

    public final TextView label;

    /**
     * The only non-final field, so the model can be swapped after the views are bound.
     */
    public CardStatementFragment mModel;

    public final TextView status;

    public final TextView subtitle;

    public final RadioButton secondOption;

    public final RadioButton thirdOption;

    public final WebView webView;

    public RadioScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container,
            AppCompatButton actionButton, MaterialCardView card, LinearLayout footer, TextView label,
            TextView subtitle, TextView description, TextView amount, TextView date, TextView status,
            RadioButton firstOption, RadioButton secondOption, RadioButton thirdOption, RadioGroup optionGroup,
            TextView footerText, WebView webView) {
        // The superclass gets the root and local field count before any view field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.actionButton = actionButton;
        this.card = card;
        this.footer = footer;
        this.label = label;
        this.subtitle = subtitle;
        this.description = description;
        this.amount = amount;
        this.date = date;
        this.status = status;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
        this.optionGroup = optionGroup;
        this.footerText = footerText;
        this.webView = webView;
    }

    /**
     * Each subclass decides how a new model reaches the views.
     */
    public abstract void setModel(CardStatementFragment model);
}

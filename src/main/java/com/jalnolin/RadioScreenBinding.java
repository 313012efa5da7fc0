/*
 * Keeps typed references to the views of a statement screen: a MaterialCardView, title, subtitle
 * and card-number text, three statement labels, and a RadioGroup of one-, two- and three-month
 * choices. It also holds a button, a footer layout, a statements layout and a WebView. Every view
 * comes in resolved through the constructor and stays in a final field. A subclass implements
 * setModel, which takes a CardStatementFragment.
 */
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

public abstract class RadioScreenBinding extends ViewDataBinding {
    public final AppCompatButton btnGetStatement;

    public final MaterialCardView card;

    public final TextView tvStatement1;

    public final TextView tvStatement2;

    public final TextView tvCardNumber;

    public final RadioButton rbOneMonth;

    public final RadioGroup rgMonths;

    public final LinearLayout layoutStatements;

    public final TextView tvSelectMonths;

    public final LinearLayout footer;

    public final TextView tvTitle;

    /**
     * Not final and never set by the constructor, so it is null until something assigns it.
     */
    public CardStatementFragment mModel;

    public final TextView tvStatement3;

    public final TextView tvSubtitle;

    public final RadioButton rbTwoMonths;

    public final RadioButton rbThreeMonths;

    public final WebView webView;

    /**
     * Arguments are stored by name, not position. Several share a type, such as the three
     * RadioButtons, so a call that swaps them compiles but mislabels the month choices.
     */
    public RadioScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout layoutStatements,
            AppCompatButton btnGetStatement, MaterialCardView card, LinearLayout footer, TextView tvTitle,
            TextView tvSubtitle, TextView tvCardNumber, TextView tvStatement1, TextView tvStatement2, TextView tvStatement3,
            RadioButton rbOneMonth, RadioButton rbTwoMonths, RadioButton rbThreeMonths, RadioGroup rgMonths,
            TextView tvSelectMonths, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutStatements = layoutStatements;
        this.btnGetStatement = btnGetStatement;
        this.card = card;
        this.footer = footer;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.tvCardNumber = tvCardNumber;
        this.tvStatement1 = tvStatement1;
        this.tvStatement2 = tvStatement2;
        this.tvStatement3 = tvStatement3;
        this.rbOneMonth = rbOneMonth;
        this.rbTwoMonths = rbTwoMonths;
        this.rbThreeMonths = rbThreeMonths;
        this.rgMonths = rgMonths;
        this.tvSelectMonths = tvSelectMonths;
        this.webView = webView;
    }

    public abstract void setModel(CardStatementFragment model);
}

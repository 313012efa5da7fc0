/*
 * Abstract data-binding holder that keeps final references to the views of a mandate detail
 * layout. It holds three guidelines, seven LinearLayout rows, a title and subtitle, and
 * label/value TextView pairs for amount, date, merchant, frequency, status and hub. Being
 * abstract, it is created through a subclass. The constructor hands the binding component, root
 * view and local field count to ViewDataBinding, then stores each view.
 */
package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class MandateDetailBinding extends ViewDataBinding {
    /**
     * Each view reference is public and final, so the constructor fixes it once and users of the
     * binding read it directly.
     */
    public final LinearLayout headerRow;
    public final Guideline topGuideline;
    public final Guideline bottomGuideline;
    public final Guideline middleGuideline;
    public final LinearLayout actionRow;
    public final LinearLayout infoRow;
    public final LinearLayout bodyRow;
    public final LinearLayout footerRow;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView labelAmount;
    public final TextView valueAmount;
    public final TextView labelDate;
    public final TextView valueDate;
    public final TextView labelMerchant;
    public final TextView valueMerchant;
    public final TextView labelFrequency;
    public final TextView valueFrequency;
    public final TextView labelStatus;
    public final TextView valueStatus;
    public final TextView labelHub;
    public final TextView valueHub;
    public final LinearLayout detailRow;
    public final LinearLayout footerActions;

    /**
     * Parameters arrive in a different order from the field declarations: guidelines first, then
     * rows, then text pairs. Callers must follow this signature, not the field list, because
     * swapping two views of the same type would still compile.
     */
    public MandateDetailBinding( Object _bindingComponent, View _root, int _localFieldCount,
                          Guideline topGuideline, Guideline middleGuideline, Guideline bottomGuideline, LinearLayout headerRow,
                          LinearLayout bodyRow, LinearLayout footerRow, LinearLayout detailRow, LinearLayout actionRow,
                          LinearLayout infoRow, LinearLayout footerActions, TextView titleText, TextView subtitleText,
                          TextView labelDate, TextView valueDate, TextView labelAmount, TextView valueAmount,
                          TextView labelFrequency, TextView valueFrequency, TextView labelHub, TextView valueHub,
                          TextView labelMerchant, TextView valueMerchant, TextView labelStatus, TextView valueStatus) {
        // ViewDataBinding receives the binding component, root view and local field count before
        // any view is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.topGuideline = topGuideline;
        this.middleGuideline = middleGuideline;
        this.bottomGuideline = bottomGuideline;
        this.headerRow = headerRow;
        this.bodyRow = bodyRow;
        this.footerRow = footerRow;
        this.detailRow = detailRow;
        this.actionRow = actionRow;
        this.infoRow = infoRow;
        this.footerActions = footerActions;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelDate = labelDate;
        this.valueDate = valueDate;
        this.labelAmount = labelAmount;
        this.valueAmount = valueAmount;
        this.labelFrequency = labelFrequency;
        this.valueFrequency = valueFrequency;
        this.labelHub = labelHub;
        this.valueHub = valueHub;
        this.labelMerchant = labelMerchant;
        this.valueMerchant = valueMerchant;
        this.labelStatus = labelStatus;
        this.valueStatus = valueStatus;

    }
}

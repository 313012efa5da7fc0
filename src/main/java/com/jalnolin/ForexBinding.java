/*
 * Holds typed references to the views of one data-bound screen. These include an action bar, a
 * title, amount and free-text inputs with their layouts, a currency spinner, a PIN input, four
 * labels, an icon and a submit button, grouped under several LinearLayout sections. A concrete
 * subclass passes every view in through the single constructor. Each reference is stored once in a
 * final field, so it stays fixed for the life of the binding.
 */
package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.PinView;

/**
 * The class is abstract, so instances come only from a concrete subclass, which must supply the
 * binding logic that ViewDataBinding leaves abstract.
 */
public abstract class ForexBinding extends ViewDataBinding {
    public final LinearLayout actionBar;
    public final LinearLayout layoutMiddle;
    public final TextInputLayout amountInputLayout;
    public final TextView titleLabel;
    public final LinearLayout layoutBottom;
    public final AppCompatButton submitButton;
    public final AmountEditText amountInput;
    public final TextInputEditText textInput;
    public final LinearLayout forexDetailsInputReeform;
    public final TextInputLayout pinInputLayout;
    public final Spinner currencySpinner;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;
    public final PinView pinView;
    public final LinearLayout validateOtpReeform;
    public final ImageView iconImage;
    
    public ForexBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout actionBar, LinearLayout layoutMiddle, TextInputLayout amountInputLayout, TextView titleLabel, LinearLayout layoutBottom, AppCompatButton submitButton, AmountEditText amountInput, TextInputEditText textInput, LinearLayout forexDetailsInputReeform, TextInputLayout pinInputLayout, Spinner currencySpinner, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour, PinView pinView, LinearLayout validateOtpReeform, ImageView iconImage) {
        // The superclass is set up before any field is stored. _root becomes the binding's root
        // view, and _localFieldCount sizes the superclass's table of observed local fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBar = actionBar;
        this.layoutMiddle = layoutMiddle;
        this.amountInputLayout = amountInputLayout;
        this.titleLabel = titleLabel;
        this.layoutBottom = layoutBottom;
        this.submitButton = submitButton;
        this.amountInput = amountInput;
        this.textInput = textInput;
        this.forexDetailsInputReeform = forexDetailsInputReeform;
        this.pinInputLayout = pinInputLayout;
        this.currencySpinner = currencySpinner;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.pinView = pinView;
        this.validateOtpReeform = validateOtpReeform;
        this.iconImage = iconImage;
    }
}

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
 * Holds final references to the views of the forex layout, so callers need no findViewById. Each
 * field is assigned once in the constructor and never changes.
 */
public abstract class ForexBinding extends ViewDataBinding {
    public final LinearLayout actionBar;
    public final LinearLayout forexReeform;
    public final TextInputLayout amountInputLayout;
    public final TextView amountTitle;
    public final LinearLayout balanceInquiryReeform;
    public final AppCompatButton btnconfirm;
    public final AmountEditText edtAmount;
    public final TextInputEditText edtRemark;
    public final LinearLayout forexDetailsInputReeform;
    public final TextInputLayout pinInputLayout;
    public final Spinner spOTPChannel;
    public final TextView titleAmount;
    public final TextView titleCurrency;
    public final TextView titleOTPChannel;
    public final TextView titleOTPExpiry;
    public final PinView txtOTP;
    public final LinearLayout validateOtpReeform;
    public final ImageView vm;
    
    /**
     * Views are matched by position only. Several arguments share a type, such as the
     * LinearLayouts and TextViews, so swapping two of them still compiles but binds the wrong
     * view. The first three arguments go unchanged to ViewDataBinding.
     */
    public ForexBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout actionBar, LinearLayout forexReeform, TextInputLayout amountInputLayout, TextView amountTitle, LinearLayout balanceInquiryReeform, AppCompatButton btnconfirm, AmountEditText edtAmount, TextInputEditText edtRemark, LinearLayout forexDetailsInputReeform, TextInputLayout pinInputLayout, Spinner spOTPChannel, TextView titleAmount, TextView titleCurrency, TextView titleOTPChannel, TextView titleOTPExpiry, PinView txtOTP, LinearLayout validateOtpReeform, ImageView vm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBar = actionBar;
        this.forexReeform = forexReeform;
        this.amountInputLayout = amountInputLayout;
        this.amountTitle = amountTitle;
        this.balanceInquiryReeform = balanceInquiryReeform;
        this.btnconfirm = btnconfirm;
        this.edtAmount = edtAmount;
        this.edtRemark = edtRemark;
        this.forexDetailsInputReeform = forexDetailsInputReeform;
        this.pinInputLayout = pinInputLayout;
        this.spOTPChannel = spOTPChannel;
        this.titleAmount = titleAmount;
        this.titleCurrency = titleCurrency;
        this.titleOTPChannel = titleOTPChannel;
        this.titleOTPExpiry = titleOTPExpiry;
        this.txtOTP = txtOTP;
        this.validateOtpReeform = validateOtpReeform;
        this.vm = vm;
    }
}

/*
 * Holds typed references to the 35 views of a data-binding layout plus a view-model slot, as the
 * base for a concrete binding class. The constructor passes the binding component, root view and
 * local field count to ViewDataBinding and stores each view argument in its matching final field;
 * the subclass supplies setViewModel.
 */
package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.CustomEditText;

/**
 * Abstract, so binding logic and the model setter live in a subclass; only the view references and
 * model slot are declared here.
 */
public abstract class TaxFormBinding extends ViewDataBinding {
    
    @NonNull
    public final TextInputLayout etSTR;

    @NonNull
    public final AppCompatButton btnHis;

    @NonNull
    public final AppCompatButton btnSessi;

    @NonNull
    public final AppCompatButton btnMisgdku;

    @NonNull
    public final AmountEditText etotal;

    @NonNull
    public final CustomEditText edfname;

    @NonNull
    public final CustomEditText edmname;

    @NonNull
    public final CustomEditText edlname;

    @NonNull
    public final Guideline guideline_begin;

    @NonNull
    public final Guideline guideline_middle;

    @NonNull
    public final Guideline guideline_end;

    @NonNull
    public final ImageView imgQC;

    @NonNull
    public final LinearLayout lay1;

    @NonNull
    public final LinearLayout lay2;

    @NonNull
    public final LinearLayout lay3;

    @NonNull
    public final LinearLayout lay4;

    @NonNull
    public final LinearLayout lay5;

    @NonNull
    public final TextView lbl1;

    @NonNull
    public final TextView lbl2;

    @NonNull
    public final TextView lbl3;

    @NonNull
    public final TextView lbl4;

    @NonNull
    public final TextView lbl5;

    @NonNull
    public final TextView lbl6;

    @NonNull
    public final MaterialCardView card1;

    @NonNull
    public final MaterialCardView card2;

    @NonNull
    public final TextInputLayout etPAN;

    @NonNull
    public final RelativeLayout rlexprdt;

    @NonNull
    public final TextInputLayout etMobile;

    @NonNull
    public final LinearLayout linTitle;

    @NonNull
    public final TextInputLayout etAadh;

    @NonNull
    public final TextView txt1;

    @NonNull
    public final TextView txt2;

    @NonNull
    public final TextView txt3;

    @NonNull
    public final TextView txt4;

    @NonNull
    public final TextView txt5;

    /**
     * Typed as UpiSendMoneyFragment; nothing in this class assigns it, so any value comes from a
     * subclass.
     */
    public UpiSendMoneyFragment mViewModel;

    /**
     * Arguments are positional and many share a type: eleven TextViews, six LinearLayouts, four
     * TextInputLayouts and three each of buttons, CustomEditTexts and Guidelines. Swapping two of
     * the same type still compiles but binds the wrong views, so callers must keep this exact
     * order.
     */
    public TaxFormBinding(Object _bindingComponent, View _root, int _localFieldCount, TextInputLayout etSTR, AppCompatButton btnHis, AppCompatButton btnSessi, AppCompatButton btnMisgdku, AmountEditText etotal, CustomEditText edfname, CustomEditText edmname, CustomEditText edlname, Guideline guideline_begin, Guideline guideline_middle, Guideline guideline_end, ImageView imgQC, LinearLayout lay1, LinearLayout lay2, LinearLayout lay3, LinearLayout lay4, LinearLayout lay5, TextView lbl1, TextView lbl2, TextView lbl3, TextView lbl4, TextView lbl5, TextView lbl6, MaterialCardView card1, MaterialCardView card2, TextInputLayout etPAN, RelativeLayout rlexprdt, TextInputLayout etMobile, LinearLayout linTitle, TextInputLayout etAadh,TextView txt1,TextView txt2,TextView txt3, TextView txt4,TextView txt5) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etSTR = etSTR;
        this.btnHis = btnHis;
        this.btnSessi = btnSessi;
        this.btnMisgdku = btnMisgdku;
        this.etotal = etotal;
        this.edfname = edfname;
        this.edmname = edmname;
        this.edlname = edlname;
        this.guideline_begin = guideline_begin;
        this.guideline_middle = guideline_middle;
        this.guideline_end = guideline_end;
        this.imgQC = imgQC;
        this.lay1 = lay1;
        this.lay2 = lay2;
        this.lay3 = lay3;
        this.lay4 = lay4;
        this.lay5 = lay5;
        this.lbl1 = lbl1;
        this.lbl2 = lbl2;
        this.lbl3 = lbl3;
        this.lbl4 = lbl4;
        this.lbl5 = lbl5;
        this.lbl6 = lbl6;
        this.card1 = card1;
        this.card2 = card2;
        this.etPAN = etPAN;
        this.rlexprdt = rlexprdt;
        this.etMobile = etMobile;
        this.linTitle = linTitle;
        this.etAadh = etAadh;
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 = txt3;
        this.txt4 = txt4;
        this.txt5 = txt5;
    }

    public abstract void setViewModel(@Nullable UpiSendMoneyFragment viewModel);
}

package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.CustomEditText;

/**
 * Binding of layout lc_fundtransfer_payee_imps_p2p for FormScreenBinding: the view with the id of each field fills that field.
 */
public class FormScreenBindingImpl extends FormScreenBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.debitAccountLayout, 1);
        sViewsWithIds.put(R.id.balanceLayout, 2);
        sViewsWithIds.put(R.id.headerText, 3);
        sViewsWithIds.put(R.id.amountFormattedLayout, 4);
        sViewsWithIds.put(R.id.viewPayeeButton, 5);
        sViewsWithIds.put(R.id.scheduleButton, 6);
        sViewsWithIds.put(R.id.payNowButton, 7);
        sViewsWithIds.put(R.id.addRemarksButton, 8);
        sViewsWithIds.put(R.id.creditAccountLayout, 9);
        sViewsWithIds.put(R.id.contentLayout, 10);
        sViewsWithIds.put(R.id.amountLayout, 11);
        sViewsWithIds.put(R.id.debitAccountList, 12);
        sViewsWithIds.put(R.id.edt_amount, 13);
        sViewsWithIds.put(R.id.creditAccountInput, 14);
        sViewsWithIds.put(R.id.debitAccountInput, 15);
        sViewsWithIds.put(R.id.remarksInput, 16);
        sViewsWithIds.put(R.id.subHeaderText, 17);
        sViewsWithIds.put(R.id.firstCard, 18);
        sViewsWithIds.put(R.id.firstIcon, 19);
        sViewsWithIds.put(R.id.firstRelativeLayout, 20);
        sViewsWithIds.put(R.id.secondCaption, 21);
        sViewsWithIds.put(R.id.secondCard, 22);
        sViewsWithIds.put(R.id.secondIcon, 23);
        sViewsWithIds.put(R.id.thirdRelativeLayout, 24);
        sViewsWithIds.put(R.id.guideline, 25);
        sViewsWithIds.put(R.id.guidelineStart, 26);
        sViewsWithIds.put(R.id.guidelineEnd, 27);
        sViewsWithIds.put(R.id.balanceLabel, 28);
        sViewsWithIds.put(R.id.balanceText, 29);
        sViewsWithIds.put(R.id.amountFormattedText, 30);
        sViewsWithIds.put(R.id.hintText, 31);
        sViewsWithIds.put(R.id.infoText, 32);
        sViewsWithIds.put(R.id.labelSix, 33);
        sViewsWithIds.put(R.id.groupLayout, 34);
        sViewsWithIds.put(R.id.groupTitle, 35);
        sViewsWithIds.put(R.id.groupCard, 36);
        sViewsWithIds.put(R.id.groupIcon, 37);
        sViewsWithIds.put(R.id.groupContainer, 38);
        sViewsWithIds.put(R.id.rowLayout, 39);
        sViewsWithIds.put(R.id.rowText, 40);
        sViewsWithIds.put(R.id.card2, 41);
        sViewsWithIds.put(R.id.icon2, 42);
        sViewsWithIds.put(R.id.container2, 43);
        sViewsWithIds.put(R.id.text2, 44);
        sViewsWithIds.put(R.id.card3, 45);
        sViewsWithIds.put(R.id.icon3, 46);
        sViewsWithIds.put(R.id.container3, 47);
        sViewsWithIds.put(R.id.layout3, 48);
        sViewsWithIds.put(R.id.text3, 49);
        sViewsWithIds.put(R.id.toggleSwitch, 50);
        sViewsWithIds.put(R.id.remarksLayout, 51);
        sViewsWithIds.put(R.id.footerLayout, 52);
        sViewsWithIds.put(R.id.footerText, 53);
        sViewsWithIds.put(R.id.footerContainer, 54);
        sViewsWithIds.put(R.id.divider, 55);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public FormScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 56, null, sViewsWithIds));
    }

    public FormScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextInputLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (TextView) bindings[3]
                , (LinearLayout) bindings[4]
                , (AppCompatButton) bindings[5]
                , (AppCompatButton) bindings[6]
                , (AppCompatButton) bindings[7]
                , (AppCompatButton) bindings[8]
                , (TextInputLayout) bindings[9]
                , (RelativeLayout) bindings[10]
                , (TextInputLayout) bindings[11]
                , (Spinner) bindings[12]
                , (AmountEditText) bindings[13]
                , (CustomEditText) bindings[14]
                , (TextInputEditText) bindings[15]
                , (CustomEditText) bindings[16]
                , (TextView) bindings[17]
                , (MaterialCardView) bindings[18]
                , (ImageView) bindings[19]
                , (RelativeLayout) bindings[20]
                , (TextView) bindings[21]
                , (MaterialCardView) bindings[22]
                , (ImageView) bindings[23]
                , (RelativeLayout) bindings[24]
                , (Guideline) bindings[25]
                , (Guideline) bindings[26]
                , (Guideline) bindings[27]
                , (TextView) bindings[28]
                , (TextView) bindings[29]
                , (TextView) bindings[30]
                , (TextView) bindings[31]
                , (TextView) bindings[32]
                , (TextView) bindings[33]
                , (LinearLayout) bindings[34]
                , (TextView) bindings[35]
                , (MaterialCardView) bindings[36]
                , (ImageView) bindings[37]
                , (RelativeLayout) bindings[38]
                , (LinearLayout) bindings[39]
                , (TextView) bindings[40]
                , (MaterialCardView) bindings[41]
                , (ImageView) bindings[42]
                , (RelativeLayout) bindings[43]
                , (TextView) bindings[44]
                , (MaterialCardView) bindings[45]
                , (ImageView) bindings[46]
                , (RelativeLayout) bindings[47]
                , (LinearLayout) bindings[48]
                , (TextView) bindings[49]
                , (SwitchMaterial) bindings[50]
                , (TextInputLayout) bindings[51]
                , (LinearLayout) bindings[52]
                , (TextView) bindings[53]
                , (RelativeLayout) bindings[54]
                , (View) bindings[55]);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions are bound, so executing only clears the flags.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No BR ids are generated for this layout, so no variable is set by id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}

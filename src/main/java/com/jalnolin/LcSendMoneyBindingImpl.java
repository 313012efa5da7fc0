package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_upi_send_money for LcSendMoneyBinding: the view with the id of each field fills that field.
 */
public class LcSendMoneyBindingImpl extends LcSendMoneyBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.amountInput, 1);
        sViewsWithIds.put(R.id.cardTwo, 2);
        sViewsWithIds.put(R.id.containerLayout, 3);
        sViewsWithIds.put(R.id.edt_payeeID, 4);
        sViewsWithIds.put(R.id.fourthInputLayout, 5);
        sViewsWithIds.put(R.id.inputLayout, 6);
        sViewsWithIds.put(R.id.labelFive, 7);
        sViewsWithIds.put(R.id.labelFour, 8);
        sViewsWithIds.put(R.id.labelOne, 9);
        sViewsWithIds.put(R.id.labelSix, 10);
        sViewsWithIds.put(R.id.labelThree, 11);
        sViewsWithIds.put(R.id.labelTwo, 12);
        sViewsWithIds.put(R.id.primaryButton, 13);
        sViewsWithIds.put(R.id.secondInput, 14);
        sViewsWithIds.put(R.id.secondInputLayout, 15);
        sViewsWithIds.put(R.id.secondaryButton, 16);
        sViewsWithIds.put(R.id.tertiaryButton, 17);
        sViewsWithIds.put(R.id.thirdInput, 18);
        sViewsWithIds.put(R.id.thirdInputLayout, 19);
        sViewsWithIds.put(R.id.valueFive, 20);
        sViewsWithIds.put(R.id.valueFour, 21);
        sViewsWithIds.put(R.id.valueOne, 22);
        sViewsWithIds.put(R.id.valueThree, 23);
        sViewsWithIds.put(R.id.valueTwo, 24);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public LcSendMoneyBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, null, sViewsWithIds));
    }

    public LcSendMoneyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextInputEditText) bindings[1]
                , (MaterialCardView) bindings[2]
                , (LinearLayout) bindings[3]
                , (TextInputEditText) bindings[4]
                , (TextInputLayout) bindings[5]
                , (TextInputLayout) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (AppCompatButton) bindings[13]
                , (TextInputEditText) bindings[14]
                , (TextInputLayout) bindings[15]
                , (AppCompatButton) bindings[16]
                , (AppCompatButton) bindings[17]
                , (TextInputEditText) bindings[18]
                , (TextInputLayout) bindings[19]
                , (TextView) bindings[20]
                , (TextView) bindings[21]
                , (TextView) bindings[22]
                , (TextView) bindings[23]
                , (TextView) bindings[24]);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(UpiSendMoneyFragment viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        requestRebind();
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

package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.AmountEditText;

/**
 * Binding of layout lc_creditcard_billpay for MandateUpdateBinding: the view with the id of each field fills that field.
 */
public class MandateUpdateBindingImpl extends MandateUpdateBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.mandateHeader, 1);
        sViewsWithIds.put(R.id.mandateDetails, 2);
        sViewsWithIds.put(R.id.tilDebitAccount, 3);
        sViewsWithIds.put(R.id.tvCardNumber, 4);
        sViewsWithIds.put(R.id.buttonRow, 5);
        sViewsWithIds.put(R.id.btnSubmit, 6);
        sViewsWithIds.put(R.id.tilAnyAmt, 7);
        sViewsWithIds.put(R.id.ivDebitAccountDropdown, 8);
        sViewsWithIds.put(R.id.amountRow, 9);
        sViewsWithIds.put(R.id.edtAnyAmt, 10);
        sViewsWithIds.put(R.id.actvDebitAccount, 11);
        sViewsWithIds.put(R.id.layoutDueDate, 12);
        sViewsWithIds.put(R.id.layoutAvailableBalance, 13);
        sViewsWithIds.put(R.id.layoutMinDue, 14);
        sViewsWithIds.put(R.id.layoutAmountInWords, 15);
        sViewsWithIds.put(R.id.layoutTotalDue, 16);
        sViewsWithIds.put(R.id.layoutCreditLimit, 17);
        sViewsWithIds.put(R.id.lblAvailableBalance, 18);
        sViewsWithIds.put(R.id.lblDueDate, 19);
        sViewsWithIds.put(R.id.lblCreditLimit, 20);
        sViewsWithIds.put(R.id.lblMinDue, 21);
        sViewsWithIds.put(R.id.lblTotalDue, 22);
        sViewsWithIds.put(R.id.tvAmountInWords, 23);
        sViewsWithIds.put(R.id.labelStatus, 24);
        sViewsWithIds.put(R.id.lblCardNumber, 25);
        sViewsWithIds.put(R.id.mandateCard, 26);
        sViewsWithIds.put(R.id.rbPayMinimum, 27);
        sViewsWithIds.put(R.id.rbPayAnyAmount, 28);
        sViewsWithIds.put(R.id.rbPayTotal, 29);
        sViewsWithIds.put(R.id.rgPaymentOption, 30);
        sViewsWithIds.put(R.id.scrollContainer, 31);
        sViewsWithIds.put(R.id.tvAvailableBalance, 32);
        sViewsWithIds.put(R.id.tvDueDate, 33);
        sViewsWithIds.put(R.id.tvCreditLimit, 34);
        sViewsWithIds.put(R.id.tvTotalDue, 35);
        sViewsWithIds.put(R.id.tvMinDue, 36);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public MandateUpdateBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, null, sViewsWithIds));
    }

    public MandateUpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (TextInputLayout) bindings[3]
                , (TextView) bindings[4]
                , (LinearLayout) bindings[5]
                , (AppCompatButton) bindings[6]
                , (TextInputLayout) bindings[7]
                , (Spinner) bindings[8]
                , (RelativeLayout) bindings[9]
                , (AmountEditText) bindings[10]
                , (TextInputEditText) bindings[11]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[14]
                , (LinearLayout) bindings[15]
                , (LinearLayout) bindings[16]
                , (LinearLayout) bindings[17]
                , (TextView) bindings[18]
                , (TextView) bindings[19]
                , (TextView) bindings[20]
                , (TextView) bindings[21]
                , (TextView) bindings[22]
                , (TextView) bindings[23]
                , (TextView) bindings[24]
                , (TextView) bindings[25]
                , (MaterialCardView) bindings[26]
                , (RadioButton) bindings[27]
                , (RadioButton) bindings[28]
                , (RadioButton) bindings[29]
                , (RadioGroup) bindings[30]
                , (NestedScrollView) bindings[31]
                , (TextView) bindings[32]
                , (TextView) bindings[33]
                , (TextView) bindings[34]
                , (TextView) bindings[35]
                , (TextView) bindings[36]);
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

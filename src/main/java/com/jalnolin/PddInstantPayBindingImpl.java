package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_pdd_instant_pay for PddInstantPayBinding: the view with the id of each field fills that field.
 */
public class PddInstantPayBindingImpl extends PddInstantPayBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.amountInputLayout, 1);
        sViewsWithIds.put(R.id.btnCancel, 2);
        sViewsWithIds.put(R.id.btnFetch, 3);
        sViewsWithIds.put(R.id.btnPay, 4);
        sViewsWithIds.put(R.id.edtAccount, 5);
        sViewsWithIds.put(R.id.edt_amount, 6);
        sViewsWithIds.put(R.id.edt_confirmcustCode, 7);
        sViewsWithIds.put(R.id.edt_custCode, 8);
        sViewsWithIds.put(R.id.edtPddType, 9);
        sViewsWithIds.put(R.id.edtRemarks, 10);
        sViewsWithIds.put(R.id.layoutAmountInWords, 11);
        sViewsWithIds.put(R.id.layoutBalance, 12);
        sViewsWithIds.put(R.id.layoutBillDetails, 13);
        sViewsWithIds.put(R.id.layoutPayment, 14);
        sViewsWithIds.put(R.id.remarksInputLayout, 15);
        sViewsWithIds.put(R.id.spinnerAccount, 16);
        sViewsWithIds.put(R.id.spinnerPddType, 17);
        sViewsWithIds.put(R.id.tilAccount, 18);
        sViewsWithIds.put(R.id.tilConfirmcustCode, 19);
        sViewsWithIds.put(R.id.tilCustCode, 20);
        sViewsWithIds.put(R.id.tvAccountLabel, 21);
        sViewsWithIds.put(R.id.tvAmountInWords, 22);
        sViewsWithIds.put(R.id.tvBalance, 23);
        sViewsWithIds.put(R.id.tvBalanceLabel, 24);
        sViewsWithIds.put(R.id.tvBeneficiaryName, 25);
        sViewsWithIds.put(R.id.tvBeneficiaryNameLabel, 26);
        sViewsWithIds.put(R.id.tvBillAmount, 27);
        sViewsWithIds.put(R.id.tvBillAmountLabel, 28);
        sViewsWithIds.put(R.id.tvPaymentType, 29);
        sViewsWithIds.put(R.id.tvPaymentTypeLabel, 30);
        sViewsWithIds.put(R.id.tvPddTypeLabel, 31);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public PddInstantPayBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
    }

    public PddInstantPayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextInputLayout) bindings[1]
                , (AppCompatButton) bindings[2]
                , (AppCompatButton) bindings[3]
                , (AppCompatButton) bindings[4]
                , (TextInputEditText) bindings[5]
                , (TextInputEditText) bindings[6]
                , (TextInputEditText) bindings[7]
                , (TextInputEditText) bindings[8]
                , (TextInputEditText) bindings[9]
                , (TextInputEditText) bindings[10]
                , (LinearLayout) bindings[11]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[14]
                , (TextInputLayout) bindings[15]
                , (Spinner) bindings[16]
                , (Spinner) bindings[17]
                , (TextInputLayout) bindings[18]
                , (TextInputLayout) bindings[19]
                , (TextInputLayout) bindings[20]
                , (TextView) bindings[21]
                , (TextView) bindings[22]
                , (TextView) bindings[23]
                , (TextView) bindings[24]
                , (TextView) bindings[25]
                , (TextView) bindings[26]
                , (TextView) bindings[27]
                , (TextView) bindings[28]
                , (TextView) bindings[29]
                , (TextView) bindings[30]
                , (TextView) bindings[31]);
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

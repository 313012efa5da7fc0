package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_form15gh for Form15ghBinding: the view with the id of each field fills that field.
 */
public class Form15ghBindingImpl extends Form15ghBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btnCancel, 1);
        sViewsWithIds.put(R.id.btnSubmit, 2);
        sViewsWithIds.put(R.id.btnViewDetails, 3);
        sViewsWithIds.put(R.id.cbTerms, 4);
        sViewsWithIds.put(R.id.etAct1961Year, 5);
        sViewsWithIds.put(R.id.etAggregateAmount, 6);
        sViewsWithIds.put(R.id.etDebitAccount, 7);
        sViewsWithIds.put(R.id.etEmpStatus, 8);
        sViewsWithIds.put(R.id.etEstimatedIncome, 9);
        sViewsWithIds.put(R.id.etFinYear, 10);
        sViewsWithIds.put(R.id.etFormsFiled, 11);
        sViewsWithIds.put(R.id.etOtherIncome, 12);
        sViewsWithIds.put(R.id.llFormDetails, 13);
        sViewsWithIds.put(R.id.spAct1961Year, 14);
        sViewsWithIds.put(R.id.spDebitAccount, 15);
        sViewsWithIds.put(R.id.spEmpStatus, 16);
        sViewsWithIds.put(R.id.spFinYear, 17);
        sViewsWithIds.put(R.id.swAct1961, 18);
        sViewsWithIds.put(R.id.tilAct1961Year, 19);
        sViewsWithIds.put(R.id.tilDebitAccount, 20);
        sViewsWithIds.put(R.id.tvAct1961Label, 21);
        sViewsWithIds.put(R.id.tvAddress, 22);
        sViewsWithIds.put(R.id.tvAddressLabel, 23);
        sViewsWithIds.put(R.id.tvAddressLine3, 24);
        sViewsWithIds.put(R.id.tvAddressLine3Label, 25);
        sViewsWithIds.put(R.id.tvAge, 26);
        sViewsWithIds.put(R.id.tvAgeLabel, 27);
        sViewsWithIds.put(R.id.tvAggregateAmountLabel, 28);
        sViewsWithIds.put(R.id.tvAssesseeName, 29);
        sViewsWithIds.put(R.id.tvAssesseeNameLabel, 30);
        sViewsWithIds.put(R.id.tvCountry, 31);
        sViewsWithIds.put(R.id.tvCountryLabel, 32);
        sViewsWithIds.put(R.id.tvCustStatus, 33);
        sViewsWithIds.put(R.id.tvCustStatusLabel, 34);
        sViewsWithIds.put(R.id.tvCustType, 35);
        sViewsWithIds.put(R.id.tvCustTypeLabel, 36);
        sViewsWithIds.put(R.id.tvDob, 37);
        sViewsWithIds.put(R.id.tvDobLabel, 38);
        sViewsWithIds.put(R.id.tvEmail, 39);
        sViewsWithIds.put(R.id.tvEmailLabel, 40);
        sViewsWithIds.put(R.id.tvEmpStatusLabel, 41);
        sViewsWithIds.put(R.id.tvEstimatedIncome, 42);
        sViewsWithIds.put(R.id.tvEstimatedIncomeInputLabel, 43);
        sViewsWithIds.put(R.id.tvEstimatedIncomeLabel, 44);
        sViewsWithIds.put(R.id.tvFinYearLabel, 45);
        sViewsWithIds.put(R.id.tvFormsFiledLabel, 46);
        sViewsWithIds.put(R.id.tvIncomeDetails, 47);
        sViewsWithIds.put(R.id.tvIncomeDetailsHeader, 48);
        sViewsWithIds.put(R.id.tvMobile, 49);
        sViewsWithIds.put(R.id.tvMobileLabel, 50);
        sViewsWithIds.put(R.id.tvOtherIncomeLabel, 51);
        sViewsWithIds.put(R.id.tvPan, 52);
        sViewsWithIds.put(R.id.tvPanLabel, 53);
        sViewsWithIds.put(R.id.tvPinCode, 54);
        sViewsWithIds.put(R.id.tvPinCodeLabel, 55);
        sViewsWithIds.put(R.id.tvState, 56);
        sViewsWithIds.put(R.id.tvStateLabel, 57);
        sViewsWithIds.put(R.id.tvTermsLabel, 58);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public Form15ghBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 59, null, sViewsWithIds));
    }

    public Form15ghBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[1]
                , (AppCompatButton) bindings[2]
                , (AppCompatButton) bindings[3]
                , (CheckBox) bindings[4]
                , (TextInputEditText) bindings[5]
                , (TextInputEditText) bindings[6]
                , (TextInputEditText) bindings[7]
                , (TextInputEditText) bindings[8]
                , (TextInputEditText) bindings[9]
                , (TextInputEditText) bindings[10]
                , (TextInputEditText) bindings[11]
                , (TextInputEditText) bindings[12]
                , (LinearLayout) bindings[13]
                , (Spinner) bindings[14]
                , (Spinner) bindings[15]
                , (Spinner) bindings[16]
                , (Spinner) bindings[17]
                , (SwitchMaterial) bindings[18]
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
                , (TextView) bindings[31]
                , (TextView) bindings[32]
                , (TextView) bindings[33]
                , (TextView) bindings[34]
                , (TextView) bindings[35]
                , (TextView) bindings[36]
                , (TextView) bindings[37]
                , (TextView) bindings[38]
                , (TextView) bindings[39]
                , (TextView) bindings[40]
                , (TextView) bindings[41]
                , (TextView) bindings[42]
                , (TextView) bindings[43]
                , (TextView) bindings[44]
                , (TextView) bindings[45]
                , (TextView) bindings[46]
                , (TextView) bindings[47]
                , (TextView) bindings[48]
                , (TextView) bindings[49]
                , (TextView) bindings[50]
                , (TextView) bindings[51]
                , (TextView) bindings[52]
                , (TextView) bindings[53]
                , (TextView) bindings[54]
                , (TextView) bindings[55]
                , (TextView) bindings[56]
                , (TextView) bindings[57]
                , (TextView) bindings[58]);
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

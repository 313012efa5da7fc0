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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_pmjjby_enroll for EnrollBinding: the view with the id of each field fills that field.
 */
public class EnrollBindingImpl extends EnrollBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.aadhaarInput, 1);
        sViewsWithIds.put(R.id.aadhaarLayout, 2);
        sViewsWithIds.put(R.id.accountInput, 3);
        sViewsWithIds.put(R.id.accountLayout, 4);
        sViewsWithIds.put(R.id.accountSelectionLayout, 5);
        sViewsWithIds.put(R.id.accountSpinner, 6);
        sViewsWithIds.put(R.id.backButton, 7);
        sViewsWithIds.put(R.id.disabilityCheck, 8);
        sViewsWithIds.put(R.id.disabilityLabel, 9);
        sViewsWithIds.put(R.id.emailInput, 10);
        sViewsWithIds.put(R.id.emailLayout, 11);
        sViewsWithIds.put(R.id.enrollFormLayout, 12);
        sViewsWithIds.put(R.id.guardianAddressInput, 13);
        sViewsWithIds.put(R.id.guardianAddressLayout, 14);
        sViewsWithIds.put(R.id.guardianNameInput, 15);
        sViewsWithIds.put(R.id.guardianNameLayout, 16);
        sViewsWithIds.put(R.id.minorCheck, 17);
        sViewsWithIds.put(R.id.minorLabel, 18);
        sViewsWithIds.put(R.id.nomineeAddressInput, 19);
        sViewsWithIds.put(R.id.nomineeAddressLayout, 20);
        sViewsWithIds.put(R.id.nomineeNameInput, 21);
        sViewsWithIds.put(R.id.nomineeNameLayout, 22);
        sViewsWithIds.put(R.id.nomineeRelationInput, 23);
        sViewsWithIds.put(R.id.nomineeRelationLayout, 24);
        sViewsWithIds.put(R.id.phoneInput, 25);
        sViewsWithIds.put(R.id.phoneLayout, 26);
        sViewsWithIds.put(R.id.selectedAccountInput, 27);
        sViewsWithIds.put(R.id.selectedAccountLayout, 28);
        sViewsWithIds.put(R.id.submitButton, 29);
        sViewsWithIds.put(R.id.titleText, 30);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public EnrollBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
    }

    public EnrollBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextInputEditText) bindings[1]
                , (TextInputLayout) bindings[2]
                , (TextInputEditText) bindings[3]
                , (TextInputLayout) bindings[4]
                , (LinearLayout) bindings[5]
                , (Spinner) bindings[6]
                , (AppCompatButton) bindings[7]
                , (CheckBox) bindings[8]
                , (TextView) bindings[9]
                , (TextInputEditText) bindings[10]
                , (TextInputLayout) bindings[11]
                , (LinearLayout) bindings[12]
                , (TextInputEditText) bindings[13]
                , (TextInputLayout) bindings[14]
                , (TextInputEditText) bindings[15]
                , (TextInputLayout) bindings[16]
                , (CheckBox) bindings[17]
                , (TextView) bindings[18]
                , (TextInputEditText) bindings[19]
                , (TextInputLayout) bindings[20]
                , (TextInputEditText) bindings[21]
                , (TextInputLayout) bindings[22]
                , (TextInputEditText) bindings[23]
                , (TextInputLayout) bindings[24]
                , (TextInputEditText) bindings[25]
                , (TextInputLayout) bindings[26]
                , (TextInputEditText) bindings[27]
                , (TextInputLayout) bindings[28]
                , (AppCompatButton) bindings[29]
                , (TextView) bindings[30]);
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

package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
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
 * Binding of layout lc_cardlesscash_request for CardlessCashRequestBinding: the view with the id of each field fills that field.
 */
public class CardlessCashRequestBindingImpl extends CardlessCashRequestBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.accountLayout, 1);
        sViewsWithIds.put(R.id.accountNumber, 2);
        sViewsWithIds.put(R.id.accountSpinner, 3);
        sViewsWithIds.put(R.id.amountInWords, 4);
        sViewsWithIds.put(R.id.edtAmt, 5);
        sViewsWithIds.put(R.id.amountRow, 6);
        sViewsWithIds.put(R.id.amountWordsLayout, 7);
        sViewsWithIds.put(R.id.availBalance, 8);
        sViewsWithIds.put(R.id.balanceRow, 9);
        sViewsWithIds.put(R.id.eyeToggle, 10);
        sViewsWithIds.put(R.id.headerText, 11);
        sViewsWithIds.put(R.id.noteText, 12);
        sViewsWithIds.put(R.id.secretCode, 13);
        sViewsWithIds.put(R.id.submitButton, 14);
        sViewsWithIds.put(R.id.titleText, 15);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public CardlessCashRequestBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    public CardlessCashRequestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextInputLayout) bindings[1]
                , (TextInputEditText) bindings[2]
                , (Spinner) bindings[3]
                , (TextView) bindings[4]
                , (TextInputEditText) bindings[5]
                , (TextInputLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (TextView) bindings[8]
                , (LinearLayout) bindings[9]
                , (ImageView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextInputEditText) bindings[13]
                , (AppCompatButton) bindings[14]
                , (TextView) bindings[15]);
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

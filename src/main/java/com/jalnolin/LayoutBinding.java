/*
 * Binds a 19-slot view layout onto the view fields held by ForexBinding. ID_MAP tells
 * ViewDataBinding.mapBindings which array slot each view id fills, and the constructor casts those
 * slots into the superclass arguments. No variables or observable fields are bound, so the dirty
 * flags only record whether a rebind is pending.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.AmountEditText;
import com.jalnolin.jkbmpay.common.PinView;

public class LayoutBinding extends ForexBinding {

    /**
     * Covers slots 1 to 18. Slot 0 is the root LinearLayout read in the constructor, which is why
     * the array has 19 entries.
     */
    public static final SparseIntArray ID_MAP = new SparseIntArray();
    public final LinearLayout root;
    /**
     * Starts with every bit set and is overwritten by invalidateAll during construction.
     */
    public long dirtyFlags = -1;

    static {
        ID_MAP.put (R.id.LinearLayout1, 1);
        ID_MAP.put (R.id.lblchooseDebitCard, 2);
        ID_MAP.put (R.id.fromAccount, 3);
        ID_MAP.put (R.id.edtFromAccount, 4);
        ID_MAP.put (R.id.fromAccountSpinner, 5);
        ID_MAP.put (R.id.balanceLayout, 6);
        ID_MAP.put (R.id.lblavlbalance, 7);
        ID_MAP.put (R.id.avlbalance, 8);
        ID_MAP.put (R.id.amt, 9);
        ID_MAP.put (R.id.edtAmt, 10);
        ID_MAP.put (R.id.amountWordsLayout, 11);
        ID_MAP.put (R.id.lblamountWords, 12);
        ID_MAP.put (R.id.mpinlayout, 13);
        ID_MAP.put (R.id.lblSecretCode, 14);
        ID_MAP.put (R.id.mpinView, 15);
        ID_MAP.put (R.id.showSecretCode, 16);
        ID_MAP.put (R.id.footer, 17);
        ID_MAP.put (R.id.btnSubmit, 18);
    }

    public LayoutBinding (DataBindingComponent bindingComponent, View root) {
        // 19 is the array size, covering slots 0 through 18 of ID_MAP and the root.
        this (bindingComponent, root, ViewDataBinding.mapBindings (bindingComponent, root, 19, null, ID_MAP));
    }

    public LayoutBinding (DataBindingComponent root, View input, Object[] bindings) {

        // The 0 is the count of observable fields, which matches onFieldChange never reporting a
        // change. Each cast must match the view class in the layout, or a ClassCastException is
        // thrown here.
        super (root, input, 0
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[11]
                , (TextInputLayout) bindings[9]
                , (TextView) bindings[8]
                , (LinearLayout) bindings[6]
                , (AppCompatButton) bindings[18]
                , (AmountEditText) bindings[10]
                , (TextInputEditText) bindings[4]
                , (LinearLayout) bindings[17]
                , (TextInputLayout) bindings[3]
                , (Spinner) bindings[5]
                , (TextView) bindings[14]
                , (TextView) bindings[12]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
                , (PinView) bindings[15]
                , (LinearLayout) bindings[13]
                , (ImageView) bindings[16]
        );
        this.root = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag attaches this binding to the view passed in as
        // input.
        this.root.setTag (null);

        setRootTag (input);
        // Marks the binding dirty so that a first executeBindings pass is pending.
        invalidateAll ();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Only clears the flag; no view values are written, because nothing is bound.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings true until executeBindings resets it to
            // 0.
            dirtyFlags = 0x1L;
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

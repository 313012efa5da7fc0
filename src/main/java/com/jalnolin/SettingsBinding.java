/*
 * Binds a 16-slot view layout. Slots 1 to 15 go into the view fields held by PddAddBenefBinding,
 * and slot 0 is kept as the ConstraintLayout root. ID_MAP links each view id to its slot for
 * ViewDataBinding.mapBindings. Nothing is bound through variables or observable fields, so the
 * dirty flags only track whether a rebind is pending. The fragment is assigned directly by
 * setFragment.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;

public class SettingsBinding extends PddAddBenefBinding {

    /**
     * Covers slots 1 to 15. Slot 0 is the root, which gives the 16 entries requested in the
     * constructor below.
     */
    public static final SparseIntArray ID_MAP = new SparseIntArray();
    public final ConstraintLayout root;
    /**
     * Starts at -1 and is replaced by 0x2 during construction.
     */
    public long dirtyFlags = -1;

    static {
        ID_MAP.put (R.id.guideline_left, 1);
        ID_MAP.put (R.id.guideline_right, 2);
        ID_MAP.put (R.id.guideline_bottom, 3);
        ID_MAP.put (R.id.pddType, 4);
        ID_MAP.put (R.id.edt_pddType, 5);
        ID_MAP.put (R.id.pddtypeSpinner, 6);
        ID_MAP.put (R.id.custCode, 7);
        ID_MAP.put (R.id.edt_custCode, 8);
        ID_MAP.put (R.id.confirmcustCode, 9);
        ID_MAP.put (R.id.edt_confirmcustCode, 10);
        ID_MAP.put (R.id.nickName, 11);
        ID_MAP.put (R.id.edt_nickName, 12);
        ID_MAP.put (R.id.buttonLayout, 13);
        ID_MAP.put (R.id.btn_cancel, 14);
        ID_MAP.put (R.id.btn_proceed, 15);
    }

    public SettingsBinding (DataBindingComponent bindingComponent, View root) {
        this (bindingComponent, root, ViewDataBinding.mapBindings (bindingComponent, root, 16, null, ID_MAP));
    }

    public SettingsBinding (DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Arguments follow the superclass constructor's order, not slot order; for example, slots
        // 14 and 15 come first. The 0 is the count of observable fields. Each cast must match the
        // layout's view class, or a ClassCastException is thrown here.
        super (bindingComponent, root, 0
                , (AppCompatButton) bindings[14]
                , (AppCompatButton) bindings[15]
                , (LinearLayout) bindings[13]
                , (TextInputLayout) bindings[9]
                , (TextInputLayout) bindings[7]
                , (TextInputEditText) bindings[10]
                , (TextInputEditText) bindings[8]
                , (TextInputEditText) bindings[12]
                , (TextInputEditText) bindings[5]
                , (Guideline) bindings[3]
                , (Guideline) bindings[1]
                , (Guideline) bindings[2]
                , (TextInputLayout) bindings[11]
                , (TextInputLayout) bindings[4]
                , (Spinner) bindings[6]
        );
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag (null);

        // Here root is the View parameter, which shadows the field of the same name, so the tag
        // goes on the inflated view.
        setRootTag (root);
        invalidateAll ();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void setFragment(PddBeneficiaryFragment fragment) {
        // Stores the fragment without marking anything dirty; executeBindings never reads the
        // fragment.
        this.fragment = fragment;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Only a non-zero value matters to hasPendingBindings. executeBindings resets it to 0.
            dirtyFlags = 0x2L;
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

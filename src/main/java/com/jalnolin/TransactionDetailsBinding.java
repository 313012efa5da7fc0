/*
 * View binding for a transaction details layout. A static map assigns each view id an index from 1
 * to 31, and mapBindings fills a 32-slot array with index 0 holding the root ConstraintLayout. The
 * array's views are cast and passed to the GoldTrancheBinding superclass. The layout has no
 * variables or observable fields, so binding work only consists of clearing dirtyFlags.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.jalnolin.jkbmpay.R;

public class TransactionDetailsBinding extends GoldTrancheBinding {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is not listed because it is the
     * root view.
     */
    public static final SparseIntArray viewIdMap;
    public final ConstraintLayout rootLayout2;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.guideline_left, 1);
        sparseIntArray.put(R.id.guideline_right, 2);
        sparseIntArray.put(R.id.guideline_bottom, 3);
        sparseIntArray.put(R.id.dtlsLayout, 4);
        sparseIntArray.put(R.id.layoutTranAmount, 5);
        sparseIntArray.put(R.id.lblTranAmount, 6);
        sparseIntArray.put(R.id.txtTranAmount, 7);
        sparseIntArray.put(R.id.layoutTranDate, 8);
        sparseIntArray.put(R.id.lblTranDate, 9);
        sparseIntArray.put(R.id.txtTranDate, 10);
        sparseIntArray.put(R.id.layoutAccNum, 11);
        sparseIntArray.put(R.id.lblAccNum, 12);
        sparseIntArray.put(R.id.txtAccNum, 13);
        sparseIntArray.put(R.id.layoutTranID, 14);
        sparseIntArray.put(R.id.lblTranID, 15);
        sparseIntArray.put(R.id.txtTranID, 16);
        sparseIntArray.put(R.id.layoutStatus, 17);
        sparseIntArray.put(R.id.lblStatus, 18);
        sparseIntArray.put(R.id.txtStatus, 19);
        sparseIntArray.put(R.id.layoutPayeeID, 20);
        sparseIntArray.put(R.id.lblPayeeID, 21);
        sparseIntArray.put(R.id.txtPayeeID, 22);
        sparseIntArray.put(R.id.layoutPayeeName, 23);
        sparseIntArray.put(R.id.lblPayeeName, 24);
        sparseIntArray.put(R.id.txtPayeeName, 25);
        sparseIntArray.put(R.id.layoutRemarks, 26);
        sparseIntArray.put(R.id.lblRemarks, 27);
        sparseIntArray.put(R.id.txtRemarks, 28);
        sparseIntArray.put(R.id.buttonLayout, 29);
        sparseIntArray.put(R.id.btn_cancel, 30);
        sparseIntArray.put(R.id.btn_proceed, 31);
    }

    public TransactionDetailsBinding(DataBindingComponent bindingComponent, View view) {
        // The array size 32 is the 31 mapped ids plus the root in slot 0.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 32, null, viewIdMap));
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so the pass only clears the flags, which makes
            // hasPendingBindings return false.
            this.dirtyFlags = 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    public TransactionDetailsBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. For example, slot 30
        // (btn_cancel) comes first, then slot 31 (btn_proceed), then slot 29 (buttonLayout).
        super(bindingComponent, view, 0, (AppCompatButton) bindings[30], (AppCompatButton) bindings[31], (LinearLayout) bindings[29], (RelativeLayout) bindings[4], (Guideline) bindings[3], (Guideline) bindings[1], (Guideline) bindings[2], (LinearLayout) bindings[11], (LinearLayout) bindings[20], (LinearLayout) bindings[23], (LinearLayout) bindings[26], (LinearLayout) bindings[17], (LinearLayout) bindings[5], (LinearLayout) bindings[8], (LinearLayout) bindings[14], (TextView) bindings[12], (TextView) bindings[21], (TextView) bindings[24], (TextView) bindings[27], (TextView) bindings[18], (TextView) bindings[6], (TextView) bindings[9], (TextView) bindings[15], (TextView) bindings[13], (TextView) bindings[22], (TextView) bindings[25], (TextView) bindings[28], (TextView) bindings[19], (TextView) bindings[7], (TextView) bindings[10], (TextView) bindings[16]);
        // This value is temporary: invalidateAll below replaces it with 2.
        this.dirtyFlags = -1L;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.rootLayout2 = constraintLayout;
        // The root's tag is cleared so that setRootTag can register this binding on the view.
        constraintLayout.setTag(null);
        // Ties this binding to the root view, so binding lookups on that view return this
        // instance.
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks the binding as pending until executeBindings resets it to 0.
            this.dirtyFlags = 2L;
        }
        // Schedules a binding pass, which ends up calling executeBindings.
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

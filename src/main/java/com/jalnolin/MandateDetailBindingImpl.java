package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_pdd_tran_dtls for MandateDetailBinding: the view with the id of each field fills that field.
 */
public class MandateDetailBindingImpl extends MandateDetailBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.topGuideline, 1);
        sViewsWithIds.put(R.id.middleGuideline, 2);
        sViewsWithIds.put(R.id.bottomGuideline, 3);
        sViewsWithIds.put(R.id.headerRow, 4);
        sViewsWithIds.put(R.id.bodyRow, 5);
        sViewsWithIds.put(R.id.footerRow, 6);
        sViewsWithIds.put(R.id.detailRow, 7);
        sViewsWithIds.put(R.id.actionRow, 8);
        sViewsWithIds.put(R.id.infoRow, 9);
        sViewsWithIds.put(R.id.footerActions, 10);
        sViewsWithIds.put(R.id.titleText, 11);
        sViewsWithIds.put(R.id.subtitleText, 12);
        sViewsWithIds.put(R.id.labelDate, 13);
        sViewsWithIds.put(R.id.valueDate, 14);
        sViewsWithIds.put(R.id.labelAmount, 15);
        sViewsWithIds.put(R.id.valueAmount, 16);
        sViewsWithIds.put(R.id.labelFrequency, 17);
        sViewsWithIds.put(R.id.valueFrequency, 18);
        sViewsWithIds.put(R.id.labelHub, 19);
        sViewsWithIds.put(R.id.valueHub, 20);
        sViewsWithIds.put(R.id.labelMerchant, 21);
        sViewsWithIds.put(R.id.valueMerchant, 22);
        sViewsWithIds.put(R.id.labelStatus, 23);
        sViewsWithIds.put(R.id.valueStatus, 24);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public MandateDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, null, sViewsWithIds));
    }

    public MandateDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Guideline) bindings[1]
                , (Guideline) bindings[2]
                , (Guideline) bindings[3]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
                , (TextView) bindings[16]
                , (TextView) bindings[17]
                , (TextView) bindings[18]
                , (TextView) bindings[19]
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

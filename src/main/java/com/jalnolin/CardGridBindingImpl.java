package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_upi_landing for CardGridBinding: the view with the id of each field fills that field.
 */
public class CardGridBindingImpl extends CardGridBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.startGuide, 2);
        sViewsWithIds.put(R.id.middleGuide, 3);
        sViewsWithIds.put(R.id.endGuide, 4);
        sViewsWithIds.put(R.id.firstIcon, 5);
        sViewsWithIds.put(R.id.secondIcon, 6);
        sViewsWithIds.put(R.id.thirdIcon, 7);
        sViewsWithIds.put(R.id.fourthIcon, 8);
        sViewsWithIds.put(R.id.fifthIcon, 9);
        sViewsWithIds.put(R.id.firstLabel, 10);
        sViewsWithIds.put(R.id.secondLabel, 11);
        sViewsWithIds.put(R.id.thirdLabel, 12);
        sViewsWithIds.put(R.id.fourthLabel, 13);
        sViewsWithIds.put(R.id.fifthLabel, 14);
        sViewsWithIds.put(R.id.firstCard, 15);
        sViewsWithIds.put(R.id.secondCard, 16);
        sViewsWithIds.put(R.id.thirdCard, 17);
        sViewsWithIds.put(R.id.fourthCard, 18);
        sViewsWithIds.put(R.id.fifthCard, 19);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public CardGridBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }

    public CardGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (Guideline) bindings[2]
                , (Guideline) bindings[3]
                , (Guideline) bindings[4]
                , (ImageView) bindings[5]
                , (ImageView) bindings[6]
                , (ImageView) bindings[7]
                , (ImageView) bindings[8]
                , (ImageView) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[14]
                , (MaterialCardView) bindings[15]
                , (MaterialCardView) bindings[16]
                , (MaterialCardView) bindings[17]
                , (MaterialCardView) bindings[18]
                , (MaterialCardView) bindings[19]);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setModel(UpiLandingFragment model) {
        this.mModel = model;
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

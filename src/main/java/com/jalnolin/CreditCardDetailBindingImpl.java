package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_creditcard_detail for CreditCardDetailBinding: the view with the id of each field fills that field.
 */
public class CreditCardDetailBindingImpl extends CreditCardDetailBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.availableCashLimitLabel, 1);
        sViewsWithIds.put(R.id.availableCashLimitView, 2);
        sViewsWithIds.put(R.id.availableCreditLimitLabel, 3);
        sViewsWithIds.put(R.id.availableCreditLimitView, 4);
        sViewsWithIds.put(R.id.cardTitleView, 5);
        sViewsWithIds.put(R.id.lastPaymentAmountLabel, 6);
        sViewsWithIds.put(R.id.lastPaymentAmountView, 7);
        sViewsWithIds.put(R.id.lastPaymentDateLabel, 8);
        sViewsWithIds.put(R.id.lastPaymentDateView, 9);
        sViewsWithIds.put(R.id.madLabel, 10);
        sViewsWithIds.put(R.id.madView, 11);
        sViewsWithIds.put(R.id.outstandingWithLoanLabel, 12);
        sViewsWithIds.put(R.id.outstandingWithLoanView, 13);
        sViewsWithIds.put(R.id.outstandingWithoutLoanLabel, 14);
        sViewsWithIds.put(R.id.outstandingWithoutLoanView, 15);
        sViewsWithIds.put(R.id.paymentDueDateLabel, 16);
        sViewsWithIds.put(R.id.paymentDueDateView, 17);
        sViewsWithIds.put(R.id.rewardPointsTitleView, 18);
        sViewsWithIds.put(R.id.rewardPointsView, 19);
        sViewsWithIds.put(R.id.tadLabel, 20);
        sViewsWithIds.put(R.id.tadView, 21);
        sViewsWithIds.put(R.id.transactionsContainer, 22);
        sViewsWithIds.put(R.id.transactionsList, 23);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public CreditCardDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, null, sViewsWithIds));
    }

    public CreditCardDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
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
                , (LinearLayout) bindings[22]
                , (RecyclerView) bindings[23]);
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

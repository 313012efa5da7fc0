package com.jalnolin;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.R;

/**
 * Binding of layout lc_creditcard_statement for RadioScreenBinding: the view with the id of each field fills that field;
 * the model's click handlers are bound to the Get statement button and the statement links.
 */
public class RadioScreenBindingImpl extends RadioScreenBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.layoutStatements, 1);
        sViewsWithIds.put(R.id.btnGetStatement, 2);
        sViewsWithIds.put(R.id.card, 3);
        sViewsWithIds.put(R.id.footer, 4);
        sViewsWithIds.put(R.id.tvTitle, 5);
        sViewsWithIds.put(R.id.tvSubtitle, 6);
        sViewsWithIds.put(R.id.tvCardNumber, 7);
        sViewsWithIds.put(R.id.tvStatement1, 8);
        sViewsWithIds.put(R.id.tvStatement2, 9);
        sViewsWithIds.put(R.id.tvStatement3, 10);
        sViewsWithIds.put(R.id.rbOneMonth, 11);
        sViewsWithIds.put(R.id.rbTwoMonths, 12);
        sViewsWithIds.put(R.id.rbThreeMonths, 13);
        sViewsWithIds.put(R.id.rgMonths, 14);
        sViewsWithIds.put(R.id.tvSelectMonths, 15);
        sViewsWithIds.put(R.id.webView, 16);
    }

    public final View mboundView0;
    public long mDirtyFlags = -1;

    public RadioScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }

    public RadioScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (AppCompatButton) bindings[2]
                , (MaterialCardView) bindings[3]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (RadioButton) bindings[11]
                , (RadioButton) bindings[12]
                , (RadioButton) bindings[13]
                , (RadioGroup) bindings[14]
                , (TextView) bindings[15]
                , (WebView) bindings[16]);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setModel(CardStatementFragment model) {
        this.mModel = model;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CardStatementFragment model = mModel;
        // The layout's onClick expressions: Get statement and the three statement links call the model.
        if ((dirtyFlags & 3) != 0 && model != null) {
            btnGetStatement.setOnClickListener(v -> model.requestSelectedStatement());
            tvStatement1.setOnClickListener(v -> model.printFirstStatement());
            tvStatement2.setOnClickListener(v -> model.printSecondStatement());
            tvStatement3.setOnClickListener(v -> model.printThirdStatement());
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

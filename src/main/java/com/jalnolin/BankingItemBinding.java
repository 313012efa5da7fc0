/*
 * Binds one ResponseData item to a banking row. The constructor fills a 12-slot view array, hands
 * slots 1, 2, 4 and 6 to the base class as image and text views, and keeps slots 0, 3 and 5 here.
 * invalidateAll and setItem set bits in dirtyFlags under a lock and request a rebind.
 * executeBindings then copies the item's title into the three text views and its icon into the
 * three image views.
 */
package com.jalnolin;

import androidx.databinding.DataBindingComponent;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.R;

public class BankingItemBinding extends BankingItemBindingBase {

    /**
     * Maps each view id to its index in the array that mapBindings fills; the constructor reads
     * indexes 7 to 11 as the base class's layout views.
     */
    public static final SparseIntArray viewsWithIds;
    /**
     * Bit 1 means the item changed and bit 2 means everything was invalidated. The starting value
     * -1 has all bits set, so a new binding counts as pending. Reads and writes hold the lock on
     * this.
     */
    public long dirtyFlags = -1;
    public final LinearLayout rootLayout;
    public final ImageView logoImage;
    public final ImageView chevronImage;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.itemLayout, 7);
        viewsWithIds.put(R.id.imageLayout, 8);
        viewsWithIds.put(R.id.custom_tag, 9);
        viewsWithIds.put(R.id.menuLayout, 10);
        viewsWithIds.put(R.id.bankingLayout, 11);
    }

    public BankingItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 12 is the array size, covering indexes 0 to 11, the highest one read below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, viewsWithIds));
    }

    public BankingItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (MaterialCardView) bindings[11]
                , (ImageView) bindings[9]
                , (ImageView) bindings[1]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[2]
                , (MaterialCardView) bindings[7]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (LinearLayout) bindings[10]
        );
        iconImage.setTag(null);
        titleText.setTag(null);
        secondTitleText.setTag(null);
        thirdTitleText.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        logoImage = (ImageView) bindings[3];
        logoImage.setTag(null);
        chevronImage = (ImageView) bindings[5];
        chevronImage.setTag(null);
        setRootTag(root);
        // invalidateAll sets the flags to 2, so the first pass fills the views even before
        // setItem; with no item yet they get null text and image.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The flags are taken and cleared under the lock, so a setItem that runs during binding
        // leaves its bit for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ResponseData responseData = this.item;
        String menuItem = null;
        Drawable bannerImage = null;

        // The mask 3 keeps bits 1 and 2. For example, flags 2 after invalidateAll give 2, and
        // flags 1 after setItem give 1; either way the views are rebound.
        long dataError = dirtyFlags & 3;
        if (dataError != 0) {

            // With a null item both values stay null, so all six views are set to empty.
            if (responseData != null) {
                menuItem = responseData.getTitle();
                bannerImage = responseData.getIcon();
            }
        }
        if (dataError != 0) {

            ImageUtils.setImage(iconImage, bannerImage);
            TextViewBindingAdapter.setText(titleText, menuItem);
            TextViewBindingAdapter.setText(secondTitleText, menuItem);
            TextViewBindingAdapter.setText(thirdTitleText, menuItem);
            ImageUtils.setImage(logoImage, bannerImage);
            ImageUtils.setImage(chevronImage, bannerImage);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void setItem(ResponseData responseData1) {
        this.item = responseData1;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // The bit is set before the rebind is requested, so the pending pass sees the new item.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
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

package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Views of one menu tile bound to a ResponseData item. The concrete binding is BankingItemBinding.
 */
public abstract class BankingItemBindingBase extends ViewDataBinding {
    @NonNull public final MaterialCardView bankingLayout;
    @NonNull public final ImageView customTag;
    @NonNull public final ImageView iconImage;
    @NonNull public final RelativeLayout imageLayout;
    @NonNull public final TextView titleText;
    @NonNull public final MaterialCardView itemLayout;
    @NonNull public final TextView secondTitleText;
    @NonNull public final TextView thirdTitleText;
    @NonNull public final LinearLayout menuLayout;

    @Nullable public ResponseData item;

    public BankingItemBindingBase(Object bindingComponent, View root, int localFieldCount,
            MaterialCardView bankingLayout, ImageView customTag, ImageView iconImage, RelativeLayout imageLayout,
            TextView titleText, MaterialCardView itemLayout, TextView secondTitleText, TextView thirdTitleText,
            LinearLayout menuLayout) {
        super(bindingComponent, root, localFieldCount);
        this.bankingLayout = bankingLayout;
        this.customTag = customTag;
        this.iconImage = iconImage;
        this.imageLayout = imageLayout;
        this.titleText = titleText;
        this.itemLayout = itemLayout;
        this.secondTitleText = secondTitleText;
        this.thirdTitleText = thirdTitleText;
        this.menuLayout = menuLayout;
    }

    public abstract void setItem(@Nullable ResponseData item);
}

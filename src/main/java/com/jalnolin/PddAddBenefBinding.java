package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the add-beneficiary form for PDD payments (layout lc_pdd_add_benef). The concrete
 * binding is SettingsBinding.
 */
public abstract class PddAddBenefBinding extends ViewDataBinding {
    @NonNull public final AppCompatButton btnBack;
    @NonNull public final AppCompatButton btnSubmit;
    @NonNull public final LinearLayout buttonLayout;
    @NonNull public final TextInputLayout tilConfirmConsumerCode;
    @NonNull public final TextInputLayout tilConsumerCode;
    @NonNull public final TextInputEditText etConfirmConsumerCode;
    @NonNull public final TextInputEditText etConsumerCode;
    @NonNull public final TextInputEditText etNickName;
    @NonNull public final TextInputEditText etPddType;
    @NonNull public final Guideline guidelineBottom;
    @NonNull public final Guideline guidelineLeft;
    @NonNull public final Guideline guidelineRight;
    @NonNull public final TextInputLayout tilNickName;
    @NonNull public final TextInputLayout tilPddType;
    @NonNull public final Spinner spinnerPddType;

    @Nullable public PddBeneficiaryFragment fragment;

    public PddAddBenefBinding(Object bindingComponent, View root, int localFieldCount, AppCompatButton btnBack,
            AppCompatButton btnSubmit, LinearLayout buttonLayout, TextInputLayout tilConfirmConsumerCode,
            TextInputLayout tilConsumerCode, TextInputEditText etConfirmConsumerCode, TextInputEditText etConsumerCode,
            TextInputEditText etNickName, TextInputEditText etPddType, Guideline guidelineBottom, Guideline guidelineLeft,
            Guideline guidelineRight, TextInputLayout tilNickName, TextInputLayout tilPddType, Spinner spinnerPddType) {
        super(bindingComponent, root, localFieldCount);
        this.btnBack = btnBack;
        this.btnSubmit = btnSubmit;
        this.buttonLayout = buttonLayout;
        this.tilConfirmConsumerCode = tilConfirmConsumerCode;
        this.tilConsumerCode = tilConsumerCode;
        this.etConfirmConsumerCode = etConfirmConsumerCode;
        this.etConsumerCode = etConsumerCode;
        this.etNickName = etNickName;
        this.etPddType = etPddType;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.tilNickName = tilNickName;
        this.tilPddType = tilPddType;
        this.spinnerPddType = spinnerPddType;
    }

    public abstract void setFragment(@Nullable PddBeneficiaryFragment fragment);
}

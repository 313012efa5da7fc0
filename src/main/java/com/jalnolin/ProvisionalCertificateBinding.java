package com.jalnolin;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the provisional certificate form (layout lc_provisional_certificate): the account to
 * certify and the back and generate buttons.
 */
public abstract class ProvisionalCertificateBinding extends ViewDataBinding {
    @NonNull public final TextView labelText;
    @NonNull public final TextInputLayout accountLayout;
    @NonNull public final TextInputEditText accountEditText;
    @NonNull public final Spinner accountSpinner;
    @NonNull public final AppCompatButton backButton;
    @NonNull public final AppCompatButton generateButton;

    @Nullable public ProvisionalCertificateFragment fragment;

    public ProvisionalCertificateBinding(Object bindingComponent, View root, int localFieldCount, TextView labelText,
            TextInputLayout accountLayout, TextInputEditText accountEditText, Spinner accountSpinner,
            AppCompatButton backButton, AppCompatButton generateButton) {
        super(bindingComponent, root, localFieldCount);
        this.labelText = labelText;
        this.accountLayout = accountLayout;
        this.accountEditText = accountEditText;
        this.accountSpinner = accountSpinner;
        this.backButton = backButton;
        this.generateButton = generateButton;
    }

    public abstract void setFragment(@Nullable ProvisionalCertificateFragment fragment);
}

package com.jalnolin;

import android.view.View;
import com.google.android.material.textfield.TextInputLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of layout lc_creditcard_change_status, one field per view the screen uses.
 */
public abstract class CardStatusBinding extends ViewDataBinding {
    @NonNull public final AppCompatButton btnSubmit;
    @NonNull public final TextInputEditText etCardNumber;
    @NonNull public final TextInputEditText etReason;
    @NonNull public final TextInputEditText etRemarks;
    @NonNull public final TextInputLayout layoutReason;
    @NonNull public final Spinner spinnerReason;
    @NonNull public final TextView tvTitle;

    public CardStatusBinding(Object bindingComponent, View root, int localFieldCount,
            AppCompatButton btnSubmit,
            TextInputEditText etCardNumber,
            TextInputEditText etReason,
            TextInputEditText etRemarks,
            TextInputLayout layoutReason,
            Spinner spinnerReason,
            TextView tvTitle) {
        super(bindingComponent, root, localFieldCount);
        this.btnSubmit = btnSubmit;
        this.etCardNumber = etCardNumber;
        this.etReason = etReason;
        this.etRemarks = etRemarks;
        this.layoutReason = layoutReason;
        this.spinnerReason = spinnerReason;
        this.tvTitle = tvTitle;
    }
}

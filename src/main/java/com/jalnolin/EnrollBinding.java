package com.jalnolin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of layout lc_pmjjby_enroll, one field per view the screen uses.
 */
public abstract class EnrollBinding extends ViewDataBinding {
    @NonNull public final TextInputEditText aadhaarInput;
    @NonNull public final TextInputLayout aadhaarLayout;
    @NonNull public final TextInputEditText accountInput;
    @NonNull public final TextInputLayout accountLayout;
    @NonNull public final LinearLayout accountSelectionLayout;
    @NonNull public final Spinner accountSpinner;
    @NonNull public final AppCompatButton backButton;
    @NonNull public final CheckBox disabilityCheck;
    @NonNull public final TextView disabilityLabel;
    @NonNull public final TextInputEditText emailInput;
    @NonNull public final TextInputLayout emailLayout;
    @NonNull public final LinearLayout enrollFormLayout;
    @NonNull public final TextInputEditText guardianAddressInput;
    @NonNull public final TextInputLayout guardianAddressLayout;
    @NonNull public final TextInputEditText guardianNameInput;
    @NonNull public final TextInputLayout guardianNameLayout;
    @NonNull public final CheckBox minorCheck;
    @NonNull public final TextView minorLabel;
    @NonNull public final TextInputEditText nomineeAddressInput;
    @NonNull public final TextInputLayout nomineeAddressLayout;
    @NonNull public final TextInputEditText nomineeNameInput;
    @NonNull public final TextInputLayout nomineeNameLayout;
    @NonNull public final TextInputEditText nomineeRelationInput;
    @NonNull public final TextInputLayout nomineeRelationLayout;
    @NonNull public final TextInputEditText phoneInput;
    @NonNull public final TextInputLayout phoneLayout;
    @NonNull public final TextInputEditText selectedAccountInput;
    @NonNull public final TextInputLayout selectedAccountLayout;
    @NonNull public final AppCompatButton submitButton;
    @NonNull public final TextView titleText;

    public EnrollBinding(Object bindingComponent, View root, int localFieldCount,
            TextInputEditText aadhaarInput,
            TextInputLayout aadhaarLayout,
            TextInputEditText accountInput,
            TextInputLayout accountLayout,
            LinearLayout accountSelectionLayout,
            Spinner accountSpinner,
            AppCompatButton backButton,
            CheckBox disabilityCheck,
            TextView disabilityLabel,
            TextInputEditText emailInput,
            TextInputLayout emailLayout,
            LinearLayout enrollFormLayout,
            TextInputEditText guardianAddressInput,
            TextInputLayout guardianAddressLayout,
            TextInputEditText guardianNameInput,
            TextInputLayout guardianNameLayout,
            CheckBox minorCheck,
            TextView minorLabel,
            TextInputEditText nomineeAddressInput,
            TextInputLayout nomineeAddressLayout,
            TextInputEditText nomineeNameInput,
            TextInputLayout nomineeNameLayout,
            TextInputEditText nomineeRelationInput,
            TextInputLayout nomineeRelationLayout,
            TextInputEditText phoneInput,
            TextInputLayout phoneLayout,
            TextInputEditText selectedAccountInput,
            TextInputLayout selectedAccountLayout,
            AppCompatButton submitButton,
            TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.aadhaarInput = aadhaarInput;
        this.aadhaarLayout = aadhaarLayout;
        this.accountInput = accountInput;
        this.accountLayout = accountLayout;
        this.accountSelectionLayout = accountSelectionLayout;
        this.accountSpinner = accountSpinner;
        this.backButton = backButton;
        this.disabilityCheck = disabilityCheck;
        this.disabilityLabel = disabilityLabel;
        this.emailInput = emailInput;
        this.emailLayout = emailLayout;
        this.enrollFormLayout = enrollFormLayout;
        this.guardianAddressInput = guardianAddressInput;
        this.guardianAddressLayout = guardianAddressLayout;
        this.guardianNameInput = guardianNameInput;
        this.guardianNameLayout = guardianNameLayout;
        this.minorCheck = minorCheck;
        this.minorLabel = minorLabel;
        this.nomineeAddressInput = nomineeAddressInput;
        this.nomineeAddressLayout = nomineeAddressLayout;
        this.nomineeNameInput = nomineeNameInput;
        this.nomineeNameLayout = nomineeNameLayout;
        this.nomineeRelationInput = nomineeRelationInput;
        this.nomineeRelationLayout = nomineeRelationLayout;
        this.phoneInput = phoneInput;
        this.phoneLayout = phoneLayout;
        this.selectedAccountInput = selectedAccountInput;
        this.selectedAccountLayout = selectedAccountLayout;
        this.submitButton = submitButton;
        this.titleText = titleText;
    }
}

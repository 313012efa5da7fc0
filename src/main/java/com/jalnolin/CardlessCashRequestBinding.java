package com.jalnolin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of layout lc_cardlesscash_request, one field per view the screen uses.
 */
public abstract class CardlessCashRequestBinding extends ViewDataBinding {
    @NonNull public final TextInputLayout accountLayout;
    @NonNull public final TextInputEditText accountNumber;
    @NonNull public final Spinner accountSpinner;
    @NonNull public final TextView amountInWords;
    @NonNull public final TextInputEditText amountInput;
    @NonNull public final TextInputLayout amountRow;
    @NonNull public final LinearLayout amountWordsLayout;
    @NonNull public final TextView availBalance;
    @NonNull public final LinearLayout balanceRow;
    @NonNull public final ImageView eyeToggle;
    @NonNull public final TextView headerText;
    @NonNull public final TextView noteText;
    @NonNull public final TextInputEditText secretCode;
    @NonNull public final AppCompatButton submitButton;
    @NonNull public final TextView titleText;

    public CardlessCashRequestBinding(Object bindingComponent, View root, int localFieldCount,
            TextInputLayout accountLayout,
            TextInputEditText accountNumber,
            Spinner accountSpinner,
            TextView amountInWords,
            TextInputEditText amountInput,
            TextInputLayout amountRow,
            LinearLayout amountWordsLayout,
            TextView availBalance,
            LinearLayout balanceRow,
            ImageView eyeToggle,
            TextView headerText,
            TextView noteText,
            TextInputEditText secretCode,
            AppCompatButton submitButton,
            TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.accountLayout = accountLayout;
        this.accountNumber = accountNumber;
        this.accountSpinner = accountSpinner;
        this.amountInWords = amountInWords;
        this.amountInput = amountInput;
        this.amountRow = amountRow;
        this.amountWordsLayout = amountWordsLayout;
        this.availBalance = availBalance;
        this.balanceRow = balanceRow;
        this.eyeToggle = eyeToggle;
        this.headerText = headerText;
        this.noteText = noteText;
        this.secretCode = secretCode;
        this.submitButton = submitButton;
        this.titleText = titleText;
    }
}

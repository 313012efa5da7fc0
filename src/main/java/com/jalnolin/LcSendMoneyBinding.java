package com.jalnolin;

import android.view.View;
import com.google.android.material.card.MaterialCardView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of layout lc_upi_send_money, one field per view the screen uses.
 * The screen is held in mViewModel once set.
 */
public abstract class LcSendMoneyBinding extends ViewDataBinding {
    @NonNull public final TextInputEditText amountInput;
    @NonNull public final MaterialCardView cardTwo;
    @NonNull public final LinearLayout containerLayout;
    @NonNull public final TextInputEditText firstInput;
    @NonNull public final TextInputLayout fourthInputLayout;
    @NonNull public final TextInputLayout inputLayout;
    @NonNull public final TextView labelFive;
    @NonNull public final TextView labelFour;
    @NonNull public final TextView labelOne;
    @NonNull public final TextView labelSix;
    @NonNull public final TextView labelThree;
    @NonNull public final TextView labelTwo;
    @NonNull public final AppCompatButton primaryButton;
    @NonNull public final TextInputEditText secondInput;
    @NonNull public final TextInputLayout secondInputLayout;
    @NonNull public final AppCompatButton secondaryButton;
    @NonNull public final AppCompatButton tertiaryButton;
    @NonNull public final TextInputEditText thirdInput;
    @NonNull public final TextInputLayout thirdInputLayout;
    @NonNull public final TextView valueFive;
    @NonNull public final TextView valueFour;
    @NonNull public final TextView valueOne;
    @NonNull public final TextView valueThree;
    @NonNull public final TextView valueTwo;

    public UpiSendMoneyFragment mViewModel;

    public LcSendMoneyBinding(Object bindingComponent, View root, int localFieldCount,
            TextInputEditText amountInput,
            MaterialCardView cardTwo,
            LinearLayout containerLayout,
            TextInputEditText firstInput,
            TextInputLayout fourthInputLayout,
            TextInputLayout inputLayout,
            TextView labelFive,
            TextView labelFour,
            TextView labelOne,
            TextView labelSix,
            TextView labelThree,
            TextView labelTwo,
            AppCompatButton primaryButton,
            TextInputEditText secondInput,
            TextInputLayout secondInputLayout,
            AppCompatButton secondaryButton,
            AppCompatButton tertiaryButton,
            TextInputEditText thirdInput,
            TextInputLayout thirdInputLayout,
            TextView valueFive,
            TextView valueFour,
            TextView valueOne,
            TextView valueThree,
            TextView valueTwo) {
        super(bindingComponent, root, localFieldCount);
        this.amountInput = amountInput;
        this.cardTwo = cardTwo;
        this.containerLayout = containerLayout;
        this.firstInput = firstInput;
        this.fourthInputLayout = fourthInputLayout;
        this.inputLayout = inputLayout;
        this.labelFive = labelFive;
        this.labelFour = labelFour;
        this.labelOne = labelOne;
        this.labelSix = labelSix;
        this.labelThree = labelThree;
        this.labelTwo = labelTwo;
        this.primaryButton = primaryButton;
        this.secondInput = secondInput;
        this.secondInputLayout = secondInputLayout;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.thirdInput = thirdInput;
        this.thirdInputLayout = thirdInputLayout;
        this.valueFive = valueFive;
        this.valueFour = valueFour;
        this.valueOne = valueOne;
        this.valueThree = valueThree;
        this.valueTwo = valueTwo;
    }

    public abstract void setViewModel(UpiSendMoneyFragment viewModel);
}

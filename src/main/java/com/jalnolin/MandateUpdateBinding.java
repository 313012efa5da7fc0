package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.common.AmountEditText;

/**
 * Holds references to the views of one mandate edit layout. Every field is final and is set only
 * in the constructor.
 */
public abstract class MandateUpdateBinding extends ViewDataBinding {
    public final LinearLayout buttonRow;

    public final AppCompatButton cancelButton;

    public final RelativeLayout amountRow;

    public final AmountEditText amountInput;
    public final TextInputLayout amountLayout;

    public final TextInputEditText endDateInput;

    public final LinearLayout cardRow;

    public final LinearLayout merchantRow;

    public final LinearLayout statusRow;

    public final LinearLayout hubIdRow;

    public final LinearLayout frequencyRow;

    public final LinearLayout amountTypeRow;

    public final LinearLayout mandateHeader;

    public final LinearLayout mandateDetails;

    public final TextInputLayout startDateLayout;

    public final TextView titleText;

    public final TextView labelMerchant;

    public final TextView labelStartDate;

    public final TextView labelMaxAmount;

    public final TextView labelAmountType;

    public final TextView labelFrequency;

    public final TextView labelHubId;

    public final TextView labelStatus;

    public final TextView labelCardNumber;

    public final MaterialCardView mandateCard;

    public final RadioButton fixedRadio;

    public final RadioButton maximumRadio;

    public final RadioButton noLimitRadio;

    public final RadioGroup amountTypeGroup;

    public final NestedScrollView scrollContainer;

    public final TextView valueMerchant;

    public final TextView valueStartDate;

    public final TextView valueMaxAmount;

    public final TextView valueFrequency;

    public final TextView valueStatus;

    public final Spinner frequencySpinner;

    /**
     * Parameter order differs from field declaration order, and many parameters share a type.
     * Swapping two TextView or LinearLayout arguments still compiles but binds the wrong view, so
     * callers must follow this exact order.
     */
    public MandateUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout mandateHeader, LinearLayout mandateDetails, TextInputLayout startDateLayout, TextView titleText,
            LinearLayout buttonRow, AppCompatButton cancelButton, TextInputLayout amountLayout,
            Spinner frequencySpinner, RelativeLayout amountRow, AmountEditText amountInput,
            TextInputEditText endDateInput, LinearLayout cardRow, LinearLayout merchantRow, LinearLayout statusRow,
            LinearLayout hubIdRow, LinearLayout frequencyRow, LinearLayout amountTypeRow, TextView labelMerchant,
            TextView labelStartDate, TextView labelMaxAmount, TextView labelAmountType, TextView labelFrequency,
            TextView labelHubId, TextView labelStatus, TextView labelCardNumber, MaterialCardView mandateCard,
            RadioButton fixedRadio, RadioButton maximumRadio, RadioButton noLimitRadio, RadioGroup amountTypeGroup,
            NestedScrollView scrollContainer,
            TextView valueMerchant, TextView valueStartDate, TextView valueMaxAmount, TextView valueFrequency,
            TextView valueStatus) {
        // The base class must be initialised with the root and field count before any view
        // reference is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.mandateHeader = mandateHeader;
        this.mandateDetails = mandateDetails;
        this.startDateLayout = startDateLayout;
        this.titleText = titleText;
        this.buttonRow = buttonRow;
        this.cancelButton = cancelButton;
        this.amountLayout = amountLayout;
        this.frequencySpinner = frequencySpinner;
        this.amountRow = amountRow;
        this.amountInput = amountInput;
        this.endDateInput = endDateInput;
        this.cardRow = cardRow;
        this.merchantRow = merchantRow;
        this.statusRow = statusRow;
        this.hubIdRow = hubIdRow;
        this.frequencyRow = frequencyRow;
        this.amountTypeRow = amountTypeRow;
        this.labelMerchant = labelMerchant;
        this.labelStartDate = labelStartDate;
        this.labelMaxAmount = labelMaxAmount;
        this.labelAmountType = labelAmountType;
        this.labelFrequency = labelFrequency;
        this.labelHubId = labelHubId;
        this.labelStatus = labelStatus;
        this.labelCardNumber = labelCardNumber;
        this.mandateCard = mandateCard;
        this.fixedRadio = fixedRadio;
        this.maximumRadio = maximumRadio;
        this.noLimitRadio = noLimitRadio;
        this.amountTypeGroup = amountTypeGroup;
        this.scrollContainer = scrollContainer;
        this.valueMerchant = valueMerchant;
        this.valueStartDate = valueStartDate;
        this.valueMaxAmount = valueMaxAmount;
        this.valueFrequency = valueFrequency;
        this.valueStatus = valueStatus;
    }
}

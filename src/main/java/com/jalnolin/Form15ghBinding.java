package com.jalnolin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the Form 15G/15H screen (layout lc_form15gh): the customer details shown, the income
 * inputs with their financial year, employment status and act year pickers, and the buttons.
 */
public abstract class Form15ghBinding extends ViewDataBinding {
    @NonNull public final AppCompatButton btnCancel;
    @NonNull public final AppCompatButton btnSubmit;
    @NonNull public final AppCompatButton btnViewDetails;
    @NonNull public final CheckBox cbTerms;
    @NonNull public final TextInputEditText etAct1961Year;
    @NonNull public final TextInputEditText etAggregateAmount;
    @NonNull public final TextInputEditText etDebitAccount;
    @NonNull public final TextInputEditText etEmpStatus;
    @NonNull public final TextInputEditText etEstimatedIncome;
    @NonNull public final TextInputEditText etFinYear;
    @NonNull public final TextInputEditText etFormsFiled;
    @NonNull public final TextInputEditText etOtherIncome;
    @NonNull public final LinearLayout llFormDetails;
    @NonNull public final Spinner spAct1961Year;
    @NonNull public final Spinner spDebitAccount;
    @NonNull public final Spinner spEmpStatus;
    @NonNull public final Spinner spFinYear;
    @NonNull public final SwitchMaterial swAct1961;
    @NonNull public final TextInputLayout tilAct1961Year;
    @NonNull public final TextInputLayout tilDebitAccount;
    @NonNull public final TextView tvAct1961Label;
    @NonNull public final TextView tvAddress;
    @NonNull public final TextView tvAddressLabel;
    @NonNull public final TextView tvAddressLine3;
    @NonNull public final TextView tvAddressLine3Label;
    @NonNull public final TextView tvAge;
    @NonNull public final TextView tvAgeLabel;
    @NonNull public final TextView tvAggregateAmountLabel;
    @NonNull public final TextView tvAssesseeName;
    @NonNull public final TextView tvAssesseeNameLabel;
    @NonNull public final TextView tvCountry;
    @NonNull public final TextView tvCountryLabel;
    @NonNull public final TextView tvCustStatus;
    @NonNull public final TextView tvCustStatusLabel;
    @NonNull public final TextView tvCustType;
    @NonNull public final TextView tvCustTypeLabel;
    @NonNull public final TextView tvDob;
    @NonNull public final TextView tvDobLabel;
    @NonNull public final TextView tvEmail;
    @NonNull public final TextView tvEmailLabel;
    @NonNull public final TextView tvEmpStatusLabel;
    @NonNull public final TextView tvEstimatedIncome;
    @NonNull public final TextView tvEstimatedIncomeInputLabel;
    @NonNull public final TextView tvEstimatedIncomeLabel;
    @NonNull public final TextView tvFinYearLabel;
    @NonNull public final TextView tvFormsFiledLabel;
    @NonNull public final TextView tvIncomeDetails;
    @NonNull public final TextView tvIncomeDetailsHeader;
    @NonNull public final TextView tvMobile;
    @NonNull public final TextView tvMobileLabel;
    @NonNull public final TextView tvOtherIncomeLabel;
    @NonNull public final TextView tvPan;
    @NonNull public final TextView tvPanLabel;
    @NonNull public final TextView tvPinCode;
    @NonNull public final TextView tvPinCodeLabel;
    @NonNull public final TextView tvState;
    @NonNull public final TextView tvStateLabel;
    @NonNull public final TextView tvTermsLabel;

    public Form15ghBinding(Object bindingComponent, View root, int localFieldCount,
            AppCompatButton btnCancel,
            AppCompatButton btnSubmit,
            AppCompatButton btnViewDetails,
            CheckBox cbTerms,
            TextInputEditText etAct1961Year,
            TextInputEditText etAggregateAmount,
            TextInputEditText etDebitAccount,
            TextInputEditText etEmpStatus,
            TextInputEditText etEstimatedIncome,
            TextInputEditText etFinYear,
            TextInputEditText etFormsFiled,
            TextInputEditText etOtherIncome,
            LinearLayout llFormDetails,
            Spinner spAct1961Year,
            Spinner spDebitAccount,
            Spinner spEmpStatus,
            Spinner spFinYear,
            SwitchMaterial swAct1961,
            TextInputLayout tilAct1961Year,
            TextInputLayout tilDebitAccount,
            TextView tvAct1961Label,
            TextView tvAddress,
            TextView tvAddressLabel,
            TextView tvAddressLine3,
            TextView tvAddressLine3Label,
            TextView tvAge,
            TextView tvAgeLabel,
            TextView tvAggregateAmountLabel,
            TextView tvAssesseeName,
            TextView tvAssesseeNameLabel,
            TextView tvCountry,
            TextView tvCountryLabel,
            TextView tvCustStatus,
            TextView tvCustStatusLabel,
            TextView tvCustType,
            TextView tvCustTypeLabel,
            TextView tvDob,
            TextView tvDobLabel,
            TextView tvEmail,
            TextView tvEmailLabel,
            TextView tvEmpStatusLabel,
            TextView tvEstimatedIncome,
            TextView tvEstimatedIncomeInputLabel,
            TextView tvEstimatedIncomeLabel,
            TextView tvFinYearLabel,
            TextView tvFormsFiledLabel,
            TextView tvIncomeDetails,
            TextView tvIncomeDetailsHeader,
            TextView tvMobile,
            TextView tvMobileLabel,
            TextView tvOtherIncomeLabel,
            TextView tvPan,
            TextView tvPanLabel,
            TextView tvPinCode,
            TextView tvPinCodeLabel,
            TextView tvState,
            TextView tvStateLabel,
            TextView tvTermsLabel) {
        super(bindingComponent, root, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnSubmit = btnSubmit;
        this.btnViewDetails = btnViewDetails;
        this.cbTerms = cbTerms;
        this.etAct1961Year = etAct1961Year;
        this.etAggregateAmount = etAggregateAmount;
        this.etDebitAccount = etDebitAccount;
        this.etEmpStatus = etEmpStatus;
        this.etEstimatedIncome = etEstimatedIncome;
        this.etFinYear = etFinYear;
        this.etFormsFiled = etFormsFiled;
        this.etOtherIncome = etOtherIncome;
        this.llFormDetails = llFormDetails;
        this.spAct1961Year = spAct1961Year;
        this.spDebitAccount = spDebitAccount;
        this.spEmpStatus = spEmpStatus;
        this.spFinYear = spFinYear;
        this.swAct1961 = swAct1961;
        this.tilAct1961Year = tilAct1961Year;
        this.tilDebitAccount = tilDebitAccount;
        this.tvAct1961Label = tvAct1961Label;
        this.tvAddress = tvAddress;
        this.tvAddressLabel = tvAddressLabel;
        this.tvAddressLine3 = tvAddressLine3;
        this.tvAddressLine3Label = tvAddressLine3Label;
        this.tvAge = tvAge;
        this.tvAgeLabel = tvAgeLabel;
        this.tvAggregateAmountLabel = tvAggregateAmountLabel;
        this.tvAssesseeName = tvAssesseeName;
        this.tvAssesseeNameLabel = tvAssesseeNameLabel;
        this.tvCountry = tvCountry;
        this.tvCountryLabel = tvCountryLabel;
        this.tvCustStatus = tvCustStatus;
        this.tvCustStatusLabel = tvCustStatusLabel;
        this.tvCustType = tvCustType;
        this.tvCustTypeLabel = tvCustTypeLabel;
        this.tvDob = tvDob;
        this.tvDobLabel = tvDobLabel;
        this.tvEmail = tvEmail;
        this.tvEmailLabel = tvEmailLabel;
        this.tvEmpStatusLabel = tvEmpStatusLabel;
        this.tvEstimatedIncome = tvEstimatedIncome;
        this.tvEstimatedIncomeInputLabel = tvEstimatedIncomeInputLabel;
        this.tvEstimatedIncomeLabel = tvEstimatedIncomeLabel;
        this.tvFinYearLabel = tvFinYearLabel;
        this.tvFormsFiledLabel = tvFormsFiledLabel;
        this.tvIncomeDetails = tvIncomeDetails;
        this.tvIncomeDetailsHeader = tvIncomeDetailsHeader;
        this.tvMobile = tvMobile;
        this.tvMobileLabel = tvMobileLabel;
        this.tvOtherIncomeLabel = tvOtherIncomeLabel;
        this.tvPan = tvPan;
        this.tvPanLabel = tvPanLabel;
        this.tvPinCode = tvPinCode;
        this.tvPinCodeLabel = tvPinCodeLabel;
        this.tvState = tvState;
        this.tvStateLabel = tvStateLabel;
        this.tvTermsLabel = tvTermsLabel;
    }
}

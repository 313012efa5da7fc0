package com.jalnolin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of layout lc_pdd_instant_pay, one field per view the screen uses.
 */
public abstract class PddInstantPayBinding extends ViewDataBinding {
    @NonNull public final TextInputLayout amountInputLayout;
    @NonNull public final AppCompatButton btnCancel;
    @NonNull public final AppCompatButton btnFetch;
    @NonNull public final AppCompatButton btnPay;
    @NonNull public final TextInputEditText edtAccount;
    @NonNull public final TextInputEditText edtAmount;
    @NonNull public final TextInputEditText edtConfirmcustCode;
    @NonNull public final TextInputEditText edtCustCode;
    @NonNull public final TextInputEditText edtPddType;
    @NonNull public final TextInputEditText edtRemarks;
    @NonNull public final LinearLayout layoutAmountInWords;
    @NonNull public final LinearLayout layoutBalance;
    @NonNull public final LinearLayout layoutBillDetails;
    @NonNull public final LinearLayout layoutPayment;
    @NonNull public final TextInputLayout remarksInputLayout;
    @NonNull public final Spinner spinnerAccount;
    @NonNull public final Spinner spinnerPddType;
    @NonNull public final TextInputLayout tilAccount;
    @NonNull public final TextInputLayout tilConfirmcustCode;
    @NonNull public final TextInputLayout tilCustCode;
    @NonNull public final TextView tvAccountLabel;
    @NonNull public final TextView tvAmountInWords;
    @NonNull public final TextView tvBalance;
    @NonNull public final TextView tvBalanceLabel;
    @NonNull public final TextView tvBeneficiaryName;
    @NonNull public final TextView tvBeneficiaryNameLabel;
    @NonNull public final TextView tvBillAmount;
    @NonNull public final TextView tvBillAmountLabel;
    @NonNull public final TextView tvPaymentType;
    @NonNull public final TextView tvPaymentTypeLabel;
    @NonNull public final TextView tvPddTypeLabel;

    public PddInstantPayBinding(Object bindingComponent, View root, int localFieldCount,
            TextInputLayout amountInputLayout,
            AppCompatButton btnCancel,
            AppCompatButton btnFetch,
            AppCompatButton btnPay,
            TextInputEditText edtAccount,
            TextInputEditText edtAmount,
            TextInputEditText edtConfirmcustCode,
            TextInputEditText edtCustCode,
            TextInputEditText edtPddType,
            TextInputEditText edtRemarks,
            LinearLayout layoutAmountInWords,
            LinearLayout layoutBalance,
            LinearLayout layoutBillDetails,
            LinearLayout layoutPayment,
            TextInputLayout remarksInputLayout,
            Spinner spinnerAccount,
            Spinner spinnerPddType,
            TextInputLayout tilAccount,
            TextInputLayout tilConfirmcustCode,
            TextInputLayout tilCustCode,
            TextView tvAccountLabel,
            TextView tvAmountInWords,
            TextView tvBalance,
            TextView tvBalanceLabel,
            TextView tvBeneficiaryName,
            TextView tvBeneficiaryNameLabel,
            TextView tvBillAmount,
            TextView tvBillAmountLabel,
            TextView tvPaymentType,
            TextView tvPaymentTypeLabel,
            TextView tvPddTypeLabel) {
        super(bindingComponent, root, localFieldCount);
        this.amountInputLayout = amountInputLayout;
        this.btnCancel = btnCancel;
        this.btnFetch = btnFetch;
        this.btnPay = btnPay;
        this.edtAccount = edtAccount;
        this.edtAmount = edtAmount;
        this.edtConfirmcustCode = edtConfirmcustCode;
        this.edtCustCode = edtCustCode;
        this.edtPddType = edtPddType;
        this.edtRemarks = edtRemarks;
        this.layoutAmountInWords = layoutAmountInWords;
        this.layoutBalance = layoutBalance;
        this.layoutBillDetails = layoutBillDetails;
        this.layoutPayment = layoutPayment;
        this.remarksInputLayout = remarksInputLayout;
        this.spinnerAccount = spinnerAccount;
        this.spinnerPddType = spinnerPddType;
        this.tilAccount = tilAccount;
        this.tilConfirmcustCode = tilConfirmcustCode;
        this.tilCustCode = tilCustCode;
        this.tvAccountLabel = tvAccountLabel;
        this.tvAmountInWords = tvAmountInWords;
        this.tvBalance = tvBalance;
        this.tvBalanceLabel = tvBalanceLabel;
        this.tvBeneficiaryName = tvBeneficiaryName;
        this.tvBeneficiaryNameLabel = tvBeneficiaryNameLabel;
        this.tvBillAmount = tvBillAmount;
        this.tvBillAmountLabel = tvBillAmountLabel;
        this.tvPaymentType = tvPaymentType;
        this.tvPaymentTypeLabel = tvPaymentTypeLabel;
        this.tvPddTypeLabel = tvPddTypeLabel;
    }
}

/*
 * Abstract data-binding holder that keeps final references to the views of a mandate update
 * layout. These include a scrollable card with header and detail rows, and label and value text
 * views for card number, available balance, due date, credit limit, minimum due and total due. It
 * also holds an amount-in-words row, three radio buttons with a RadioGroup, debit-account inputs
 * and a submit button row. The constructor passes its first three arguments to ViewDataBinding and
 * then stores each view.
 */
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

public abstract class MandateUpdateBinding extends ViewDataBinding {
    /**
     * The binding only holds references; it sets no listener or text on any view, so behaviour
     * such as submit handling belongs to whoever uses the binding.
     */
    public final LinearLayout buttonRow;

    public final AppCompatButton btnSubmit;

    public final RelativeLayout amountRow;

    /**
     * edtAnyAmt is typed as the project's AmountEditText rather than a platform EditText, so
     * callers can use that type's own API.
     */
    public final AmountEditText edtAnyAmt;
    public final TextInputLayout tilAnyAmt;

    /**
     * Debit account selection is spread over three fields: this text input, the tilDebitAccount
     * layout and ivDebitAccountDropdown, which is declared as a Spinner.
     */
    public final TextInputEditText actvDebitAccount;

    public final LinearLayout layoutDueDate;

    public final LinearLayout layoutAvailableBalance;

    public final LinearLayout layoutMinDue;

    public final LinearLayout layoutAmountInWords;

    public final LinearLayout layoutTotalDue;

    public final LinearLayout layoutCreditLimit;

    public final LinearLayout mandateHeader;

    public final LinearLayout mandateDetails;

    public final TextInputLayout tilDebitAccount;

    public final TextView tvCardNumber;

    /**
     * lbl* and tv* fields pair up by suffix, for example lblDueDate with tvDueDate; the matching
     * suffix is the only link visible in this class.
     */
    public final TextView lblAvailableBalance;

    public final TextView lblDueDate;

    public final TextView lblCreditLimit;

    public final TextView lblMinDue;

    public final TextView lblTotalDue;

    public final TextView tvAmountInWords;

    public final TextView labelStatus;

    public final TextView lblCardNumber;

    public final MaterialCardView mandateCard;

    /**
     * The three payment-option radio buttons and rgPaymentOption are separate fields. Which
     * buttons belong to the group is decided by the view hierarchy, not by this class.
     */
    public final RadioButton rbPayDefault;

    public final RadioButton rbPayAnyAmount;

    public final RadioButton rbPayAlternate;

    public final RadioGroup rgPaymentOption;

    public final NestedScrollView scrollContainer;

    public final TextView tvAvailableBalance;

    public final TextView tvDueDate;

    public final TextView tvCreditLimit;

    public final TextView tvTotalDue;

    public final TextView tvMinDue;

    public final Spinner ivDebitAccountDropdown;

    /**
     * Argument order matches neither the field declarations nor any grouping by type, so each call
     * must be checked against this signature. Same-typed views, such as the many TextViews, can be
     * swapped without a compile error.
     */
    public MandateUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout mandateHeader, LinearLayout mandateDetails, TextInputLayout tilDebitAccount, TextView tvCardNumber,
            LinearLayout buttonRow, AppCompatButton btnSubmit, TextInputLayout tilAnyAmt,
            Spinner ivDebitAccountDropdown, RelativeLayout amountRow, AmountEditText edtAnyAmt,
            TextInputEditText actvDebitAccount, LinearLayout layoutDueDate, LinearLayout layoutAvailableBalance, LinearLayout layoutMinDue,
            LinearLayout layoutAmountInWords, LinearLayout layoutTotalDue, LinearLayout layoutCreditLimit, TextView lblAvailableBalance,
            TextView lblDueDate, TextView lblCreditLimit, TextView lblMinDue, TextView lblTotalDue,
            TextView tvAmountInWords, TextView labelStatus, TextView lblCardNumber, MaterialCardView mandateCard,
            RadioButton rbPayDefault, RadioButton rbPayAnyAmount, RadioButton rbPayAlternate, RadioGroup rgPaymentOption,
            NestedScrollView scrollContainer,
            TextView tvAvailableBalance, TextView tvDueDate, TextView tvCreditLimit, TextView tvTotalDue,
            TextView tvMinDue) {
        // ViewDataBinding gets the binding component, root view and local field count first,
        // because Java requires the super call before the fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.mandateHeader = mandateHeader;
        this.mandateDetails = mandateDetails;
        this.tilDebitAccount = tilDebitAccount;
        this.tvCardNumber = tvCardNumber;
        this.buttonRow = buttonRow;
        this.btnSubmit = btnSubmit;
        this.tilAnyAmt = tilAnyAmt;
        this.ivDebitAccountDropdown = ivDebitAccountDropdown;
        this.amountRow = amountRow;
        this.edtAnyAmt = edtAnyAmt;
        this.actvDebitAccount = actvDebitAccount;
        this.layoutDueDate = layoutDueDate;
        this.layoutAvailableBalance = layoutAvailableBalance;
        this.layoutMinDue = layoutMinDue;
        this.layoutAmountInWords = layoutAmountInWords;
        this.layoutTotalDue = layoutTotalDue;
        this.layoutCreditLimit = layoutCreditLimit;
        this.lblAvailableBalance = lblAvailableBalance;
        this.lblDueDate = lblDueDate;
        this.lblCreditLimit = lblCreditLimit;
        this.lblMinDue = lblMinDue;
        this.lblTotalDue = lblTotalDue;
        this.tvAmountInWords = tvAmountInWords;
        this.labelStatus = labelStatus;
        this.lblCardNumber = lblCardNumber;
        this.mandateCard = mandateCard;
        this.rbPayDefault = rbPayDefault;
        this.rbPayAnyAmount = rbPayAnyAmount;
        this.rbPayAlternate = rbPayAlternate;
        this.rgPaymentOption = rgPaymentOption;
        this.scrollContainer = scrollContainer;
        this.tvAvailableBalance = tvAvailableBalance;
        this.tvDueDate = tvDueDate;
        this.tvCreditLimit = tvCreditLimit;
        this.tvTotalDue = tvTotalDue;
        this.tvMinDue = tvMinDue;
    }
}

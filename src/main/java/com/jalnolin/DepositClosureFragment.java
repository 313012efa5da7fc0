/*
 * Drives the premature closure of a fixed or recurring deposit, from loading the user's deposit
 * accounts to posting the final payment result. onViewCreated binds the views and requests
 * getDepositAccountList, and onServiceResponse routes every reply by its service code. Choosing an
 * account in the spinner calls onAccountChanged, which splits the stored "@@@" record into fields
 * and picks FDCLOSE or RDCLOSE as serviceCode. Continue fetches the closure figures into the
 * detail card and reveals the terms and Proceed. Proceed runs validateService through flow steps
 * 1, 2 and 3, and the rows read back from the card's views feed both the confirmation sheet and
 * the final PaymentResultEvent.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Premature closure of a fixed or recurring deposit account, crediting the
 * closure amount to the deposit's repayment account.
 */
public class DepositClosureFragment extends BankingBaseFragment {

    // ── Account form views ────────────────────────────────────────────────
    public TextView chooseDebitLabel;
    public TextInputLayout debitAccountLayout;
    public com.google.android.material.textfield.TextInputEditText debitAccountInput;
    public TextInputLayout creditAccountLayout;
    public com.google.android.material.textfield.TextInputEditText creditAccountInput;

    // ── Available balance row ─────────────────────────────────────────────
    public android.widget.LinearLayout balanceLayout;
    public TextView availableBalanceLabel;
    public TextView availableBalanceView;

    // ── Deposit detail card views ─────────────────────────────────────────
    public com.google.android.material.card.MaterialCardView summaryCard;
    public TextView depositAmountLabel;
    public TextView interestRateLabel;
    public TextView openDateLabel;
    public TextView maturityDateLabel;
    public TextView effectiveRateLabel;
    public TextView closeAmountLabel;
    public TextView originalMaturityLabel;
    public TextView taxPayableLabel;
    public TextView depositAmountView;
    public TextView interestRateView;
    public TextView openDateView;
    public TextView maturityDateView;
    public TextView effectiveRateView;
    public TextView closeAmountView;
    // set up but never populated on this screen
    public TextView originalMaturityView;
    public TextView taxPayableView;

    // ── Mature amount / tax-payable rows ──────────────────────────────────
    public android.widget.LinearLayout maturityAmountLayout;
    public android.widget.LinearLayout taxLayout;

    // ── Terms + buttons ───────────────────────────────────────────────────
    public android.widget.RelativeLayout termsLayout;
    public android.widget.CheckBox termsCheckBox;
    public TextView termsText;                   // clickable terms link
    public androidx.appcompat.widget.AppCompatButton continueButton;
    public androidx.appcompat.widget.AppCompatButton cancelButton;
    public androidx.appcompat.widget.AppCompatButton proceedButton;

    // ── Account spinners ──────────────────────────────────────────────────
    public android.widget.Spinner debitSpinner;
    public android.widget.Spinner creditSpinner;

    // ── Confirmation / receipt rows ───────────────────────────────────────
    public ArrayList<HashMap<String, String>> transactionRows = new ArrayList<>();

    // ── Service / retry state ─────────────────────────────────────────────
    public String serviceCode = "";   // "FDCLOSE" (fixed deposit) or "RDCLOSE" (recurring deposit)
    /**
     * Counters kept on the fragment; none of the methods in this class read or change them.
     */
    public int retryCount = 0;
    public int attemptCount = 0;
    /**
     * Filled from field 1 of the selected account's "@@@" record and reset to empty on each
     * account change.
     */
    public String accountBalance = "";
    public String accountType = "";   // scheme type, "RDA" for recurring deposits
    /**
     * Field 2 of the selected account's record; accountType, taken from field 4, decides between
     * the RD and FD paths.
     */
    public String schemeCode = "";
    public String schemeName = "";
    /**
     * Fields 5 to 10 of the record, each reset to empty before parsing so a short record leaves no
     * value from the previous account.
     */
    public String operationMode = "";
    public String maturityDate = "";
    public String maturityAmount = "";
    /**
     * Sent as TRAN_AMOUNT with every closure request, so it must be set by onAccountChanged before
     * Continue or Proceed is pressed.
     */
    public String depositAmount = "";
    /**
     * Copied into the credit account input, so the closure is always credited to the deposit's own
     * repayment account.
     */
    public String repayAccount = "";
    public String accountOpenDate = "";
    /**
     * Set only while a validateService step-3 response is being handled, then passed to
     * buildTransactionRows for the receipt rows.
     */
    public String tranDate = "";
    public String referenceNo = "";
    public String transactionRef = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_deposit_closure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starting service code from the arguments. The fragment must be created with an arguments
        // Bundle, or getArguments() returns null and this line throws. onAccountChanged replaces
        // the value with FDCLOSE or RDCLOSE.
        serviceCode = getArguments().getString("SERVICE_CODE");

        // ── Header title ─────────────────────────────────────────────────
        ((TextView) view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleTypeface);

        // ── Debit account row ────────────────────────────────────────────
        chooseDebitLabel = view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitLabel.setTypeface(AppState.headingTypeface);
        debitAccountInput = view.findViewById(R.id.edt_debitAc);
        creditAccountInput = view.findViewById(R.id.edt_creditAc);

        // ── Available balance ────────────────────────────────────────────
        balanceLayout = view.findViewById(R.id.balanceLayout);
        availableBalanceLabel = view.findViewById(R.id.lblavlbalance);
        availableBalanceLabel.setTypeface(AppState.titleTypeface);
        availableBalanceView = view.findViewById(R.id.avlbalance);
        availableBalanceView.setTypeface(AppState.amountTypeface);

        // ── Deposit detail card ──────────────────────────────────────────
        summaryCard = view.findViewById(R.id.materialCardView);
        // The detail card stays hidden until a closure-details response arrives. resetDetails
        // hides it again whenever the account changes.
        summaryCard.setVisibility(View.GONE);
        depositAmountLabel = view.findViewById(R.id.lbldepAmt);
        interestRateLabel = view.findViewById(R.id.lblintRate);
        openDateLabel = view.findViewById(R.id.lblopenDate);
        maturityDateLabel = view.findViewById(R.id.lblmatDate);
        effectiveRateLabel = view.findViewById(R.id.lbleffIntRate);
        closeAmountLabel = view.findViewById(R.id.lblcloseAmt);
        originalMaturityLabel = view.findViewById(R.id.lblorgMaturityAmt);
        taxPayableLabel = view.findViewById(R.id.lbltaxPayable);
        depositAmountView = view.findViewById(R.id.depAmt);
        interestRateView = view.findViewById(R.id.intRate);
        openDateView = view.findViewById(R.id.openDate);
        maturityDateView = view.findViewById(R.id.matDate);
        effectiveRateView = view.findViewById(R.id.effIntRate);
        closeAmountView = view.findViewById(R.id.closeAmt);
        originalMaturityView = view.findViewById(R.id.orgMaturityAmt);
        taxPayableView = view.findViewById(R.id.taxPayable);

        depositAmountLabel.setTypeface(AppState.labelTypeface);
        interestRateLabel.setTypeface(AppState.labelTypeface);
        openDateLabel.setTypeface(AppState.labelTypeface);
        maturityDateLabel.setTypeface(AppState.labelTypeface);
        effectiveRateLabel.setTypeface(AppState.labelTypeface);
        closeAmountLabel.setTypeface(AppState.labelTypeface);
        originalMaturityLabel.setTypeface(AppState.labelTypeface);
        taxPayableLabel.setTypeface(AppState.labelTypeface);

        depositAmountView.setTypeface(AppState.amountTypeface);
        interestRateView.setTypeface(AppState.valueTypeface);
        openDateView.setTypeface(AppState.valueTypeface);
        maturityDateView.setTypeface(AppState.valueTypeface);
        effectiveRateView.setTypeface(AppState.valueTypeface);
        closeAmountView.setTypeface(AppState.amountTypeface);
        originalMaturityView.setTypeface(AppState.amountTypeface);
        taxPayableView.setTypeface(AppState.amountTypeface);

        // ── Account input layouts ────────────────────────────────────────
        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.labelTypeface);
        creditAccountLayout = view.findViewById(R.id.creditAc);
        creditAccountLayout.setTypeface(AppState.labelTypeface);

        // ── Mature amount & tax rows — kept hidden ───────────────────────
        maturityAmountLayout = view.findViewById(R.id.maturityAmtLayout);
        // These two rows start hidden, and both show methods hide them again, so nothing on this
        // screen ever makes them visible.
        maturityAmountLayout.setVisibility(View.GONE);
        taxLayout = view.findViewById(R.id.taxLayout);
        taxLayout.setVisibility(View.GONE);

        // ── Continue / Cancel / Proceed buttons ──────────────────────────
        continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setTypeface(AppState.labelTypeface);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.labelTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.labelTypeface);

        // Each button is routed to a private handler, and each handler first checks the shared
        // click guard.
        continueButton.setOnClickListener(this::onContinueClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);

        // ── Terms & Conditions checkbox + link (shown only after detail fetch) ──
        termsLayout = view.findViewById(R.id.termsConditionLayout);
        termsCheckBox = view.findViewById(R.id.termsCondition);
        termsText = view.findViewById(R.id.terms);
        termsText.setTypeface(AppState.linkTypeface);

        termsText.setTypeface(AppState.linkTypeface);
        // The checkbox label is built as styled HTML. Tapping it opens the terms page through
        // onTermsClicked instead of following a URL span.
        termsText.setText(android.text.Html.fromHtml(
                "<font color=#000000>I agree to the <font color=#ae2626><u>terms and conditions</u></font></font>"));
        termsText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        termsText.setOnClickListener(this::onTermsClicked);

        // ── Spinners ─────────────────────────────────────────────────────
        debitSpinner = view.findViewById(R.id.debitSpinner);
        creditSpinner = view.findViewById(R.id.creditSpinner);

        // First request of the screen. validateAndSubmit checks nothing for this code, and the
        // reply fills the debit spinner through onServiceResponse.
        validateAndSubmit("getDepositAccountList");
    }

    // ─────────────────────────────────────────────────────────────────────
    // Button handlers
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Fetches the closure details: recurring deposits (RDA) use checkRDMockClosure,
     * all others checkDepositClosure.
     */
    private void onContinueClicked(View v) {
        // Returns at once when BankingBaseFragment's click guard refuses the click.
        if (!BankingBaseFragment.isClickAllowed()) return;
        // accountType is filled by onAccountChanged. Before any account is picked it is empty, so
        // checkDepositClosure is requested.
        if(accountType.equalsIgnoreCase("RDA")){
            validateAndSubmit("checkRDMockClosure");
        }else {
            validateAndSubmit("checkDepositClosure");
        }
    }

    /** Returns to previous screen */
    private void onCancelClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) return;
        // Closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    // ─────────────────────────────────────────────────────────────────────
    // onProceedClicked — terms check, then validateService
    // ─────────────────────────────────────────────────────────────────────

    private void onProceedClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) return;
        // Proceed works only once the terms checkbox is ticked. The checkbox is reachable only
        // after closure details have revealed termsLayout.
        if (!termsCheckBox.isChecked()) {
            showErrorOnUi("Please accept the terms & condition to proceed");
            return;
        }
        validateAndSubmit("validateService");
    }

    /** Opens the premature closure terms and conditions page. */
    private void onTermsClicked(View v) {
        // The page address is AppState.homeUrl with the terms file name appended.
        openImageViewer(AppState.homeUrl + "prematureClosureTermsAndConditions.html");
    }

    private void onMessageDialogOk(android.content.DialogInterface d, int w) {
        // postSticky keeps the event for subscribers that register later. It carries serviceCode
        // as it stands when OK is tapped, which after an account choice is FDCLOSE or RDCLOSE.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /** Shows a non-cancelable message dialog; OK publishes a ServiceRequestEvent for the current service code. */
    private void showMessageDialog(String msg) {
        // Built on the base class's context. With setCancelable(false), the dialog closes only
        // through OK, so the ServiceRequestEvent is always posted on dismissal.
        android.app.Dialog d = new com.google.android.material.dialog.MaterialAlertDialogBuilder(
                context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme)
                .setTitle(getResources().getString(com.jalnolin.jkbmpay.R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialog, which) -> onMessageDialogOk(dialog, which))
                .setCancelable(false)
                .show();
        // With AppState.secureScreen set, FLAG_SECURE keeps the dialog window out of screenshots
        // and screen recordings, as the rest of the screen does.
        if (AppState.secureScreen) {
            d.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE,
                    android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void populateDebitAccounts(JSONObject response){
        // Fills the debit side only. The credit input is set from the chosen account's repay
        // account, not from its own list.
        populateDepositAccounts(debitAccountLayout    ,
                debitAccountInput   , debitSpinner, response);
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject response) {

        // ── Session guard ─────────────────────────────────────────────────
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        // ── getDepositAccountList — populate the debit account spinner ────
        if (serviceCode.equalsIgnoreCase("getDepositAccountList")) {
            // hasError() reports on the response the base class has just handled. A failed account
            // list goes to showFinishMessageOnUi, while the detail calls below use showErrorOnUi.
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The spinner is filled inside runOnUiThread, so its views change on the UI
                // thread.
                getActivity().runOnUiThread(() -> populateDebitAccounts(response));
            }
        }
        else if (serviceCode.equalsIgnoreCase("checkDepositClosure")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showDepositClosureDetails(response));
            }
        }
        else if (serviceCode.equalsIgnoreCase("checkRDMockClosure")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showRdClosureDetails(response));
            }
        }
        else if (serviceCode.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // MPIN blocked check
                if (response.containsKey("errorMessage") &&
                        (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                                || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    // Step "3" is the request that carries TRAN_PIN and OTP. Errors from any other
                    // step are only shown as messages.
                    if (this.flowStep.equalsIgnoreCase("3")) {
                        // If the step-3 error is not final, the message goes to the confirm
                        // dialog. If it is final, the flow ends with a result event.
                        if (!isFinalResponse()) {
                            if (this.flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                // The three receipt values are cleared before parsing so that
                                // values from an earlier attempt never reach the rows.
                                tranDate = "";
                                referenceNo = "";
                                transactionRef = "";
                                String message = "";
                                if (response.containsKey("TranDate")) {
                                    tranDate = String.valueOf(response.get("TranDate"));
                                }
                                // For a pending ("P") reply, RefNo has the form "ref ~
                                // message@@@txnRef". For example, "R12 ~ Under process@@@T9" gives
                                // referenceNo "R12", message "Under process" and transactionRef
                                // "T9". Without "@@@", transactionRef stays empty.
                                if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                    if (response.containsKey("RefNo")) {
                                        String refInfo = String.valueOf(response.get("RefNo"));
                                        String[] refArr = refInfo.split(" ~ ");
                                        referenceNo = refArr[0];
                                        String[] finalArr = refArr[1].split("@@@");
                                        message = finalArr[0];
                                        if (finalArr.length > 1) {
                                            transactionRef = finalArr[1];
                                        }
                                    }
                                } else {
                                    // For any responseCode other than "P", the error message
                                    // becomes the result text and the code passes through
                                    // unchanged.
                                    message = getErrorMessage();
                                }
                                // Rows are rebuilt from the detail views before the event is
                                // posted, because submitTransactionResult sends transactionRows as
                                // they stand.
                                buildTransactionRows(tranDate, transactionRef, referenceNo);
                                submitTransactionResult(String.valueOf(response.get("responseCode")), message);
                            } else {
                                tranDate = "";
                                referenceNo = "";
                                transactionRef = "";
                                if (response.containsKey("TranDate")) {
                                    tranDate = String.valueOf(response.get("TranDate"));
                                }
                                buildTransactionRows(tranDate, transactionRef, referenceNo);
                                submitTransactionResult("F", getErrorMessage());
                            }
                        }
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                }
            } else if (this.flowStep.equalsIgnoreCase("1")) {
                // Step "1" takes a snapshot of the form into transactionRows and shows it in the
                // confirmation sheet as a "REQUEST".
                buildConfirmationRows();
                showConfirmSheetOnUi(transactionRows, response, false, false, serviceCode, "REQUEST");
            } else if (this.flowStep.equalsIgnoreCase("2")) {
                // The base class handles step "2", the intermediate confirmation.
                handleFrmNextStepTxnOnUi(response, serviceCode);
            } else {
                // A successful step-3 reply. RefNo is split the same way as in the pending case,
                // and responseCode is passed on as it is, so "S" gives the "Successful!!" heading.
                dismissActiveDialog();
                if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                    tranDate = String.valueOf(response.get("TranDate"));
                    String txnId = String.valueOf(response.get("RefNo"));
                    String[] refArr = txnId.split(" ~ ");
                    referenceNo = refArr[0];
                    String[] finalArr = refArr[1].split("@@@");

                    if(finalArr.length > 1) {
                        transactionRef = finalArr[1];
                    }
                    buildTransactionRows(tranDate, transactionRef, referenceNo);
                    submitTransactionResult(String.valueOf(response.get("responseCode")), finalArr[0]);
                } else {
                    // Without both TranDate and RefNo, no result event is posted. The generic
                    // dialog's OK posts a ServiceRequestEvent instead.
                    showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        }
        else if (serviceCode.equalsIgnoreCase("generateFinTxnOtp")) {
            // A successful OTP request needs no screen change here. Only errors are shown.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void handleOtpAction(String otp) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {
        try {
            // resetDetails runs before parsing, so the old card is hidden and Continue comes back
            // even when no account matches.
            accountBalance = "";
            resetDetails();

            for (Map.Entry<String, String> entry : accountMap.entrySet()) {
                // Account map keys are the masked numbers built by populateDepositAccounts. The
                // first key equal to the debit input text, ignoring case, is the one used.
                if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))) {
                    // schemeDesc/accountBalance/schemeCode/accountName/accountType/operationMode/
                    // maturityDate/maturityAmount/depositAmount/repayAccount/accountOpenDate
                    String accountDetails = accountMap.get(entry.getKey());
                    // Field order follows populateDepositAccounts: 0 desc, 1 balance, 2 scheme
                    // code, 3 name, 4 scheme type, then 5 to 10. A key missing from the JSON
                    // arrives as the text "null", because of string concatenation.
                    String[] data = accountDetails.split("@@@");

                    schemeCode = data[2];
                    accountBalance = data[1];
                    accountType = data[4];
                    // The length checks allow records with fewer fields. A record with fewer than
                    // five fields makes data[4] throw, and the catch below records the exception.
                    operationMode = maturityDate = maturityAmount = depositAmount = repayAccount = accountOpenDate = "";
                    if(data.length > 5){
                        operationMode = data[5];
                    }
                    if(data.length > 6){
                        maturityDate = data[6];
                    }
                    if(data.length > 7){
                        maturityAmount = data[7];
                    }
                    if(data.length > 8){
                        depositAmount = data[8];
                    }
                    if(data.length > 9){
                        repayAccount = data[9];
                    }
                    if(data.length > 10){
                        accountOpenDate = data[10];
                    }
                    creditAccountInput.setText(repayAccount);
                    // Shows the deposit amount from the record right away. For recurring deposits,
                    // showRdClosureDetails may replace it with DEP_AMT later.
                    depositAmountView.setText("` "+formatAmount(depositAmount));
                    openDateView.setText(accountOpenDate);
                    maturityDateView.setText(maturityDate);

                    break;
                }
            }

            // Runs after the loop. If no key matched, accountType keeps its earlier value, so the
            // labels and serviceCode follow the previously selected account.
            if(accountType.equalsIgnoreCase("RDA")){
                serviceCode = "RDCLOSE";
                depositAmountLabel.setText(getResources().getString(R.string.intsall_amount));
                closeAmountLabel.setText(getResources().getString(R.string.credit_close_amt_rd));
            }else{
                depositAmountLabel.setText(getResources().getString(R.string.deposit_amount));
                closeAmountLabel.setText(getResources().getString(R.string.credit_close_amt));
                serviceCode = "FDCLOSE";
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * @param responseType "S"=success, "P"=pending, anything else is a failure
     * Sets the refresh flags then publishes a PaymentResultEvent.
     */
    public final void submitTransactionResult(String responseType, String transactionMessage) {
        // Marks cached session and home data as stale so other screens reload after any closure
        // attempt, whatever the result.
        AppState.sessionDataStale = true;
        AppState.homeDataStale = true;
        String transactionMessageHeading = "";
        // The heading depends only on the response code. "S" and "P" each have their own, and any
        // other value, including "F", gets the retry heading.
        if (responseType.equalsIgnoreCase("S")) transactionMessageHeading = "Successful!!";
        else if (responseType.equalsIgnoreCase("P")) transactionMessageHeading = "Pending!";
        else transactionMessageHeading = "Sorry Try Again!";

        // The result screen receives transactionRows by reference, so the caller must have built
        // the rows just before this call.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode , responseType , transactionMessageHeading, transactionMessage, transactionRows, false , "" ,null));
    }

    /**
     * Shows the fixed deposit closure details and switches the form to terms + proceed.
     */
    private void showDepositClosureDetails(JSONObject response) {
        // Each value is written only when its key is present. The deposit amount, open date and
        // maturity date keep the values set from the account record in onAccountChanged.
        if (response.containsKey("INT_RATE")) {
            interestRateView.setText(String.valueOf(response.get("INT_RATE")) + " %");
        }
        if (response.containsKey("EFF_INT_PCNT")) {
            effectiveRateView.setText(String.valueOf(response.get("EFF_INT_PCNT")) + " %");
        }
        if (response.containsKey("AMT_TO_CR")) {
            closeAmountView.setText("` " + formatAmount(String.valueOf(response.get("AMT_TO_CR"))));
        }
        maturityAmountLayout.setVisibility(View.GONE);
        taxLayout.setVisibility(View.GONE);

        // Hide the continue button
        continueButton.setVisibility(View.GONE);

        // Show detail card + terms + proceed
        summaryCard.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);
        termsLayout.setVisibility(View.VISIBLE);
    }

    private void showRdClosureDetails(JSONObject response) {
        // Unlike the fixed deposit path, the RD reply also replaces the deposit amount and both
        // dates from the account record.
        if (response.containsKey("DEP_AMT")) {
            depositAmountView.setText("` " + formatAmount(String.valueOf(response.get("DEP_AMT"))));
        }
        if (response.containsKey("INT_RATE")) {
            interestRateView.setText(String.valueOf(response.get("INT_RATE")) + " %");
        }
        if (response.containsKey("ACNT_OPEN_DATE")) {
            openDateView.setText(String.valueOf(response.get("ACNT_OPEN_DATE")));
        }
        if (response.containsKey("MATURITY_DATE")) {
            maturityDateView.setText(String.valueOf(response.get("MATURITY_DATE")));
        }
        if (response.containsKey("EFF_INT_PCNT")) {
            effectiveRateView.setText(String.valueOf(response.get("EFF_INT_PCNT")) + " %");
        }
        if (response.containsKey("AMT_TO_CR")) {
            closeAmountView.setText("` " + formatAmount(String.valueOf(response.get("AMT_TO_CR"))));
        }
        maturityAmountLayout.setVisibility(View.GONE);
        taxLayout.setVisibility(View.GONE);

        // Hide the continue button
        continueButton.setVisibility(View.GONE);

        // Show detail card + terms + proceed
        summaryCard.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);
        termsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the given service; for "validateService" both accounts must be selected first.
     */
    public final void validateAndSubmit(String serviceCode) {
        // Only validateService requires both accounts. Calls that fetch details go straight to
        // requestService.
        if (serviceCode.equalsIgnoreCase("validateService")) {
            // Empty inputs are rejected with a message on the offending field before any network
            // call.
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAccountInput);
                return;
            }
            if (creditAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select To Account", creditAccountInput);
                return;
            }
        }
        // requestService lives in the base class and calls back into addRequestParams to fill in
        // the request body.
        requestService(serviceCode);
    }

    // ── Details reset — clears the detail card and shows the continue button ──
    public final void resetDetails() {
        // Clears the six values that the show methods write. The card's other views are left as
        // they are.
        depositAmountView.setText("");
        interestRateView.setText("");
        openDateView.setText("");
        maturityDateView.setText("");
        effectiveRateView.setText("");
        closeAmountView.setText("");

        // Returns the form to its starting layout, with Continue shown and the card, terms and
        // Proceed hidden.
        continueButton.setVisibility(View.VISIBLE);
        summaryCard.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
    }

    /**
     * Fills the account spinner with deposit accounts from "depositList"; entries with a
     * DC_FLG other than "C" are skipped. Each value holds the account details joined by "@@@".
     */
    public void populateDepositAccounts(TextInputLayout layout, TextInputEditText input, Spinner spinner, JSONObject response) {
        // Keyed by masked account number. If two accounts mask to the same key, put keeps only the
        // later one.
        HashMap<String, String> accounts = new HashMap<>();
        if (response != null && response.containsKey("depositList")) {
            JSONArray depositList = (JSONArray) response.get("depositList");
            if (depositList != null && depositList.size() > 0) {
                for (Object item : depositList) {
                    JSONObject account = (JSONObject) item;
                    // Accounts need accNo and schmType. A DC_FLG other than "C" (ignoring case)
                    // excludes the account, and an account without DC_FLG is kept. For example,
                    // DC_FLG "D" is skipped.
                    if (account.containsKey("accNo") && account.containsKey("schmType")
                            && (!account.containsKey("DC_FLG") || account.get("DC_FLG").toString().equalsIgnoreCase("C"))) {
                        accounts.put(maskAccountNumber(String.valueOf(account.get("accNo"))),
                                account.get("schmDesc") + "@@@" + account.get("acntBalance") + "@@@" + account.get("schmCode")
                                + "@@@" + account.get("acctName") + "@@@" + account.get("schmType") + "@@@"
                                + account.get("modeOfOperCode") + "@@@" + account.get("maturityDt") + "@@@"
                                + account.get("maturityAmt") + "@@@" + account.get("depositAmt") + "@@@"
                                + account.get("repayAccNo") + "@@@" + account.get("accOpenDt"));
                    }
                }
            }
        }
        // Called even when nothing qualified, so an empty map reaches the spinner.
        populateAccountSpinner(layout, input, spinner, accounts, "", "Deposit");
    }

    public final void buildConfirmationRows() {
        // Every row is read from the current view text, so the detail card must already hold the
        // closure figures.
        transactionRows.clear();

        HashMap<String, String> debitRow = new HashMap<>();
        debitRow.put("LABEL", getResources().getString(R.string.debit_ac));
        debitRow.put("VALUE", String.valueOf(debitAccountInput.getText()));
        transactionRows.add(debitRow);

        HashMap<String, String> creditRow = new HashMap<>();
        creditRow.put("LABEL", getResources().getString(R.string.credit_ac));
        creditRow.put("VALUE", String.valueOf(creditAccountInput.getText()));
        transactionRows.add(creditRow);

        if(this.accountType.equalsIgnoreCase("RDA")){
            HashMap<String, String> txnAmtRow = new HashMap<>();
            txnAmtRow.put("LABEL", getResources().getString(R.string.intsall_amount));
            // Amount rows store the view text with the display formatting removed. "AMT" set to
            // "1" marks the row as an amount.
            txnAmtRow.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountView.getText())));
            txnAmtRow.put("AMT","1");
            transactionRows.add(txnAmtRow);
        }else{
            HashMap<String, String> txnAmtRow = new HashMap<>();
            txnAmtRow.put("LABEL", getResources().getString(R.string.deposit_amount));
            txnAmtRow.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountView.getText())));
            txnAmtRow.put("AMT","1");
            transactionRows.add(txnAmtRow);
        }

        HashMap<String, String> intRateRow = new HashMap<>();
        intRateRow.put("LABEL", getResources().getString(R.string.interest_rate));
        // The replace-then-append step leaves exactly one trailing percent sign. For example, "7.5
        // %" becomes "7.5 " and then "7.5 %". An empty view gives "%".
        intRateRow.put("VALUE", String.valueOf(interestRateView.getText()).replace("%", "")+"%");
        transactionRows.add(intRateRow);

        HashMap<String, String> openDateRow = new HashMap<>();
        openDateRow.put("LABEL", getResources().getString(R.string.acc_open_date));
        openDateRow.put("VALUE", String.valueOf(openDateView.getText()));
        transactionRows.add(openDateRow);

        HashMap<String, String> matDateRow = new HashMap<>();
        matDateRow.put("LABEL", getResources().getString(R.string.maturity_date));
        matDateRow.put("VALUE", String.valueOf(maturityDateView.getText()));
        transactionRows.add(matDateRow);

        HashMap<String, String> effIntRateRow = new HashMap<>();
        effIntRateRow.put("LABEL", getResources().getString(R.string.effct_int_rate));
        effIntRateRow.put("VALUE", String.valueOf(effectiveRateView.getText()).replace("%", "")+"%");
        transactionRows.add(effIntRateRow);

        // Label follows the RD or FD choice, matching the wording of the card's closing-amount
        // label.
        HashMap<String, String> closeAmtRow = new HashMap<>();
        if(this.accountType.equalsIgnoreCase("RDA")){
            closeAmtRow.put("LABEL", getResources().getString(R.string.credit_close_amt_rd));
        }else{
            closeAmtRow.put("LABEL", getResources().getString(R.string.credit_close_amt));
        }
        closeAmtRow.put("VALUE", stripAmountFormatting(String.valueOf(closeAmountView.getText())));
        closeAmtRow.put("AMT","1");
        transactionRows.add(closeAmtRow);
    }

    /**
     * Call sites pass the fields of the same names. Every row is read from the current view text,
     * so the detail views must still hold the closure values when this runs.
     */
    public final void buildTransactionRows(String tranDate,
                                      String transactionRef, String referenceNo) {
        // The same seven rows as the confirmation sheet, followed by the optional transaction id
        // and reference rows.
        transactionRows.clear();

        HashMap<String, String> row = new HashMap<>();
        row.put("LABEL", getResources().getString(R.string.debit_ac));
        row.put("VALUE", String.valueOf(debitAccountInput.getText()));
        transactionRows.add(row);

        HashMap<String, String> toAcc = new HashMap<>();
        toAcc.put("LABEL", getResources().getString(R.string.credit_ac));
        toAcc.put("VALUE", String.valueOf(creditAccountInput.getText()));
        transactionRows.add(toAcc);

        if(this.accountType.equalsIgnoreCase("RDA")){
            HashMap<String, String> txnAmtRow = new HashMap<>();
            txnAmtRow.put("LABEL", getResources().getString(R.string.intsall_amount));
            txnAmtRow.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountView.getText())));
            txnAmtRow.put("AMT","1");
            transactionRows.add(txnAmtRow);
        }else{
            HashMap<String, String> txnAmtRow = new HashMap<>();
            txnAmtRow.put("LABEL", getResources().getString(R.string.deposit_amount));
            txnAmtRow.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountView.getText())));
            txnAmtRow.put("AMT","1");
            transactionRows.add(txnAmtRow);
        }
        HashMap<String, String> intRateRow = new HashMap<>();
        intRateRow.put("LABEL", getResources().getString(R.string.interest_rate));
        intRateRow.put("VALUE", String.valueOf(interestRateView.getText()).replace("%", "")+"%");
        transactionRows.add(intRateRow);

        HashMap<String, String> openDateRow = new HashMap<>();
        openDateRow.put("LABEL", getResources().getString(R.string.acc_open_date));
        openDateRow.put("VALUE", String.valueOf(openDateView.getText()));
        transactionRows.add(openDateRow);

        HashMap<String, String> matDateRow = new HashMap<>();
        matDateRow.put("LABEL", getResources().getString(R.string.maturity_date));
        matDateRow.put("VALUE", String.valueOf(maturityDateView.getText()));
        transactionRows.add(matDateRow);

        HashMap<String, String> effIntRateRow = new HashMap<>();
        effIntRateRow.put("LABEL", getResources().getString(R.string.effct_int_rate));
        effIntRateRow.put("VALUE", String.valueOf(effectiveRateView.getText()).replace("%", "")+"%");
        transactionRows.add(effIntRateRow);

        HashMap<String, String> closeAmtRow = new HashMap<>();
        if(this.accountType.equalsIgnoreCase("RDA")){
            closeAmtRow.put("LABEL", getResources().getString(R.string.credit_close_amt_rd));
        }else{
            closeAmtRow.put("LABEL", getResources().getString(R.string.credit_close_amt));
        }
        closeAmtRow.put("VALUE", stripAmountFormatting(String.valueOf(closeAmountView.getText())));
        closeAmtRow.put("AMT","1");
        transactionRows.add(closeAmtRow);

        // The transaction id row is added only when referenceNo is non-empty. It carries the date as
        // "DTL" only when that value is non-empty.
        if (!referenceNo.equalsIgnoreCase("")) {
            HashMap<String, String> transRow = new HashMap<>();
            transRow.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            transRow.put("VALUE", referenceNo);
            if (!tranDate.equalsIgnoreCase(""))
                transRow.put("DTL", tranDate);
            transactionRows.add(transRow);
        }

        // The reference row is added only when transactionRef is non-empty.
        if (!transactionRef.equalsIgnoreCase("")) {
            HashMap<String, String> refRow = new HashMap<>();
            refRow.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            refRow.put("VALUE", transactionRef);
            transactionRows.add(refRow);
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject request) {
        if (serviceCode.equalsIgnoreCase("checkDepositClosure")) {
            // Spaces are removed from the input text before sending. For example, "1234 5678"
            // becomes "12345678".
            request.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            request.put("REPAY_AC_NUM", String.valueOf(creditAccountInput.getText()).replace(" ", ""));
            request.put("TRAN_AMOUNT", depositAmount);
        }else if(serviceCode.equalsIgnoreCase("checkRDMockClosure")){
            request.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            request.put("REPAY_AC_NUM", String.valueOf(creditAccountInput.getText()).replace(" ", ""));
            request.put("TRAN_AMOUNT", depositAmount);
        }
        else if (serviceCode.equalsIgnoreCase("validateService")) {
            // The step number and the form payload go with every validateService call.
            request.put("FRM_KEY",getCollectionPayload());
            request.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            request.put("TRAN_AMOUNT", depositAmount);
            // The method parameter is the API name, here "validateService". The field holds the
            // closure type, FDCLOSE or RDCLOSE, chosen in onAccountChanged.
            request.put("SERVICE_CODE",this.serviceCode);
            request.put("CONFIRM_REQ", this.flowStep);
            if(this.flowStep.equalsIgnoreCase("3")){
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                // Both values are cleared right after being added, so every later step-3 request
                // must set them again.
                otpValue = "";
                mpinValue = "";
            }
        }
        return request;
    }

    public void showErrorDialog(String message) {
        try {
            // If the fragment has left its activity, getActivity() returns null. The exception
            // this raises is caught and sent to Crashlytics, and no dialog appears.
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

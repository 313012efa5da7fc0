/*
 * Runs a donation transfer to a trust: it fills the trust details from the DTLS argument, fetches
 * the balance of the chosen debit account and checks the amount before any request is sent.
 * validateInput is the only place that calls requestService, and addRequestParams and
 * onServiceResponse branch on the same service path strings it passes. The validateService path
 * goes through steps held in flowStep. Step 1 shows a confirm sheet built from summaryRows, step 2
 * goes to handleFrmNextStepTxnOnUi, and step 3 sends the MPIN and OTP. On success a
 * donationCertificate request follows, and finishTransaction then posts a sticky
 * PaymentResultEvent carrying the rows and certificate HTML.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class DonationPaymentFragment extends BankingBaseFragment {

    // UI
    public TextInputLayout debitAccountLayout;
    public TextInputEditText debitAccountEdit;
    public Spinner debitSpinner;
    public LinearLayout balanceLayout, amountWordsLayout;
    public TextView accountNumberLabel, availableBalanceLabel, availableBalanceText, trustLabel, trustAddressLabel, taxDetailsLabel, trustText, trustAddressText, taxDetailsText;
    public TextInputEditText amountEdit;
    public AppCompatButton proceedButton, cancelButton;

    // Data
    public String serviceCode = "", beneficiaryAccount = "";
    /**
     * Rows of LABEL/VALUE maps rebuilt by buildSummary and passed both to the confirm sheet and to
     * PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
    /**
     * Filled from the step 3 and certificate responses: refNumber is the part of RefNo before " ~
     * ", refPart and refExtra come from after it, and htmlData holds the certificate.
     */
    public String tranDate = "", refNumber = "", refExtra = "", ccNumber = "", refPart = "", htmlData = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_donation_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is bound here, so a fragment created without arguments fails on the first
        // getArguments() call.
        serviceCode = getArguments().getString("SERVICE_CODE");
        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.labelTypeface);
        debitAccountEdit = view.findViewById(R.id.edt_debitAc);
        debitSpinner = view.findViewById(R.id.debitSpinner);
        balanceLayout = view.findViewById(R.id.balanceLayout);
        amountWordsLayout = view.findViewById(R.id.amountWordsLayout);
        accountNumberLabel = view.findViewById(R.id.lblAcNum);
        accountNumberLabel.setTypeface(AppState.balanceLabelTypeface);
        availableBalanceLabel = view.findViewById(R.id.lblavlbalance);
        availableBalanceLabel.setTypeface(AppState.balanceLabelTypeface);
        availableBalanceText = view.findViewById(R.id.avlbalance);
        availableBalanceText.setTypeface(AppState.balanceTypeface);
        trustLabel = view.findViewById(R.id.lbltrust);
        trustLabel.setTypeface(AppState.labelTypeface);
        trustAddressLabel = view.findViewById(R.id.lbltrustAdd);
        trustAddressLabel.setTypeface(AppState.labelTypeface);
        taxDetailsLabel = view.findViewById(R.id.lbltaxDtls);
        taxDetailsLabel.setTypeface(AppState.labelTypeface);
        trustText = view.findViewById(R.id.txttrust);
        trustText.setTypeface(AppState.valueTypeface);
        trustAddressText = view.findViewById(R.id.txttrustAdd);
        trustAddressText.setTypeface(AppState.valueTypeface);
        taxDetailsText = view.findViewById(R.id.txttaxDtls);
        taxDetailsText.setTypeface(AppState.valueTypeface);
        amountEdit = view.findViewById(R.id.edt_amount);
        proceedButton = view.findViewById(R.id.btn_proceed);
        cancelButton = view.findViewById(R.id.btn_cancel);
        // DTLS must hold at least four "@@@"-separated parts in the order trust, trust address,
        // tax details, beneficiary account, e.g. "T@@@Addr@@@Tax@@@123 45" gives
        // beneficiaryAccount "123 45"; fewer parts throw ArrayIndexOutOfBoundsException.
        String[] data = getArguments().getString("DTLS").split("@@@");
        trustText.setText(data[0]);
        trustAddressText.setText(data[1]);
        taxDetailsText.setText(data[2]);
        beneficiaryAccount = data[3];
        proceedButton.setOnClickListener(v -> proceed(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        // The empty last argument is passed straight to the base spinner setup; selecting an
        // account later arrives in onAccountChanged.
        setupCcaAccountSpinner(debitAccountLayout, debitAccountEdit, debitSpinner, "");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        // Every account selection re-fetches the balance, so availableBalanceText always reflects
        // the current debit account once the reply arrives.
        try {
            validateInput("getAccountBalance");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void proceed(View view) {
        validateInput("validateService");
    }

    private void onCancelClicked(View view) {
        getActivity().finish();
    }

    /**
     * Posting the service code as a sticky event lets a subscriber that registers after the dialog
     * closes still receive it.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    private void showDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("OK", (dialogInterface, which) -> onDialogOk(dialogInterface, which)).setCancelable(false).show();
        // FLAG_SECURE keeps the dialog out of screenshots and non-secure displays while secure
        // screen is on.
        if (AppState.secureScreenEnabled) dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void showMessage(String message) {
        try {
            // Failures such as getActivity() returning null after detach are recorded instead of
            // thrown.
            getActivity().runOnUiThread(() -> showDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The list is cleared first so that proceeding again does not append duplicate rows. The rows
     * feed both the confirm sheet and the final PaymentResultEvent.
     */
    public final void buildSummary() {
        summaryRows.clear();
        HashMap<String, String> fromRow = new HashMap<>();
        fromRow.put("LABEL", getResources().getString(R.string.from) + ":");
        fromRow.put("VALUE", String.valueOf(debitAccountEdit.getText()));
        fromRow.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        summaryRows.add(fromRow);
        HashMap<String, String> trustRow = new HashMap<>();
        trustRow.put("LABEL", getResources().getString(R.string.trust) + ":");
        trustRow.put("VALUE", String.valueOf(trustText.getText()));
        summaryRows.add(trustRow);
        HashMap<String, String> addressRow = new HashMap<>();
        addressRow.put("LABEL", getResources().getString(R.string.trust_address) + ":");
        addressRow.put("VALUE", String.valueOf(trustAddressText.getText()));
        summaryRows.add(addressRow);
        HashMap<String, String> amountRow = new HashMap<>();
        amountRow.put("LABEL", getResources().getString(R.string.amount) + ":");
        amountRow.put("VALUE", stripAmountFormatting(String.valueOf(amountEdit.getText())));
        amountRow.put("AMT", "1");
        summaryRows.add(amountRow);
    }

    @Override
    public void handleOtpAction(String otp) {
    }

    @Override
    public JSONObject addRequestParams(String servicePath, JSONObject request) {
        // Spaces are removed from account numbers before sending, e.g. "1234 5678" becomes
        // "12345678".
        if (servicePath.equalsIgnoreCase("getAccountBalance")) {
            request.put("ACC_NUM", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
        } else if (servicePath.equalsIgnoreCase("validateService")) {
            request.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
            request.put("BENEF_ACNTNO", beneficiaryAccount.replace(" ", ""));
            request.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(amountEdit.getText())));
            request.put("BENEF_NAME", String.valueOf(trustText.getText()));
            // The request's SERVICE_CODE is fixed and is not the serviceCode field taken from the
            // arguments.
            request.put("SERVICE_CODE", "TPACDTRF");
            request.put("TRAN_CURR", "INR");
            request.put("NARRATION", "");
            request.put("SCHEDULE_DATE", "");
            request.put("OVER_WRITE", "");
            request.put("NICK_NAME", "");
            request.put("DATA_BLOCK", "");
            request.put("FRM_KEY", getCollectionPayload());
            // flowStep tells the server which step this is; only step "3" carries TRAN_PIN and
            // OTP.
            request.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                // The OTP and MPIN are cleared right after being copied into the request, so a
                // later request does not send them again.
                otpValue = "";
                mpinValue = "";
            }
        } else if (servicePath.equalsIgnoreCase("donationCertificate")) {
            // refNumber is set from the step 3 response before validateInput requests the
            // certificate.
            request.put("SRV_REF_NUMBER", refNumber);
        }
        return request;
    }

    @Override
    public void onServiceResponse(String servicePath, JSONObject response) {
        // When a session is required and both the token and customer name are null, the
        // session-expired path runs and the response is ignored.
        if (!AppState.isSessionOptional()) {
            if (AppState.getSessionToken() == null && AppState.getCustomerName() == null) {
                showSessionExpiredOnUi();
                return;
            }
        }
        if (servicePath.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> showBalance(response));
            }
        } else if (servicePath.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // The check upper-cases the message, so "mpin has been blocked" matches in any
                // case.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    // Outside step 3 every error is shown plainly; in step 3 a response that is
                    // not final goes to showConfirmMessageOnUi, and a final one is treated as a
                    // completed transaction with a failure or pending code.
                    if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        dismissActiveDialog();
                        String refno = "";
                        // This local ccNumber is the one passed to finishTransaction; the ccNumber
                        // field is not changed on this path.
                        String ccNumber = response.containsKey("ccNumber") ? String.valueOf(response.get("ccNumber")) : "";
                        if (response.containsKey("responseCode")) {
                            // The reference fields are reset so values from an earlier attempt
                            // cannot leak into this result.
                            tranDate = "";
                            refNumber = "";
                            refExtra = "";
                            if (response.containsKey("TranDate")) {
                                tranDate = (String.valueOf(response.get("TranDate")));
                            }
                            if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                if (response.containsKey("RefNo")) {
                                    // RefNo is expected as "A ~ B@@@C", e.g. "R1 ~ R2@@@X" gives
                                    // refNumber "R1", refno "R2" and refExtra "X"; without " ~ "
                                    // the refList[1] access throws.
                                    String[] refList = String.valueOf(response.get("RefNo")).split(" ~ ");
                                    refNumber = (refList[0]);
                                    String[] refArr = refList[1].split("@@@");
                                    refno = refArr[0];
                                    if (refArr.length > 1) {
                                        refExtra = (refArr[1]);
                                    }
                                }
                            } else {
                                // For codes other than "P", the server's error message is shown as
                                // the reference text.
                                refno = getErrorMessage();
                            }
                            finishTransaction(String.valueOf(response.get("responseCode")), refno, ccNumber);
                        } else {
                            tranDate = "";
                            refNumber = "";
                            refExtra = "";
                            if (response.containsKey("TranDate")) {
                                tranDate = (String.valueOf(response.get("TranDate")));
                            }
                            // A final response without a responseCode is reported as failed ("F").
                            finishTransaction("F", getErrorMessage(), ccNumber);
                        }
                    }
                }
            } else {
                if (flowStep.equalsIgnoreCase("1")) {
                    // The rows are rebuilt each time step 1 succeeds, so the sheet shows the
                    // current account, trust and amount.
                    buildSummary();
                    showConfirmSheetOnUi(summaryRows, response, false, false, servicePath, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, servicePath);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("ccNumber")) {
                        ccNumber = (String.valueOf(response.get("ccNumber")));
                    }
                    // A successful step 3 needs both TranDate and RefNo; the certificate request
                    // then reuses refNumber, and its reply finishes with refPart as the reference.
                    if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                        tranDate = (String.valueOf(response.get("TranDate")));
                        String refno = String.valueOf(response.get("RefNo"));
                        String[] refList = refno.split(" ~ ");
                        refNumber = (refList[0]);
                        String[] refArr = refList[1].split("@@@");
                        refPart = (refArr[0]);
                        if (refArr.length > 1) {
                            refExtra = (refArr[1]);
                        }
                        validateInput("donationCertificate");
                    } else {
                        showMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if (servicePath.equalsIgnoreCase("donationCertificate")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                if (response.containsKey("htmlData")) {
                    htmlData = (String.valueOf(response.get("htmlData")));
                }
                // responseCode is read without a containsKey check, so a missing key becomes the
                // text "null" and is reported as "Sorry Try Again!".
                finishTransaction((String.valueOf(response.get("responseCode"))), refPart, ccNumber);
            }
        }
    }

    public final void finishTransaction(String responseCode, String referenceId, String ccNumber) {
        // Flags in AppState are marked stale so that balances and transaction lists are reloaded
        // after any outcome, including failure.
        AppState.sessionDataStale = true;
        AppState.transactionListsStale = true;
        // "S" maps to success, "P" to pending, and any other code, including "F", to the retry
        // message.
        String message = responseCode.equalsIgnoreCase("S") ? "Successful!!" : responseCode.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
        logTransaction(responseCode);
        // The certificate HTML goes after the "DONATION#@#" marker; when no certificate was
        // fetched the payload is just the marker.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, message, referenceId, summaryRows, false, "DONATION#@#" + htmlData, null));
    }

    public final void validateInput(String servicePath) {
        if (servicePath.equalsIgnoreCase("getAccountBalance")) {
            if (debitAccountEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountEdit);
                return;
            }
        } else if (servicePath.equalsIgnoreCase("validateService")) {
            if (debitAccountEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountEdit);
                return;
            }
            // Amounts are checked after stripAmountFormatting, so input that is nothing but
            // formatting counts as blank.
            if (stripAmountFormatting(String.valueOf(amountEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Amount Cannot be blank", amountEdit);
                return;
            }
            // An empty balance text means no balance has been shown yet for the account, so the
            // request is blocked as insufficient.
            if (availableBalanceText.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return;
            }
            BigDecimal enteredAmount = new BigDecimal(stripAmountFormatting(String.valueOf(amountEdit.getText())));
            // The balance text carries the " ` " prefix added by showBalance; the stripped and
            // trimmed text must parse as a number, or BigDecimal throws NumberFormatException.
            BigDecimal availableBalance = new BigDecimal(stripAmountFormatting(String.valueOf(availableBalanceText.getText())).trim());
            BigDecimal zero = new BigDecimal("0");
            new BigDecimal("1");
            // compareTo returns -1, 0 or 1, so "< 1" rejects zero as well as negatives, e.g.
            // "0.00" is refused.
            if (enteredAmount.compareTo(zero) < 1) {
                showTextInputMessageOnUi("Amount should be greater than zero", amountEdit);
                return;
            }
            // Only an amount strictly above the balance is refused; an amount equal to the balance
            // goes through.
            if (enteredAmount.compareTo(availableBalance) == 1) {
                showTextInputMessageOnUi("Insufficient Balance ", amountEdit);
                return;
            }
        }
        requestService(servicePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.TRANSACTION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A result naming HOME_LAND or FUND_LAND as NEXT is passed up to the caller; any
                // other OK result just closes this screen.
                if (data != null && data.hasExtra("NEXT") && (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") || data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                    Intent result = new Intent();
                    result.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else {
                // A cancelled result returns home only if returnHomeRequested was set, and the
                // flag is cleared so the redirect happens once.
                if (AppState.returnHomeRequested) {
                    AppState.returnHomeRequested = false;
                    Intent result = new Intent();
                    result.putExtra("NEXT", "HOME_LAND");
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
            }
        }
    }

    private void showBalance(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        // The prefix written here is what validateInput strips before comparing the amount with
        // the balance.
        availableBalanceText.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
    }

    public final void logTransaction(String responseCode) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);
            // The raw amount text is logged as typed, without stripAmountFormatting.
            bundle.putString("AMOUNT", String.valueOf(amountEdit.getText()));
            if (responseCode.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (responseCode.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            // The analytics event name is the serviceCode itself, so each service logs under its
            // own event.
            analytics.logEvent(serviceCode, bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

/*
 * Shows a credit card's account number and total outstanding amount taken from the current menu
 * object, and on Proceed runs the "creditCardClosure" service through the inherited request flow.
 * The shared flowStep field decides both which parameters addRequestParams adds and how
 * onServiceResponse reacts. Step 1 opens a confirmation sheet, step 2 goes to the next-step
 * handler, and any other step ends in a result event or an alert.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class CreditCardClosureFragment extends BankingBaseFragment {

    public String cardNumber = "";
    /**
     * Filled by loadAccountDetails; they stay empty when the menu object lacks the keys, and are
     * then sent as empty strings.
     */
    public String accountNumber = "";
    public String outstandingAmount = "";
    public String serviceCode = "";

    public TextView accountNumberLabel;
    public TextView accountNumberView;
    public TextView totalDueLabel;
    public TextView totalDueView;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;

    /**
     * LABEL/VALUE rows rebuilt by buildDetailRows and passed to both the confirmation sheet and
     * the posted result event.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key falls back to an empty string instead of leaving the field untouched.
            cardNumber = getArguments().containsKey("CARD_NUM") ? getArguments().getString("CARD_NUM") : "";
            serviceCode = getArguments().containsKey("SERVICE_CODE") ? getArguments().getString("SERVICE_CODE") : "";
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_credit_card_closure, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure here, such as a missing view id, silently skips the rest of the setup and
        // can leave the buttons without listeners.
        try {
            accountNumberLabel = view.findViewById(R.id.lblAcntNum);
            accountNumberView = view.findViewById(R.id.txtAcntNum);
            accountNumberLabel.setTypeface(AppState.labelTypeface);
            accountNumberView.setTypeface(AppState.valueTypeface);

            totalDueLabel = view.findViewById(R.id.lblTotalDue);
            totalDueView = view.findViewById(R.id.txtTotalDue);
            totalDueLabel.setTypeface(AppState.labelTypeface);
            totalDueView.setTypeface(AppState.valueTypeface);

            cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setTypeface(AppState.labelTypeface);
            proceedButton = view.findViewById(R.id.btn_proceed);
            proceedButton.setTypeface(AppState.labelTypeface);

            cancelButton.setOnClickListener(this::onCancelClicked);
            proceedButton.setOnClickListener(this::onProceedClicked);

            // Must run after the views are bound, because it writes into accountNumberView and
            // totalDueView.
            loadAccountDetails();
        } catch (Exception ignored) {}
    }

    private void onCancelClicked(View v) {
        if (isClickAllowed()) getActivity().finish();
    }

    private void onProceedClicked(View v) {
        if (isClickAllowed()) {
            // Step 1 asks only for confirmation details, so no PIN or OTP is added to this
            // request.
            flowStep = "1";
            requestService("creditCardClosure");
        }
    }

    /**
     * Adds the closure fields only for the "creditCardClosure" code, compared ignoring case; any
     * other code gets json back unchanged.
     */
    @Override public JSONObject addRequestParams(String code, JSONObject json) {
        if (code.equalsIgnoreCase("creditCardClosure")) {
            json.put("CC_ACNT_NUM", accountNumber);
            json.put("CC_AMT", outstandingAmount);
            json.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                json.put("TRAN_PIN", mpinValue);
                json.put("OTP", otpValue);
                // Cleared right after use, so a repeated step-3 request would carry empty values
                // rather than resend them.
                mpinValue = ""; otpValue = "";
            }
        }
        return json;
    }

    @Override public void handleOtpAction(String type) {}
    @Override public void onServiceResponse(String type, JSONObject response) {
        // An inactive session ends handling before the type is even checked.
        if (!AppState.isSessionActive()) { showSessionExpiredOnUi(); return; }
        if (type.equalsIgnoreCase("creditCardClosure")) {
            if (hasError()) {
                // The text is upper-cased first, so "mpin is locked" matches too; because this
                // test comes before the step checks, it applies at every step.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (isFinalResponse()) {
                    dismissActiveDialog();
                    if (response.containsKey("responseCode")) showResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                    else showResult("F", getErrorMessage());
                } else {
                    // A step-3 error that is not final is shown as a confirmation message instead
                    // of an error.
                    if (flowStep.equalsIgnoreCase("3")) showConfirmMessageOnUi(getErrorMessage());
                    else showErrorOnUi(getErrorMessage());
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                // Rows are rebuilt before the sheet opens so they show the current account and
                // amount.
                buildDetailRows();
                showConfirmSheetOnUi(detailRows, response, false, false, type, "REQUEST");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(response, type);
            } else {
                dismissActiveDialog();
                // Any step other than 1 or 2 without an error ends the flow: a successMessage
                // gives a result event, otherwise a generic failure alert.
                if (response.containsKey("successMessage")) showResult(String.valueOf(response.get("responseCode")), String.valueOf(response.get("successMessage")));
                else showAlertSafely(AppConstants.MSG_REQUEST_FAILED);
            }
        }
    }

    /**
     * Maps the code ignoring case: "S" to success, "P" to pending, and any other value, such as
     * "F", to the retry title. The event is sticky, so a subscriber registered later still
     * receives it.
     */
    public final void showResult(String code, String msg) {
        String title = code.equalsIgnoreCase("S") ? "Successful!!" : code.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, code, title, msg, detailRows, Boolean.FALSE, "", null));
    }

    @Override public void onAccountChanged(HashMap<String, String> row) {}

    public final void loadAccountDetails() {
        try {
            // String.valueOf turns a key that is present but null into the text "null".
            AbstractMap menuItem = AppState.getMenuObject();
            if (menuItem.containsKey("walletNumber")) {
                accountNumber = String.valueOf(menuItem.get("walletNumber"));
                accountNumberView.setText(accountNumber);
            }
            if (menuItem.containsKey("totalOutStandingWithLoan")) {
                outstandingAmount = String.valueOf(menuItem.get("totalOutStandingWithLoan"));
                // The rupee sign is only for display; outstandingAmount keeps the plain value sent
                // as CC_AMT.
                totalDueView.setText("\u20B9 " + outstandingAmount);
            }
        } catch (Exception ignored) {}
    }

    public final void buildDetailRows() {
        // Clearing first stops repeated step-1 responses from adding duplicate rows.
        detailRows.clear();
        HashMap<String, String> row1 = new HashMap<>();
        row1.put("LABEL", getResources().getString(R.string.cred_acnt_num));
        row1.put("VALUE", accountNumber);
        detailRows.add(row1);
        HashMap<String, String> row2 = new HashMap<>();
        row2.put("LABEL", getResources().getString(R.string.cred_total_due));
        row2.put("VALUE", "\u20B9 " + outstandingAmount);
        detailRows.add(row2);
    }

    private void ensureUiDialogDisplayed(String msg) {
        try {
            // The dialog is built on the UI thread; a null activity throws here and is only
            // recorded to Crashlytics.
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setPositiveButton("OK", (dialogInterface, i) -> {
                            // OK is the only way out because the dialog cannot be cancelled. It
                            // posts the SERVICE_CODE argument, not the serviceCode field, as a
                            // sticky request event.
                            EventBus.getDefault().postSticky(new ServiceRequestEvent(getArguments().getString("SERVICE_CODE")));
                        })
                        .setCancelable(false)
                        .show();
                // When secure screens are enabled, FLAG_SECURE keeps this dialog out of
                // screenshots and non-secure displays.
                if (AppState.secureScreenEnabled) dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            });
        } catch (Exception e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    public void showAlertSafely(String message) { ensureUiDialogDisplayed(message); }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onResume() { super.onResume(); }

}

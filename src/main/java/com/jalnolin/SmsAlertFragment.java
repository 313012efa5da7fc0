/*
 * Lets the user turn SMS alerts on or off for a chosen debit account, working through
 * BankingBaseFragment's request and response hooks. A change of account queries "smsRegStatus" and
 * mirrors the answer into the switch and the subscribed flag; Proceed compares the two and sends
 * "smsRegSubscribe" or "smsRegUnSubscribe", or says nothing needs changing. Those requests advance
 * by flowStep: "1" shows a confirmation sheet built from summaryRows, "2" goes to
 * handleFrmNextStepTxnOnUi, and "3" sends MPIN and OTP. The final outcome is posted as a sticky
 * PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class SmsAlertFragment extends BankingBaseFragment {

    /**
     * Read from the "SERVICE_CODE" argument and carried in both PaymentResultEvent and
     * ServiceRequestEvent.
     */
    public String serviceCode = "";
    /**
     * The subscription state last reported by "smsRegStatus"; onProceedClicked compares it with
     * the switch to choose a request.
     */
    public boolean subscribed = false;
    /**
     * LABEL/VALUE rows used both by the confirmation sheet and by the result event;
     * buildSummaryRows clears and refills this same list.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    public TextView chooseDebitLabel;
    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcInput;
    public Spinner debitSpinner;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    public TextView alertMessage;
    public SwitchMaterial alertSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_sms_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be present; a missing SERVICE_CODE key leaves serviceCode null rather
        // than "".
        serviceCode = getArguments().getString("SERVICE_CODE");
        chooseDebitLabel = view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitLabel.setTypeface(AppState.typefaceText);
        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.boldTypeface);
        debitAcInput = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
        alertMessage = view.findViewById(R.id.alert_msg);
        alertMessage.setTypeface(AppState.typefaceText);
        alertSwitch = (SwitchMaterial) view.findViewById(R.id.alertSwitch);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.boldTypeface);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        proceedButton.setOnClickListener(v -> onProceedClicked(v));
        setupCcaAccountSpinner(debitAcLayout, debitAcInput, debitSpinner, "");
    }

    @Override
    public void onServiceResponse(String requestType, org.json.simple.JSONObject response) {
        // The session check comes first, so any response that arrives while logged out shows the
        // session-expired message, whatever its type.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        } else if (requestType.equalsIgnoreCase("smsRegStatus")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // An SMS_RESP of "N" sets subscribed and the switch to true; any other
                        // value, or no SMS_RESP key, sets both to false. The switch is changed on
                        // the UI thread.
                        if (response.containsKey("SMS_RESP") && String.valueOf(response.get("SMS_RESP")).equalsIgnoreCase("N")) {
                            subscribed = true;
                            alertSwitch.setChecked(true);
                        } else {
                            subscribed = false;
                            alertSwitch.setChecked(false);
                        }
                    }
                });
            }
        } else if (requestType.equalsIgnoreCase("smsRegSubscribe") || requestType.equalsIgnoreCase("smsRegUnSubscribe")) {
            if (hasError()) {
                // A blocked MPIN is found by case-insensitive substring matching on errorMessage,
                // and it takes priority over the flowStep handling.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("responseCode"))
                        postResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                    else
                        postResult("F", getErrorMessage());
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                // Rows are rebuilt from the current account and switch just before the
                // confirmation sheet shows them.
                buildSummaryRows();
                showConfirmSheetOnUi(summaryRows, response, false, false, requestType, "REQUEST");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(response, requestType);
            } else {
                // A successful step "3" posts a result only when SMS_RESP is present, with
                // responseCode as the code and SMS_RESP as the message; otherwise an alert appears
                // whose OK posts a ServiceRequestEvent.
                dismissActiveDialog();
                if (response.containsKey("SMS_RESP"))
                    postResult(String.valueOf(response.get("responseCode")), String.valueOf(response.get("SMS_RESP")));
                else
                    showDialogMessage(AppConstants.MSG_REQUEST_FAILED);
            }
        }
    }

    /**
     * Builds two rows, the debit account text and subscribe or unsubscribe, taken from the switch
     * as it is at call time.
     */
    public final void buildSummaryRows() {
        summaryRows.clear();
        HashMap<String, String> debitItem = new HashMap<>();
        debitItem.put("LABEL", getResources().getString(R.string.debit_ac));
        debitItem.put("VALUE", String.valueOf(debitAcInput.getText()));
        summaryRows.add(debitItem);
        HashMap<String, String> statusItem = new HashMap<>();
        statusItem.put("LABEL", getResources().getString(R.string.status));
        if (alertSwitch.isChecked()) {
            statusItem.put("VALUE", getResources().getString(R.string.subscribe));
        } else {
            statusItem.put("VALUE", getResources().getString(R.string.unsubscribe));
        }
        summaryRows.add(statusItem);
    }

    /**
     * Requests "smsRegStatus" for the account now in debitAcInput, so the response refreshes
     * subscribed and the switch.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        submitAction("smsRegStatus");
    }

    @Override
    public JSONObject addRequestParams(String requestType, JSONObject params) {
        if (requestType.equalsIgnoreCase("smsRegStatus") || requestType.equalsIgnoreCase("smsRegSubscribe") || requestType.equalsIgnoreCase("smsRegUnSubscribe")) {
            params.put("ACCOUNT_NUMBER", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            params.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return params;
    }

    /**
     * An account is required only for subscribe and unsubscribe; a status query goes out even when
     * the field is empty.
     */
    public final void submitAction(String action) {
        if ((action.equalsIgnoreCase("smsRegSubscribe") || action.equalsIgnoreCase("smsRegUnSubscribe")) && debitAcInput.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select an Account", debitAcInput);
        } else {
            requestService(action);
        }
    }

    /**
     * "S" maps to "Successful!!", "P" to "Pending!", and any other code, "F" included, to "Sorry
     * Try Again!". The event is posted sticky, so a subscriber that registers later still receives
     * it.
     */
    public final void postResult(String responseCode, String responseMessage) {
        String statusLabel;
        if (responseCode.equalsIgnoreCase("S")) {
            statusLabel = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")) {
            statusLabel = "Pending!";
        } else {
            statusLabel = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, statusLabel, responseMessage, summaryRows, Boolean.FALSE, "", null));
    }

    private void onCancelClicked(View v) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onProceedClicked(View v) {
        if (isClickAllowed()) {
            // Only a mismatch between switch and subscribed sends a request: on while unsubscribed
            // subscribes, off while subscribed unsubscribes, and the two matching cases show an
            // "Already" message.
            if ((alertSwitch.isChecked()) && (!subscribed)) {
                submitAction("smsRegSubscribe");
            } else if ((!alertSwitch.isChecked()) && (subscribed)) {
                submitAction("smsRegUnSubscribe");
            } else if ((alertSwitch.isChecked()) && (subscribed)) {
                showErrorOnUi("Already subscribed");
            } else if ((!alertSwitch.isChecked()) && (!subscribed)) {
                showErrorOnUi("Already Unsubscribed");
            }
        }
    }

    private void showAlert(String message) {
        Dialog tapToBankAlert = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onAlertOk(dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps the alert out of screenshots and screen recordings while secureDialogs is
        // set.
        if (AppState.secureDialogs) {
            tapToBankAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * OK posts a sticky ServiceRequestEvent for this screen's service code.
     */
    private void onAlertOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Shows the alert on the UI thread; if getActivity() returns null, the exception is recorded
     * to Crashlytics.
     */
    public void showDialogMessage(String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showAlert(message);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String segmentId) {}
}

/*
 * Screen for revoking a cheque: the user picks a debit account, enters a cheque number, and
 * Proceed validates the input and requests "validateService". Each request carries the current
 * flowStep as CONFIRM_REQ, and at step 3 it also carries the MPIN and OTP. Responses come back
 * through onServiceResponse, which either shows an error, shows a confirmation sheet or hands off
 * to the next step, or posts the final outcome as a sticky PaymentResultEvent. The detailRows list
 * built by populateSummary is shared by the confirmation sheet and the result event, and
 * serviceCode read from the fragment arguments tags every request and event.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class ChequeRevokeFragment extends BankingBaseFragment {

    // Fields
    public int currentIndex = 0;
    /**
     * Read from the SERVICE_CODE argument in onViewCreated, then sent with each validateService
     * request and in every posted event.
     */
    public String serviceCode = "";
    /**
     * Label/value rows describing the request, rebuilt by populateSummary and passed to the
     * confirmation sheet and the result event.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    // Views
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;

    // TextViews
    public TextView debitAcLabel;

    // EditTexts
    public TextInputEditText debitAcEdit;
    public TextInputEditText chequeNoEdit;

    // TextInputLayouts
    public TextInputLayout debitAcLayout;
    public TextInputLayout chequeNoLayout;
    public TextInputLayout noLeafLayout;


    //  UI handlers


    private void onCancelClicked(View v) {
        if (isClickAllowed()) {
            // Closes the whole hosting activity, but only when isClickAllowed lets the click
            // through.
            getActivity().finish();
        }
    }

    private void onProceedClicked(View v) {
        if (isClickAllowed()) {
            // Runs the input checks first, and the request is sent only if every check passes.
            validateAndSubmit("validateService");
        }
    }


    private void onDialogOkClicked(DialogInterface dialog, int which) {
        // Sticky posting means a subscriber that registers after this call still receives the
        // ServiceRequestEvent.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }


    //  Dialog helpers


    private void showMessageDialog(String message) {
        // The dialog cannot be cancelled, so it can only be left through OK, which always posts
        // the ServiceRequestEvent.
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(
                context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, id) -> {onDialogOkClicked(dialogInterface, id);})
                .setCancelable(false);
        Dialog createdDialog = dialog.show();
        // FLAG_SECURE keeps the dialog out of screenshots and screen recordings while
        // secure-screen mode is on.
        if (AppState.secureScreenEnabled) {
            createdDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showMessageOnUiThread(String message) {
        try {
            // Builds the dialog on the UI thread; any failure, such as getActivity() returning
            // null after the fragment is detached, is reported to Crashlytics instead of being
            // thrown.
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    //  Service response handler


    @Override
    public void onServiceResponse(String method, JSONObject response) {
        // When the session is inactive, the response is ignored and only the session-expired
        // message is shown.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        if (method.equalsIgnoreCase("validateService")) {
                if (hasError()) {
                    if (response.containsKey("errorMessage")) {
                        // Matches against the upper-cased text, so "mPIN is locked" counts as
                        // blocked and takes the blocked-MPIN path ahead of any other error
                        // handling.
                        if (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                                String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED")) {
                            showMpinBlockedOnUi();
                            return;
                        }
                    }

                    // At steps other than "3", the error text is shown as a plain error.
                    if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else if (!isFinalResponse()) {
                        String responseType = flowStep.equalsIgnoreCase("3") ? "CONFIRM" : "REQUEST";
                        if (responseType.equalsIgnoreCase("CONFIRM")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                        return;
                    } else {
                        dismissActiveDialog();
                        // A final error without a responseCode is reported as "F", which
                        // showResult shows as "Sorry Try Again!".
                        String responseCode = response.containsKey("responseCode")
                                ? String.valueOf(response.get("responseCode"))
                                : "F";
                        showResult(responseCode, getErrorMessage());
                        return;
                    }
                    return;
                } else {
                    // Maps the step "1" to REQUEST and "2" to CONFIRM; any other value, "3"
                    // included, is treated as FINAL.
                    String responseType = flowStep.equalsIgnoreCase("1") ? "REQUEST"
                            : flowStep.equalsIgnoreCase("2") ? "CONFIRM" : "FINAL";
                    if (responseType.equalsIgnoreCase("FINAL")) {
                        dismissActiveDialog();
                        // A final response needs both TranDate and RefNo; otherwise only the
                        // generic request-failed dialog is shown.
                        if (!response.containsKey("TranDate") || !response.containsKey("RefNo")) {
                            showMessageOnUiThread(AppConstants.MSG_REQUEST_FAILED);
                            return;
                        }
                        // "123456 ~ Cheque stopped" gives refNo "123456" and the message "Cheque
                        // stopped\nReference No : 123456"; without the separator, the whole RefNo
                        // becomes the message.
                        String[] refParts = String.valueOf(response.get("RefNo")).split(" ~ ");
                        String refNo = refParts[0];
                        if (refParts.length > 1) {
                            String remarks = refParts[1];
                            // String.valueOf turns a missing responseCode into "null", which
                            // showResult maps to "Sorry Try Again!".
                            String responseCode = String.valueOf(response.get("responseCode"));
                            showResult(responseCode, remarks + "\nReference No : " + refNo);
                            return;
                        } else {
                            String responseCode = String.valueOf(response.get("responseCode"));
                            showResult(responseCode, String.valueOf(refNo));
                            return;
                        }
                    } else if (responseType.equalsIgnoreCase("CONFIRM")) {
                        // The confirm step is passed on whole to handleFrmNextStepTxnOnUi together
                        // with the method name.
                        handleFrmNextStepTxnOnUi(response, method);
                        return;
                    } else {
                        // Rows are rebuilt from the current inputs before the sheet opens, so the
                        // sheet never shows values from an earlier attempt.
                        populateSummary();
                        showConfirmSheetOnUi(detailRows, response, false, false, method, responseType);
                        return;
                    }
                }
        } else if (method.equalsIgnoreCase("generateFinTxnOtp")) {
                // For OTP generation only errors are handled here, and a successful response
                // triggers nothing.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
        }
    }

    /**
     * Case-insensitive mapping: "S" gives "Successful!!", "P" gives "Pending!", and any other code
     * gives "Sorry Try Again!"; the event is sticky and carries detailRows.
     */
    public final void showResult(String responseCode, String message) {
        EventBus.getDefault().postSticky(new PaymentResultEvent(
                serviceCode,
                responseCode,
                responseCode.equalsIgnoreCase("S") ? "Successful!!"
                        : responseCode.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!",
                message,
                detailRows, Boolean.FALSE, "", null));
    }


    //  Summary details builder


    public final void populateSummary() {
        // Clearing first keeps repeated calls from adding duplicate rows.
        detailRows.clear();
        HashMap<String, String> acRow = new HashMap<>();
        acRow.put("LABEL", getResources().getString(R.string.account_number));
        acRow.put("VALUE", String.valueOf(debitAcEdit.getText()));
        detailRows.add(acRow);

        HashMap<String, String> chequeRow = new HashMap<>();
        chequeRow.put("LABEL", getResources().getString(R.string.cheque_number));
        chequeRow.put("VALUE", String.valueOf(chequeNoEdit.getText()));
        detailRows.add(chequeRow);
    }


    //  Validation


    public final void validateAndSubmit(String method) {
        // Checks run in order, and the first failure shows its message on that field and stops.
        if (debitAcEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Select From Account", debitAcEdit);
        } else if (chequeNoEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Cheque Number cannot be blank", chequeNoEdit);
        } else if (chequeNoEdit.getText().toString().length() < 6) {
            showTextInputMessageOnUi("Invalid Cheque Number", chequeNoEdit);
        } else {
            // Only input that passes every check reaches requestService with the method name.
            requestService(method);
        }
    }


    //  UI helpers


    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment attaches
        // it itself.
        return inflater.inflate(R.layout.lc_revoke_cheque, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Required argument; it identifies the service in requests and events.
        serviceCode = getArguments().getString("SERVICE_CODE");

        ((TextView) view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleTypeface);

        debitAcLabel = (TextView) view.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.labelTypeface);

        debitAcLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.regularTypeface);

        chequeNoLayout = (TextInputLayout) view.findViewById(R.id.chequeno);
        chequeNoLayout.setTypeface(AppState.regularTypeface);

        noLeafLayout = (TextInputLayout) view.findViewById(R.id.noleaf);
        noLeafLayout.setTypeface(AppState.regularTypeface);

        debitAcEdit = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        chequeNoEdit = (TextInputEditText) view.findViewById(R.id.edt_chequeno);

        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.regularTypeface);

        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.regularTypeface);

        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        proceedButton.setOnClickListener(v -> onProceedClicked(v));

        // DEBIT spinner
        Spinner debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
        // The preselected account is optional and stays empty when the SELECTED_ACC argument is
        // absent.
        String selectedAc = "";
        if (getArguments().containsKey("SELECTED_ACC")) {
            selectedAc = getArguments().getString("SELECTED_ACC");
        }
        // Links the spinner to the debit-account field and passes the optional preselected
        // account.
        setupCcaAccountSpinner(debitAcLayout, debitAcEdit, debitSpinner, selectedAc);
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject params) {
        // Only validateService gets extra fields; params for any other method are returned
        // unchanged.
        if (method.equalsIgnoreCase("validateService")) {
            params.put("SERVICE_CODE", serviceCode);
            params.put("FRM_KEY", getCollectionPayload());
            // Spaces are removed, so "1234 5678" is sent as "12345678".
            params.put("ACNT_NUMBER", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            params.put("CHEQUE_NUMBER", String.valueOf(chequeNoEdit.getText()));
            // The request always asks for a single leaf.
            params.put("NO_OF_LEAVES", "1");
            params.put("CONFIRM_REQ", flowStep);
            // MPIN and OTP are sent only at step "3" and then cleared, so later requests never
            // carry them again.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return params;
    }

    @Override
    public void handleOtpAction(String action) {

    }
}

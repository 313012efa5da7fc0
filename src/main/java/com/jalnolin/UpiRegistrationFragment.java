/*
 * Registers a UPI id against one of the user's operative accounts over several server round trips.
 * When the view is created it fills the id and handle from arguments and requests
 * getUPIOperativeAcnts, whose reply fills the account picker. Proceed sends checkVpa; a passing
 * reply sets flowStep to "1" and sends regVPA. Later regVPA replies are routed by the shared
 * flowStep value to a confirm sheet, the next-step handler or a final result. addRequestParams
 * builds each request body from the current field values, and sendResult posts the outcome as a
 * sticky PaymentResultEvent on EventBus.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class UpiRegistrationFragment extends BankingBaseFragment {
    public TextView chooseDebitAcLabel, addressText;
    public AppCompatButton proceedButton, cancelButton;
    /**
     * Reference carried in every posted PaymentResultEvent and ServiceRequestEvent; starts empty.
     */
    public String reference = "";
    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcEdit;
    public CustomEditText vpaEdit;
    public TextInputLayout vpaLayout;
    public Spinner debitSpinner;
    /**
     * Label/value rows shown on the confirm sheet and sent with the final result, rebuilt by
     * buildAccountRows.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_upi_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseDebitAcLabel = (TextView) view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAcLabel.setTypeface(AppState.fontHeading);
        debitAcLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.fontRegular);
        debitAcEdit = view.findViewById(R.id.edt_debitAc);
        debitSpinner = view.findViewById(R.id.debitSpinner);
        vpaLayout = (TextInputLayout) view.findViewById(R.id.vpa);
        vpaLayout.setTypeface(AppState.fontRegular);
        vpaEdit = view.findViewById(R.id.edt_vpaid);
        addressText = view.findViewById(R.id.address);
        addressText.setTypeface(AppState.fontRegular);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.fontRegular);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.fontRegular);
        // The UPI id field and the handle text both come from arguments, and regVPA and checkVpa
        // join them to form the full address.
        vpaEdit.setText(getArguments().getString("VPA"));
        addressText.setText(getArguments().getString("HANDLER"));
        cancelButton.setOnClickListener(this::onCancelClick);
        proceedButton.setOnClickListener(this::onProceedClick);
        // Loads the accounts right away; the reply arrives in onServiceResponse.
        requestAction("getUPIOperativeAcnts");
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> details) {

    }

    @Override
    public void onServiceResponse(String action, JSONObject response) {
        // The login check runs before any action is examined, so when AppState.isLoggedIn() is
        // false every reply is dropped after the session-expired notice.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if (action.equalsIgnoreCase("getUPIOperativeAcnts")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // populateAccounts changes views, so it is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateAccounts(debitAcLayout, debitAcEdit, debitSpinner, response);
                    }
                });
            }
        } else if (action.equalsIgnoreCase("checkVpa")) {
            if (hasError()) {
                showTextInputMessageOnUi(getErrorMessage(), vpaEdit);
            } else {
                // A passed check starts registration at step "1". addRequestParams sends this
                // value as CONFIRM_REQ.
                flowStep = "1";
                requestService("regVPA");
            }
        } else if (action.equalsIgnoreCase("regVPA")) {
            if (hasError()) {
                // The error text is upper-cased before matching, so "MPIN is locked" or "mpin has
                // been blocked" in any case routes to the blocked-MPIN screen ahead of every
                // flowStep check.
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
                    if (response.containsKey("responseCode")) {
                        sendResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                    } else {
                        sendResult("F", getErrorMessage());
                    }
                }
            } else {
                // Success is routed by flowStep: "1" shows the confirm sheet built from fresh
                // detailRows, "2" goes to the next-step handler, and any other value ends the
                // flow.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildAccountRows();
                    showConfirmSheetOnUi(detailRows, response, false, false, action, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, action);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        // A final success needs successMessage; without it the user sees the
                        // generic failure dialog instead of a result.
                        sendResult(String.valueOf(response.get("responseCode")), String.valueOf(response.get("successMessage")));
                    } else {
                        showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        }
    }

    public void populateAccounts(TextInputLayout debitAcLayout, TextInputEditText debitAcEdit, Spinner debitSpinner, JSONObject response) {
        HashMap<String, String> accounts = new HashMap<>();
        // A null reply, a missing acntDtls key or an empty array leaves the map empty, and the
        // spinner is still populated with it.
        if (response != null && response.containsKey("acntDtls")) {
            JSONArray arr = (JSONArray) response.get("acntDtls");
            if (arr != null && arr.size() > 0) {
                for (Object obj : arr) {

                    // Each element is cast to JSONObject. Entries are keyed by the masked number,
                    // so two accounts with the same mask keep only the later one. The value packs
                    // name, type and IFSC joined by "@@@", and a missing key becomes the text
                    // "null" through string concatenation.
                    JSONObject jobj = (JSONObject) obj;
                    // Only accounts without a debit/credit flag or flagged "C" are offered.
                    if (jobj.containsKey("ACCOUNT_NUMBER") && (!jobj.containsKey("DC_FLG") || jobj.get("DC_FLG").toString().equalsIgnoreCase("C")))
                        accounts.put(maskAccountNumber(String.valueOf(jobj.get("ACCOUNT_NUMBER"))), jobj.get("ACCOUNT_NAME") + "@@@" + jobj.get("ACC_TYPE") + "@@@" + jobj.get("IFSC"));
                }
            }
        }
        populateAccountSpinner(debitAcLayout, debitAcEdit, debitSpinner, accounts, "", "Savings");
    }

    private void onCancelClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        // Finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    private void onProceedClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        requestAction("checkVpa");
    }

    /**
     * OK on the message dialog posts a sticky ServiceRequestEvent carrying reference.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(reference));
    }

    private void showMessage(String message) {
        // Not cancelable, so back or an outside tap cannot close it; only OK does, and that always
        // triggers onOkClicked.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", this::onOkClicked).setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public final void sendResult(String response, String message) {
        String status = "Sorry Try Again!";
        // Status text is chosen from the code, ignoring case: "S" or "s" gives "Successful!!", "P"
        // gives "Pending!", and anything else, including "F", gives "Sorry Try Again!".
        if (response.equalsIgnoreCase("S")) {
            status = "Successful!!";
        } else if (response.equalsIgnoreCase("P")) {
            status = "Pending!";
        }
        // Sticky posting keeps the event for a subscriber that registers after this call.
        EventBus.getDefault().postSticky(new PaymentResultEvent(this.reference, response, status, message, detailRows, false, "", null));
    }

    @SuppressLint("MissingPermission")
    public String getSimSlotId() {
        String slotId = "";
        try {
            SubscriptionManager sm = SubscriptionManager.from(getActivity().getApplicationContext());
            List<SubscriptionInfo> sil = sm.getActiveSubscriptionInfoList();
            // Returns the slot index of the last entry in the active subscription list. The result
            // is an empty string when there are no entries, and also when the lookup throws,
            // because the catch ignores the exception.
            if (sil != null && sil.size() != 0)
                for (SubscriptionInfo info : sil) {
                    slotId = String.valueOf(info.getSimSlotIndex());
                }
        } catch (Exception e) {
        }
        return slotId;
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject params) {
        if (action.equalsIgnoreCase("regVPA")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            // Spaces are removed from the shown account text, so "1234 5678" is sent as
            // "12345678".
            params.put("ACCOUNT_NUMBER", String.valueOf(this.debitAcEdit.getText()).replace(" ", ""));
            // The full address is the typed id followed directly by the handle text; for example,
            // "user1" and "@xyz" give "user1@xyz". checkVpa builds it the same way.
            params.put("VPA", vpaEdit.getText() + "" + addressText.getText());
            params.put("CONFIRM_REQ", flowStep);
            // PIN and OTP are sent only at step "3" and are cleared right after being put, so a
            // later request does not resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
            // Device and screen details are attached to every regVPA request, whatever the step.
            params.put("DEVICE_MAKE", "ANDROID");
            params.put("DEVICE_MODEL", CommonActivity.getDeviceName());
            params.put("GCM_ID", AppState.getGcmId());
            params.put("SIM_ID", getSimSubscriptionIds());
            params.put("SLOT_ID", getSimSlotId());
            params.put("MMID", "");
            params.put("SCREEN_WIDTH", String.valueOf(width));
            params.put("SCREEN_HEIGHT", String.valueOf(height));
            params.put("OS_VERSION", "Android " + Build.VERSION.RELEASE);
        } else if (action.equalsIgnoreCase("checkVpa")) {
            params.put("VPA", vpaEdit.getText() + "" + addressText.getText());
        }
        return params;
    }

    /**
     * Clears and refills two rows, account then UPI id, from the current field text, so repeated
     * calls never pile up duplicates.
     */
    public final void buildAccountRows() {
        detailRows.clear();
        HashMap<String, String> accountRow = new HashMap<>();
        accountRow.put("LABEL", getResources().getString(R.string.account_number));
        accountRow.put("VALUE", this.debitAcEdit.getText() + "");
        detailRows.add(accountRow);
        HashMap<String, String> upiIdRow = new HashMap<>();
        upiIdRow.put("LABEL", getResources().getString(R.string.upi_id));
        upiIdRow.put("VALUE", this.vpaEdit.getText() + "");
        detailRows.add(upiIdRow);
    }

    public void showErrorDialog(String message) {
        try {
            // Posting to the UI thread lets this be called from the reply path. If the fragment
            // has no activity, the exception is sent to Crashlytics.
            getActivity().runOnUiThread(() -> showMessage(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void requestAction(String action) {
        // Only checkVpa is gated. An exactly empty id shows an inline message on the field and
        // sends nothing, while a space still passes. Other actions go straight to requestService.
        if (action.equalsIgnoreCase("checkVpa")) {
            if (vpaEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Upi id cannot be blank", vpaEdit);
                return;
            }
        }
        requestService(action);
    }
}

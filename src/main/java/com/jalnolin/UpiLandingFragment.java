/*
 * Shows a five-card UPI landing screen and runs the multi-step deregistration exchange with the
 * backend. Four cards start PostLanding with an OPEN key and a TITLE (add-account only when
 * allowed), and the fifth asks to deregister. After confirmation, sendRequest starts the exchange,
 * addRequestParams fills the outgoing JSON for the current flowStep, and onServiceResponse moves
 * from a detail sheet in step 1 through step 2 to a result in step 3. Results are posted as sticky
 * EventBus events carrying requestId and detailRows, and screens started with CODE_90 can close
 * the host activity through onActivityResult.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class UpiLandingFragment extends BankingBaseFragment {

    /**
     * Set in onCreateView and read in onViewCreated, so it stays null until the view is inflated.
     */
    public CardGridBinding binding = null;
    /**
     * Starts empty; carried into both the PaymentResultEvent and the ServiceRequestEvent this
     * fragment posts.
     */
    public String requestId = "";
    /**
     * Label/value rows for the deregistration summary, filled by buildDetailRows and handed both
     * to the confirm sheet and to the result event.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_upi_landing, container, false);
        binding.setModel(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the app-wide typeface from AppState to all five card labels.
        binding.thirdLabel.setTypeface(AppState.appTypeface);
        binding.fourthLabel.setTypeface(AppState.appTypeface);
        binding.fifthLabel.setTypeface(AppState.appTypeface);
        binding.secondLabel.setTypeface(AppState.appTypeface);
        binding.firstLabel.setTypeface(AppState.appTypeface);

        binding.firstCard.setOnClickListener(v -> openSendMoney(v));
        binding.secondCard.setOnClickListener(v -> openTransactions(v));
        binding.thirdCard.setOnClickListener(v -> openAddAccount(v));
        binding.fourthCard.setOnClickListener(v -> openScanPay(v));
        binding.fifthCard.setOnClickListener(v -> confirmDeregister(v));

        // One-shot flag: cleared before use so that coming back here does not open scan-and-pay
        // again, then the host activity finishes so this landing screen is not left under it.
        if (AppState.openScanPayOnStart) {
            AppState.openScanPayOnStart = false;
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "UPI_SCANPAY");
            intent.putExtra("TITLE",getResources().getString(R.string.scanpay));
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Forwards whichever of VPA, USER_NAME, ACCOUNT_NUMBER and SET_PRIMARY_FLG exist in the
     * fragment arguments; absent keys are simply not put. Started with CODE_90 so onActivityResult
     * can react to how the send flow ends.
     */
    private void openSendMoney(View view) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "UPI_SENDMONEY");
        intent.putExtra("TITLE",getResources().getString(R.string.lblSendMoney));
        if (getArguments().containsKey("VPA")){
            intent.putExtra("VPA",getArguments().getString("VPA"));
        }
        if (getArguments().containsKey("USER_NAME")){
            intent.putExtra("USER_NAME",getArguments().getString("USER_NAME"));
        }
        if (getArguments().containsKey("ACCOUNT_NUMBER")){
            intent.putExtra("ACCOUNT_NUMBER",getArguments().getString("ACCOUNT_NUMBER"));
        }
        if (getArguments().containsKey("SET_PRIMARY_FLG")) {
            intent.putExtra("SET_PRIMARY_FLG",getArguments().getString("SET_PRIMARY_FLG"));
        }
        startActivityForResult(intent, AppConstants.CODE_90);
    }

    private void openTransactions(View view) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "UPI_TRANSACTIONS");
        intent.putExtra("TITLE",getResources().getString(R.string.transaction));
        startActivity(intent);
    }

    private void openAddAccount(View view) {
        // Opens the account list only when ADD_ACNT_FLG equals Y in any letter case; a missing key
        // or any other value shows an error instead.
        if (getArguments().containsKey("ADD_ACNT_FLG") && getArguments().getString("ADD_ACNT_FLG").equalsIgnoreCase("Y")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "UPI_ACC_LIST");
            intent.putExtra("TITLE",getResources().getString(R.string.upi_accounts));
            startActivityForResult(intent, AppConstants.CODE_90);
        } else {
            showErrorOnUi("No accounts to add");
        }
    }

    private void openScanPay(View view) {
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "UPI_SCANPAY");
        intent.putExtra("TITLE",getResources().getString(R.string.scanpay));
        startActivity(intent);
    }

    /**
     * Only asks for confirmation; the request itself is sent from the dialog's OK button.
     */
    private void confirmDeregister(View view) {
        showConfirmDialog("Do you want to deregister from UPI?");
    }

    @Override
    public void onServiceResponse(String requestMode, JSONObject jsonObject) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else {
            if (requestMode.equalsIgnoreCase("getUPIAcntList")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Storing the list and starting the activity are posted to the UI thread, so
                    // they run there whichever thread delivered the response.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonObject.containsKey("ACNT_LIST")) {
                                // Cached in AppState before the account list opens; the value must
                                // be a JSONArray or the cast throws.
                                AppState.setUpiAccountList(((JSONArray) jsonObject.get("ACNT_LIST")));
                                Intent intent = new Intent(getActivity(), PostLanding.class);
                                intent.putExtra("OPEN", "UPI_ACC_LIST");
                                intent.putExtra("TITLE", getResources().getString(R.string.upi_accounts));
                                startActivity(intent);
                            } else {
                                showErrorOnUi("No accounts found.");
                            }
                        }
                    });
                }
            } else if (requestMode.equalsIgnoreCase("upiDeReg")) {
                if (hasError()) {
                    // A blocked MPIN is found by substring match on the upper-cased error text, so
                    // for example "Your MPIN is locked" becomes "YOUR MPIN IS LOCKED" and matches.
                    if (jsonObject.containsKey("errorMessage") && (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else {
                        // Errors before step 3 only show the message; in step 3 a final response
                        // becomes a result event and a non-final one a confirm message.
                        if (!flowStep.equalsIgnoreCase("3")){
                            showErrorOnUi(getErrorMessage());
                        } else {
                            if (isFinalResponse()) {
                                dismissActiveDialog();
                                if (jsonObject.containsKey("responseCode")) {
                                    // The server's responseCode picks the title in
                                    // postTransactionStatus; without it the code is F, which falls
                                    // to the failure title.
                                    postTransactionStatus(String.valueOf(jsonObject.get("responseCode")), getErrorMessage());
                                } else {
                                    postTransactionStatus("F", getErrorMessage());
                                }
                            } else {
                                if (flowStep.equalsIgnoreCase("3")){
                                    showConfirmMessageOnUi(getErrorMessage());
                                } else {
                                    showErrorOnUi(getErrorMessage());
                                }
                            }
                        }
                    }
                } else {
                    // Step 1 shows the user name, account number and UPI ID for confirmation; step
                    // 2 hands the response on to handleFrmNextStepTxnOnUi.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildDetailRows();
                        showConfirmSheetOnUi(detailRows, jsonObject, false, false, requestMode, "REQUEST");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(jsonObject, requestMode);
                    } else {
                        // Any other step is final. With successMessage present a result event is
                        // posted; if responseCode is then missing, String.valueOf yields "null",
                        // which maps to the failure title. Without successMessage the default text
                        // is shown in a dialog whose OK posts a ServiceRequestEvent.
                        dismissActiveDialog();
                        if (jsonObject.containsKey("successMessage")) {
                            postTransactionStatus(String.valueOf(jsonObject.get("responseCode")), String.valueOf(jsonObject.get("successMessage")));
                        } else {
                            showMessage(AppConstants.DEFAULT_SUCCESS_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the three summary rows from the fragment arguments, clearing first so repeated
     * step-1 responses do not pile up duplicates; a missing argument leaves a null VALUE.
     */
    public final void buildDetailRows() {
        detailRows.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("LABEL", getResources().getString(R.string.user_name));
        map.put("VALUE", getArguments().getString("USER_NAME"));
        detailRows.add(map);

        map = new HashMap<>();
        map.put("LABEL", getResources().getString(R.string.account_number));
        map.put("VALUE",getArguments().getString("ACCOUNT_NUMBER"));
        detailRows.add(map);

        map = new HashMap<>();
        map.put("LABEL", getResources().getString(R.string.upi_id));
        map.put("VALUE", getArguments().getString("VPA"));
        detailRows.add(map);
    }

    @Override
    public JSONObject addRequestParams(String requestMode, JSONObject loginJson) {
        if (requestMode.equalsIgnoreCase("getUPIAcntList")){
            String ip = NetworkUtils.getIpAddress(true);
            if (ip == null || ip.trim().equalsIgnoreCase("")) {
                ip = "0.0.0.0";
            }
            loginJson.put("CLIENT_IP", ip);
            loginJson.put("AADHAR_CONSENT", "N");
        } else if (requestMode.equalsIgnoreCase("upiDeReg")){
            loginJson.put("CONFIRM_REQ",flowStep);
            if (flowStep.equalsIgnoreCase("3")){
                // Only step 3 sends the PIN and OTP, and both are blanked right after so a later
                // request does not carry them again.
                loginJson.put("TRAN_PIN",mpinValue);
                loginJson.put("OTP",otpValue);
                mpinValue = "";otpValue = "";
            }
        }
        return loginJson;
    }

    @Override
    public void handleOtpAction(String requestMode) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> value) {

    }

    /**
     * Only results for CODE_90 are handled. HOME_LAND is passed up to the host activity's caller
     * with RESULT_OK before finishing; CANCEL finishes without setting a result; any other outcome
     * keeps this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent intent = new Intent();
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("CANCEL")) {
                getActivity().finish();
            }
        }
    }

    /**
     * Maps the code to a title ignoring case: S gives Successful!!, P gives Pending!, and anything
     * else, such as F or "null", gives Sorry Try Again!. The event is sticky, so a subscriber that
     * registers afterwards still receives the latest one.
     */
    public final void postTransactionStatus(String responseCode, String responseMessage) {
        String title = "Sorry Try Again!";
        if (responseCode.equalsIgnoreCase("S")){
            title = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")){
            title = "Pending!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(requestId, responseCode, title, responseMessage, detailRows, false, "", null));
    }

    /**
     * Shows a non-cancelable dialog whose OK posts a sticky ServiceRequestEvent with requestId;
     * when AppState.secureScreen is set, FLAG_SECURE keeps the window out of screenshots. Only
     * exceptions raised before the block is posted reach the catch and get recorded to
     * Crashlytics.
     */
    public void showMessage(String message) {
        try{
            getActivity().runOnUiThread(() -> {
                Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("OK", (dialog, which) -> {
                            postDeregisterRequest(dialog, which);
                        })
                        .setCancelable(false)
                        .show();
                if (AppState.secureScreen) {
                    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            });
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void postDeregisterRequest(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(requestId));
    }

    /**
     * The dialog is dismissed by the button press itself, so cancelling needs no extra work here.
     */
    public static void dismissDialog (DialogInterface dialog, int which) {

    }

    /**
     * Starts deregistration; the flowStep at this moment decides which fields addRequestParams
     * sends.
     */
    private void requestDeregister (DialogInterface dialog, int which) {
        sendRequest("upiDeReg");
    }

    /**
     * Same secure-window and error-reporting handling as showMessage, but nothing is shown when
     * the activity is gone or finishing, and OK starts deregistration while CANCEL only closes the
     * dialog.
     */
    public void showConfirmDialog(String message) {
        try{
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> {
                    Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(message)
                            .setPositiveButton("OK", (dialog, which) -> {
                                requestDeregister(dialog, which);
                            })
                            .setNegativeButton("CANCEL", (dialog, which) -> {
                                dismissDialog(dialog, which);
                            })
                            .setCancelable(false)
                            .show();
                    if (AppState.secureScreen) {
                        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    }
                });
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void sendRequest(String requestMode){
        requestService(requestMode);
    }
}

/*
 * Shows the user's KYC date of birth, home address and mailing address, and submits them for an
 * update through a server flow taken in steps. On view creation it binds and styles the views,
 * then requests getKYCDetails; the response fills both the address cards and the fields that
 * addRequestParams later sends. Proceed requests validateService, and onServiceResponse branches
 * on the base class's flowStep: step 1 opens a confirm sheet built from the displayed text, step 2
 * passes control to the base class, and any other step posts the outcome as a sticky
 * PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class KycUpdateFragment extends BankingBaseFragment {

    public TextView dobLabel, dobText, homeAddrLabel, homeAddrText, mailAddrLabel, mailAddrText, messageText;
    public MaterialCardView homeCard, mailCard;
    public AppCompatButton cancelButton, proceedButton, nearbyButton;
    /**
     * Summary rows, each a map with LABEL and VALUE keys, rebuilt by buildSummaryRows and passed
     * to both the confirm sheet and the result event.
     */
    public ArrayList<HashMap<String , String>> rows = new ArrayList<>();
    /**
     * Read from the fragment arguments; the serviceCode parameters of onServiceResponse and
     * addRequestParams shadow this field, so those methods reach it as this.serviceCode.
     */
    public String serviceCode = "";

    /**
     * Filled from the getKYCDetails response and sent back by addRequestParams. A field the
     * response lacks or leaves empty stays null.
     */
    public String pan, dob;
    /**
     * Set only from a non-empty value in a Home or Mailing record, so an absent part is sent as
     * null; category is set for any Home record.
     */
    public String category, homeAddress1, homeAddress2, homeAddress3, homeCity, homeState, homeCountry, homeZip;
    public String mailCategory, mailAddress1, mailAddress2, mailAddress3, mailCity, mailState, mailCountry, mailZip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_kycupdate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with arguments, because a null getArguments() would throw
        // here.
        serviceCode = getArguments().getString("SERVICE_CODE");
        TextView title = view.findViewById(R.id.lblscreen_title);
        title.setTypeface(AppState.titleFont);
        dobLabel  = view.findViewById(R.id.lbldob);
        dobLabel.setTypeface(AppState.labelFont);
        dobText  = view.findViewById(R.id.dob);
        dobText.setTypeface(AppState.labelFont);
        homeCard  = view.findViewById(R.id.homeCardView);
        mailCard  = view.findViewById(R.id.mailCardView);
        homeAddrLabel  = view.findViewById(R.id.lblhomeaddr);
        homeAddrLabel.setTypeface(AppState.labelFont);
        homeAddrText  = view.findViewById(R.id.homeaddr);
        homeAddrText.setTypeface(AppState.labelFont);
        mailAddrLabel  = view.findViewById(R.id.lblmailaddr);
        mailAddrLabel.setTypeface(AppState.labelFont);
        mailAddrText  = view.findViewById(R.id.mailaddr);
        mailAddrText.setTypeface(AppState.labelFont);
        messageText  = view.findViewById(R.id.message);
        messageText.setTypeface(AppState.messageFont);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.labelFont);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.labelFont);
        nearbyButton = view.findViewById(R.id.btn_nearby);
        nearbyButton.setTypeface(AppState.labelFont);
        cancelButton .setOnClickListener(v -> onCancelClicked(v));
        proceedButton.setOnClickListener(v -> onProceedClicked(v));
        nearbyButton.setOnClickListener(v -> openNearbyBranches(v));
        // Issued after every view is bound, because the response handler writes to these views.
        requestService("getKYCDetails");
    }

    private void onCancelClicked(View view){
        // A click does nothing unless BankingBaseFragment.isClickAllowed() permits it.
        if (BankingBaseFragment.isClickAllowed()){
            getActivity().finish();
        }
    }

    private void onProceedClicked(View view){
        if (BankingBaseFragment.isClickAllowed()){
            // addRequestParams attaches the KYC fields together with the current flowStep to this
            // request.
            requestService("validateService");
        }
    }

    private void openNearbyBranches(View view){
        if (BankingBaseFragment.isClickAllowed()){
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + "Northwind Savings");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricts the geo search intent to the Google Maps package, so no other app is
            // offered to handle it.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    private void onAlertDismissed(DialogInterface dialog, int which) {
        // Sticky, so EventBus keeps this event for subscribers that register after it is posted.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    private void showAlertDialog(String message){
        Dialog alert = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onAlertDismissed(dialog, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            // FLAG_SECURE keeps the dialog out of screenshots and off non-secure displays.
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onServiceResponse(String serviceCode , JSONObject json) {
        // An expired session takes precedence over every response, so nothing below runs.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if(serviceCode.equalsIgnoreCase("getKYCDetails")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Runs on the UI thread because populateKycDetails changes views.
                getActivity().runOnUiThread(() -> populateKycDetails(json));
            }
        } else if(serviceCode.equalsIgnoreCase("validateService")) {
            if(hasError()){
                // Matches by substring on the upper-cased errorMessage, so a message such as "Your
                // mPIN has been blocked" becomes "...MPIN HAS BEEN BLOCKED" and is caught.
                if (json.containsKey("errorMessage") && (String.valueOf(json.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")|| String.valueOf(json.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        if (!isFinalResponse()) {
                            if(flowStep.equalsIgnoreCase("3")){
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            // A final error at step 3 closes the open dialog and reports the
                            // server's responseCode, or "F", which showResult maps to "Sorry Try
                            // Again!".
                            dismissActiveDialog();
                            if (json.containsKey("responseCode")) {
                                showResult(String.valueOf(json.get("responseCode")), getErrorMessage());
                            } else {
                                showResult("F", getErrorMessage());
                            }
                        }
                    }
                }
            } else {
                if (flowStep.equalsIgnoreCase("1")){
                    // The rows must be rebuilt before the confirm sheet reads them.
                    buildSummaryRows();
                    showConfirmSheetOnUi(rows, json, false, false, serviceCode, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(json, serviceCode);
                } else {
                    dismissActiveDialog();
                    // Both TranDate and RefNo must be present; otherwise only a failure alert is
                    // shown, and its OK button posts the ServiceCodeEvent.
                    if (json.containsKey("TranDate") && json.containsKey("RefNo")) {
                        // " ~ " separates the transaction id from a message: "TX123 ~ KYC updated"
                        // shows "KYC updated", while a plain "TX123" shows the id itself.
                        String[] parts = String.valueOf(json.get("RefNo")).split(" ~ ");
                        String txnId = parts[0];
                        if (parts.length > 1){
                            String txnMsg = parts[1];
                            showResult(String.valueOf(json.get("responseCode")), txnMsg);
                        } else {
                            showResult(String.valueOf(json.get("responseCode")), String.valueOf(txnId));
                        }
                    } else {
                        showMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if(serviceCode.equalsIgnoreCase("generateFinTxnOtp")) {
            // A successful OTP generation needs no action on this screen, so only errors are
            // handled.
            if (hasError()){
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * This screen has no account selection or OTP action of its own, so both callbacks are empty.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountData) {}
    @Override
    public void handleOtpAction(String action) {}
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject reqObj) {
        // Only validateService gets extra parameters; every other request is returned unchanged.
        if (serviceCode.equalsIgnoreCase("validateService")) {
            reqObj.put("SERVICE_CODE", this.serviceCode);
            reqObj.put("FRM_KEY", getCollectionPayload());
            reqObj.put("PAN", pan);
            reqObj.put("DOB", dob);
            reqObj.put("CATEGORY1", category);
            reqObj.put("CAT1_ADDR1", homeAddress1);
            reqObj.put("CAT1_ADDR2", homeAddress2);
            reqObj.put("CAT1_ADDR3", homeAddress3);
            reqObj.put("CAT1_CITY", homeCity);
            reqObj.put("CAT1_STATE", homeState);
            reqObj.put("CAT1_COUNTRY", homeCountry);
            reqObj.put("CAT1_ZIP", homeZip);
            reqObj.put("CATEGORY2", mailCategory);
            reqObj.put("CAT2_ADDR1", mailAddress1);
            reqObj.put("CAT2_ADDR2", mailAddress2);
            reqObj.put("CAT2_ADDR3", mailAddress3);
            reqObj.put("CAT2_CITY", mailCity);
            reqObj.put("CAT2_STATE", mailState);
            reqObj.put("CAT2_COUNTRY", mailCountry);
            reqObj.put("CAT2_ZIP", mailZip);
            // Tells the server which step of the flow this request belongs to.
            reqObj.put("CONFIRM_REQ", flowStep);
            // MPIN and OTP are sent only with the step 3 request and then cleared, so a later
            // request cannot resend them.
            if (flowStep.equalsIgnoreCase("3")){
                reqObj.put("TRAN_PIN", mpinValue);
                reqObj.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return reqObj;
    }

    // Fills the home and mailing address cards from the KYC records of the response
    private void populateKycDetails(JSONObject json) {
        // A missing or empty KYCDTLS array leaves the cards, message and buttons exactly as they
        // were.
        JSONArray kyc = (JSONArray) json.get("KYCDTLS");
        if (kyc != null && kyc.size() > 0) {
            for (Object obj : kyc) {
                JSONObject object = (JSONObject) obj;
                // String.valueOf turns a missing CATEGORY into "null", which matches neither
                // category, so such a record fills no card.
                if (String.valueOf(object.get("CATEGORY")).equalsIgnoreCase("Home")){
                    category = String.valueOf(object.get("CATEGORY"));
                    if (object.containsKey("PAN")) {
                        pan = String.valueOf(object.get("PAN"));
                    }
                    if (object.containsKey("DOB")) {
                        // Only the first Home record that carries a DOB fills it, because the
                        // check requires dobText to still be empty.
                        if (String.valueOf(dobText.getText()).equalsIgnoreCase("")) {
                            dob = String.valueOf(object.get("DOB"));
                            dobText.setText(String.valueOf(object.get("DOB")));
                            dobLabel.setVisibility(View.VISIBLE);
                            dobText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (object.get("ADDRESS1") != null && !String.valueOf(object.get("ADDRESS1")).equalsIgnoreCase("")) {
                        homeAddress1 = String.valueOf(object.get("ADDRESS1"));
                        // Parts are appended rather than replaced: ADDRESS1 "12 Hill Rd", CITY
                        // "Pune", COUNTRY "India" and ZIPCODE "411001" give "12 Hill Rd, Pune,
                        // India\nPIN-411001". A second Home record adds to this text, and without
                        // COUNTRY the PIN directly follows ", ".
                        homeAddrText.append(object.get("ADDRESS1") + ", ");
                    }
                    if (object.get("ADDRESS2") != null && !String.valueOf(object.get("ADDRESS2")).equalsIgnoreCase("")) {
                        homeAddress2 = String.valueOf(object.get("ADDRESS2"));
                        homeAddrText.append(object.get("ADDRESS2") + ", ");
                    }
                    if (object.get("ADDRESS3") != null && !String.valueOf(object.get("ADDRESS3")).equalsIgnoreCase("")) {
                        homeAddress3 = String.valueOf(object.get("ADDRESS3"));
                        homeAddrText.append(object.get("ADDRESS3") + ", ");
                    }
                    if (object.get("CITY") != null && !String.valueOf(object.get("CITY")).equalsIgnoreCase("")) {
                        homeCity = String.valueOf(object.get("CITY"));
                        homeAddrText.append(object.get("CITY") + ", ");
                    }
                    if (object.get("STATE") != null && !String.valueOf(object.get("STATE")).equalsIgnoreCase("")) {
                        homeState = String.valueOf(object.get("STATE"));
                        homeAddrText.append(object.get("STATE") + ", ");
                    }
                    if (object.get("COUNTRY") != null && !String.valueOf(object.get("COUNTRY")).equalsIgnoreCase("")) {
                        homeCountry = String.valueOf(object.get("COUNTRY"));
                        homeAddrText.append(object.get("COUNTRY") + "\n");
                    }
                    if (object.get("ZIPCODE") != null && !String.valueOf(object.get("ZIPCODE")).equalsIgnoreCase("")) {
                        homeZip = String.valueOf(object.get("ZIPCODE"));
                        homeAddrText.append("PIN-" + object.get("ZIPCODE"));
                    }
                    homeCard.setVisibility(View.VISIBLE);
                } else if (String.valueOf(object.get("CATEGORY")).equalsIgnoreCase("Mailing")) {
                    // The Mailing record reads only the address parts; PAN and DOB come from the
                    // Home record alone.
                    mailCategory = String.valueOf(object.get("CATEGORY"));
                    if (object.get("ADDRESS1") != null && !String.valueOf(object.get("ADDRESS1")).equalsIgnoreCase("")) {
                        mailAddress1 = String.valueOf(object.get("ADDRESS1"));
                        mailAddrText.append(object.get("ADDRESS1") + ", ");
                    }
                    if (object.get("ADDRESS2") != null && !String.valueOf(object.get("ADDRESS2")).equalsIgnoreCase("")) {
                        mailAddress2 = String.valueOf(object.get("ADDRESS2"));
                        mailAddrText.append(object.get("ADDRESS2") + ", ");
                    }
                    if (object.get("ADDRESS3") != null && !String.valueOf(object.get("ADDRESS3")).equalsIgnoreCase("")) {
                        mailAddress3 = String.valueOf(object.get("ADDRESS3"));
                        mailAddrText.append(object.get("ADDRESS3") + ", ");
                    }
                    if (object.get("CITY") != null && !String.valueOf(object.get("CITY")).equalsIgnoreCase("")) {
                        mailCity = String.valueOf(object.get("CITY"));
                        mailAddrText.append(object.get("CITY") + ", ");
                    }
                    if (object.get("STATE") != null && !String.valueOf(object.get("STATE")).equalsIgnoreCase("")) {
                        mailState = String.valueOf(object.get("STATE"));
                        mailAddrText.append(object.get("STATE") + ", ");
                    }
                    if (object.get("COUNTRY") != null && !String.valueOf(object.get("COUNTRY")).equalsIgnoreCase("")) {
                        mailCountry = String.valueOf(object.get("COUNTRY"));
                        mailAddrText.append(object.get("COUNTRY") + "\n");
                    }
                    if (object.get("ZIPCODE") != null && !String.valueOf(object.get("ZIPCODE")).equalsIgnoreCase("")) {
                        mailZip = String.valueOf(object.get("ZIPCODE"));
                        mailAddrText.append("PIN-" + object.get("ZIPCODE"));
                    }
                    mailCard.setVisibility(View.VISIBLE);
                }
                // Runs for every record, whatever its category, so any non-empty array reveals the
                // message and buttons.
                messageText.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.VISIBLE);
                nearbyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void buildSummaryRows() {
        // Cleared first so that repeated confirmations do not pile up rows; the values are taken
        // from the displayed text rather than from the parsed fields.
        rows.clear();
        HashMap<String, String> pair = new HashMap<>();
        pair.put("LABEL", getResources().getString(R.string.dob));
        pair.put("VALUE", String.valueOf(dobText.getText()));
        rows.add(pair);
        pair = new HashMap<>();
        pair.put("LABEL", getResources().getString(R.string.home_addr));
        pair.put("VALUE", String.valueOf(homeAddrText.getText()));
        rows.add(pair);
        pair = new HashMap<>();
        pair.put("LABEL", getResources().getString(R.string.mail_addr));
        pair.put("VALUE", String.valueOf(mailAddrText.getText()));
        rows.add(pair);
    }

    public final void showResult(String status , String data){
        String result = "";
        // "S" and "P" match in any case; any other status, including "F", produces the failure
        // text.
        if (status.equalsIgnoreCase("S")) {
            result = "Success!";
        } else if (status.equalsIgnoreCase("P")) {
            result = "Pending!";
        } else {
            result = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, result, data, rows, false, "", null));
    }

    public void showMessage(String msg){
        try{
            // If the fragment is detached, getActivity() is null and the resulting exception is
            // recorded in Crashlytics instead of propagating.
            getActivity().runOnUiThread(() -> showAlertDialog(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void requestService(String serviceCode) {
        // Kept final so the base request handling, which calls back into addRequestParams and
        // onServiceResponse, cannot be overridden below this class.
        super.requestService(serviceCode);
    }

}

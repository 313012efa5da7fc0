/*
 * Shows the Aadhaar number and address passed in the fragment arguments, and collects an Aadhaar
 * entry plus a consent checkbox to request an OTP. A validate click runs validateAndSubmit, which
 * checks the entry and consent before calling requestService with the action "getAadharOTP".
 * addRequestParams adds the entered number and the user id to that request. onServiceResponse logs
 * the outcome to analytics and, on success, opens PostLanding with the UIDAI transaction id.
 * onActivityResult then passes the validation outcome on to the host activity and closes it.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class AadhaarUpdateFragment extends BankingBaseFragment implements ServiceCallback {

    public AadhaarUpdateFragment() {
        // Required empty public constructor
    }

    /**
     * All view fields are public and stay null until onViewCreated binds them, so touching them
     * before the view exists throws.
     */
    public Button validateBtn;
    public LinearLayout titleLay, warningLay;
    public RelativeLayout topLay, middleLay, termsLay;

    public TextView screentitlelbl, typelbl, aadharlbl, addresslbl, warningmsglbl, terms_lbl, enteraadharlbl, consentlbl1,
            consentlbl2, optionlbl1, optionlbl2, optionlbl3;

    public TextView aadharValue, addressValue;

    public MaterialCardView cv;

    public TextInputLayout aadharentrtylayout;

    public EditText aadharentrty;

    public CheckBox termscb;

    public ImageView imgType1, imgType, imgInfo;

    /**
     * The layout is inflated without attaching it to the container; its views are looked up later
     * in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.lc_kyc_aadhar_update, container, false);
    }

    /**
     * Binds every view, applies the shared typefaces held in AppState, and fills the read-only
     * Aadhaar and address values from the arguments.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Linear Layout
        titleLay = view.findViewById(R.id.titleLayout);
        warningLay = view.findViewById(R.id.warningLayout1);

        // Image view
        imgType1 = view.findViewById(R.id.imgtype1);
        imgType = view.findViewById(R.id.imgtype);
        imgInfo = view.findViewById(R.id.imginfo);

        // Text view
        screentitlelbl = view.findViewById(R.id.lblscreen_title);
        screentitlelbl.setTypeface(AppState.titleTypeface);
        typelbl = view.findViewById(R.id.lbltype);
        typelbl.setTypeface(AppState.labelTypeface);
        aadharlbl = view.findViewById(R.id.lblaadhar);
        aadharlbl.setTypeface(AppState.labelTypeface);
        aadharValue = view.findViewById(R.id.aadharValue);
        aadharValue.setTypeface(AppState.valueTypeface);
        addresslbl = view.findViewById(R.id.lbladdress);
        addresslbl.setTypeface(AppState.labelTypeface);
        addressValue = view.findViewById(R.id.addressDtls);
        addressValue.setTypeface(AppState.valueTypeface);
        warningmsglbl = view.findViewById(R.id.lblwarning_msg);
        warningmsglbl.setTypeface(AppState.valueTypeface);
        terms_lbl = view.findViewById(R.id.terms);
        terms_lbl.setTypeface(AppState.valueTypeface);
        aadharentrtylayout = view.findViewById(R.id.lblaadharentrty);
        aadharentrtylayout.setTypeface(AppState.valueTypeface);
        enteraadharlbl = view.findViewById(R.id.lbl_enteraadhar);
        enteraadharlbl.setTypeface(AppState.labelTypeface);

        // Relative Layout
        middleLay = view.findViewById(R.id.mibbleLayout);
        topLay = view.findViewById(R.id.topLayout);
        termsLay = view.findViewById(R.id.termsConditionLayout);

        // Material Card View
        cv = view.findViewById(R.id.materialCardView1);

        // Edit Text
        aadharentrty = view.findViewById(R.id.edt_aadharentrty);

        // Check Box
        termscb = view.findViewById(R.id.termsCondition);

        // Button
        validateBtn = view.findViewById(R.id.btn_validate);
        validateBtn.setTypeface(AppState.buttonTypeface);

        // Text View
        consentlbl1 = view.findViewById(R.id.consent1);
        consentlbl1.setTypeface(AppState.valueTypeface);
        consentlbl2 = view.findViewById(R.id.consent2);
        consentlbl2.setTypeface(AppState.valueTypeface);

        optionlbl1 = view.findViewById(R.id.option1);
        optionlbl1.setTypeface(AppState.valueTypeface);
        optionlbl2 = view.findViewById(R.id.option2);
        optionlbl2.setTypeface(AppState.valueTypeface);
        optionlbl3 = view.findViewById(R.id.option3);
        optionlbl3.setTypeface(AppState.valueTypeface);

        // getArguments() must be non-null here or this throws a NullPointerException; a missing
        // key gives null, which a TextView shows as empty text.
        aadharValue.setText(getArguments().getString("AADHAAR"));
        addressValue.setText(getArguments().getString("ADDRESS"));

        validateBtn.setOnClickListener(this::onValidateClicked);
    }

    private void onValidateClicked(View view) {
        // This action string must match the ones in addRequestParams and onServiceResponse, which
        // compare ignoring case.
        validateAndSubmit("getAadharOTP");
    }

    /**
     * Changes and returns the same request object, and only for the OTP action; any other action
     * passes through unchanged. The number is sent as typed, with no trimming.
     */
    @Override
    public JSONObject addRequestParams(String action, JSONObject jsonRequest) {
        if (action.equalsIgnoreCase("getAadharOTP")) {
            jsonRequest.put("AADHAR_NUMBER", String.valueOf(aadharentrty.getText()));
            jsonRequest.put("MOBILE_NUMBER", AppState.getUserId());
        }
        return jsonRequest;
    }

    /**
     * Checks run in order and stop at the first failure: empty entry, then fewer than 12
     * characters, then missing consent. For example, 11 digits shows "Invalid Aadhaar Number",
     * while 12 digits with the box ticked reaches requestService. Other actions skip every check.
     */
    public final void validateAndSubmit(String action) {
        if (action.equalsIgnoreCase("getAadharOTP")) {
            if (aadharentrty.getText().toString().equalsIgnoreCase("")) {
                // The cast assumes the layout's EditText is a TextInputEditText; any other type
                // throws a ClassCastException.
                showTextInputMessageOnUi("Please Enter Aadhaar Number", (TextInputEditText) aadharentrty);
                return;
            }
            if (aadharentrty.getText().toString().length() < 12) {
                showTextInputMessageOnUi("Invalid Aadhaar Number", (TextInputEditText) aadharentrty);
                return;
            }
            if (!termscb.isChecked()) {
                showErrorOnUi("Please provide aadhaar consent to proceed");
                return;
            }
        }
        requestService(action);
    }

    /**
     * The session is checked before anything else; an expired session shows the expiry message
     * whatever the action or error state.
     */
    @Override
    public void onServiceResponse(String action, JSONObject result) {
        if (AppState.isSessionValid()) {
            if (action.equalsIgnoreCase("getAadharOTP")) {
                // The error state and its message come from the base fragment and reflect the
                // request that just finished.
                if (hasError()) {
                    logOtpFailure(getErrorMessage());
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    logOtpSuccess();
                    String maxRegenAttempt = null;
                    if (result.get("MAX_REGEN_ATTEMPT") != null && !result.get("MAX_REGEN_ATTEMPT").equals("null"))
                        maxRegenAttempt = String.valueOf(result.get("MAX_REGEN_ATTEMPT"));
                    String regenInterval = null;
                    if (result.get("OTP_REGEN_INTERVAL") != null && !result.get("OTP_REGEN_INTERVAL").equals("null"))
                        regenInterval = String.valueOf(result.get("OTP_REGEN_INTERVAL")).toLowerCase();

                    // String.valueOf turns a missing "uidaitxn" into the text "null", so the
                    // validation screen always gets a UIDAITXN extra.
                    Intent toPostLanding = new Intent(getActivity(), PostLanding.class).putExtra("OPEN",
                            "KYC_AADHAAR_VALIDATION").putExtra("TITLE",
                            getResources().getString(R.string.aadhaar_validation)).putExtra("UIDAITXN", String.valueOf(result.get("uidaitxn"))).putExtra("AADHAAR", String.valueOf(aadharentrty.getText()));

                    // The request code AADHAAR_VALIDATION is what onActivityResult matches to
                    // recognise this screen's result.
                    startActivityForResult(toPostLanding, AppConstants.AADHAAR_VALIDATION);

                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    /**
     * Any exception while logging goes to Crashlytics instead of the caller, so a logging failure
     * never stops the error message from showing.
     */
    public final void logOtpFailure(String msg) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("OTP_ERROR", msg);
            analytics.logEvent("KYC_Aadhaar_OTP_Request_Failure", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Like logOtpFailure, this swallows logging exceptions so the move to the validation screen
     * still happens.
     */
    public final void logOtpSuccess() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("OTP_SUCCESS", "success");
            analytics.logEvent("KYC_Aadhaar_OTP_Request_Success", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * These callbacks are required by the base fragment or interface; this screen does nothing
     * with them.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onAction(String title, String message) {

    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * "HOME_LAND" passes NEXT back to the host with RESULT_OK and finishes it. "CANCEL" finishes
     * it without setting a result. Any other result leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.AADHAAR_VALIDATION) {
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
}

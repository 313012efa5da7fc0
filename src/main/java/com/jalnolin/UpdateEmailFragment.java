/*
 * Lets a logged-in user replace the email address on record. It shows the current address from the
 * session, takes a new one, asks the server for an OTP, checks it, and then runs a stepped update.
 * Each request goes through the base class's requestService, which calls back addRequestParams to
 * fill that flow's fields and later onServiceResponse with the reply. The inherited flowStep value
 * selects the custEmailUpdate step: "1" shows a confirm sheet, "2" hands over to the next-step
 * handling, and anything else is the final step. A successful final step writes the new address
 * into the session customer details and posts a sticky result event through EventBus, while the
 * OTP countdown and the delayed resend runnable are cancelled in onDestroyView.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class UpdateEmailFragment extends BankingBaseFragment implements ServerCallback {

    public boolean isEnabled = true;
    /**
     * Filled from the SERVICE_CODE argument in onViewCreated and carried into the result event by
     * submitResult.
     */
    public String serviceCode = "";
    public RadioGroup emailRadioGroup;
    public RadioButton option1Radio;
    public RadioButton option2Radio;
    public RelativeLayout middleLayout;
    public TextView currentEmailLabel;
    public TextView emailBoxLabel;
    public TextInputEditText newEmailInput;
    public AppCompatButton continueButton;
    public TextInputLayout newEmailLayout;
    public MaterialCardView otpCard;
    public TextView otpLabel;
    public PinView otpInput;
    public TextView resendOtpView;
    public AppCompatButton verifyButton;
    public TextView currentEmail;
    public int selectedIndex = -1;
    public String customerName = "";
    public String customerMobile = "";
    public int attemptCount = 0;
    public int maxAttempts = 3;
    public TextView expiryTimeView;
    public TextView exceedLimitView;

    /**
     * A new timer is created by each startOtpTimer call. onOtpRegenerated cancels the previous one
     * first, and onDestroyView cancels the last.
     */
    public CountDownTimer otpTimer;
    /**
     * Runs the delayed task that reveals the resend link, on the thread that created the fragment.
     */
    private final Handler resendHandler = new Handler();
    /**
     * Sets both the countdown length and the resend delay: 1 gives 1 * 60 * 1000 = 60000 ms for
     * each.
     */
    public int otpValidityMinutes = 1;
    /**
     * Incremented after each successful regenerateOtp response.
     */
    public int resendCount = 0;
    public AppCompatButton proceedButton;
    public LinearLayout bottomLayout;
    public AppCompatButton cancelButton;

    /**
     * Label/value rows describing the pending change. buildEmailChangeRows rebuilds them, and they
     * are passed to both the confirm sheet and the result event.
     */
    public ArrayList<HashMap<String,String>> detailRows = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_update_email, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is static, so every instance of this fragment shares it.
        UpdateEmailFragment.markPaused();
    }

    @Override
    public void onResume() {
        super.onResume();

        UpdateEmailFragment.markResumed();

    }

    @Override
    public void onDestroyView() {
        // The timer is still null if no OTP was ever issued.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        // Passing null removes every pending runnable, so the resend-link task cannot touch views
        // after they are destroyed.
        resendHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // this line throws.
        serviceCode = getArguments().getString("SERVICE_CODE");

        middleLayout = view.findViewById(R.id.middleLayout);
        currentEmailLabel = view.findViewById(R.id.lblcurrentemail);
        currentEmailLabel.setTypeface(AppState.typefaceLabel);
        currentEmail = view.findViewById(R.id.currentemail);
        currentEmail.setTypeface(AppState.typefaceLabel);
        emailBoxLabel = view.findViewById(R.id.lblemailbox);
        emailBoxLabel.setTypeface(AppState.typefaceLabel);
        newEmailLayout = view.findViewById(R.id.newemail);
        newEmailLayout.setTypeface(AppState.typefaceBody);
        newEmailInput = view.findViewById(R.id.edt_newemail);
        newEmailInput.addTextChangedListener(new EmailTextWatcher(newEmailInput));
        option1Radio = view.findViewById(R.id.option1);
        option1Radio.setTypeface(AppState.typefaceBody);
        option2Radio = view.findViewById(R.id.option2);
        option2Radio.setTypeface(AppState.typefaceBody);
        emailRadioGroup = view.findViewById(R.id.emailbox);
        expiryTimeView = view.findViewById(R.id.expiryTime);
        expiryTimeView.setTypeface(AppState.typefaceBody);
        exceedLimitView = view.findViewById(R.id.exceedLimit);
        exceedLimitView.setTypeface(AppState.typefaceBody);
        // The customer details of the login hold the current address shown here (EMAIL_ID); a
        // successful update overwrites it there. An empty value shows "N/A".
        JSONObject customer = (JSONObject) AppState.session.getData().get(SessionKeys.CUSTOMER_DETAILS);
        if(!String.valueOf(customer.get("EMAIL_ID")).equalsIgnoreCase("")){
            currentEmail.setText(String.valueOf(customer.get("EMAIL_ID")));
        }else{
            currentEmail.setText("N/A");
        }
        // Shows the new-address field when option1 is checked and hides it when option2 is.
        emailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {  if(option1Radio.isChecked())
                newEmailLayout.setVisibility(View.VISIBLE);
                else if(option2Radio.isChecked()){
                newEmailLayout.setVisibility(View.GONE);


            }
            }
        });
        emailRadioGroup = view.findViewById(R.id.emailbox);


        // replaces the listener set above
        emailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The branch depends on the checked button's position among the group's children,
                // not on its id. The first child reveals the field and the second closes the
                // activity. An index of -1 (no matching child) fits neither case and does nothing.
                View radioButton = emailRadioGroup.findViewById(checkedId);
                int index = emailRadioGroup.indexOfChild(radioButton);


                switch (index) {
                    case 0:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override

                            public void run()
                            {

                                newEmailLayout.setVisibility(View.VISIBLE);
                            }

                        });
                        break;
                    case 1:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override

                            public void run()
                            {
                                // Picking the second option ends the whole host activity, not just
                                // this screen.
                                getActivity().finish();
                            }

                        });
                        break;
                }
            }
        });

        option1Radio = view.findViewById(R.id.option1);
        option1Radio.setTypeface(AppState.typefaceBody);
        option2Radio = view.findViewById(R.id.option2);
        option2Radio.setTypeface(AppState.typefaceBody);
        continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setTypeface(AppState.typefaceBody);
        verifyButton = view.findViewById(R.id.btn_verify);
        verifyButton.setTypeface(AppState.typefaceBody);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.typefaceBody);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.typefaceBody);
        // The button bar and the OTP card start hidden; startOtpTimer reveals the OTP card once an
        // OTP is issued.
        bottomLayout = view.findViewById(R.id.buttomLayout);
        bottomLayout.setVisibility(View.GONE);
        otpCard = view.findViewById(R.id.otpLayout);
        otpCard.setVisibility(View.GONE);
        otpLabel = view.findViewById(R.id.lblotp);
        otpLabel.setTypeface(AppState.typefaceLabel);
        otpInput = view.findViewById(R.id.otpView);
        // One watcher class serves both inputs, and onTextChanged tells them apart by view id.
        otpInput.addTextChangedListener(new EmailTextWatcher(otpInput));
        otpInput.setAnimationEnable(true);
        resendOtpView = view.findViewById(R.id.resendOtp);
        resendOtpView.setTypeface(AppState.typefaceLink);
        resendOtpView.setVisibility(View.GONE);
        SpannableString resend = new SpannableString(getResources().getString(R.string.resend_otp));
        // Underlines the whole label by spanning from 0 to its length.
        resend.setSpan(new UnderlineSpan(), 0, resend.length(), 0);
        resendOtpView.setText(resend);
        // Each handler returns early when isClickAllowed is false, which filters repeated taps
        // before any validation or request.
        continueButton.setOnClickListener(this::onGenerateEmailOtpClicked);
        resendOtpView.setOnClickListener(this::onResendOtpClicked);
        verifyButton.setOnClickListener(this::onVerifyOtpClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);




    }
    /**
     * Checks run in order: first empty, then EmailValidator format. Only an address that passes
     * both sends generateEmailOtp, and addRequestParams reads EMAIL_ID back from this same field.
     */
    private void onGenerateEmailOtpClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) return;
        if (newEmailInput.getText().toString().equalsIgnoreCase("")) {
            UpdateEmailFragment.this.showTextInputMessageOnUi("Please Enter your Email Address", newEmailInput);



        }else
        if(!new EmailValidator().isValid(String.valueOf(newEmailInput.getText()))){

            UpdateEmailFragment.this.showTextInputMessageOnUi("Invalid Email Address", newEmailInput);

        }else{super.requestService("generateEmailOtp"); }
    }


    /**
     * Sends regenerateOtp with no local check; the reply path restarts the countdown.
     */
    private void onResendOtpClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) return;
        super.requestService("regenerateOtp");
    }

    /**
     * Needs a non-empty address and an OTP of at least six characters. For example, "12345" stops
     * with "Invalid OTP", while "123456" sends validateEmailId.
     */
    private void onVerifyOtpClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) return;
        if (newEmailInput.getText().toString().equalsIgnoreCase("")) {

            UpdateEmailFragment.this.showTextInputMessageOnUi("Email ID cannot be blank", (TextInputEditText) newEmailInput);
        }else
        if (String.valueOf(otpInput.getText()).equalsIgnoreCase("")) {

                UpdateEmailFragment.this.showPinViewMessageOnUi("Please enter OTP",otpInput);



        }else
        if(String.valueOf(otpInput.getText()).length()<6){

            UpdateEmailFragment.this.showPinViewMessageOnUi("Invalid OTP",otpInput);

        }else{super.requestService("validateEmailId"); }
    }
    private void onCancelClicked(View v) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }
    private void onProceedClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) return;

        if (option1Radio.isChecked() && newEmailInput.getText().toString().equalsIgnoreCase("")) {

            UpdateEmailFragment.this.showTextInputMessageOnUi("Email ID cannot be blank", (TextInputEditText) newEmailInput);
        }else
        if(newEmailInput.getText().toString().equalsIgnoreCase(String.valueOf(currentEmail.getText()))) {

            UpdateEmailFragment.this.showTextInputMessageOnUi("Current Email ID and New Email ID cannot be same",
                    (TextInputEditText) newEmailInput);

        }else
        if(!new EmailValidator().isValid(String.valueOf(newEmailInput.getText()))) {

            UpdateEmailFragment.this.showTextInputMessageOnUi("Enter valid Email ID", (TextInputEditText) newEmailInput);

        }else if(!option1Radio.isChecked() && (!option2Radio.isChecked())){
            return;
        }else if(option2Radio.isChecked()){

            return;

        }

        else{ super.requestService("validateEmailId"); }
    }

    /**
     * Public final wrapper that only delegates to the base class's requestService.
     */
    public final void requestService(String flow) {
        super.requestService(flow);
    }

    @Override
    public void handleOtpAction(String msg) {
    }

    @Override
    public void onServiceResponse(String responseFlow, JSONObject responseJSON) {
        // When AppState.isLoggedIn() is false, every response is dropped in favour of
        // showSessionExpiredOnUi.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        // On success the OTP countdown starts on the UI thread; on error only the message is
        // shown.
        if (responseFlow.equalsIgnoreCase("generateEmailOtp")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
                return;
            }
            getActivity().runOnUiThread(this::onOtpGenerated);
            return;



        } else if (responseFlow.equalsIgnoreCase("regenerateOtp")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
                return;

            } else {
                getActivity().runOnUiThread(this::onOtpRegenerated);
            }
        }



        else if (responseFlow.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
                return;

            } else {
                getActivity().runOnUiThread(() -> applyCustomerDetails(responseJSON));
            }
        }else if (responseFlow.equalsIgnoreCase("validateEmailId")) {
            // An error containing "Email ID provided cannot be used" clears both inputs and points
            // the message at the address field. Any other error clears only the OTP.
            if (hasError()) {
                if(getErrorMessage().contains("Email ID provided cannot be used")){
                    newEmailInput.setText("");
                    otpInput.setText("");
                    showTextInputMessageOnUi(getErrorMessage(),newEmailInput);
                }else{
                getActivity().runOnUiThread(this::clearOtpAndShowError);}


            } else {
                // A valid OTP leads straight into custEmailUpdate, whose step is taken from
                // flowStep.
                requestService("custEmailUpdate");
            }


        }else if (responseFlow.equalsIgnoreCase("custEmailUpdate")) {
            if(hasError())
            {
                // The text is upper-cased before matching, so either blocked-MPIN phrase is caught
                // in any letter case.
                if (responseJSON.containsKey("errorMessage")
                        && (String.valueOf(responseJSON.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                            String.valueOf(responseJSON.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();

                } else if (flowStep.equalsIgnoreCase("3")) {
                    if(isFinalResponse()){
                        dismissActiveDialog();
                        if(responseJSON.containsKey("responseCode")){
                         submitResult(String.valueOf(responseJSON.get("responseCode")), getErrorMessage());
                        }else {
                            submitResult("F", getErrorMessage());
                        }
                    }else
                    if(flowStep.equalsIgnoreCase("3")){
                        showConfirmMessageOnUi(getErrorMessage());
                    }else {
                        showErrorOnUi(getErrorMessage());
                    }
                }else {
                    showErrorOnUi(getErrorMessage());
                }
            }
            else
            {
                // Step 1 rebuilds the two detail rows before showing them on the confirm sheet.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildEmailChangeRows();
                    showConfirmSheetOnUi(detailRows, responseJSON, false, false,responseFlow,"REQUEST");

                }else
                if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(responseJSON, responseFlow);

                }else {
                    dismissActiveDialog();
                    if (responseJSON.containsKey("successMessage")) {
                        ((JSONObject) AppState.session.getData().get(SessionKeys.CUSTOMER_DETAILS)).put("EMAIL_ID", String.valueOf(newEmailInput.getText()));
                        String successMsg = String.valueOf(responseJSON.get("successMessage"));
                        submitResult(String.valueOf(responseJSON.get("responseCode")), successMsg);

                    }
                }
            }

        }
    }
    public final void buildEmailChangeRows()
    {
        // Clearing first keeps repeated step-1 replies from piling up rows; the list always ends
        // with exactly two rows, current then new.
        detailRows.clear();

        HashMap<String,String> currentEmailRow = new HashMap<>();
        currentEmailRow.put("LABEL", getResources().getString(R.string.currentemaill));
        currentEmailRow.put("VALUE", String.valueOf(currentEmail.getText()));
        detailRows.add(currentEmailRow);
        HashMap<String,String> newEmailRow = new HashMap<>();
        newEmailRow.put("LABEL", getResources().getString(R.string.newemail));
        newEmailRow.put("VALUE", String.valueOf(newEmailInput.getText()));
        detailRows.add(newEmailRow);
    }
    @Override
    public JSONObject addRequestParams(String responseFlow, JSONObject mJSONObject) {
        if (responseFlow.equalsIgnoreCase("generateEmailOtp")) {
            mJSONObject.put("EMAIL_ID", String.valueOf(newEmailInput.getText()));
        } else if (responseFlow.equalsIgnoreCase("regenerateOtp")) {
            mJSONObject.put("MOBILE_NUMBER", AppState.getUserId());
            mJSONObject.put("IMEI_NUMBER", getDeviceId());
            mJSONObject.put("EMAIL_ID", String.valueOf(newEmailInput.getText()));
        }else if (responseFlow.equalsIgnoreCase("getLoanAcnts")) {

            mJSONObject.put("SERVICE_CODE", "HLINTCERT");

        }
        else if (responseFlow.equalsIgnoreCase("validateEmailId")) {
            mJSONObject.put("EMAIL_ID", String.valueOf(newEmailInput.getText()));
            mJSONObject.put("MOBILE_NUMBER", AppState.getUserId());
            mJSONObject.put("OTP", String.valueOf(otpInput.getText()));

        }
        else if(responseFlow.equalsIgnoreCase("custEmailUpdate")) {

            mJSONObject.put("EMAIL_ID", String.valueOf(newEmailInput.getText()));
            mJSONObject.put("MOBILE_NUMBER", AppState.getUserId());
            mJSONObject.put("OTP", String.valueOf(otpInput.getText()));
            mJSONObject.put("CONFIRM_REQ", flowStep);
            // In step 3 the PIN and OTP come from the base fields mpinValue and otpValue,
            // replacing the OTP taken from the input. Both are cleared once copied, so each is
            // sent only once.
            if(flowStep.equalsIgnoreCase("3")){

                mJSONObject.put("TRAN_PIN", mpinValue);
                mJSONObject.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";


            }

        }

        return mJSONObject;
    }

    public final void logCertificateEvent() {
        // Any failure while logging is recorded to Crashlytics instead of being thrown to the
        // caller.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("USER", AppState.getUserName());
            analytics.logEvent("HL_Certificate", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public class EmailTextWatcher implements TextWatcher {

        public View view;

        public EmailTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            int id = view.getId();
            switch (id) {
                // Any edit of the address hides the OTP card and brings back the continue button,
                // so a fresh OTP must be requested for the changed address.
                case R.id.edt_newemail:
                    continueButton.setVisibility(View.VISIBLE);
                    otpCard.setVisibility(View.GONE);
                    break;


                case R.id.otpView:
                    // The keyboard is dismissed at exactly six characters, the same length
                    // onVerifyOtpClicked requires at minimum.
                    if (String.valueOf(otpInput.getText()).length() == 6) {
                        hideKeyboard(getActivity(), otpInput);

                    }

                    break;

            }
        }


        @Override
        public void afterTextChanged(Editable editable) {
            int id = view.getId();
            switch (id) {

                case R.id.edt_newemail:
                    break;

            }
        }
    }
    private void onOtpGenerated() {
        startOtpTimer();
    }

    private void onOtpRegenerated() {
        // The resend link only becomes visible through startOtpTimer, which builds otpTimer before
        // posting the task that shows the link, so a timer exists to cancel here.
        otpTimer.cancel();
        startOtpTimer();
        resendCount++;
    }

    private void applyCustomerDetails(JSONObject responseJSON) {
        if(responseJSON.containsKey("CUST_EMAIL_ID")) {
            // String.valueOf turns a JSON null into "null", so that text is treated as absent.
            // Kept values are lower-cased.
            if (!String.valueOf(responseJSON.get("CUST_EMAIL_ID")).equals("null")) {
                String custEmail = String.valueOf(responseJSON.get("CUST_EMAIL_ID"));
                currentEmail.setText(custEmail.toLowerCase());
            }
        }if(responseJSON.containsKey("CUST_NAME")) {
            if (!String.valueOf(responseJSON.get("CUST_NAME")).equals("null")) {
                String custName = String.valueOf(responseJSON.get("CUST_NAME"));

                customerName = custName.toLowerCase();

            }
        } if(responseJSON.containsKey("CUST_MOBILE_NUM")) {
            if (!String.valueOf(responseJSON.get("CUST_MOBILE_NUM")).equals("null")) {
                String custMobNo = String.valueOf(responseJSON.get("CUST_MOBILE_NUM"));

                customerMobile = custMobNo.toLowerCase();

            }
        }
    }
    private void clearOtpAndShowError() {
        otpInput.setText("");
        showErrorOnUi(getErrorMessage());
    }

    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {

    }
    public final void startOtpTimer() {
        try {


            // Resets the OTP field and swaps the continue button for the OTP card, with the resend
            // link hidden until the delay below runs out.
            otpInput.setText("");
            continueButton.setVisibility(View.GONE);
            otpCard.setVisibility(View.VISIBLE);
            resendOtpView.setVisibility(View.GONE);

            otpTimer = new CountDownTimer(otpValidityMinutes * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division makes this the whole seconds left. For example, 45500 ms
                    // gives 0 * 60 + 45 = 45, and %02d pads 5 to "05".
                    long second = (millisUntilFinished / 1000) / 60 * 60
                            + (millisUntilFinished / 1000) % 60;
                    final String formatTime = String.format(Locale.getDefault(), "%02d", second);
                    expiryTimeView.setVisibility(View.VISIBLE);
                    expiryTimeView.setText("Regenerate in : " + formatTime + "secs");
                }

                @Override
                public void onFinish() {
                    expiryTimeView.setText("");
                    expiryTimeView.setVisibility(View.INVISIBLE);
                }
            }.start();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        // the resend link appears once the OTP validity period has passed
        resendHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                resendOtpView.setVisibility(View.VISIBLE);

            }
        }, otpValidityMinutes * 60 * 1000);

    }
    public static void markPaused() {
        // Static, so it records the most recent pause or resume of any instance.
        isForeground = false;
    }
    public static boolean isForeground;

    public static void markResumed() {
        isForeground = true;
    }
    public static void hideKeyboard(Context context, View view) {
        // Flag 0 hides the keyboard however it was opened, for the window that holds the view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow (view.getWindowToken(), 0);
    }

    @Override
    public void onOtpReceived(String otp) {

        // Fills the OTP and clicks verify, so a received code goes through the same checks and
        // request as a manual tap.
        otpInput.setText(otp);
        verifyButton.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On CODE_90 with RESULT_OK, the NEXT extra is passed on as the host activity's result and
        // the activity finishes. The data intent must then be non-null.
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }

    }
    private void onSuccessContinue() {
        logCertificateEvent();
    }

    public final void submitResult(String status,String responseTxt){
        // Status matching ignores case: "S" gives "Successful!!" and logs analytics, "P" gives
        // "Pending!", and anything else, including "F", keeps "Sorry Try Again!".
        String successOrNot = "Sorry Try Again!";
        if(status.equalsIgnoreCase("S")){
            successOrNot = "Successful!!";
            getActivity().runOnUiThread(this::onSuccessContinue);
        }else if(status.equalsIgnoreCase("P")){
            successOrNot = "Pending!";
        }
        PaymentResultEvent closeEvent =
                new PaymentResultEvent(serviceCode, status, successOrNot, responseTxt,
                        detailRows, false, "",null);
        // Posted sticky, so a subscriber that registers later still receives the last result.
        EventBus.getDefault().postSticky(closeEvent);
    }

}

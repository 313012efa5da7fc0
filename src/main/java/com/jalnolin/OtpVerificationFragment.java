/*
 * Fragment screen for Aadhaar OTP verification. onCreateView binds the views, reads limits from
 * the arguments and starts a countdown that hides the resend link. Submit and resend taps call
 * performOtpAction, which checks the pin locally and calls requestService. addRequestParams fills
 * in each request's fields, and onServiceResponse handles the reply. A successful validation
 * builds an address string and opens PostLanding for a result. onActivityResult then passes
 * HOME_LAND or CANCEL back to the host activity and finishes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

public class OtpVerificationFragment extends BankingBaseFragment implements ServerCallback {
    public View rootView;
    public TextView otpLabel;
    public PinView otpView;
    public MaterialCardView otpCard;
    public ImageView showOtpButton;
    /**
     * Swapped on each tap of the eye icon: togglePinViewVisibility receives it and its return
     * value replaces it.
     */
    public boolean isOtpVisible = true;
    public TextView resendView;
    public AppCompatButton submitButton;

    /**
     * Starts at 0 and is replaced in onCreateView when the "_MAX_REGEN_ATTEMPT" argument is
     * present.
     */
    public int _max_regen_att = 0;
    /**
     * Starts at 3 and is replaced in onCreateView when the "_OTP_REGEN_INTERVAL" argument is
     * present.
     */
    public int _otp_regen_interval = 3;
    /**
     * Countdown length in minutes; 1 gives 60000 ms, which is both the timer length and the delay
     * before resend reappears.
     */
    public int timerValue = 1;
    /**
     * Counts successful resend responses; once it reaches 3, a resend tap shows the limit message
     * and sends no request.
     */
    public int regenCount = 0;

    public TextView expiryView;
    public TextView exceedLimitView;

    /**
     * Holds the running countdown so restartResendCycle can cancel it before starting another.
     */
    public CountDownTimer validateTimer;

    /**
     * Static accessors let the anonymous timer, the Handler runnable and the text watcher reach
     * the fragment's views.
     */
    public static PinView getOtpView(OtpVerificationFragment fragmentA) {
        return fragmentA.otpView;
    }

    public static TextView getExpiryView(OtpVerificationFragment fragmentA) {
        return fragmentA.expiryView;
    }

    public static TextView getResendView(OtpVerificationFragment fragmentA) {
        return fragmentA.resendView;
    }

    /**
     * Gets the InputMethodManager and hides the soft keyboard for the window that holds view.
     */
    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Also reached from onOtpReceived through performClick, so an auto-filled OTP passes the same
     * gates as a manual tap.
     */
    private void onSubmitClick(View view) {
        if (!isClickAllowed()) return;
        performOtpAction("validateAadharOTP");
    }

    private void onResendClick(View view) {
        if (!isClickAllowed()) return;
        // Example: after three successful resends regenCount is 3, so the fourth tap swaps the
        // expiry and resend views for the limit text.
        if (regenCount >= 3) {
            resendView.setVisibility(View.GONE);
            expiryView.setVisibility(View.GONE);
            exceedLimitView.setVisibility(View.VISIBLE);
            exceedLimitView.setText("Maximum retry attempts reached. Please try after some time.");
        } else {
            performOtpAction("getAadharOTP");
        }
    }

    private void onToggleOtpClick(View view) {
        if (!isClickAllowed()) return;
        isOtpVisible = togglePinViewVisibility(isOtpVisible, showOtpButton, otpView);
    }

    @Override
    public void onOtpReceived(String otp) {
        // Filling the pin view before clicking means the OTP length check in performOtpAction sees
        // the received digits.
        otpView.setText(otp);
        submitButton.performClick();
    }

    private void restartResendCycle() {
        // Cancelling first stops the old timer from writing to expiryView alongside the new one;
        // the count grows only after a successful getAadharOTP reply.
        validateTimer.cancel();
        startResendTimer();
        regenCount++;
    }

    @Override
    public void onServiceResponse(String actionName, JSONObject response) {
        // The session check comes before any action handling; an invalid session ends processing
        // with the expiry message.
        if (!AppState.isSessionValid()) {
            showSessionExpiredOnUi();
            return;
        }
        // Action names match case-insensitively; replies for any other action are ignored.
        if (actionName.equalsIgnoreCase("validateAadharOTP")) {
            if (!hasError()) {
                logOtpSuccess();
                // Example layout: "houseno locality street,\nvtcname
                // landmark,\ndistrict,state,\nINDIA - pinCode"; a missing key is concatenated as
                // the text "null".
                String validateAddress = response.get("houseno") + " " + response.get("locality") + " "
                        + response.get("street") + ",\n" + response.get("vtcname") + " " + response.get("landmark") + ",\n"
                        + response.get("district") + "," + response.get("state") + ",\nINDIA - " + response.get("pinCode");

                Intent validateIntent = new Intent(getActivity(), PostLanding.class);
                // String.valueOf turns a missing value into the text "null" before it is stored in
                // AppState.
                AppState.appBuild = String.valueOf(response.get("state"));
                AppState.locale = String.valueOf(response.get("district"));
                validateIntent.putExtra("OPEN", "KYC_ADDRESS_SELECTION");
                validateIntent.putExtra("TITLE", getResources().getString(R.string.confirm_address));
                validateIntent.putExtra("UIDAITXN", String.valueOf(response.get("refNumber")));
                validateIntent.putExtra("AADHAAR_ADDRESS", validateAddress);
                // The Aadhaar number is passed through from this fragment's own arguments.
                validateIntent.putExtra("AADHAAR", getArguments().getString("AADHAAR"));
                validateIntent.putExtra("AADHAAR_REF_NO", String.valueOf(response.get("aadharRefNum")));
                validateIntent.putExtra("AADHAAR_MASK", String.valueOf(response.get("maskedAadhar")));
                // CODE_90 is the request code that onActivityResult matches.
                startActivityForResult(validateIntent, AppConstants.CODE_90);
            } else {
                logOtpFailure(getErrorMessage());
                showErrorOnUi(getErrorMessage());
            }
        } else if (actionName.equalsIgnoreCase("getAadharOTP")) {
            if (!hasError()) {
                // Runs on the UI thread so the timer and Handler created in startResendTimer bind
                // to the main looper and can update views, whatever thread delivers this callback.
                getActivity().runOnUiThread(this::restartResendCycle);
            } else {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    @Override
    public void handleOtpAction(String actionName) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> HashMap) {
    }

    @Override
    public JSONObject addRequestParams(String actionName, JSONObject params) {
        // Adds fields to the given params object and returns that same object.
        if (actionName.equalsIgnoreCase("validateAadharOTP")) {
            // The OTP is read from the pin view when the request is built, not when submit was
            // tapped.
            params.put("OTP", String.valueOf(otpView.getText()));
            params.put("UIDAITXN", getArguments().getString("UIDAITXN"));
            params.put("AADHAR_NUMBER", getArguments().getString("AADHAAR"));
        } else if (actionName.equalsIgnoreCase("getAadharOTP")) {
            params.put("AADHAR_NUMBER", getArguments().getString("AADHAAR"));
            // The mobile number comes from AppState.getUserId, the same value whose last four
            // characters appear in the title.
            params.put("MOBILE_NUMBER", AppState.getUserId());
        }
        return params;
    }

    public final void performOtpAction(String actionName) {
        // Only validation is checked locally. An empty pin shows "Please enter OTP"; "1234" has
        // length 4 and shows "Invalid OTP"; six or more characters pass. Resend requests skip
        // these checks.
        if (actionName.equalsIgnoreCase("validateAadharOTP")) {
            if (String.valueOf(otpView.getText()).equalsIgnoreCase("")) {
                showPinViewMessageOnUi("Please enter OTP", otpView);
                return;
            } else if (String.valueOf(otpView.getText()).length() < 6) {
                showPinViewMessageOnUi("Invalid OTP", otpView);
                return;
            }
        }
        requestService(actionName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CODE_90 results are handled. HOME_LAND forwards its NEXT value and CANCEL sends
        // "CANCEL", both as RESULT_OK. Any other outcome, including a missing extra, finishes the
        // activity without setting a result here.
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT")
                    && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent homeIntent = new Intent();
                homeIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, homeIntent);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT")
                    && data.getStringExtra("NEXT").equalsIgnoreCase("CANCEL")) {
                Intent cancelIntent = new Intent();
                cancelIntent.putExtra("NEXT", "CANCEL");
                getActivity().setResult(Activity.RESULT_OK, cancelIntent);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Exceptions from building or logging the event go to Crashlytics, so an analytics failure
     * never stops the error path.
     */
    public final void logOtpFailure(String errorText) {
        try {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("OTP_ERROR", errorText);
            analytics.logEvent("KYC_Aadhaar_OTP_Verification_Failure", errorBundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same guard as logOtpFailure, but for the success event sent before PostLanding opens.
     */
    public final void logOtpSuccess() {
        try {
            Bundle successBundle = new Bundle();
            successBundle.putString("OTP_SUCCESS", "success");
            analytics.logEvent("KYC_Aadhaar_OTP_Verification_Success", successBundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void startResendTimer() {
        try {
            resendView.setVisibility(View.GONE);
            // Ticks once a second for timerValue minutes, updating expiryView each tick.
            validateTimer = new CountDownTimer(timerValue * 60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 75000 ms gives seconds 15 and minutes 1, so minutes*60+seconds is
                    // 75 and the label reads "75s"; 9000 ms reads "09s".
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    int minutes = (int) (millisUntilFinished / 1000) / 60;
                    String timeRemaining = String.format(Locale.getDefault(), "%02d", minutes * 60 + seconds);
                    getExpiryView(OtpVerificationFragment.this).setVisibility(View.VISIBLE);
                    getExpiryView(OtpVerificationFragment.this).setText("Resend OTP in " + timeRemaining + "s");
                }

                @Override
                public void onFinish() {
                    // INVISIBLE keeps the view's layout space, unlike the GONE used for the resend
                    // view.
                    getExpiryView(OtpVerificationFragment.this).setText("");
                    getExpiryView(OtpVerificationFragment.this).setVisibility(View.INVISIBLE);
                }
            }.start();
        } catch (Exception e) {
            // The Handler is posted outside the try, so resend still reappears even if creating
            // the timer throws.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // A no-argument Handler binds to the calling thread's looper. Showing resend is timed
        // separately from the countdown, with the same timerValue*60000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getResendView(OtpVerificationFragment.this).setVisibility(View.VISIBLE);
            }
        }, timerValue * 60000);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the returned view is attached by the fragment machinery.
        rootView = layoutInflater.inflate(R.layout.lc_kyc_aadhaar_validation, viewGroup, false);
        TextView tvAppTitle = rootView.findViewById(R.id.lblscreen_title);
        tvAppTitle.setTypeface(AppState.titleTypeface);
        // Needs a user id of at least four characters, or substring throws. Example: "9876543210"
        // puts "3210" between the two strings.
        tvAppTitle.setText(getResources().getString(R.string.enter_mob_otp_new) +
                " " + AppState.getUserId().substring(AppState.getUserId().length() - 4) +
                " " + getResources().getString(R.string.uidai));
        expiryView = rootView.findViewById(R.id.expiryTime);
        expiryView.setTypeface(AppState.regularTypeface);
        exceedLimitView = rootView.findViewById(R.id.exceedLimit);
        exceedLimitView.setTypeface(AppState.regularTypeface);
        otpCard = rootView.findViewById(R.id.otpLayout);
        otpLabel = rootView.findViewById(R.id.lblotp);
        otpLabel.setTypeface(AppState.labelTypeface);
        otpView = rootView.findViewById(R.id.otpView);
        // The watcher hides the keyboard once six digits are entered.
        otpView.addTextChangedListener(new OtpTextWatcher(otpView));
        otpView.setAnimationEnable(true);
        resendView = rootView.findViewById(R.id.resendOtp);
        resendView.setTypeface(AppState.typefaceText);
        SpannableString resendSpan = new SpannableString(getResources().getString(R.string.resend_otp));
        // Underlines the whole resend label, from index 0 to its length.
        resendSpan.setSpan(new UnderlineSpan(), 0, resendSpan.length(), 0);
        resendView.setText(resendSpan);

        // Assumes the arguments Bundle is set. A non-numeric value makes parseInt throw
        // NumberFormatException; "5" gives 5.
        if (getArguments().getString("_MAX_REGEN_ATTEMPT") != null) {
            this._max_regen_att = Integer.parseInt(String.valueOf(getArguments().getString("_MAX_REGEN_ATTEMPT")));
        }
        if (getArguments().getString("_OTP_REGEN_INTERVAL") != null) {
            this._otp_regen_interval = Integer.parseInt(String.valueOf(getArguments().getString("_OTP_REGEN_INTERVAL")));
        }

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularTypeface);
        // Each listener goes through a private handler that checks isClickAllowed first.
        submitButton.setOnClickListener(view -> onSubmitClick(view));
        resendView.setOnClickListener(view -> onResendClick(view));
        showOtpButton = rootView.findViewById(R.id.showotp);
        showOtpButton.setOnClickListener(view -> onToggleOtpClick(view));

        // The first countdown starts with the view and hides resend for timerValue minutes;
        // regenCount stays 0 because restartResendCycle is not involved.
        startResendTimer();
        return rootView;
    }

    /**
     * An inner class, so it can reach the fragment's otpView and activity; currentView is the view
     * it was attached to.
     */
    public class OtpTextWatcher implements TextWatcher {
        public View currentView;

        public OtpTextWatcher(View fragmentOtpView) {
            this.currentView = fragmentOtpView;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        /**
         * Reads the length from the fragment's pin view rather than from charSequence; the id
         * check limits the action to the watcher on R.id.otpView.
         */
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Hide the keyboard once all six OTP digits are entered
            if (this.currentView.getId() == R.id.otpView && String.valueOf(OtpVerificationFragment.getOtpView(OtpVerificationFragment.this).getText()).length() == 6) {
                hideKeyboard(OtpVerificationFragment.this.getActivity(), OtpVerificationFragment.getOtpView(OtpVerificationFragment.this));
            }
        }

        public void afterTextChanged(Editable editable) {
            int id = this.currentView.getId();
        }
    }
}

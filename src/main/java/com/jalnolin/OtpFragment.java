/*
 * Screen where the user enters a six-digit OTP, typed or filled from an incoming SMS, then submits
 * it or asks for a new one. onViewCreated asks for the SMS permission or starts the SMS Retriever
 * and registers with IncomingSms. It then wires the PIN view and buttons and starts a 45-second
 * wait before resend is offered. Submit and resend go through validateAndSubmit under the actions
 * validateRegOTP and regRegenerateOTP. addRequestParams and onServiceResponse branch on those
 * names. A successful validation posts a sticky SET_PIN event; a resend clears the PIN and
 * restarts the timer.
 */
package com.jalnolin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.IncomingSms;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class OtpFragment extends BankingBaseFragment implements ServerCallback {
    /**
     * Static flag, shared by all instances, set in onResume, cleared in onPause and read through
     * isScreenVisible.
     */
    public static boolean visible;

    public PinView otpPinView;
    public Button submitButton;
    public TextView resendView, messageLabel, otpLabel, expiryLabel;
    public CountDownTimer countDownTimer;

    /**
     * Request code passed with the RECEIVE_SMS permission request.
     */
    public int PERMISSION_REQUEST_CODE = 10;

    @Override
    public void onAccountChanged(HashMap<String, String> map) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lc_forgot_tab2, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        onScreenHidden();
    }

    /**
     * This event will fire after the fragment view is displayed.
     */
    @Override
    public void onResume() {
        super.onResume();
        onScreenShown();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the network up, the RECEIVE_SMS permission is requested; otherwise the Play
        // services SMS Retriever is started instead.
        if (AppState.isNetworkOk()) {
            PermissionUtils.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
        } else {
            requestSmsConsent();
        }

        // Add SMS listener
        IncomingSms.register(this, "");

        messageLabel = view.findViewById(R.id.message);
        messageLabel.setTypeface(AppState.regularFont);
        otpLabel = view.findViewById(R.id.lblotp);
        resendView = view.findViewById(R.id.resendOtp);
        expiryLabel = view.findViewById(R.id.expiryTime);
        otpPinView = view.findViewById(R.id.otpView);
        submitButton = view.findViewById(R.id.btn_submit);

        RelativeLayout layout = view.findViewById(R.id.otpLayout);
        // Tapping anywhere in the OTP layout moves focus to the PIN view.
        layout.setOnClickListener(this::focusOtpField);


        otpLabel.setTypeface(AppState.regularFont);
        resendView.setTypeface(AppState.regularFont);
        expiryLabel.setTypeface(AppState.regularFont);
        otpPinView.addTextChangedListener(new OtpTextWatcher(otpPinView));

        submitButton.setOnClickListener(this::onSubmitClicked);
        resendView.setOnClickListener(this::onResendClicked);

        // Starts the countdown, which keeps the resend link hidden for 45 seconds.
        startResendTimer();
    }

    /**
     * Watches the PIN view and hides the keyboard as soon as it holds exactly six characters.
     */
    public class OtpTextWatcher implements TextWatcher {
        public View view;

        public OtpTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.otpView) {
                if (String.valueOf(otpPinView.getText()).length() == 6) {
                    hideKeyboard(getActivity(), otpPinView);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    public static void onScreenShown() {
        visible = true;
    }

    public static void onScreenHidden() {
        visible = false;
    }

    public static boolean isScreenVisible() {
        return visible;
    }

    /**
     * Starts the SMS Retriever. Its success and failure listeners do nothing, and an exception
     * thrown while starting is recorded in Crashlytics.
     */
    public void requestSmsConsent() {
        try {
            Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (Exception ignored) {
            FirebaseCrashlytics.getInstance().recordException(ignored);
        }
    }

    private void focusOtpField(View view) {
        otpPinView.requestFocus();
    }

    /**
     * Both buttons are debounced through isClickAllowed before anything is validated or sent.
     */
    private void onSubmitClicked(View view) {
        if (isClickAllowed()) {
            validateAndSubmit("validateRegOTP");
        }
    }

    private void onResendClicked(View view) {
        if (isClickAllowed()) {
            validateAndSubmit("regRegenerateOTP");
        }
    }

    /**
     * Only validateRegOTP is checked. An empty PIN shows Please enter OTP, and fewer than six
     * characters shows Invalid OTP; each stops before requestService. A resend skips the checks
     * and is sent straight away.
     */
    public final void validateAndSubmit(String action) {
        if (action.equalsIgnoreCase("validateRegOTP")) {
            if (String.valueOf(otpPinView.getText()).equalsIgnoreCase("")) {
                showErrorOnUi("Please enter OTP");
                return;
            }

            if (String.valueOf(otpPinView.getText()).length() < 6) {
                showErrorOnUi("Invalid OTP");
                return;
            }
        }

        requestService(action);
    }

    /**
     * Hides the keyboard for the view's window; the caller must pass a non-null context.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds each action's fields to the given request object and returns it; both actions send
     * AppState.getUserId() as MOBILE_NUMBER. For a resend, CALL_FROM is FORGOT_MPIN when the
     * FORGOT_TYPE argument is FORGOT_TPIN. It is FORGOT_PASS otherwise, including when no
     * arguments were passed.
     */
    @Override
    public JSONObject addRequestParams(String action, JSONObject parent) {
        if (action.equalsIgnoreCase("validateRegOTP")) {
            parent.put("OTP", String.valueOf(otpPinView.getText()));
            parent.put("MOBILE_NUMBER", AppState.getUserId());
        } else if (action.equalsIgnoreCase("regRegenerateOTP")) {
            parent.put("USER_ID", AppState.getUserId());
            parent.put("MOBILE_NUMBER", AppState.getUserId());
            if (getArguments() != null && getArguments().containsKey("FORGOT_TYPE") && getArguments().getString("FORGOT_TYPE").equalsIgnoreCase("FORGOT_TPIN")) {
                parent.put("CALL_FROM", "FORGOT_MPIN");
            } else {
                parent.put("CALL_FROM", "FORGOT_PASS");
            }
        }
        return parent;
    }

    @Override
    public void handleOtpAction(String message) {
    }

    /**
     * Fills the PIN from the SMS and clicks submit, which runs the same debounce and validation as
     * a manual tap.
     */
    @Override
    public void onOtpReceived(String otp){
        // Set the received OTP to the PinView
        otpPinView.setText(otp);
        // Simulate a click on the submit button after setting the OTP
        submitButton.performClick();
    }

    /**
     * Shows the session-expired message and stops only when the user is not logged in and both
     * session data and customer name are null. A validation reply then shows the message from
     * getErrorMessage() or posts SET_PIN on the UI thread. A resend reply resets the PIN and the
     * timer. Exceptions are swallowed.
     */
    @Override
    public void onServiceResponse(String action, JSONObject response) {
        try {
            if (!AppState.isLoggedIn() && AppState.getSessionData() == null && AppState.getCustomerName() == null) {
                showSessionExpiredOnUi();
                return;
            }
            if (action.equalsIgnoreCase("validateRegOTP")) {
                if (hasError()) {
                    showErrorMessage(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(() -> postSetPin(response));
                }
            } else if (action.equalsIgnoreCase("regRegenerateOTP")) {
                getActivity().runOnUiThread(this::resetOtpAndTimer);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sticky posting keeps the event on the bus, so a subscriber that registers later still
     * receives it. A missing RANDOM_SALT becomes the text null through String.valueOf.
     */
    public static void postSetPin(JSONObject response) {
        RegistrationEvent event = new RegistrationEvent("SET_PIN", String.valueOf(response.get("RANDOM_SALT")));
        EventBus.getDefault().postSticky(event); // Post event on the app event bus
    }

    /**
     * The old timer is cancelled first, so two countdowns never both write the expiry label.
     */
    private void resetOtpAndTimer() {
        otpPinView.setText("");
        countDownTimer.cancel();
        startResendTimer();
    }

    /**
     * Hides the resend link, then counts down 45 s in 1 s ticks, showing the seconds left in
     * expiryLabel and clearing and hiding it at the end. A separate handler shows the resend link
     * after the same 45 s.
     */
    public final void startResendTimer() {
        try {
            resendView.setVisibility(View.GONE);
            countDownTimer = new CountDownTimer(45000, 1000) {
                @SuppressLint({"DefaultLocale", "SetTextI18n"})
                public void onTick(long millisUntilFinished) {
                    // For example, 44 980 ms left gives 44 seconds and minutes 0, so the label
                    // shows 44; 5 200 ms gives 5, which %02d pads to 05.
                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 45;
                    seconds = (seconds % 45) + (minutes * 45);
                    String timerText = String.format(Locale.getDefault(), "%02d", seconds);
                    expiryLabel.setVisibility(View.VISIBLE);
                    expiryLabel.setText(expiryLabel.getContext().getResources().getString(R.string.otp_time) + " " + timerText + " " + expiryLabel.getContext().getResources().getString(R.string.otp_sec));
                }

                @SuppressLint("SetTextI18n")
                public void onFinish() {
                    expiryLabel.setText("");
                    expiryLabel.setVisibility(View.GONE);

                }
            };
            countDownTimer.start();
        } catch (Exception ignored) {
        }

        new Handler().postDelayed(this::showResendOption, 45000);
    }

    private void showResendOption() {
        resendView.setVisibility(View.VISIBLE);
    }

    /**
     * Non-cancelable error dialog titled with the app name; when secureDialogs is set, FLAG_SECURE
     * is added to its window.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(errorMessage).setPositiveButton("OK", (di, i) -> onErrorDialogOk(di, i)).setCancelable(false);
        final AlertDialog dialog = builder.show();
        if (AppState.secureDialogs)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * After an error, OK clears the PIN and puts focus back for a new entry.
     */
    private void onErrorDialogOk(DialogInterface dialog, int id) {
        otpPinView.setText("");
        otpPinView.requestFocus();
    }
    /**
     * Shows the dialog on the UI thread; exceptions, such as the one from a null activity after
     * detaching, are ignored.
     */
    public void showErrorMessage(String message) {
        try {
            getActivity().runOnUiThread(() -> showErrorDialog(message));
        } catch (Exception ignored) {
        }
    }
}

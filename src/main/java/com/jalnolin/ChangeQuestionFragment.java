/*
 * Drives a screen where the user enters a six-digit MPIN and a six-digit OTP for a CHANGE_QUESTION
 * request. Creating the view asks for the first OTP. The user can then resend it, watch a
 * 60-second regenerate countdown, and submit the check. validateAndSubmit is the single entry
 * point for the three service codes it handles. It passes the code to requestService.
 * addRequestParams fills the payload for each code, and onServiceResponse routes the reply by the
 * same code. When the check succeeds, NEXT_METHOD picks which follow-up activity opens, and this
 * activity finishes. An OTP that arrives by SMS is written into the OTP field through
 * onOtpReceived.
 */
package com.jalnolin;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.FRMSetResetChallenge;
import com.jalnolin.jkbmpay.FRMSetResetQuery;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.IncomingSms;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;

public class ChangeQuestionFragment extends BankingBaseFragment implements ServerCallback {
    public TextView mpinLabel;
    public TextView forgotMpinLabel;
    public TextView resendOtpLabel;
    public TextView otpLabel;
    public PinView mpinView;
    public PinView otpView;
    public View mpinLine;
    public View otpLine;
    public ImageView showMpinIcon;
    public ImageView showOtpIcon;
    public AppCompatButton cancelButton;
    public AppCompatButton submitButton;
    public TextView expiryTimeLabel;

    /**
     * Static, so every instance shares one flag; onPause and onResume flip it through markPaused
     * and markResumed, and isActive reads it without needing an instance.
     */
    public static boolean active = false;

    /**
     * Counts every tap on the resend label; from the fourth tap on, onResendClicked stops clearing
     * the OTP field and cancelling the timer.
     */
    public int resendCount = 0;

    /**
     * Holds the running countdown so a resend can cancel it before startSmsCountDown replaces it.
     */
    public CountDownTimer smsTimer;


    public static void markPaused() {
        active = false;
    }

    public static void markResumed() {
        active = true;
    }

    /**
     * True means the field is masked: the first tap on the eye icon sets it false and switches to
     * plain number input.
     */
    public boolean mpinViewShowing = true;
    public boolean otpViewShowing = true;
    public String serviceCode="";

    /**
     * Needs a non-null context and a view that is attached to a window, because the view's window
     * token tells the input method which keyboard to close.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isActive() {
        return active;
    }

    private void toggleMpinVisibility(View v) {
        // The base class gate runs first, so a tap it rejects leaves both the flag and the icon
        // unchanged.
        if (!BankingBaseFragment.isClickAllowed()) {
            return;
        }

        if (mpinViewShowing) {
            mpinViewShowing = false;

            showMpinIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
            mpinView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Writes the same text back after the input type changes; the digits themselves are
            // not altered.
            mpinView.setText(String.valueOf(mpinView.getText()));
        } else {
            mpinViewShowing = true;
            showMpinIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
            mpinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            mpinView.setText(String.valueOf(mpinView.getText()));
        }
    }

    private void toggleOtpVisibility(View v) {
        if (!BankingBaseFragment.isClickAllowed()) {
            return;
        }

        if (otpViewShowing) {
            otpViewShowing = false;

            showOtpIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
            otpView.setInputType(InputType.TYPE_CLASS_NUMBER);
            otpView.setText(String.valueOf(otpView.getText()));
        } else {
            otpViewShowing = true;
            showOtpIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
            otpView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            otpView.setText(String.valueOf(otpView.getText()));
        }
    }

    private void onCancelClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) {
            return;
        }

        // Cancel finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private void onChangeQuestionsClicked(View v) {
        if (!BankingBaseFragment.isClickAllowed()) {
            return;
        }

        // Runs the local MPIN and OTP length checks before anything is sent.
        validateAndSubmit("frmCHKChangeQuestions");
    }

    private void onResendClicked(View v) {
        // Example: on the fourth tap resendCount is 3, so only the expiry label is hidden; the
        // count becomes 4 and the regenerate request is still sent.
        if (resendCount >= 3) {
            expiryTimeLabel.setVisibility(View.INVISIBLE);
        } else {
            otpView.setText("");
            if (smsTimer != null) {
                smsTimer.cancel();
            }
        }
        resendCount++;

        // The SMS retriever is started here only when AppState.isNetworkOk() is false, matching
        // the same choice made in onViewCreated.
        if (!AppState.isNetworkOk()) {
            // Register for SMS message
            requestSmsRetriever();
        }

        validateAndSubmit("regenerateFRMOtp");
    }

    public int permissionRequestCode = 10;

    /**
     * The dialog and which arguments only match the button listener's signature; only the target
     * view is used.
     */
    public static void focusView(PinView targetView, DialogInterface dialog, int which) {
        targetView.requestFocus();
    }

    private void showDialog(String message, final PinView targetView) {

        // Cancelable is false, so the OK button is the only way out, and it returns focus to the
        // field the message is about.
        final Dialog alertDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> focusView(targetView, dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps the dialog window out of screenshots and the recent-apps preview when
        // AppState.secureDialogs is set.
        if (AppState.secureDialogs) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Only "frmCHKChangeQuestions" is checked locally. The OTP request codes go straight to
     * requestService.
     */
    public final void validateAndSubmit(String serviceCode) {

        // validation
        if (serviceCode.equalsIgnoreCase("frmCHKChangeQuestions")) {
            // Example: "1234" has length 4 and gets "Invalid MPIN", while an empty field gets
            // "Please enter MPIN"; six or more digits pass.
            if(String.valueOf(mpinView.getText()).length()<6) {
                if(String.valueOf(mpinView.getText()).equalsIgnoreCase("")){
                    showErrorFor("Please enter MPIN", mpinView);
                } else {
                    showErrorFor("Invalid MPIN", mpinView);
                }
                // Returning here means the OTP is not checked, so at most one error dialog appears
                // per submit.
                return;
            }

            if(String.valueOf(otpView.getText()).length()<6) {
                if(String.valueOf(otpView.getText()).equalsIgnoreCase("")){
                    showErrorFor("OTP cannot be blank", otpView);
                } else {
                    showErrorFor("Invalid OTP", otpView);
                }
                return;
            }
        }

        requestService(serviceCode);
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject responseData) {
        // When AppState.isLoggedIn() is false, the session-expired path runs and the reply is
        // ignored.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        // Codes other than the two OTP codes are handled in this block and always return; a code
        // that is not frmCHKChangeQuestions either gets no action.
        if (!serviceCode.equalsIgnoreCase("generateFRMOtp") && !serviceCode.equalsIgnoreCase("regenerateFRMOtp")) {
            if (serviceCode.equalsIgnoreCase("frmCHKChangeQuestions")) {
                // hasError() and getErrorMessage() take no arguments, so the error state comes
                // from the base class rather than from responseData.
                if (hasError()) {
                    if (responseData.containsKey("NEXT_METHOD") &&
                            (String.valueOf(responseData.get("NEXT_METHOD")).equalsIgnoreCase("LOCKED") || String.valueOf(responseData.get("NEXT_METHOD")).equalsIgnoreCase("DENY"))) {
                        // A LOCKED or DENY next step goes to showFinishMessageOnUi; any other
                        // error, including a missing NEXT_METHOD, only shows the message.
                        showFinishMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // String.valueOf on a missing key yields the text "null"; the containsKey
                    // check keeps that from being compared, and a success with an unlisted or
                    // missing NEXT_METHOD does nothing.
                    if (responseData.containsKey("NEXT_METHOD") &&
                            (String.valueOf(responseData.get("NEXT_METHOD")).equalsIgnoreCase("QUERY") ||
                                    String.valueOf(responseData.get("NEXT_METHOD")).equalsIgnoreCase("ALLOW") || String.valueOf(responseData.get("NEXT_METHOD")).equalsIgnoreCase("REVIEW"))) {
                        Intent secondAct = new Intent(getActivity(), FRMSetResetQuery.class);
                        secondAct.putExtra("NEXT_METHOD", String.valueOf(responseData.get("NEXT_METHOD")));
                        // The FRM_KEY extra comes from getCollectionPayload(), the same value
                        // addRequestParams sent with the check request.
                        secondAct.putExtra("FRM_KEY", getCollectionPayload());
                        secondAct.putExtra("FRM_TOKEN", String.valueOf(responseData.get("FRM_TOKEN")));
                        secondAct.putExtra("TRANSACTION_ID", String.valueOf(responseData.get("TRANSACTION_ID")));
                        secondAct.putExtra("SESSION_REQ", "0");
                        startActivity(secondAct);
                        getActivity().finish();
                    }
                    else if (responseData.containsKey("NEXT_METHOD") &&
                            String.valueOf(responseData.get("NEXT_METHOD")).equalsIgnoreCase("CHALLENGE")) {
                        // CHALLENGE goes to a different activity and passes SESSION_ID and
                        // CHALLENGE_TYPE as extras, which the QUERY, ALLOW and REVIEW branch
                        // leaves out.
                        Intent secondAct = new Intent(getActivity(), FRMSetResetChallenge.class);
                        secondAct.putExtra("NEXT_METHOD", String.valueOf(responseData.get("NEXT_METHOD")));
                        secondAct.putExtra("FRM_KEY", getCollectionPayload());
                        secondAct.putExtra("FRM_TOKEN", String.valueOf(responseData.get("FRM_TOKEN")));
                        secondAct.putExtra("TRANSACTION_ID", String.valueOf(responseData.get("TRANSACTION_ID")));
                        secondAct.putExtra("SESSION_ID", String.valueOf(responseData.get("SESSION_ID")));
                        secondAct.putExtra("CHALLENGE_TYPE", String.valueOf(responseData.get("CHALLENGE_TYPE")));
                        secondAct.putExtra("SESSION_REQ", "0");
                        startActivity(secondAct);
                        getActivity().finish();
                    }
                }
            }
            return;
        }

        // From here on only generateFRMOtp and regenerateFRMOtp replies arrive; a failed OTP
        // request shows the resend label at once so the user can try again.
        if (hasError()) {
            // Show the resend OTP label
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resendOtpLabel.setVisibility(View.VISIBLE);
                }
            });

            showErrorOnUi(getErrorMessage());
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The countdown starts only after the server accepts the OTP request, not when
                    // the request is sent.
                    startSmsCountDown();
                }
            });
        }
    }

    public void showErrorFor(String errorMessage, final PinView targetView) {
        try {
            // An exception here, such as getActivity() returning null after the fragment detaches,
            // is sent to Crashlytics instead of crashing the app.
            getActivity().runOnUiThread(() -> showDialog(errorMessage, targetView));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The label update and the Handler both touch views, so this has to run on the main thread.
     * onServiceResponse posts it through runOnUiThread for that reason.
     */
    public final void startSmsCountDown() {
        try {
            resendOtpLabel.setVisibility(View.GONE);
            // 60 sec time
            smsTimer = new CountDownTimer(60000, 1000) {

                public void onFinish() {
                    expiryTimeLabel.setText("");
                    expiryTimeLabel.setVisibility(View.INVISIBLE);
                }

                public void onTick(long millisUntilFinished) {

                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    // The minutes split is recombined, so the value equals the whole seconds left:
                    // 45300 ms gives 45, shown as "Regenerate in : 45secs", and 9 is padded to
                    // "09".
                    seconds = minutes * 60 + seconds;

                    String text = String.format(Locale.getDefault(), "%02d", seconds);
                    expiryTimeLabel.setVisibility(View.VISIBLE);
                    expiryTimeLabel.setText("Regenerate in : " + text + "secs");
                }

            }.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Handler to display the RegenOTP label
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                resendOtpLabel.setVisibility(View.VISIBLE);
            }
        }, 60000L);
    }

    @Override
    public void handleOtpAction(String OTP_ACTION) {
        // The comparison ignores case; any action other than EDIT or MODIFY leaves the screen
        // open.
        if (OTP_ACTION.equalsIgnoreCase("EDIT") ||
                OTP_ACTION.equalsIgnoreCase("MODIFY")) {
            getActivity().finish();
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> strAccountBalance) {

    }

    @Override
    public void onOtpReceived(String otp) {
        // Setting the text fires PinTextWatcher, so a six-digit OTP delivered this way also closes
        // the keyboard.
        otpView.setText(otp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lc_frm_set_reset, container, false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        markResumed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null and carry SERVICE_CODE when this fragment is created.
        serviceCode = getArguments().getString("SERVICE_CODE");

        mpinLabel = view.findViewById(R.id.lblmpin);
        mpinLabel.setTypeface(AppState.regularFont);

        showMpinIcon = view.findViewById(R.id.showmpin);

        forgotMpinLabel = view.findViewById(R.id.lblforgotmpin);
        forgotMpinLabel.setTypeface(AppState.boldFont);
        resendOtpLabel = view.findViewById(R.id.lblresendotp);
        resendOtpLabel.setTypeface(AppState.boldFont);

        otpLabel = view.findViewById(R.id.lblotp);
        otpLabel.setTypeface(AppState.regularFont);

        expiryTimeLabel = view.findViewById(R.id.expiryTime);
        expiryTimeLabel.setTypeface(AppState.boldFont);

        mpinView = view.findViewById(R.id.mpinView);
        otpView = view.findViewById(R.id.otpView);

        showOtpIcon = view.findViewById(R.id.showmotp);

        mpinLine = view.findViewById(R.id.mpinLine);
        otpLine = view.findViewById(R.id.otpLine);

        // One watcher class serves both fields; each instance keeps its own view so onTextChanged
        // can tell them apart by id.
        mpinView.addTextChangedListener(new PinTextWatcher(mpinView));
        otpView.addTextChangedListener(new PinTextWatcher(otpView));

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldFont);

        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.boldFont);

        // Exactly one SMS path is set up: the retriever when isNetworkOk() is false, otherwise a
        // RECEIVE_SMS permission request with request code 10.
        if (!AppState.isNetworkOk()) {
            requestSmsRetriever();
        } else {
            PermissionUtils.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, permissionRequestCode);
        }

        //Register for SMS message
        IncomingSms.register(this, "");

        showMpinIcon.setOnClickListener(this::toggleMpinVisibility);

        showOtpIcon.setOnClickListener(this::toggleOtpVisibility);

        cancelButton.setOnClickListener(this::onCancelClicked);
        submitButton.setOnClickListener(this::onChangeQuestionsClicked);
        resendOtpLabel.setOnClickListener(this::onResendClicked);

        // The first OTP request is sent last, after every view is bound and every listener is
        // attached, because its reply touches resendOtpLabel and expiryTimeLabel.
        validateAndSubmit("generateFRMOtp");
    }

    public void requestSmsRetriever() {
        // Starts listening for SMS match
        try {
            // Any exception thrown while starting the retriever is sent to Crashlytics; both task
            // listeners are empty, so a result the task reports does not change the screen.
            Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {

                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(Exception e) {
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonPayload) {
        String clientIp = NetworkUtils.getIpAddress(true);
        if (clientIp == null || clientIp.trim().equalsIgnoreCase("")) {
            clientIp = "0.0.0.0";
        }

        // Both OTP codes send only SERVICE_CODE; a service code matched by no branch gets the
        // payload back unchanged.
        if (serviceCode.equalsIgnoreCase("generateFRMOtp") || serviceCode.equalsIgnoreCase("regenerateFRMOtp")){
            jsonPayload.put("SERVICE_CODE", "CHANGE_QUESTION");
        } else if (serviceCode.equalsIgnoreCase("frmCHKChangeQuestions")) {
            jsonPayload.put("OTP", String.valueOf(otpView.getText()));
            jsonPayload.put("FRM_KEY", getCollectionPayload());
            // FRM_TOKEN is sent empty on this request; the server's FRM_TOKEN from the reply is
            // passed on only as an activity extra.
            jsonPayload.put("FRM_TOKEN", "");
            jsonPayload.put("CLIENT_IP", clientIp);
            // The MPIN is never sent as entered. AppState.isPinPublicKeyEncryption() selects which of the two
            // encryption paths builds TRAN_PIN.
            if (AppState.isPinPublicKeyEncryption()) {
                jsonPayload.put("TRAN_PIN", new CryptoUtil().encryptWithPublicKeyString(String.valueOf(mpinView.getText())));
            } else {
                jsonPayload.put("TRAN_PIN", CryptoHelper.wrapWithEmail(CryptoHelper.encryptPin(String.valueOf(mpinView.getText()),
                        AppState.getUserId(), AppState.getMobileNo()), AppState.getEmail()));
            }
        }

        return jsonPayload;
    }

    /**
     * Inner, not static, so it reads the fragment's mpinView and otpView fields directly instead
     * of the CharSequence it is given.
     */
    public class PinTextWatcher implements TextWatcher {
        public View watcherView;
        public PinTextWatcher(View inputView) {
            watcherView = inputView;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = watcherView.getId();

            if (id == R.id.mpinView) {
                // Only an exact length of 6 moves focus to the OTP field, so a paste that goes
                // past six digits does not.
                if (String.valueOf(mpinView.getText()).length()==6) {
                    otpView.requestFocus();
                }
            } else if (id == R.id.otpView) {
                if (String.valueOf(otpView.getText()).length()==6) {
                    // getActivity() is the context here, so this relies on the fragment still
                    // being attached when the text changes.
                    hideKeyboard(getActivity(),otpView);
                }
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    }
}

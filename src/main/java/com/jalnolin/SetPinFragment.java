/*
 * Registration screen that collects a six-digit MPIN and TPIN, each typed twice, and hands the
 * "VALIDATE_MPIN" operation to requestService. The submit click runs validatePins, which stops at
 * the first failing check; only when every check passes is requestService called. addRequestParams
 * supplies the request fields from the fragment arguments and the hashed or encrypted pins.
 * onServiceResponse shows either the server error, whose OK clears all four fields, or a success
 * dialog whose OK stores the user id and mobile number and posts a sticky PRE_LOGIN
 * RegistrationEvent, while PinTextWatcher moves focus between fields as each one fills.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class SetPinFragment extends BankingBaseFragment implements ServiceCallback {
    public TextView lblmpin;
    public TextView lblconfirmMpin;
    public TextView lbltpin;
    public TextView lblconfirmTpin;
    public PinView loginPinView;
    public PinView loginconfirm_pinView;
    public PinView tpinView;
    public PinView confirmTpinView;

    public Button submitBtn;

    /**
     * Hides the soft keyboard using the window token of the given view; context must be non-null.
     */
    public static void hideKeyboard(Context context, View itemView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
    }
    /**
     * Debounced through BankingBaseFragment.isClickAllowed before any validation runs.
     */
    private void onSubmitClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            validatePins("VALIDATE_MPIN");
        }
    }

    /**
     * OK handler of the error dialog: every server-side error wipes all four fields and restarts
     * entry at the first MPIN field.
     */
    private void clearPinsOnOk(android.content.DialogInterface dialogInterface, int which) {
        loginPinView.setText("");
        loginconfirm_pinView.setText("");
        tpinView.setText("");
        confirmTpinView.setText("");
        loginPinView.requestFocus();
    }

    /**
     * The dialog is non-cancelable, so the only way out is OK, which clears the pins.
     */
    private void showMessageDialog(String msg) {
        android.app.Dialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialogInterface, which) -> clearPinsOnOk(dialogInterface, which))
                .setCancelable(false)
                .show();
        if(AppState.secureScreen){
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Copies USER_ID and MOBILE from the arguments into AppState before posting the event. Because
     * the event is sticky, subscribers that register later still receive PRE_LOGIN.
     */
    private void navigatePreLogin(android.content.DialogInterface dialogInterface, int which) {
        AppState.setUserId(String.valueOf(getArguments().getString("USER_ID")));
        AppState.setMobileNumber(String.valueOf(getArguments().getString("MOBILE")));
        EventBus.getDefault().postSticky(new RegistrationEvent("PRE_LOGIN", ""));
    }

    /**
     * Shows fixed text and follows the same FLAG_SECURE rule as the error dialog.
     */
    private void showSuccessDialog() {
        android.app.Dialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Registration Completed Successfully!")

                .setPositiveButton("OK", (dialogInterface, which) -> navigatePreLogin(dialogInterface, which))
                .setCancelable(false)
                .show();
        if(AppState.secureScreen){
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onServiceResponse(String s, JSONObject jsonObject) {
        String msg;
        try {
            // The session counts as expired only when it is inactive and both session id and token
            // are null; if either is still present, the response is processed.
            boolean sessionExpired = !AppState.isSessionActive() && AppState.getSessionId() == null && AppState.getSessionToken() == null;
            if (sessionExpired)
                showSessionExpiredOnUi();
            else {
                // Only the "VALIDATE_MPIN" response is handled; other operation codes fall through
                // without any UI.
                if (s.equalsIgnoreCase("VALIDATE_MPIN")) {
                    if (hasError()) {
                        msg = getErrorMessage();
                        showMessage(msg);
                    } else {
                        msg = jsonObject.containsKey("successMessage") ?
                                String.valueOf(jsonObject.get("successMessage")) :
                                "Registration Completed Successfully!";
                        notifySuccess(msg);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null jsonObject on the success path, is recorded and the
            // screen shows nothing.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing here, like the two callbacks below.
     */
    @Override
    public void handleOtpAction(String otpActionMessage){

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onAction(String statusCode,String message) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in onViewCreated, after this inflation.
        return inflater.inflate(R.layout.register_setpin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lblmpin = (TextView) view.findViewById(R.id.lblmpin);
        lblmpin.setTypeface(AppState.fontLabel);

        lblconfirmMpin = (TextView) view.findViewById(R.id.lblconfirmMpin);
        lblconfirmMpin.setTypeface(AppState.fontLabel);

        lbltpin = (TextView) view.findViewById(R.id.lbltpin);
        lbltpin.setTypeface(AppState.fontLabel);

        lblconfirmTpin = (TextView) view.findViewById(R.id.lblconfirmTpin);
        lblconfirmTpin.setTypeface(AppState.fontLabel);

        loginPinView = (PinView) view.findViewById(R.id.loginpinView);
        loginPinView.setTypeface(AppState.fontPin);

        loginconfirm_pinView = (PinView) view.findViewById(R.id.confirmloginpinView);
        loginconfirm_pinView.setTypeface(AppState.fontPin);

        tpinView = (PinView) view.findViewById(R.id.tpinView);
        tpinView.setTypeface(AppState.fontPin);

        confirmTpinView = (PinView) view.findViewById(R.id.confirmtpinView);
        confirmTpinView.setTypeface(AppState.fontPin);

        submitBtn = (Button) view.findViewById(R.id.btn_submit);
        submitBtn.setTypeface(AppState.fontButton);
        submitBtn.setOnClickListener(this::onSubmitClicked);

        loginPinView.addTextChangedListener(new PinTextWatcher(loginPinView));
        loginconfirm_pinView.addTextChangedListener(new PinTextWatcher(loginconfirm_pinView));
        tpinView.addTextChangedListener(new PinTextWatcher(tpinView));
        confirmTpinView.addTextChangedListener(new PinTextWatcher(confirmTpinView));

        loginPinView.requestFocus();

        // Asks for the soft keyboard to be shown whenever the activity window gets focus, so the
        // pin fields can be typed into at once.
        getActivity().getWindow().setSoftInputMode(
               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        try {
            // FLAG_SECURE is set on the whole activity window, not only this fragment; failures
            // such as a detached fragment are recorded.
            if(AppState.secureScreen){
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * For "VALIDATE_MPIN" the checks run in a fixed order, and the first failure shows its message
     * on the offending field. It clears that field, or both fields of a pair on a mismatch or a
     * rejected combination. The order is: MPIN blank, MPIN under six characters, confirm blank,
     * confirm short, mismatch, isCommonPin, then the same five steps for the TPIN ending with
     * isWeakPin. For example, MPIN 123456 with confirm 123465 clears both MPIN fields and reports
     * the mismatch on the MPIN field. Any other url goes straight to requestService.
     */
    public final void validatePins(String url){
        if(url.equalsIgnoreCase("VALIDATE_MPIN")) {
            if (String.valueOf(loginPinView.getText()).equalsIgnoreCase("")) {
                showEditTextMessageOnUi("Please enter MPin", loginPinView);
            } else if (String.valueOf(loginPinView.getText()).length() < 6) {
                loginPinView.setText("");
                showEditTextMessageOnUi("Invalid MPin", loginPinView);
            } else if (String.valueOf(loginconfirm_pinView.getText()).equalsIgnoreCase("")) {
                loginconfirm_pinView.setText("");
                showEditTextMessageOnUi("Please enter Confirm MPIN", loginconfirm_pinView);
            } else if (String.valueOf(loginconfirm_pinView.getText()).length() < 6) {
                loginconfirm_pinView.setText("");
                showEditTextMessageOnUi("Invalid Confirm MPIN", loginconfirm_pinView);
            } else if (!String.valueOf(loginconfirm_pinView.getText()).equalsIgnoreCase(String.valueOf(loginPinView.getText()))) {
                loginPinView.setText("");
                loginconfirm_pinView.setText("");
                showEditTextMessageOnUi("MPIN & Confirm MPIN should be same", loginPinView);
            } else if(isCommonPin(String.valueOf(loginPinView.getText()))){
                loginPinView.setText("");
                loginconfirm_pinView.setText("");
                showEditTextMessageOnUi("This combination of MPIN is not permitted on account of security reasons.", loginPinView);
            } else if (String.valueOf(tpinView.getText()).equalsIgnoreCase("")) {

                tpinView.setText("");
                showEditTextMessageOnUi("Please enter TPIN", tpinView);
            } else if (String.valueOf(tpinView.getText()).length() < 6) {

                tpinView.setText("");
                showEditTextMessageOnUi("Invalid TPIN", tpinView);
            } else if (String.valueOf(confirmTpinView.getText()).equalsIgnoreCase("")) {

                confirmTpinView.setText("");
                showEditTextMessageOnUi("Please Confirm TPIN", confirmTpinView);
            } else if (String.valueOf(confirmTpinView.getText()).length() < 6) {

                confirmTpinView.setText("");
                showEditTextMessageOnUi("Invalid Confirm TPIN", confirmTpinView);
            } else if (!String.valueOf(confirmTpinView.getText()).equalsIgnoreCase(String.valueOf(tpinView.getText()))) {

                tpinView.setText("");
                confirmTpinView.setText("");
                showEditTextMessageOnUi("TPIN & Confirm TPIN should be same", tpinView);
            } else if(isWeakPin(String.valueOf(tpinView.getText()))){
                tpinView.setText("");
                confirmTpinView.setText("");
                showEditTextMessageOnUi("This combination of TPIN is not permitted on account of security reasons.", tpinView);
            }else{
                requestService(url);
            }
        }else {
            requestService(url);
        }

    }

    /**
     * Posts to the UI thread so it can be called from the service callback; a detached fragment
     * makes getActivity() null, and the exception is recorded.
     */
    public void showMessage(String msg) {
        try{
            getActivity().runOnUiThread(() -> showMessageDialog(msg));
        }
        catch(Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses the same UI-thread posting as showMessage to open the success dialog.
     */
    public final void notifySuccess(String msg) {
        try{
            getActivity().runOnUiThread(() -> showSuccessDialog());
        }catch(Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads ACNT_NUMBER, MOBILE, USER_ID, USER_NAME and RANDOM_SALT from the fragment arguments,
     * so the fragment must be created with all of them; MOBILE is sent under MOBILE_NUMBER. The
     * MPIN is always hashed with the user id and salt.
     */
    @Override
    public JSONObject addRequestParams(String operationCode, JSONObject object) {
        object.put("ACNT_NUMBER", getArguments().getString("ACNT_NUMBER"));
        object.put("MOBILE_NUMBER", getArguments().getString("MOBILE"));
        object.put("USER_ID", getArguments().getString("USER_ID"));
        object.put("USER_NAME", getArguments().getString("USER_NAME"));
        object.put("HASHED_MPINPWD", CryptoHelper.hashPin(String.valueOf(loginPinView.getText()), getArguments().getString("USER_ID")
                , getArguments().getString("RANDOM_SALT")));

        // When this is enabled, the TPIN is encrypted by CryptoUtil instead of hashed but still
        // goes under the HASHED_TPINPWD key.
        if (AppState.isTpinEncryptionEnabled()) {
            CryptoUtil cryptoUtil = new CryptoUtil();
            object.put("HASHED_TPINPWD", cryptoUtil.encryptPin(String.valueOf(tpinView.getText())));
        } else {
            // Hash T-PIN with the user id and salt, as for the M-PIN
            object.put("HASHED_TPINPWD", CryptoHelper.hashPin(String.valueOf(tpinView.getText()), getArguments().getString("USER_ID")
                    , getArguments().getString("RANDOM_SALT")));
        }

        // Device binding value from getSimSubscriptionIds, added to every request this fragment
        // builds.
        object.put("DEV_BIND_ID", getSimSubscriptionIds());
        return object;
    }

    /**
     * One instance is attached to each of the four pin fields and acts only on the field it was
     * built with.
     */
    public class PinTextWatcher implements TextWatcher {

        /**
         * The watched field; its id selects the case in onTextChanged.
         */
        public View v;
        public PinTextWatcher(View view) {
            v = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * When a field reaches exactly 6 characters, focus moves to the next field if that one is
         * not yet full; otherwise the keyboard is hidden. For example, finishing the MPIN while
         * its confirm field already holds 6 digits hides the keyboard instead of jumping ahead.
         * The last field only hides the keyboard.
         */
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            switch (v.getId()) {
                case R.id.loginpinView:
                    if (String.valueOf(loginPinView.getText()).length() == 6) {
                        if (String.valueOf(loginconfirm_pinView.getText()).length() < 6) {
                            loginconfirm_pinView.requestFocus();
                        } else {
                            hideKeyboard(context, loginconfirm_pinView);
                        }
                    }
                    break;
                case R.id.confirmloginpinView:
                    if (String.valueOf(loginconfirm_pinView.getText()).length() == 6) {
                        if (String.valueOf(tpinView.getText()).length() < 6) {
                            tpinView.requestFocus();
                        } else {
                            hideKeyboard(context, tpinView);
                        }
                    }
                    break;
                case R.id.tpinView:
                    if (String.valueOf(tpinView.getText()).length() == 6) {
                        if (String.valueOf(confirmTpinView.getText()).length() < 6) {
                            confirmTpinView.requestFocus();
                        } else {
                            hideKeyboard(context, confirmTpinView);
                        }
                    }
                    break;
                case R.id.confirmtpinView:
                    if (String.valueOf(confirmTpinView.getText()).length() == 6) {

                        hideKeyboard(context, confirmTpinView);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

/*
 * Lets the user choose a six-digit TPIN by typing it twice and submitting it. A PinFieldWatcher on
 * each field moves focus to the confirm field, or hides the keyboard, as a field reaches six
 * characters. Submit passes a click gate, then validateAndSubmit checks both fields before calling
 * requestService("setPassword"), and addRequestParams supplies user identifiers and the encrypted
 * PIN for a request. onServiceResponse shows an error dialog whose OK clears both fields, or a
 * success dialog whose OK posts FORGOT_SUCCESS on the EventBus. When AppState.secureScreen is set,
 * the activity window and each dialog get FLAG_SECURE.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class TpinSetupFragment extends BankingBaseFragment implements ServiceCallback {
    public TextView tpinLabel;
    public TextView confirmTpinLabel;
    /**
     * Assigned in onViewCreated and null before it; the watchers, the validation and
     * addRequestParams all read these fields.
     */
    public PinView tpinInput;
    public PinView confirmTpinInput;
    public Button submitButton;



    // Moves focus to the confirm field or hides the keyboard once a PIN field is complete
    public class PinFieldWatcher implements TextWatcher {
        /**
         * The field this watcher is attached to; its id selects the branch in onTextChanged, and a
         * view with any other id does nothing.
         */
        public View view;

        public PinFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs after the new text is in place, so getText already includes the
            // character just typed.
            int id = view.getId();

            if(id == R.id.tpinView) {
                // The check is == 6, so it fires as the sixth digit arrives: with confirm still
                // short, focus moves there; with confirm already holding six or more, the keyboard
                // is hidden instead.
                if(String.valueOf(tpinInput.getText()).length()==6){
                    if(String.valueOf(confirmTpinInput.getText()).length()>=6){
                        hideKeyboard(context,confirmTpinInput);
                    }else{
                        confirmTpinInput.requestFocus();
                    }

                }

            } else if(id == R.id.confirmtpinView){
                // Reaching six in the confirm field only hides the keyboard; focus stays where it
                // is.
                if(String.valueOf(confirmTpinInput.getText()).length()==6){
                    hideKeyboard(context,confirmTpinInput);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }


    private void onSubmitClicked(View view) {
        // Clicks the base class does not allow are dropped without any feedback.
        if (BankingBaseFragment.isClickAllowed()) {
            // This string must match the equalsIgnoreCase checks in validateAndSubmit and
            // onServiceResponse, or validation and response handling are skipped.
            String operationType = "setPassword";
            validateAndSubmit(operationType);
        }
    }

    public static void onSuccessDialogOk(DialogInterface dialogInterface, int i) {
        // Posts a StringPair2 keyed "FORGOT_SUCCESS" with an empty second value to the default
        // EventBus; subscribers decide what follows.
        EventBus.getDefault().post(new StringPair2("FORGOT_SUCCESS", ""));
    }

    private void showInfoDialog(String message) {
        // Not cancelable, so back or an outside tap cannot dismiss it and the only way out is OK,
        // which always posts the event.
        Dialog dialog = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK",(dialogInterface,i) -> onSuccessDialogOk(dialogInterface,i))
                .setCancelable(false)
                .show();
        // The dialog has its own window, so it needs FLAG_SECURE separately from the activity
        // window set in onViewCreated.
        if(AppState.secureScreen)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Both fields are emptied and focus returns to the first one, so the user starts the pair
     * over.
     */
    private void clearPinFields(DialogInterface dialogInterface, int i) {
        tpinInput.setText("");
        confirmTpinInput.setText("");
        tpinInput.requestFocus();
    }

    private void showDialogAndReset(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> clearPinFields(dialogInterface, i))
                .setCancelable(false)
                .show();
        if(AppState.secureScreen)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                   WindowManager.LayoutParams.FLAG_SECURE);
    }


    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {
    }

    @Override
    public void onAction(String status, String message) {
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject param) {
        // Adds to the caller's object and returns that same object; REQ_TYPE is fixed to "T".
        param.put("MOBILE_NUMBER", AppState.getMobileNumber());
        param.put("USER_ID", AppState.getUserId());
        param.put("USER_NAME", AppState.getUserName());
        param.put("REQ_TYPE", "T");

        // Only the first field's PIN is sent, encrypted either with a public key or with the user
        // id and the stored key; the confirm field is only compared locally.
        if(AppState.usePublicKeyEncryption())
            param.put("NMPIN", new CryptoUtils().encryptWithPublicKeyString(String.valueOf(tpinInput.getText())));
        else
            param.put("NMPIN", CryptoHelper.encryptPin(String.valueOf(tpinInput.getText()), AppState.getUserId(), AppState.getEncryptionKey()));
        return param;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up in onViewCreated, or the setTypeface calls
        // throw.
        return inflater.inflate(R.layout.lc_forgot_tab4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tpinLabel = view.findViewById(R.id.lbltpin);
        tpinLabel.setTypeface(AppState.regularFont);

        confirmTpinLabel = view.findViewById(R.id.lblconfirmTpin);
        confirmTpinLabel.setTypeface(AppState.regularFont);

        tpinInput = view.findViewById(R.id.tpinView);
        tpinInput.setTypeface(AppState.regularFont);

        confirmTpinInput = view.findViewById(R.id.confirmtpinView);
        confirmTpinInput.setTypeface(AppState.regularFont);

        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.boldFont);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        // Each watcher is given its own field, which is how onTextChanged tells the two apart.
        tpinInput.addTextChangedListener(new PinFieldWatcher(tpinInput));
        confirmTpinInput.addTextChangedListener(new PinFieldWatcher(confirmTpinInput));

        tpinInput.requestFocus();
        // Forces the keyboard visible, with focus already on the first PIN field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // A failure while setting the secure flag is recorded rather than crashing the screen.
        try{
            if(AppState.secureScreen)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Checks run in order and the first failure wins: it clears the offending field or fields and
     * shows a message at one of them. For example "12345" fails the length check, is cleared and
     * shows "Invalid TPIN"; "123456" against confirm "123457" clears both with the mismatch
     * message. Any type other than setPassword skips validation.
     */
    public final void validateAndSubmit(String type) {
        if(type.equalsIgnoreCase("setPassword")) {

            if (String.valueOf(tpinInput.getText()).equalsIgnoreCase("")) {
                tpinInput.setText("");
                showEditTextMessageOnUi("Please enter TPIN", tpinInput);
            } else if (String.valueOf(tpinInput.getText()).length() < 6) {
                tpinInput.setText("");
                showEditTextMessageOnUi("Invalid TPIN", tpinInput);
            } else if (String.valueOf(confirmTpinInput.getText()).equalsIgnoreCase("")) {
                confirmTpinInput.setText("");
                showEditTextMessageOnUi("Please Confirm TPIN", confirmTpinInput);
            } else if (String.valueOf(confirmTpinInput.getText()).length() < 6) {
                confirmTpinInput.setText("");
                showEditTextMessageOnUi("Invalid Confirm TPIN", confirmTpinInput);
            }  else if(!String.valueOf(confirmTpinInput.getText())
                    .equalsIgnoreCase(String.valueOf(tpinInput.getText()))){
                tpinInput.setText("");
                confirmTpinInput.setText("");
                showEditTextMessageOnUi("TPIN & Confirm TPIN should be same", tpinInput);
            } else if (isWeakPin(String.valueOf(tpinInput.getText()))) {
                tpinInput.setText("");
                confirmTpinInput.setText("");
                showEditTextMessageOnUi("This combination of TPIN is not permitted on account of security reasons.", tpinInput);
            }else
                requestService(type);
        }else
            requestService(type);
    }

    public void showMessage(final String message) {
        try {
            // Posts to the UI thread; if getActivity() returns null the NullPointerException is
            // recorded and no dialog appears.
            getActivity().runOnUiThread(() -> showInfoDialog(message));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void showMessageAndReset(final String message) {
        try {
            getActivity().runOnUiThread(() -> showDialogAndReset(message));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onServiceResponse(String operationType, JSONObject responseJson) {
        try {
            // No usable session left: show the expiry screen instead
            if (AppState.isSessionActive() == false) {
                if (AppState.getSessionData() == null) {
                    if (AppState.getCustomerName() == null) {
                        showSessionExpiredOnUi();
                        return;
                    }
                }
            }
            // Responses for any other operation type are ignored.
            if (operationType.equalsIgnoreCase("setPassword")) {

                if (hasError()) {
                    showMessageAndReset(getErrorMessage());
                } else {
                    // If the response has no successMessage key, String.valueOf turns the null
                    // into the text "null", which is what the dialog shows.
                    showMessage(String.valueOf(responseJson.get("successMessage")));
                }
            }
        }catch (Exception ex){
            // Any failure while handling the response is recorded and no dialog is shown.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}

/*
 * Collects a TPIN, a new MPIN and its confirmation in three PinViews and sends a "setPassword"
 * request to reset the MPIN. Focus moves from TPIN to MPIN to confirm MPIN as each field reaches
 * six characters. The keyboard is hidden once no later field is short. Submitting validates the
 * fields in that order and stops at the first problem with a message; otherwise requestService
 * sends the request that addRequestParams fills with user ids and the hashed MPIN and TPIN. The
 * reply opens a non-cancelable dialog: after success, OK posts a FORGOT_SUCCESS event on the
 * EventBus, and after an error, OK clears all three fields.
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

public class ForgotTab3Fragment extends BankingBaseFragment implements ServiceCallback {
    public TextView mpinLabel;
    public PinView mpinInput;
    public TextView confirmMpinLabel;
    public PinView confirmMpinInput;
    public TextView tpinLabel;
    public PinView tpinInput;
    public Button submitButton;

    /**
     * Static accessors that PinTextWatcher uses to reach the three PinViews of the enclosing
     * fragment.
     */
    public static PinView getTpinInput(ForgotTab3Fragment fragment) {
        return fragment.tpinInput;
    }

    public static PinView getMpinInput(ForgotTab3Fragment fragment) {
        return fragment.mpinInput;
    }

    public static PinView getConfirmMpinInput(ForgotTab3Fragment fragment) {
        return fragment.confirmMpinInput;
    }

    /**
     * isClickAllowed gates the submit, so a tap it rejects sends nothing.
     */
    private void onSubmitClicked(View view) {
        if (isClickAllowed())
            validateAndSubmit("setPassword");

    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * For "setPassword", the checks run in this order: TPIN, MPIN, confirm MPIN, then the match,
     * then the common-PIN rule. The first failure shows a message on the field and returns without
     * a request. Any other request name goes straight to requestService. Example: a TPIN of
     * "12345" has length 5, so the TPIN is cleared, "Invalid TPIN" is shown, and the MPIN is never
     * looked at.
     */
    public final void validateAndSubmit(String requestName) {
        if (requestName.equalsIgnoreCase("setPassword")) {
            if (String.valueOf(this.tpinInput.getText()).equalsIgnoreCase("")) {
                this.tpinInput.setText("");
                this.showEditTextMessageOnUi("Please enter TPIN", this.tpinInput);
                return;
            }

            // Only a lower bound of six is checked. The length check comes after the emptiness
            // check so that each gets its own message.
            if (String.valueOf(this.tpinInput.getText()).length() < 6) {
                this.tpinInput.setText("");
                this.showEditTextMessageOnUi("Invalid TPIN", this.tpinInput);
                return;
            }

            // Unlike the other empty checks, this one does not clear the field, because it is
            // already empty.
            if (String.valueOf(this.mpinInput.getText()).equalsIgnoreCase("")) {
                this.showEditTextMessageOnUi("Please enter new MPIN", this.mpinInput);
                return;
            }

            if (String.valueOf(this.mpinInput.getText()).length() < 6) {
                this.mpinInput.setText("");
                this.showEditTextMessageOnUi("Invalid MPIN", this.mpinInput);
                return;
            }

            if (String.valueOf(this.confirmMpinInput.getText()).equalsIgnoreCase("")) {
                this.confirmMpinInput.setText("");
                this.showEditTextMessageOnUi("Please enter Confirm MPIN", this.confirmMpinInput);
                return;
            }

            if (String.valueOf(this.confirmMpinInput.getText()).length() < 6) {
                this.confirmMpinInput.setText("");
                this.showEditTextMessageOnUi("Invalid Confirm MPIN", this.confirmMpinInput);
                return;
            }

            // Both MPIN fields are cleared on a mismatch so the user re-enters the pair. The
            // message is anchored to the MPIN field.
            if (!String.valueOf(this.confirmMpinInput.getText()).equalsIgnoreCase(String.valueOf(this.mpinInput.getText()))) {
                this.mpinInput.setText("");
                this.confirmMpinInput.setText("");
                this.showEditTextMessageOnUi("MPIN & Confirm MPIN should be same", this.mpinInput);
                return;
            }

            // Runs last, on a PIN that already matched its confirmation. A rejected PIN clears
            // both MPIN fields.
            if (isCommonPin(String.valueOf(mpinInput.getText()))) {
                mpinInput.setText("");
                confirmMpinInput.setText("");
                showEditTextMessageOnUi("This combination of MPIN is not permitted on account of security reasons.", mpinInput);
                return;

            }
        }

        requestService(requestName);
    }

    @Override
    public void onAction(String first, String second) {
    }

    /**
     * Called from the success dialog's OK button. Subscribers to the default EventBus for
     * StringPair2 take over from there; the second value is empty.
     */
    public static void onForgotSuccessOk(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new StringPair2("FORGOT_SUCCESS", ""));
    }

    public void showSuccessMessage(String message) {
        try {
            // The dialog is built on the UI thread. An exception thrown inside the runnable
            // happens later and is not caught by this try.
            getActivity().runOnUiThread(() -> {
                // setCancelable(false) stops back presses and outside taps from dismissing the
                // dialog; OK posts the FORGOT_SUCCESS event.
                Dialog dialog = (new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)).setTitle(this.getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", (dialogx, which) -> {
                    onForgotSuccessOk(dialogx, which);
                }).setCancelable(false).show();
                if (AppState.secureScreen) {
                    // FLAG_SECURE on the dialog too: it has its own window, so the activity's flag
                    // does not cover it.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }

            });
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Clears all three fields and puts focus back on TPIN, so after an error the user starts again
     * from the first field.
     */
    private void clearPinFields(DialogInterface dialog, int which) {
        this.mpinInput.setText("");
        this.confirmMpinInput.setText("");
        this.tpinInput.setText("");
        this.tpinInput.requestFocus();
    }

    public void showErrorMessage(String message) {
        try {
            getActivity().runOnUiThread(() -> {
                // Same non-cancelable dialog as the success case, but OK clears the PIN fields
                // instead of posting an event.
                Dialog dialog = (new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)).setTitle(this.getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", (dialogx, which) -> clearPinFields(dialogx, which)).setCancelable(false).show();
                if (AppState.secureScreen) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }

            });
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public JSONObject addRequestParams(String requestName, JSONObject request) {
        // Identity fields sent with every request this fragment makes. REQ_TYPE is fixed at "P".
        request.put("MOBILE_NUMBER", AppState.getUserId());
        request.put("USER_ID", AppState.getLoginId());
        request.put("USER_NAME", AppState.getUserName());
        request.put("REQ_TYPE", "P");

        // The MPIN text is passed through CryptoHelper.hashPin with the login id and mobile
        // number. The result, not the field text, is what gets sent.
        request.put("NPASSWORD", CryptoHelper.hashPin(String.valueOf(this.mpinInput.getText()), AppState.getLoginId(), AppState.getMobileNo()));
        // isPinPublicKeyEncryption() selects public-key encryption of the TPIN. Otherwise the hashed TPIN is salted
        // with the RANDOM_SALT argument, which must be present.
        if (AppState.isPinPublicKeyEncryption()) {
            CryptoUtil cryptoUtil = new CryptoUtil();
            request.put("HASHED_TPINPWD", cryptoUtil.encryptWithPublicKeyString(String.valueOf(this.tpinInput.getText())));
        } else {
            // In this branch, the TPIN goes through the same hashPin call as the MPIN. The result
            // is then combined with RANDOM_SALT from the arguments.
            request.put("HASHED_TPINPWD", CryptoHelper.saltHash(CryptoHelper.hashPin(String.valueOf(this.tpinInput.getText()), AppState.getLoginId(), AppState.getMobileNo()), this.getArguments().getString("RANDOM_SALT")));
        }

        return request;
    }

    @Override
    public void onServiceResponse(String requestName, JSONObject response) {
        try {
            // The reply is handled if the user is logged in, or if either the IMEI or the customer
            // name is set. Only when all three conditions fail is the session-expired message
            // shown.
            if (AppState.isLoggedIn() || AppState.getImeiNumber() != null || AppState.getCustomerName() != null) {
                // Replies to any other request name are ignored.
                if (requestName.equalsIgnoreCase("setPassword")) {
                    if (this.hasError()) {
                        this.showErrorMessage(this.getErrorMessage());
                    } else {
                        this.showSuccessMessage(String.valueOf(response.get("successMessage")));
                    }
                }

                return;
            }

            this.showSessionExpiredOnUi();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_forgot_tab3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mpinLabel = (TextView) view.findViewById(R.id.lblmpin);
        this.mpinLabel.setTypeface(AppState.regularFont);
        this.confirmMpinLabel = (TextView) view.findViewById(R.id.lblconfirmMpin);
        this.confirmMpinLabel.setTypeface(AppState.regularFont);
        this.tpinLabel = (TextView) view.findViewById(R.id.lbltpin);
        this.tpinLabel.setTypeface(AppState.regularFont);
        this.mpinInput = (PinView) view.findViewById(R.id.loginpinView);
        this.mpinInput.setTypeface(AppState.regularFont);
        this.confirmMpinInput = (PinView) view.findViewById(R.id.confirmloginpinView);
        this.confirmMpinInput.setTypeface(AppState.regularFont);
        this.tpinInput = (PinView) view.findViewById(R.id.tpinView);
        this.tpinInput.setTypeface(AppState.regularFont);
        this.submitButton = (Button) view.findViewById(R.id.btn_submit);
        this.submitButton.setTypeface(AppState.boldFont);
        this.submitButton.setOnClickListener((button) -> {
            this.onSubmitClicked(button);
        });
        // Each PinView gets its own watcher, which tells the fields apart by view id.
        PinView pinView = this.tpinInput;
        pinView.addTextChangedListener(new PinTextWatcher(pinView));
        pinView = this.mpinInput;
        pinView.addTextChangedListener(new PinTextWatcher(pinView));

        pinView = this.confirmMpinInput;
        pinView.addTextChangedListener(new PinTextWatcher(pinView));
        // Focus starts on TPIN, the first field in the focus chain that the watchers follow.
        this.tpinInput.requestFocus();
        // The keyboard is always shown, so it opens with TPIN focused.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        try {
            // Sets FLAG_SECURE on the activity window when AppState.secureScreen is on. Any
            // failure here is recorded and does not stop view setup.
            if (AppState.secureScreen) {
                this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }

    @Override
    public void handleOtpAction(String action) {
    }

    /**
     * Moves focus forward through TPIN, MPIN and confirm MPIN as each reaches six characters. If
     * the next field is already full, it hides the keyboard instead.
     */
    public class PinTextWatcher implements TextWatcher {
        public View view;

        public PinTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Dispatches on the id of the view this watcher was created for, not on the text
            // passed in.
            int id = this.view.getId();
            if (id == R.id.confirmloginpinView) {
                String confirmText = String.valueOf(getConfirmMpinInput(ForgotTab3Fragment.this).getText());
                // Fires on every change that leaves exactly six characters, so re-entering the
                // last character of a full PIN runs this again.
                if (confirmText.length() == 6) {
                    hideKeyboard(context, getConfirmMpinInput(ForgotTab3Fragment.this));
                }
            } else if (id == R.id.loginpinView) {
                String mpinText = String.valueOf(getMpinInput(ForgotTab3Fragment.this).getText());
                if (mpinText.length() == 6) {
                    String confirmText = String.valueOf(getConfirmMpinInput(ForgotTab3Fragment.this).getText());
                    // Example: MPIN has just reached six characters and confirm MPIN holds two, so
                    // focus moves to confirm MPIN. If confirm MPIN already holds six, the keyboard
                    // is hidden instead.
                    if (confirmText.length() < 6) {
                        getConfirmMpinInput(ForgotTab3Fragment.this).requestFocus();
                    } else {
                        hideKeyboard(context, getConfirmMpinInput(ForgotTab3Fragment.this));
                    }
                }
            } else if (id == R.id.tpinView) {
                String tpinText = String.valueOf(getTpinInput(ForgotTab3Fragment.this).getText());
                if (tpinText.length() == 6) {
                    String mpinText = String.valueOf(getMpinInput(ForgotTab3Fragment.this).getText());

                    // Same rule one step earlier: a short MPIN takes focus, and a full one means
                    // the keyboard is hidden.
                    if (mpinText.length() < 6) {
                        getMpinInput(ForgotTab3Fragment.this).requestFocus();
                    } else {
                        hideKeyboard(context, getMpinInput(ForgotTab3Fragment.this));
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}

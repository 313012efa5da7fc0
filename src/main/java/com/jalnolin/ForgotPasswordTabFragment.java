/*
 * Runs the forgot-password step with two tabs: tab 0 collects a debit card number, expiry month
 * and year and an ATM PIN, and tab 1 collects a branch token. AutoAdvanceWatcher moves focus or
 * hides the keyboard when a field reaches its full length. Submit checks the fields of the
 * selected tab, then calls requestService, and addRequestParams fills the payload for that action.
 * onServiceResponse either posts a sticky OTP RegistrationEvent or shows the error in a dialog
 * whose OK button clears the form.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class ForgotPasswordTabFragment extends BankingBaseFragment implements ServiceCallback {

    public PinView pinView;

    public TextView message1Label, message3Label;
    public TextInputLayout debitCardLayout, monthLayout, yearLayout;
    public LinearLayout debitLayout;
    public TextView pinLabel;
    public TextInputEditText debitCardEdit, monthEdit, yearEdit;
    public TextView expiryLabel;
    public TextView branchTokenLabel;
    public PinView branchTokenView;
    public LinearLayout branchLayout;
    public TabLayout tabLayout;
    public Button submitButton;

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_forgot_tab1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        message1Label = view.findViewById(R.id.message1);
        message1Label.setTypeface(AppState.regularFont);

        message3Label = view.findViewById(R.id.message3);
        message3Label.setTypeface(AppState.regularFont);

        debitLayout = view.findViewById(R.id.debitLayout);
        // The form starts with the debit-card group shown and the branch group hidden, the same
        // state as selecting position 0.
        debitLayout.setVisibility(View.VISIBLE);

        debitCardLayout = view.findViewById(R.id.debitCard);
        debitCardLayout.setTypeface(AppState.regularFont);

        monthLayout = view.findViewById(R.id.month);
        monthLayout.setTypeface(AppState.regularFont);

        yearLayout = view.findViewById(R.id.year);
        yearLayout.setTypeface(AppState.regularFont);

        debitCardEdit = view.findViewById(R.id.edt_debitCard);

        monthEdit = view.findViewById(R.id.edt_month);

        yearEdit = view.findViewById(R.id.edt_year);

        expiryLabel = view.findViewById(R.id.lblexpiry);
        expiryLabel.setTypeface(AppState.regularFont);

        pinLabel = view.findViewById(R.id.lblpin);
        pinLabel.setTypeface(AppState.regularFont);

        pinView = view.findViewById(R.id.pinView);

        branchLayout = view.findViewById(R.id.branchLayout);
        branchLayout.setVisibility(View.GONE);

        branchTokenLabel = view.findViewById(R.id.lblbranchToken);
        branchTokenLabel.setTypeface(AppState.regularFont);

        branchTokenView = view.findViewById(R.id.branchTokenView);

        // One watcher class serves all five inputs and branches on the view id it was built with.
        debitCardEdit.addTextChangedListener(new AutoAdvanceWatcher(debitCardEdit));
        monthEdit.addTextChangedListener(new AutoAdvanceWatcher(monthEdit));
        yearEdit.addTextChangedListener(new AutoAdvanceWatcher(yearEdit));
        pinView.addTextChangedListener(new AutoAdvanceWatcher(pinView));
        branchTokenView.addTextChangedListener(new AutoAdvanceWatcher(branchTokenView));

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // All five inputs are cleared on every tab change so values typed for one mode
                // never reach the other; a position other than 0 or 1 leaves visibility unchanged.
                debitCardEdit.setText("");
                monthEdit.setText("");
                yearEdit.setText("");
                pinView.setText("");
                branchTokenView.setText("");
                if(tab.getPosition() == 0) {
                    debitLayout.setVisibility(View.VISIBLE);
                    branchLayout.setVisibility(View.GONE);
                } else if(tab.getPosition() == 1) {
                    debitLayout.setVisibility(View.GONE);
                    branchLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.boldFont);
        submitButton.setOnClickListener(this::onSubmitClicked);

        debitCardEdit.requestFocus();
        // The keyboard is requested visible so the focused card field can be typed into at once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // FLAG_SECURE is set on the activity window only when AppState enables it; any exception
        // here is ignored, so view setup still finishes.
        try {
            if (AppState.secureScreenEnabled)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {

        }
    }

    /**
     * Checks the whole field length after each change: 16 card digits move focus to month, 2 month
     * digits to year, and 2 year digits to the PIN. A 4-digit PIN or a 6-digit branch token hides
     * the keyboard. Clearing a field with setText("") also fires this, but length 0 matches no
     * case.
     */
    public class AutoAdvanceWatcher implements TextWatcher {

        public View watchedView;

        public AutoAdvanceWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (watchedView.getId()) {
                case R.id.edt_debitCard:
                    if (String.valueOf(debitCardEdit.getText()).length() == 16) {
                        monthEdit.requestFocus();
                    }
                    break;
                case R.id.edt_month:
                    if (String.valueOf(monthEdit.getText()).length() == 2) {
                        yearEdit.requestFocus();
                    }
                    break;
                case R.id.edt_year:
                    if (String.valueOf(yearEdit.getText()).length() == 2) {
                        pinView.requestFocus();
                    }
                    break;
                case R.id.pinView:
                    if (String.valueOf(pinView.getText()).length() == 4) {
                        hideKeyboard(getActivity(), pinView);
                    }
                    break;
                case R.id.branchTokenView:
                    if (String.valueOf(branchTokenView.getText()).length() == 6) {
                        hideKeyboard(getActivity(), branchTokenView);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void onSubmitClicked(View view) {
        // Nothing happens unless isClickAllowed returns true; the selected tab picks the action
        // name that submitRequest validates and sends.
        if (isClickAllowed()) {
            if(tabLayout.getSelectedTabPosition() == 0) {
                submitRequest("validateDebitCardForgot");
            } else if(tabLayout.getSelectedTabPosition() == 1) {
                submitRequest("validateBranchPin");
            }
        }
    }

    /**
     * Posts a RegistrationEvent of type "OTP" with an empty value on the default EventBus.
     */
    public static void postOtpEvent() {
        RegistrationEvent event = new RegistrationEvent("OTP", "");
        // postSticky keeps the event on the default bus, so a subscriber that registers after the
        // post still receives it.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Used as the dialog's OK handler: it empties every input and puts focus back on the first
     * input of the selected tab.
     */
    private void resetFields(DialogInterface dialog, int which) {
        debitCardEdit.setText("");
        monthEdit.setText("");
        yearEdit.setText("");
        pinView.setText("");
        branchTokenView.setText("");
        if(tabLayout.getSelectedTabPosition() == 0) {
            debitCardEdit.requestFocus();
        } else if(tabLayout.getSelectedTabPosition() == 1) {
            branchTokenView.requestFocus();
        }
    }

    @Override
    public void onServiceResponse(String action, JSONObject data) {
        try {
            // The session-expired path is taken only when all three hold: no active session, no
            // session id and no customer name.
            if (!AppState.isSessionActive() && AppState.getSessionId() == null && AppState.getCustomerName() == null) {
                this.showSessionExpiredOnUi();
            } else {
                // Only the two validation actions are handled; on success the OTP event is posted
                // on the UI thread, and any exception is ignored.
                if (action.equalsIgnoreCase("validateDebitCardForgot")
                        || action.equalsIgnoreCase("validateBranchPin")) {
                    if (hasError()) {
                        displayResultOnUi(getErrorMessage());
                    } else {
                        getActivity().runOnUiThread(() -> postOtpEvent());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in order, and the first failure shows its message and returns without calling
     * requestService. For the card, checks cover blank, fewer than 16 digits, blank or short
     * month, month outside 1..12 (for example "00" or "13" fail, "07" passes), blank or short
     * year, then PIN. The PIN and branch token fields are cleared before their error is shown. Any
     * other action skips every check.
     */
    public final void submitRequest(String action) {
        if (action.equalsIgnoreCase("validateDebitCardForgot")) {
            if (String.valueOf(debitCardEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Debit Card Number cannot be blank", debitCardEdit);
                return;
            } else if (String.valueOf(debitCardEdit.getText()).length() < 16) {
                showTextInputMessageOnUi("Invalid Debit Card Number", debitCardEdit);
                return;
            }

            if (String.valueOf(monthEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Expiry Month cannot be blank", monthEdit);
                return;
            } else if (String.valueOf(monthEdit.getText()).length() < 2) {
                showTextInputMessageOnUi("Invalid Expiry Month", monthEdit);
                return;
            } else {
                if (Integer.parseInt(String.valueOf(monthEdit.getText())) < 1
                        || Integer.parseInt(String.valueOf(monthEdit.getText())) > 12) {
                    showTextInputMessageOnUi("Invalid Expiry Month", monthEdit);
                    return;
                }
            }

            if (String.valueOf(yearEdit.getText()).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Expiry Year cannot be blank", yearEdit);
                return;
            } else if (String.valueOf(yearEdit.getText()).length() < 2) {
                showTextInputMessageOnUi("Invalid Expiry Year", yearEdit);
                return;
            }

            if (String.valueOf(pinView.getText()).equalsIgnoreCase("")) {
                pinView.setText("");
                showErrorOnUi("Please enter ATM PIN");
                return;
            } else if (String.valueOf(pinView.getText()).length() < 4) {
                pinView.setText("");
                showErrorOnUi("Invalid ATM PIN");
                return;
            }
        } else if(action.equalsIgnoreCase("validateBranchPin")) {
            if (String.valueOf(branchTokenView.getText()).equalsIgnoreCase("")) {
                branchTokenView.setText("");
                showErrorOnUi("Please enter Branch Token");
                return;
            } else if (String.valueOf(branchTokenView.getText()).length() < 6) {
                branchTokenView.setText("");
                showErrorOnUi("Invalid Branch Token");
                return;
            }
        }
        requestService(action);
    }

    private void showResultDialog(String message) {
        // The dialog cannot be cancelled, so only OK closes it, and that runs resetFields.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", this::resetFields)
                .setCancelable(false)
                .show();
        // The dialog has its own window, so FLAG_SECURE is set on it separately.
        if (AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void handleOtpAction(String passedOtp) {
    }

    @Override
    public void onAction(String statusCode, String statusMessage) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountInfoHashMap) {
    }

    public void displayResultOnUi(String message) {
        try {
            // The dialog is shown through runOnUiThread; any exception, such as one from
            // getActivity, is ignored.
            getActivity().runOnUiThread(() -> showResultDialog(message));
        } catch (Exception e) {
        }
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject payload) {
        CryptoUtils cryptoUtils = new CryptoUtils();
        // Every action carries the mobile number and user id from AppState.
        payload.put("MOBILE_NUMBER", AppState.getMobileNumber());
        payload.put("USER_ID", AppState.getUserId());
        if(action.equalsIgnoreCase("validateDebitCardForgot")) {
            payload.put("DEBITCARD_NUM", String.valueOf(debitCardEdit.getText()));
            // The PIN is sent encrypted with a public key, while the card number is sent as typed.
            payload.put("ATM_PIN", cryptoUtils.encryptWithPublicKeyString(String.valueOf(pinView.getText())));
            // EXPIRY is the month text followed by the year text with no separator, so month "05"
            // and year "29" give "0529".
            payload.put("EXPIRY", "" + monthEdit.getText() + yearEdit.getText());

            // CALL_FROM is FORGOT_MPIN only when the NEXT argument equals FORGOT_TPIN, ignoring
            // case; a missing bundle or key gives FORGOT_PASS.
            if(this.getArguments() != null && this.getArguments().containsKey("NEXT") &&
                    this.getArguments().getString("NEXT").equalsIgnoreCase("FORGOT_TPIN"))
                payload.put("CALL_FROM", "FORGOT_MPIN");
            else
                payload.put("CALL_FROM", "FORGOT_PASS");
        } else if(action.equalsIgnoreCase("validateBranchPin")) {
            payload.put("BRN_PIN", cryptoUtils.encryptWithPublicKeyString(String.valueOf(branchTokenView.getText())));
            if(this.getArguments() != null && this.getArguments().containsKey("NEXT") &&
                    this.getArguments().getString("NEXT").equalsIgnoreCase("FORGOT_TPIN"))
                payload.put("CALL_FROM", "FORGOT_MPIN");
            else
                payload.put("CALL_FROM", "FORGOT_PASS");
        }
        return payload;
    }
}

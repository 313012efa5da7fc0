/*
 * Screen for changing the six-digit TPIN, with old, new and confirm PinViews, show/hide icons and
 * cancel/proceed buttons. Proceed runs submitChange, which validates the three fields and, if they
 * pass, calls requestService with "frmAnalyzeSoapRequest". onServiceResponse then either opens
 * FRMQuery or FRMChallenge, depending on NEXT_METHOD, or goes straight to a second submitChange
 * with "mpinChange". When either activity returns RESULT_OK, onActivityResult sends "mpinChange"
 * too. addRequestParams builds the encrypted request body for both actions. PinTextWatcher moves
 * focus forward as each field fills.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.jalnolin.jkbmpay.FRMChallenge;
import com.jalnolin.jkbmpay.FRMQuery;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.PinView;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class ChangePinFragment extends BankingBaseFragment {
    public TextView oldPinLabel, newPinLabel, confirmPinLabel;
    public PinView oldPinView, newPinView, confirmPinView;
    /**
     * Each flag is passed to togglePinViewVisibility and replaced by the value it returns; all
     * three start true.
     */
    public boolean oldPinVisible = true, newPinVisible = true, confirmPinVisible = true;
    public ImageView showOldPinIcon, showNewPinIcon, showConfirmPinIcon;
    public AppCompatButton cancelButton, proceedButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; findViewById runs only in onViewCreated.
        return inflater.inflate(R.layout.lc_change_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPinLabel = view.findViewById(R.id.lbloldmpin);
        oldPinLabel.setTypeface(AppState.regularFont);
        newPinLabel = view.findViewById(R.id.lblnewmpin);
        newPinLabel.setTypeface(AppState.regularFont);
        confirmPinLabel = view.findViewById(R.id.lblconfirmmpin);
        confirmPinLabel.setTypeface(AppState.regularFont);
        oldPinView = view.findViewById(R.id.oldmpinView);
        newPinView = view.findViewById(R.id.newmpinView);
        confirmPinView = view.findViewById(R.id.confirmmpinView);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.boldFont);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.boldFont);

        // Each watcher keeps its own PinView so that onTextChanged can tell by view id which field
        // changed.
        oldPinView.addTextChangedListener(new PinTextWatcher(oldPinView));
        newPinView.addTextChangedListener(new PinTextWatcher(newPinView));
        confirmPinView.addTextChangedListener(new PinTextWatcher(confirmPinView));

        oldPinView.setAnimationEnable(true); // start animation when adding text
        newPinView.setAnimationEnable(true); // start animation when adding text
        confirmPinView.setAnimationEnable(true); // start animation when adding text

        cancelButton.setOnClickListener(this::onCancelClick);
        proceedButton.setOnClickListener(this::onProceedClick);
        showOldPinIcon = view.findViewById(R.id.showoldmpin);
        showOldPinIcon.setOnClickListener(this::toggleOldPinVisibility);
        showNewPinIcon = view.findViewById(R.id.shownewmpin);
        showNewPinIcon.setOnClickListener(this::toggleNewPinVisibility);
        showConfirmPinIcon = view.findViewById(R.id.showconfirmmpin);
        showConfirmPinIcon.setOnClickListener(this::toggleConfirmPinVisibility);
    }

    private void onCancelClick(View v) {
        // Every click handler is gated by BankingBaseFragment.isClickAllowed; a tap it rejects does
        // nothing.
        if (BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }

    private void onProceedClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            // Proceed always starts with the "frmAnalyzeSoapRequest" step; "mpinChange" is sent
            // only after that step's response or an activity result.
            submitChange("frmAnalyzeSoapRequest");
        }
    }

    private void toggleOldPinVisibility(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            oldPinVisible = togglePinViewVisibility(oldPinVisible, showOldPinIcon, oldPinView);
        }
    }

    private void toggleNewPinVisibility(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            newPinVisible = togglePinViewVisibility(newPinVisible, showNewPinIcon, newPinView);
        }
    }

    private void toggleConfirmPinVisibility(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            confirmPinVisible = togglePinViewVisibility(confirmPinVisible, showConfirmPinIcon, confirmPinView);
        }
    }

    /**
     * Empties all three fields after a failed "frmAnalyzeSoapRequest" step.
     */
    private void clearPinFields() {
        oldPinView.setText("");
        newPinView.setText("");
        confirmPinView.setText("");
    }

    /**
     * Empties all three fields after a failed "mpinChange" step.
     */
    private void resetPinFields() {
        oldPinView.setText("");
        newPinView.setText("");
        confirmPinView.setText("");
    }

    @Override
    public void onServiceResponse(String action, JSONObject jresponse) {
        // The login check comes before any action is handled, so an expired session shows its
        // message whatever the response held.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else if (action.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
            if (hasError()) {
                // Field edits are posted with runOnUiThread, so this callback is not assumed to
                // run on the UI thread.
                getActivity().runOnUiThread(() -> clearPinFields());
                showErrorOnUi(getErrorMessage());
            } else if (jresponse.containsKey("NEXT_METHOD") && String.valueOf(jresponse.get("NEXT_METHOD")).equalsIgnoreCase("QUERY")) {
                Intent msgFwdIntent = new Intent(getActivity(), FRMQuery.class);
                msgFwdIntent.putExtra("NEXT_METHOD", String.valueOf(jresponse.get("NEXT_METHOD")));
                msgFwdIntent.putExtra("FRM_KEY", getCollectionPayload());
                msgFwdIntent.putExtra("FRM_TOKEN", String.valueOf(jresponse.get("FRM_TOKEN")));
                msgFwdIntent.putExtra("TRANSACTION_ID", String.valueOf(jresponse.get("TRANSACTION_ID")));
                msgFwdIntent.putExtra("SESSION_REQ", "0");
                // The result arrives in onActivityResult under CODE_60.
                startActivityForResult(msgFwdIntent, AppConstants.CODE_60);
            } else if (jresponse.containsKey("NEXT_METHOD") && String.valueOf(jresponse.get("NEXT_METHOD")).equalsIgnoreCase("CHALLENGE")) {
                Intent msgFwdIntent = new Intent(getActivity(), FRMChallenge.class);
                msgFwdIntent.putExtra("NEXT_METHOD", String.valueOf(jresponse.get("NEXT_METHOD")));
                msgFwdIntent.putExtra("FRM_KEY", getCollectionPayload());
                msgFwdIntent.putExtra("FRM_TOKEN", String.valueOf(jresponse.get("FRM_TOKEN")));
                msgFwdIntent.putExtra("TRANSACTION_ID", String.valueOf(jresponse.get("TRANSACTION_ID")));
                // The challenge path also carries SESSION_ID and CHALLENGE_TYPE, and its result
                // comes back under CODE_61.
                msgFwdIntent.putExtra("SESSION_ID", String.valueOf(jresponse.get("SESSION_ID")));
                msgFwdIntent.putExtra("CHALLENGE_TYPE", String.valueOf(jresponse.get("CHALLENGE_TYPE")));
                msgFwdIntent.putExtra("SESSION_REQ", "0");
                startActivityForResult(msgFwdIntent, AppConstants.CODE_61);
            } else {
                // With no NEXT_METHOD, or any other value, the change goes ahead at once;
                // submitChange checks the fields again before sending.
                submitChange("mpinChange");
            }
        } else if (action.equalsIgnoreCase("mpinChange")) {
            if (hasError()) {
                getActivity().runOnUiThread(() -> resetPinFields());
                showErrorOnUi(getErrorMessage());
            } else {
                // A response without successMessage shows the text "null".
                showFinishMessageOnUi(String.valueOf(jresponse.get("successMessage")));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled query or challenge, does nothing and leaves the
        // user on this screen with the fields filled.
        if ((requestCode == AppConstants.CODE_61 || requestCode == AppConstants.CODE_60) && resultCode == Activity.RESULT_OK) {
            submitChange("mpinChange");
        }
    }

    /**
     * Static accessors through which PinTextWatcher reads the fields of its enclosing fragment.
     */
    public static PinView getOldPinView(ChangePinFragment target) {
        return target.oldPinView;
    }

    public static PinView getNewPinView(ChangePinFragment target) {
        return target.newPinView;
    }

    public static PinView getConfirmPinView(ChangePinFragment target) {
        return target.confirmPinView;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 mean no extra options for hiding the soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Of the three callbacks only onTextChanged acts; it chooses its behaviour by the id of the
     * watched view.
     */
    public class PinTextWatcher implements TextWatcher {
        public View view;

        public PinTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (this.view.getId()) {
                case R.id.oldmpinView:
                    // When the old field reaches six characters, focus goes to the first later
                    // field that is not yet full. For example, with old 6, new 6 and confirm 3
                    // characters, confirm gets focus; when all are full the keyboard is hidden.
                    if (String.valueOf(getOldPinView(ChangePinFragment.this).getText()).length() == 6) {
                        if (String.valueOf(getNewPinView(ChangePinFragment.this).getText()).length() < 6) {
                            getNewPinView(ChangePinFragment.this).requestFocus();
                        } else if (String.valueOf(getConfirmPinView(ChangePinFragment.this).getText()).length() < 6) {
                            getConfirmPinView(ChangePinFragment.this).requestFocus();
                        } else {
                            ChangePinFragment.hideKeyboard(getActivity(), getConfirmPinView(ChangePinFragment.this));
                        }
                    }

                    break;
                case R.id.newmpinView:
                    // The new field passes focus only forward, to confirm, and never back to old.
                    if (String.valueOf(getNewPinView(ChangePinFragment.this).getText()).length() == 6) {
                        if (String.valueOf(getConfirmPinView(ChangePinFragment.this).getText()).length() < 6) {
                            getConfirmPinView(ChangePinFragment.this).requestFocus();
                        } else {
                            ChangePinFragment.hideKeyboard(getActivity(), getConfirmPinView(ChangePinFragment.this));
                        }
                    }

                    break;
                case R.id.confirmmpinView:
                    if (String.valueOf(getConfirmPinView(ChangePinFragment.this).getText()).length() == 6) {
                        ChangePinFragment.hideKeyboard(getActivity(), getConfirmPinView(ChangePinFragment.this));
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Checks run in this order, and the first one that fails shows its message on the matching
     * field and stops. Empty is tested before length, and the length test only rejects fewer than
     * six characters. Only when every check passes is requestService called with the given action.
     */
    public final void submitChange(String action) {
        String oldPin = String.valueOf(oldPinView.getText());
        String newPin = String.valueOf(newPinView.getText());
        String confirmPin = String.valueOf(confirmPinView.getText());
        if (oldPin.equalsIgnoreCase("")) {
            showPinViewMessageOnUi("Please enter your Old TPIN", oldPinView);
        } else if (oldPin.length() < 6) {
            showPinViewMessageOnUi("Invalid Old TPIN", oldPinView);
        } else if (newPin.equalsIgnoreCase("")) {
            showPinViewMessageOnUi("Please enter your New TPIN", newPinView);
        } else if (newPin.length() < 6) {
            showPinViewMessageOnUi("Invalid New TPIN", newPinView);
        } else if (confirmPin.equalsIgnoreCase("")) {
            showPinViewMessageOnUi("Please enter Confirm New TPIN", confirmPinView);
        } else if (confirmPin.length() < 6) {
            showPinViewMessageOnUi("Invalid Confirm New TPIN", confirmPinView);
        } else if (oldPin.equalsIgnoreCase(newPin)) {
            // The confirm field is emptied here so that it must be typed again after the new PIN
            // is changed.
            confirmPinView.setText("");
            showPinViewMessageOnUi("Old TPIN & New TPIN cannot be same", newPinView);
        } else if (!newPin.equalsIgnoreCase(confirmPin)) {
            showPinViewMessageOnUi("New TPIN & Confirm TPIN should be same", confirmPinView);
        } else if (isCommonPin(newPin)) {
            confirmPinView.setText("");
            showPinViewMessageOnUi("This combination of TPIN is not permitted on account of security reasons.", newPinView);
        } else {
            this.requestService(action);
        }
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject jobject) {

        if (action.equalsIgnoreCase("frmAnalyzeSoapRequest")) {
            // Only this step adds the FRM_ fields, with FRM_TOKEN sent empty; the CMPIN and NMPIN
            // values are built the same way as in the "mpinChange" step.
            jobject.put("FRM_SRVCODE", "FRMCHNGPASSWORD");
            jobject.put("FRM_KEY", getCollectionPayload());
            jobject.put("FRM_TOKEN", "");
            jobject.put("FRM_EVENTTYPE", "CHANGE_MPIN");
            // When isPinPublicKeyEncryption() is true, both PINs are encrypted with the CryptoUtils public key.
            // Otherwise CryptoHelper uses the pin key and salt, and only the old PIN is then wrapped
            // with the wrap key.
            if (AppState.isPinPublicKeyEncryption()) {
                CryptoUtils crypto = new CryptoUtils();
                jobject.put("CMPIN", crypto.encryptWithPublicKeyString(String.valueOf(oldPinView.getText())));
                jobject.put("NMPIN", crypto.encryptWithPublicKeyString(String.valueOf(newPinView.getText())));
            } else {
                jobject.put("CMPIN", CryptoHelper.wrap(CryptoHelper.encrypt(String.valueOf(oldPinView.getText()), AppState.getPinKey(), AppState.getPinSalt()), AppState.getWrapKey()));
                jobject.put("NMPIN", CryptoHelper.encrypt(String.valueOf(newPinView.getText()), AppState.getPinKey(), AppState.getPinSalt()));
            }
        } else if (action.equalsIgnoreCase("mpinChange")) {
            // Both PINs are encrypted again for this request using the same scheme choice as
            // above, with no FRM_ fields.
            if (AppState.isPinPublicKeyEncryption()) {
                CryptoUtils crypto = new CryptoUtils();
                jobject.put("CMPIN", crypto.encryptWithPublicKeyString(String.valueOf(oldPinView.getText())));
                jobject.put("NMPIN", crypto.encryptWithPublicKeyString(String.valueOf(newPinView.getText())));
            } else {
                jobject.put("CMPIN", CryptoHelper.wrap(CryptoHelper.encrypt(String.valueOf(oldPinView.getText()), AppState.getPinKey(), AppState.getPinSalt()), AppState.getWrapKey()));
                jobject.put("NMPIN", CryptoHelper.encrypt(String.valueOf(newPinView.getText()), AppState.getPinKey(), AppState.getPinSalt()));
            }
        }

        return jobject;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountMap) {
    }

    @Override
    public void handleOtpAction(String otpAction) {
    }
}

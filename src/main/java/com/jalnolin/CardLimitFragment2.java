/*
 * Lets the user turn international ATM, POS, e-commerce and, when offered, contactless card use on
 * or off and set a limit for each, then sends the change as a multi-step setLimit request. On view
 * creation, loadLimits fills the inputs, the maximum labels and the switches from AppState's
 * profile map before any switch listener is attached. After that, the master card switch passes
 * its state to each channel switch, and each channel's handler enables or greys its input. Submit
 * checks each enabled, non-empty amount against zero and the profile maximum before calling
 * requestService, and addRequestParams supplies the switch states, limits, unchanged domestic
 * values and current flowStep. onServiceResponse routes replies by flowStep: step 1 shows a
 * confirmation sheet built from summaryRows, step 2 hands off to the next-step handler, and the
 * last step posts the outcome as a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class CardLimitFragment2 extends BankingBaseFragment {

    /**
     * Editable international limit inputs, one per channel; their text is reset to the loaded user
     * limit whenever the channel's switch is toggled, so unsaved edits are lost on toggle.
     */
    public EditText atmAmountInput;
    public EditText posAmountInput;
    public EditText ecomAmountInput;
    public EditText contactlessAmountInput;
    public TextView atmLabel;
    public TextView posLabel;
    public TextView ecomLabel;
    public TextView contactlessLabel;

    public TextView enableLabel;
    public TextView disableLabel;
    public TextView atmEnableLabel;
    public TextView atmDisableLabel;
    public TextView posEnableLabel;
    public TextView posDisableLabel;
    public TextView ecomEnableLabel;
    public TextView ecomDisableLabel;
    public TextView contactlessEnableLabel;
    public TextView contactlessDisableLabel;

    /**
     * Show the per-channel maximum allowed, filled by loadLimits from the default limits through
     * formatAmount.
     */
    public TextView maxAtmLabel;
    public TextView maxContactlessLabel;
    public TextView maxPosLabel;
    public TextView maxEcomLabel;

    /**
     * cardSwitch is a master toggle that sets all channel switches at once; the four channel
     * switches decide the INT_*_FLG values sent in the request.
     */
    public Switch cardSwitch;
    public Switch atmSwitch;
    public Switch posSwitch;
    public Switch ecomSwitch;
    public Switch contactlessSwitch;

    /**
     * Row holding the contactless controls; it is visible only when the CONTACT_LESS argument is
     * "Y".
     */
    public LinearLayout contactlessLayout;

    public Button submitButton;
    public Button cancelButton;

    /**
     * Reference number read from the profile and sent back unchanged as REF_NUM.
     */
    public String refNumber = "";
    /**
     * Limits currently stored for the user, as loaded from the profile; they stay empty when the
     * profile lacks the key, and for contactless also when CONTACT_LESS is not "Y". A disabled
     * channel sends this stored value back as its limit.
     */
    public String userAtmLimit = "";
    public String userPosLimit = "";
    public String userEcomLimit = "";
    public String userContactlessLimit = "";
    /**
     * Maximums used by submit validation and the "Max ... Limit" labels. The e-commerce, POS and
     * contactless values here are fallbacks kept when the profile lacks the key; the ATM value is
     * always replaced, because loadLimits assigns it without a key check.
     */
    public String defaultAtmLimit = "0";
    public String defaultEcomLimit = "100000";
    public String defaultPosLimit = "100000";
    public String defaultContactlessLimit = "10000";
    /**
     * Domestic limits this screen never edits; they are loaded only so they can be sent back
     * unchanged with the international change.
     */
    public String domesticUserAtmLimit = "";
    public String domesticUserPosLimit = "";
    public String domesticUserEcomLimit = "";
    public String domesticDefaultContactlessLimit = "";

    /**
     * Domestic enable flags; the "N" initial values are always overwritten by loadLimits, which
     * reads them without a key check, and they go back unchanged as DOM_*_FLG.
     */
    public String domesticAtmFlag = "N";
    public String domesticPosFlag = "N";
    public String domesticEcomFlag = "N";
    public String domesticContactlessFlag = "N";

    /**
     * Service code from the SERVICE_CODE argument, carried into the PaymentResultEvent.
     */
    public String serviceCode = "";
    /**
     * Rows of LABEL/VALUE maps for the confirmation sheet and the result event, rebuilt by
     * buildSummaryRows on each step-1 reply.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    /**
     * Handles the master switch. Setting each channel switch here fires that channel's own
     * listener, which updates the input and labels, so this method only recolours the master
     * enable/disable labels. Contactless is touched only when the CONTACT_LESS argument is "Y".
     * That argument must be present, since equalsIgnoreCase is called on it.
     */
    private void onCardSwitchChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            enableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            disableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmSwitch.setChecked(true);
            posSwitch.setChecked(true);
            ecomSwitch.setChecked(true);
            if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
                contactlessSwitch.setChecked(true);
            }
        } else {
            enableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            disableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            atmSwitch.setChecked(false);
            posSwitch.setChecked(false);
            ecomSwitch.setChecked(false);
            if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
                contactlessSwitch.setChecked(false);
            }
        }
    }

    /**
     * Both branches refill the ATM input with the loaded userAtmLimit, so turning the switch off
     * and on again discards what was typed. When disabled, the input is greyed and cannot be
     * edited, and the "disable" label is highlighted.
     */
    private void onAtmSwitchChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            atmAmountInput.setEnabled(true);
            atmAmountInput.setText(userAtmLimit);
            atmAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            atmEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            atmDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            atmAmountInput.setEnabled(false);
            atmAmountInput.setText(userAtmLimit);
            atmAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Same pattern as the ATM handler, for POS: the text is reset to userPosLimit, and the input's
     * enabled state and label colours follow the switch.
     */
    private void onPosSwitchChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            posAmountInput.setEnabled(true);
            posAmountInput.setText(userPosLimit);
            posAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            posEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            posDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            posAmountInput.setEnabled(false);
            posAmountInput.setText(userPosLimit);
            posAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Same pattern for e-commerce: the text is reset to userEcomLimit, and the enabled state and
     * colours follow the switch.
     */
    private void onEcomSwitchChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            ecomAmountInput.setEnabled(true);
            ecomAmountInput.setText(userEcomLimit);
            ecomAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            ecomEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            ecomDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            ecomAmountInput.setEnabled(false);
            ecomAmountInput.setText(userEcomLimit);
            ecomAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Same pattern for contactless: the text is reset to userContactlessLimit, which stays empty
     * when CONTACT_LESS is not "Y".
     */
    private void onContactlessSwitchChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            contactlessAmountInput.setEnabled(true);
            contactlessAmountInput.setText(userContactlessLimit);
            contactlessAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            contactlessEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            contactlessDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            contactlessAmountInput.setEnabled(false);
            contactlessAmountInput.setText(userContactlessLimit);
            contactlessAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            contactlessEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            contactlessDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Cancel closes the whole host activity rather than just this fragment, so nothing is sent.
     */
    private void onCancelClicked(View view) {
        getActivity().finish();
    }

    /**
     * Validates each enabled channel in the order ATM, POS, e-commerce, contactless; the first
     * failure shows an error and returns without sending. An empty input skips both checks and is
     * sent as empty. The zero check runs before the maximum check. For example, with
     * defaultEcomLimit "100000", entering "150000" makes isAmountBelow("100000", "150000") true
     * and shows the maximum error, while "0.00" fails the zero check first.
     */
    private void onSubmitClicked(View view) {
        if (atmSwitch.isChecked()) {
            if (!stripAmountFormatting(String.valueOf(atmAmountInput.getText())).equalsIgnoreCase("")) {
                if (isZeroAmount(stripAmountFormatting(String.valueOf(atmAmountInput.getText())))) {
                    showErrorOnUi("ATM limit can not be Zero");
                    return;
                }
                if (isAmountBelow(defaultAtmLimit, stripAmountFormatting(String.valueOf(atmAmountInput.getText())))) {
                    showErrorOnUi("The Max ATM limit should not be greater than " + defaultAtmLimit);
                    return;
                }
            }
        }
        if (posSwitch.isChecked()) {
            if (!stripAmountFormatting(String.valueOf(posAmountInput.getText())).equalsIgnoreCase("")) {
                if (isZeroAmount(stripAmountFormatting(String.valueOf(posAmountInput.getText())))) {
                    showErrorOnUi("POS limit can not be Zero");
                    return;
                }
                if (isAmountBelow(defaultPosLimit, stripAmountFormatting(String.valueOf(posAmountInput.getText())))) {
                    showErrorOnUi("The Max POS limit should not be greater than " + defaultPosLimit);
                    return;
                }
            }
        }
        if (ecomSwitch.isChecked()) {
            if (!stripAmountFormatting(String.valueOf(ecomAmountInput.getText())).equalsIgnoreCase("")) {
                if (isZeroAmount(stripAmountFormatting(String.valueOf(ecomAmountInput.getText())))) {
                    showErrorOnUi("E-Commerce limit can not be Zero");
                    return;
                }
                if (isAmountBelow(defaultEcomLimit, stripAmountFormatting(String.valueOf(ecomAmountInput.getText())))) {
                    showErrorOnUi("The Max E-Commerce limit should not be greater than " + defaultEcomLimit);
                    return;
                }
            }
        }
        // Contactless is checked only when the screen offers it, the switch is on and the input is
        // non-empty; all three conditions are folded into one test.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y") && contactlessSwitch.isChecked() && !stripAmountFormatting(String.valueOf(contactlessAmountInput.getText())).equalsIgnoreCase("")) {
            if (isZeroAmount(stripAmountFormatting(String.valueOf(contactlessAmountInput.getText())))) {
                showErrorOnUi("Contact less limit can not be Zero");
                return;
            }
            if (isAmountBelow(defaultContactlessLimit, stripAmountFormatting(String.valueOf(contactlessAmountInput.getText())))) {
                showErrorOnUi("The Max Contact less limit should not be greater than " + defaultContactlessLimit);
                return;
            }
        }
        // Reached only when every enabled channel passed; the reply comes back through
        // onServiceResponse with the same service id.
        submitRequest("setLimit");
    }

    /**
     * An expired session is checked before anything else, so no reply is processed after the
     * session ends. For setLimit errors, an MPIN-blocked message (matched case-insensitively on
     * two phrases) takes priority. Errors before step 3 show as plain errors. At step 3, a
     * non-final error asks the user to confirm, and a final one ends the flow with the reply's
     * responseCode, or "F" when it has none. Successful replies are routed by flowStep: "1" builds
     * the summary and shows the confirmation sheet, "2" goes to the next-step handler, and any
     * other step ends the flow.
     */
    @Override
    public void onServiceResponse(String serviceId, org.json.simple.JSONObject response) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (serviceId.equalsIgnoreCase("setLimit")) {
            if (hasError()) {
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("responseCode")) {
                        showResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                    } else {
                        showResult("F", getErrorMessage());
                    }
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                buildSummaryRows();
                showConfirmSheetOnUi(summaryRows, response, false, false, serviceId, "REQUEST");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(response, serviceId);
            } else {
                dismissActiveDialog();
                // The final result is posted only when the reply carries successMessage; without
                // it the dialog is dismissed and nothing is shown.
                if (response.containsKey("successMessage")) {
                    String msg = String.valueOf(response.get("successMessage"));
                    showResult(String.valueOf(response.get("responseCode")), msg);
                }
            }
        } else if (serviceId.equalsIgnoreCase("generateFinTxnOtp") && hasError()) {
            showErrorOnUi(getErrorMessage());
        }
    }

    /**
     * Left empty, so OTP actions have no effect on this screen.
     */
    @Override
    public void handleOtpAction(String action) {
    }

    /**
     * Left empty; a change of account does not reload the limits.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> selectedAcc) {
    }

    /**
     * Maps responseCode to a title: "S" is success and also sets AppState.txnSucceeded, "P" is
     * pending, and anything else, including "F", is a failure. The event is posted sticky, so an
     * EventBus subscriber that registers later still receives it. It carries summaryRows as built
     * at step 1, or an empty list if step 1 never succeeded.
     */
    public final void showResult(String responseCode, String msg) {
        String title;
        if (responseCode.equalsIgnoreCase("S")) {
            AppState.txnSucceeded = true;
            title = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")) {
            title = "Pending!";
        } else {
            title = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, title, msg, summaryRows, Boolean.FALSE, "", null));
    }

    /**
     * The layout is not attached here (attachToRoot false); the fragment machinery adds the
     * returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_card_limit, container, false);
    }

    /**
     * Wires views, applies AppState typefaces, loads limits and only then attaches listeners. The
     * order matters: the setChecked calls in loadLimits and the master-switch setup below run
     * while no listener is attached. If the cardSwitch listener were attached first, checking it
     * here would force every channel switch on, whatever the profile says.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serviceCode = getArguments().getString("SERVICE_CODE");
        atmAmountInput = view.findViewById(R.id.edt_amount1);
        posAmountInput = view.findViewById(R.id.edt_amount2);
        ecomAmountInput = view.findViewById(R.id.edt_amount3);
        contactlessAmountInput = view.findViewById(R.id.edt_amount4);
        atmLabel = view.findViewById(R.id.lblAtm);
        posLabel = view.findViewById(R.id.lblPos);
        ecomLabel = view.findViewById(R.id.lblEcom);
        contactlessLabel = view.findViewById(R.id.lblContactless);
        contactlessLabel.setText(getResources().getString(R.string.lblcardlimit4));
        enableLabel = view.findViewById(R.id.lblenable);
        enableLabel.setTypeface(AppState.labelTypeface);
        disableLabel = view.findViewById(R.id.lbldisable);
        disableLabel.setTypeface(AppState.labelTypeface);
        atmEnableLabel = view.findViewById(R.id.lblenable1);
        atmEnableLabel.setTypeface(AppState.labelTypeface);
        posEnableLabel = view.findViewById(R.id.lblenable2);
        posEnableLabel.setTypeface(AppState.labelTypeface);
        ecomEnableLabel = view.findViewById(R.id.lblenable3);
        ecomEnableLabel.setTypeface(AppState.labelTypeface);
        contactlessEnableLabel = view.findViewById(R.id.lblenable4);
        contactlessEnableLabel.setTypeface(AppState.labelTypeface);
        atmDisableLabel = view.findViewById(R.id.lbldisable1);
        atmDisableLabel.setTypeface(AppState.labelTypeface);
        posDisableLabel = view.findViewById(R.id.lbldisable2);
        posDisableLabel.setTypeface(AppState.labelTypeface);
        ecomDisableLabel = view.findViewById(R.id.lbldisable3);
        ecomDisableLabel.setTypeface(AppState.labelTypeface);
        contactlessDisableLabel = view.findViewById(R.id.lbldisable4);
        contactlessDisableLabel.setTypeface(AppState.labelTypeface);
        atmLabel.setTypeface(AppState.typefaceText);
        posLabel.setTypeface(AppState.typefaceText);
        ecomLabel.setTypeface(AppState.typefaceText);
        contactlessLabel.setTypeface(AppState.typefaceText);
        maxAtmLabel = view.findViewById(R.id.maxamt1);
        maxPosLabel = view.findViewById(R.id.maxpos);
        maxEcomLabel = view.findViewById(R.id.maxecom);
        maxContactlessLabel = view.findViewById(R.id.maxcontactless);
        cardSwitch = view.findViewById(R.id.switchCard);
        atmSwitch = view.findViewById(R.id.switch1);
        posSwitch = view.findViewById(R.id.switch2);
        ecomSwitch = view.findViewById(R.id.switch3);
        contactlessSwitch = view.findViewById(R.id.switch4);
        contactlessLayout = view.findViewById(R.id.Layout_contactless);
        maxAtmLabel.setTypeface(AppState.maxValueTypeface);
        maxPosLabel.setTypeface(AppState.maxValueTypeface);
        maxEcomLabel.setTypeface(AppState.maxValueTypeface);
        maxContactlessLabel.setTypeface(AppState.maxValueTypeface);
        // All channel switches start off, so a channel whose profile flag is not "Y" stays off.
        // Contactless stays off when CONTACT_LESS is not "Y", because loadLimits then leaves it
        // untouched.
        atmSwitch.setChecked(false);
        posSwitch.setChecked(false);
        ecomSwitch.setChecked(false);
        contactlessSwitch.setChecked(false);
        // Must run after every view above is found, because it writes into the inputs, labels and
        // switches.
        loadLimits();
        // The master switch shows "enabled" if at least one channel was loaded as enabled; with
        // every channel off it keeps its layout default and its labels are not recoloured.
        if (atmSwitch.isChecked() || posSwitch.isChecked() || ecomSwitch.isChecked() || contactlessSwitch.isChecked()) {
            cardSwitch.setChecked(true);
            enableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            disableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        }
        cardSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onCardSwitchChanged(compoundButton, isChecked));
        atmSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onAtmSwitchChanged(compoundButton, isChecked));
        posSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onPosSwitchChanged(compoundButton, isChecked));
        ecomSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onEcomSwitchChanged(compoundButton, isChecked));
        contactlessSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onContactlessSwitchChanged(compoundButton, isChecked));
        submitButton = view.findViewById(R.id.btn_submit);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
    }

    // True when the entered amount is zero however it is written, e.g. "00" or "0.00".
    private boolean isZeroAmount(String amount) {
        // Equal means neither value is below the other. "0.00" against "0" compares as equal under
        // BigDecimal.compareTo, so it counts as zero. "-5" is below "0", so it is not treated as
        // zero.
        return !isAmountBelow(amount, "0") && !isAmountBelow("0", amount);
    }

    // True when the limit is smaller than the entered amount; empty values count as zero.
    public boolean isAmountBelow(String limit, String amount) {
        // Both values are normalised the same way: empty becomes "0", then commas, the backtick
        // used in the max labels, the "Rs. " prefix and spaces are removed. For example, limit
        // "1,00,000" and amount "150000" become 100000 and 150000, and compareTo returns -1, so
        // the result is true. Any text left that is not a plain number makes the BigDecimal
        // constructor throw NumberFormatException.
        String normalizedLimit = (limit.equalsIgnoreCase("") ? "0" : limit).replace(",", "").replace("`", "").replace("Rs. ", "").replace(" ", "");
        String normalizedAmount = (amount.equalsIgnoreCase("") ? "0" : amount).replace(",", "").replace("`", "").replace("Rs. ", "").replace(" ", "");
        return new BigDecimal(normalizedLimit.trim()).compareTo(new BigDecimal(normalizedAmount.trim())) == -1;
    }

    /**
     * Reads AppState's profile map into the fields, then mirrors them into the UI. Optional keys
     * keep the field's initial value when absent. refNum, intDefaultAtmLimit and the four domestic
     * flags are read without a key check, so an absent key gives null. The intAtmFlg, intPosFlg,
     * intEcomFlg and, when contactless is offered, intContlessFlg keys must be present, because
     * toString is called on them. The switch colours are set by hand because the listeners are not
     * attached yet.
     */
    public final void loadLimits() {
        AbstractMap profileObject = AppState.getProfileObject();
        refNumber = (String) profileObject.get("refNum");
        if (profileObject.containsKey("intUsrAtmLimit")) {
            userAtmLimit = (String) profileObject.get("intUsrAtmLimit");
        }
        if (profileObject.containsKey("intUsrPosLimit")) {
            userPosLimit = (String) profileObject.get("intUsrPosLimit");
        }
        if (profileObject.containsKey("intUsrEcomLimit")) {
            userEcomLimit = (String) profileObject.get("intUsrEcomLimit");
        }
        // The user's contactless limit is loaded only when the screen offers contactless;
        // otherwise it stays empty.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            if (profileObject.containsKey("intUsrContlessLimit")) {
                userContactlessLimit = (String) profileObject.get("intUsrContlessLimit");
            }
        }
        defaultAtmLimit = (String) profileObject.get("intDefaultAtmLimit");
        if (profileObject.containsKey("intDefaultEcomLimit")) {
            defaultEcomLimit = (String) profileObject.get("intDefaultEcomLimit");
        }
        if (profileObject.containsKey("intDefaultPosLimit")) {
            defaultPosLimit = (String) profileObject.get("intDefaultPosLimit");
        }
        if (profileObject.containsKey("intDefaultContactLessLimit")) {
            defaultContactlessLimit = (String) profileObject.get("intDefaultContactLessLimit");
        }
        if (profileObject.containsKey("domUsrAtmLimit")) {
            domesticUserAtmLimit = (String) profileObject.get("domUsrAtmLimit");
        }
        if (profileObject.containsKey("domUsrPosLimit")) {
            domesticUserPosLimit = (String) profileObject.get("domUsrPosLimit");
        }
        if (profileObject.containsKey("domUsrEcomLimit")) {
            domesticUserEcomLimit = (String) profileObject.get("domUsrEcomLimit");
        }
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y") && profileObject.containsKey("domUsrContlessLimit")) {
            domesticDefaultContactlessLimit = (String) profileObject.get("domUsrContlessLimit");
        }
        domesticAtmFlag = (String) profileObject.get("domAtmFlg");
        domesticPosFlag = (String) profileObject.get("domPosFlg");
        domesticEcomFlag = (String) profileObject.get("domEcomFlg");
        domesticContactlessFlag = (String) profileObject.get("domContlessFlg");
        // Text written here is later fed to isAmountBelow only through the default fields, not
        // through the label, so the label's prefix and formatting do not affect validation.
        maxAtmLabel.setText("Max ATM Limit `" + formatAmount(defaultAtmLimit));
        maxPosLabel.setText("Max POS Limit `" + formatAmount(defaultPosLimit));
        maxEcomLabel.setText("Max E-Commerce Limit `" + formatAmount(defaultEcomLimit));
        maxContactlessLabel.setText("Max Contactless Limit `" + formatAmount(defaultContactlessLimit));
        // Inputs are filled before the switch state is applied, so a disabled channel still shows
        // its stored limit, greyed out.
        atmAmountInput.setText(userAtmLimit);
        posAmountInput.setText(userPosLimit);
        ecomAmountInput.setText(userEcomLimit);
        contactlessAmountInput.setText(userContactlessLimit);
        if (profileObject.get("intAtmFlg").toString().equalsIgnoreCase("Y")) {
            atmSwitch.setChecked(true);
            atmAmountInput.setEnabled(true);
            atmAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            atmEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            atmDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            atmSwitch.setChecked(false);
            atmAmountInput.setEnabled(false);
            atmAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
        if (profileObject.get("intPosFlg").toString().equalsIgnoreCase("Y")) {
            posSwitch.setChecked(true);
            posAmountInput.setEnabled(true);
            posAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            posEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            posDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            posSwitch.setChecked(false);
            posAmountInput.setEnabled(false);
            posAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
        if (profileObject.get("intEcomFlg").toString().equalsIgnoreCase("Y")) {
            ecomSwitch.setChecked(true);
            ecomAmountInput.setEnabled(true);
            ecomAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
            ecomEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            ecomDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            ecomSwitch.setChecked(false);
            ecomAmountInput.setEnabled(false);
            ecomAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
        // When contactless is offered, both branches return early so the layout is not hidden
        // below.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            contactlessLayout.setVisibility(View.VISIBLE);
            if (profileObject.get("intContlessFlg").toString().equalsIgnoreCase("Y")) {
                contactlessSwitch.setChecked(true);
                contactlessAmountInput.setEnabled(true);
                contactlessAmountInput.setTextColor(getResources().getColor(R.color.edit_textdark));
                contactlessEnableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
                contactlessDisableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
                return;
            }
            contactlessSwitch.setChecked(false);
            contactlessAmountInput.setEnabled(false);
            contactlessAmountInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            contactlessEnableLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            contactlessDisableLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            return;
        }
        // Without contactless the row is hidden and its input emptied; its switch stays off from
        // onViewCreated, so the request reports it as "N".
        contactlessLayout.setVisibility(View.GONE);
        contactlessAmountInput.setText("");
    }

    /**
     * Clears the list first so that a repeated step-1 reply does not duplicate rows. The first
     * three rows are fixed (settings scope, account, masked card); then each channel adds a status
     * row, plus a limit row only when it is enabled and its input is non-empty. For example, ATM
     * on with "5,000", POS off and e-commerce on but empty gives seven rows, with the ATM limit
     * shown as typed ("5,000"), not normalised.
     */
    public final void buildSummaryRows() {
        summaryRows.clear();
        HashMap<String, String> settingsRow = new HashMap<>();
        settingsRow.put("LABEL", "Settings For");
        settingsRow.put("VALUE", "International");
        summaryRows.add(settingsRow);
        HashMap<String, String> accountRow = new HashMap<>();
        accountRow.put("LABEL", getResources().getString(R.string.account_number));
        accountRow.put("VALUE", getArguments().getString("SELECTED_ACC"));
        summaryRows.add(accountRow);
        HashMap<String, String> cardRow = new HashMap<>();
        cardRow.put("LABEL", getResources().getString(R.string.debitcard));
        cardRow.put("VALUE", getArguments().getString("MASK_CARD_NUMBER"));
        summaryRows.add(cardRow);
        HashMap<String, String> atmStatusRow = new HashMap<>();
        atmStatusRow.put("LABEL", getResources().getString(R.string.lblcardlimit5));
        if (atmSwitch.isChecked()) {
            atmStatusRow.put("VALUE", "Enabled");
        } else {
            atmStatusRow.put("VALUE", "Disabled");
        }
        summaryRows.add(atmStatusRow);
        if (atmSwitch.isChecked() && !stripAmountFormatting(String.valueOf(atmAmountInput.getText())).equalsIgnoreCase("")) {
            HashMap<String, String> atmLimitRow = new HashMap<>();
            atmLimitRow.put("LABEL", getResources().getString(R.string.lblcardlimit1));
            atmLimitRow.put("VALUE", String.valueOf(atmAmountInput.getText()));
            summaryRows.add(atmLimitRow);
        }
        HashMap<String, String> posStatusRow = new HashMap<>();
        posStatusRow.put("LABEL", getResources().getString(R.string.lblcardlimit6));
        if (posSwitch.isChecked()) {
            posStatusRow.put("VALUE", "Enabled");
        } else {
            posStatusRow.put("VALUE", "Disabled");
        }
        summaryRows.add(posStatusRow);
        if (posSwitch.isChecked() && !stripAmountFormatting(String.valueOf(posAmountInput.getText())).equalsIgnoreCase("")) {
            HashMap<String, String> posLimitRow = new HashMap<>();
            posLimitRow.put("LABEL", getResources().getString(R.string.lblcardlimit2));
            posLimitRow.put("VALUE", String.valueOf(posAmountInput.getText()));
            summaryRows.add(posLimitRow);
        }
        HashMap<String, String> ecomStatusRow = new HashMap<>();
        ecomStatusRow.put("LABEL", getResources().getString(R.string.lblcardlimit7));
        if (ecomSwitch.isChecked()) {
            ecomStatusRow.put("VALUE", "Enabled");
        } else {
            ecomStatusRow.put("VALUE", "Disabled");
        }
        summaryRows.add(ecomStatusRow);
        if (ecomSwitch.isChecked() && !stripAmountFormatting(String.valueOf(ecomAmountInput.getText())).equalsIgnoreCase("")) {
            HashMap<String, String> ecomLimitRow = new HashMap<>();
            ecomLimitRow.put("LABEL", getResources().getString(R.string.lblcardlimit3));
            ecomLimitRow.put("VALUE", String.valueOf(ecomAmountInput.getText()));
            summaryRows.add(ecomLimitRow);
        }
        // Contactless rows appear only when the screen offers contactless; otherwise the list ends
        // after the e-commerce rows.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            HashMap<String, String> contactlessStatusRow = new HashMap<>();
            contactlessStatusRow.put("LABEL", getResources().getString(R.string.lblcardlimit8));
            if (contactlessSwitch.isChecked()) {
                contactlessStatusRow.put("VALUE", "Enabled");
            } else {
                contactlessStatusRow.put("VALUE", "Disabled");
            }
            summaryRows.add(contactlessStatusRow);
            if (contactlessSwitch.isChecked() && !stripAmountFormatting(String.valueOf(contactlessAmountInput.getText())).equalsIgnoreCase("")) {
                HashMap<String, String> contactlessLimitRow = new HashMap<>();
                contactlessLimitRow.put("LABEL", getResources().getString(R.string.lblcardlimit4));
                contactlessLimitRow.put("VALUE", String.valueOf(contactlessAmountInput.getText()));
                summaryRows.add(contactlessLimitRow);
            }
        }
    }

    /**
     * Thin wrapper over the inherited requestService; addRequestParams below supplies this
     * screen's fields for the same id.
     */
    public void submitRequest(String serviceId) {
        requestService(serviceId);
    }

    @Override
    public org.json.simple.JSONObject addRequestParams(String serviceId, org.json.simple.JSONObject request) {
        if (serviceId.equalsIgnoreCase("setLimit")) {
            request.put("METHOD_NAME", serviceId);
            request.put("DEBITCARD_NUM", getArguments().getString("CARD_NUMBER"));
            // Spaces are removed from the account number, so a displayed value like "1234 5678" is
            // sent as "12345678"; SELECTED_ACC must be present, since replace is called on it.
            request.put("ACNT_NUMBER", getArguments().getString("SELECTED_ACC").replace(" ", ""));
            request.put("REF_NUM", refNumber);
            request.put("DOM_ATM_LIMIT", domesticUserAtmLimit);
            request.put("DOM_POS_LIMIT", domesticUserPosLimit);
            request.put("DOM_ECOM_LIMIT", domesticUserEcomLimit);
            request.put("DOM_CONT_LIMIT", domesticDefaultContactlessLimit);
            request.put("DOM_ATM_FLG", domesticAtmFlag);
            request.put("DOM_POS_FLG", domesticPosFlag);
            request.put("DOM_ECOM_FLG", domesticEcomFlag);
            request.put("DOM_CONT_FLG", domesticContactlessFlag);
            if (atmSwitch.isChecked()) {
                request.put("INT_ATM_FLG", "Y");
                request.put("INT_ATM_LIMIT", stripAmountFormatting(String.valueOf(atmAmountInput.getText())));
            } else {
                request.put("INT_ATM_FLG", "N");
                request.put("INT_ATM_LIMIT", userAtmLimit);
            }
            if (posSwitch.isChecked()) {
                request.put("INT_POS_FLG", "Y");
                request.put("INT_POS_LIMIT", stripAmountFormatting(String.valueOf(posAmountInput.getText())));
            } else {
                request.put("INT_POS_FLG", "N");
                request.put("INT_POS_LIMIT", userPosLimit);
            }
            if (ecomSwitch.isChecked()) {
                request.put("INT_ECOM_FLG", "Y");
                request.put("INT_ECOM_LIMIT", stripAmountFormatting(String.valueOf(ecomAmountInput.getText())));
            } else {
                request.put("INT_ECOM_FLG", "N");
                request.put("INT_ECOM_LIMIT", userEcomLimit);
            }
            // This is not gated by CONTACT_LESS. When contactless is not offered, the switch stays
            // off and userContactlessLimit stays empty, so this sends "N" with an empty limit.
            if (contactlessSwitch.isChecked()) {
                request.put("INT_CONT_FLG", "Y");
                request.put("INT_CONT_LIMIT", stripAmountFormatting(String.valueOf(contactlessAmountInput.getText())));
            } else {
                request.put("INT_CONT_FLG", "N");
                request.put("INT_CONT_LIMIT", userContactlessLimit);
            }
            // CONFIRM_REQ carries the current flowStep, and the server's reply to each step drives
            // the matching branch in onServiceResponse.
            request.put("CONFIRM_REQ", flowStep);
            // The MPIN and OTP go out only with the step-3 request. They are cleared right after
            // being copied into the request, so a later request cannot resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return request;
    }
}

/*
 * Lets the user view and change a debit card's domestic spending limits and on/off state for the
 * ATM, POS, e-commerce and, when the CONTACT_LESS argument is "Y", contactless channels.
 * onViewCreated finds the views, and bindLimits fills the fields and widgets from the profile held
 * in AppState, before any switch listener is attached. A master switch turns every channel toggle
 * on or off, and each toggle's handler restyles its row and refills its input. Submit checks each
 * enabled channel against zero and its cap, then sends "setLimit"; addRequestParams builds that
 * request from the same fields. onServiceResponse steps through the confirm flow by flowStep, and
 * the result is posted as a sticky EventBus event.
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
/**
 * Uses state inherited from BankingBaseFragment: flowStep picks the stage of the setLimit
 * exchange, and mpinValue and otpValue hold the credentials sent at stage "3".
 */
public class CardLimitFragment extends BankingBaseFragment {
    /**
     * One amount input per channel. Its text is reset from the matching *LimitAmount field
     * whenever its toggle changes, so a typed value lasts only until that toggle is next flipped.
     */
    public EditText atmLimitInput;
    public EditText posLimitInput;
    public EditText ecomLimitInput;
    public EditText contactlessLimitInput;
    public TextView atmTitle;
    public TextView posTitle;
    public TextView ecomTitle;
    public TextView contactlessTitle;

    /**
     * Each switch has a label pair. Code colours the active side primary and the other grey, so
     * these colours must be kept in step with the switch by hand wherever a switch changes.
     */
    public TextView enabledLabel;
    public TextView disabledLabel;
    public TextView atmEnabledLabel;
    public TextView atmDisabledLabel;
    public TextView posEnabledLabel;
    public TextView posDisabledLabel;
    public TextView ecomEnabledLabel;
    public TextView ecomDisabledLabel;
    public TextView contactlessEnabledLabel;
    public TextView contactlessDisabledLabel;
    /**
     * Filled once in bindLimits with the formatted cap for each channel.
     */
    public TextView atmMaxLimitText;
    public TextView contactlessMaxLimitText;
    public TextView posMaxLimitText;
    public TextView ecomMaxLimitText;
    /**
     * Master switch. Flipping it cascades to the four channel toggles through onCardSwitchChanged.
     */
    public Switch cardLimitSwitch;
    public Switch atmLimitToggle;
    public Switch posLimitToggle;
    public Switch ecomLimitToggle;
    public Switch contactlessLimitToggle;
    /**
     * Shown only when the CONTACT_LESS argument is "Y". Otherwise it is hidden and its input is
     * cleared.
     */
    public LinearLayout contactlessLimitSection;
    public Button submitButton;
    public Button cancelButton;
    /**
     * Current per-channel limits from the profile, or "" when the key is missing. They refill the
     * inputs on every toggle change, and they are sent back unchanged for channels that are
     * switched off.
     */
    public String atmLimitAmount = "";
    public String posLimitAmount = "";
    public String ecomLimitAmount = "";
    public String contactlessLimitAmount = "";
    /**
     * Caps used both by submit validation and by the max-limit labels. The defaults here apply
     * only when the profile lacks the key. The exception is maxAtmLimit, which bindLimits
     * overwrites with whatever the profile holds.
     */
    public String maxAtmLimit = "0";
    public String maxEcomLimit = "100000";
    public String maxPosLimit = "100000";
    public String maxContactlessLimit = "10000";
    /**
     * International limits are never edited on this screen. They are copied from the profile and
     * echoed back in the setLimit request, so the request always carries the full set of values.
     */
    public String internationalAtmLimit="";
    public String internationalPosLimit="";
    public String internationalECommerceLimit="";
    public String internationalContactlessLimit="";
    /**
     * The "N" defaults are replaced in bindLimits by the profile values, which are read with no
     * key check.
     */
    public String internationalAtmFlag="N";
    public String internationalPosFlag="N";
    public String internationalECommerceFlag="N";
    public String internationalContactlessFlag="N";
    /**
     * Taken from the SERVICE_CODE argument and passed on in the result event.
     */
    public String serviceCode = "";

    /**
     * Account changes need no handling here, because the account comes from the SELECTED_ACC
     * argument.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }
    @Override
    public void handleOtpAction(String methodName) {
    }

    /**
     * Calling setChecked on a toggle fires that toggle's own listener when its state actually
     * changes. The per-channel styling and input refill therefore happen in those handlers, not
     * here. Contactless is touched only when the feature is on, so the hidden toggle stays
     * unchecked and is sent as "N". The CONTACT_LESS argument must be present, since
     * equalsIgnoreCase is called on the value it returns.
     */
    private void onCardSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            enabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            disabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmLimitToggle.setChecked(true);
            posLimitToggle.setChecked(true);
            ecomLimitToggle.setChecked(true);
            if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
                contactlessLimitToggle.setChecked(true);
            }
        }else {
            enabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            disabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            atmLimitToggle.setChecked(false);
            posLimitToggle.setChecked(false);
            ecomLimitToggle.setChecked(false);
            if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
                contactlessLimitToggle.setChecked(false);
            }
        }
    }

    /**
     * Both branches put atmLimitAmount back into the input. So typing a new value, switching off
     * and switching on again shows the profile value, not the typed one. When off, the input stays
     * visible but is greyed and cannot be edited.
     */
    private void onAtmSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            atmLimitInput.setEnabled(true);
            atmLimitInput.setText(atmLimitAmount);
            atmLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            atmEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            atmDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            atmLimitInput.setEnabled(false);
            atmLimitInput.setText(atmLimitAmount);
            atmLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Same pattern as the ATM handler, for the POS row and posLimitAmount.
     */
    private void onPosSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            posLimitInput.setEnabled(true);
            posLimitInput.setText(posLimitAmount);
            posLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            posEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            posDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            posLimitInput.setEnabled(false);
            posLimitInput.setText(posLimitAmount);
            posLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Same pattern as the ATM handler, for the e-commerce row and ecomLimitAmount.
     */
    private void onEcomSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            ecomLimitInput.setEnabled(true);
            ecomLimitInput.setText(ecomLimitAmount);
            ecomLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            ecomEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            ecomDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            ecomLimitInput.setEnabled(false);
            ecomLimitInput.setText(ecomLimitAmount);
            ecomLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Same pattern as the ATM handler, for the contactless row and contactlessLimitAmount.
     */
    private void onContactlessSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            contactlessLimitInput.setEnabled(true);
            contactlessLimitInput.setText(contactlessLimitAmount);
            contactlessLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            contactlessEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            contactlessDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            contactlessLimitInput.setEnabled(false);
            contactlessLimitInput.setText(contactlessLimitAmount);
            contactlessLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            contactlessEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            contactlessDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment. Nothing is sent.
     */
    private void onCancelClicked(View v) {
        this.getActivity().finish();
    }

    /**
     * Channels are checked in a fixed order: ATM, POS, e-commerce, then contactless. Only
     * toggled-on channels with a non-empty entry are checked, so an empty entry passes. The first
     * failing check shows its message and returns, so at most one error appears and no request is
     * sent. Only when every check passes does the method call submitRequest("setLimit").
     */
    private void onSubmitClicked(View v) {
        if (atmLimitToggle.isChecked() == true) {
            String enteredAmount = stripAmountFormatting(atmLimitInput.getText().toString());
            if (!enteredAmount.equalsIgnoreCase("")) {
                // The zero check compares the stripped amount numerically with zero.
                if (isZeroAmount(stripAmountFormatting(atmLimitInput.getText().toString()))) {
                    showErrorOnUi("ATM limit can not be Zero");
                    return;
                }
                // isLessThan(cap, entry) is true when the cap is below the entry. Example: with
                // maxAtmLimit "20000", an entry of "25,000" gives 20000 < 25000 and shows the
                // error. An entry of "20000" is equal, so it passes: the cap itself is allowed.
                if (isLessThan(maxAtmLimit, stripAmountFormatting(atmLimitInput.getText().toString()))) {
                    showErrorOnUi("The Max ATM limit should not be greater than " + maxAtmLimit);
                    return;
                }
            }
        }
        if (posLimitToggle.isChecked() == true) {
            String enteredAmount = stripAmountFormatting(posLimitInput.getText().toString());
            if (!enteredAmount.equalsIgnoreCase("")) {
                if (isZeroAmount(stripAmountFormatting(posLimitInput.getText().toString()))) {
                    showErrorOnUi("POS limit can not be Zero");
                    return;
                }
                if (isLessThan(maxPosLimit, stripAmountFormatting(posLimitInput.getText().toString()))) {
                    showErrorOnUi("The Max POS limit should not be greater than " + maxPosLimit);
                    return;
                }
            }
        }
        if (ecomLimitToggle.isChecked() == true) {
            String enteredAmount = stripAmountFormatting(ecomLimitInput.getText().toString());
            if (!enteredAmount.equalsIgnoreCase("")) {
                if (isZeroAmount(stripAmountFormatting(ecomLimitInput.getText().toString()))) {
                    showErrorOnUi("E-Commerce limit can not be Zero");
                    return;
                }
                if (isLessThan(maxEcomLimit, stripAmountFormatting(ecomLimitInput.getText().toString()))) {
                    showErrorOnUi("The Max E-Commerce limit should not be greater than " + maxEcomLimit);
                    return;
                }
            }
        }
        // Contactless is validated only when the feature is on. Otherwise its hidden input is
        // ignored.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            if (contactlessLimitToggle.isChecked() == true) {
                String enteredAmount = stripAmountFormatting(contactlessLimitInput.getText().toString());
                if (!enteredAmount.equalsIgnoreCase("")) {
                    if (isZeroAmount(stripAmountFormatting(contactlessLimitInput.getText().toString()))) {
                        showErrorOnUi("Contact less limit can not be Zero");
                        return;
                    }
                    if (isLessThan(maxContactlessLimit, stripAmountFormatting(contactlessLimitInput.getText().toString()))) {
                        showErrorOnUi("The Max Contact less limit should not be greater than " + maxContactlessLimit);
                        return;
                    }
                }
            }
        }
        // Submit process
        submitRequest("setLimit");

    }

    /**
     * The session check comes first. When logged out, only the session-expired message is shown
     * and the response is not looked at.
     */
    @Override
    public void onServiceResponse(final String method, JSONObject response) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else {
            if (method.equalsIgnoreCase("setLimit")) {
                if (hasError()) {
                    // MPIN lock is found by upper-casing errorMessage and searching for either
                    // phrase anywhere in it, so letter case in the server text does not matter.
                    // This check takes priority over the flow stage.
                    if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else if (flowStep.equalsIgnoreCase("3")) {
                        if (isFinalResponse()) {
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                showResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                            } else {
                                showResult("F", getErrorMessage());
                            }
                        } else if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        // Errors at any other stage show a plain error message.
                        showErrorOnUi(getErrorMessage());
                    }
                } else if (flowStep.equalsIgnoreCase("1")) {
                    buildSummaryRows();
                    showConfirmSheetOnUi(summaryRows, response, false, false, method, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, method);
                } else {
                    dismissActiveDialog();
                    if (response.containsKey("successMessage")) {
                        String messageString = String.valueOf(response.get("successMessage"));
                        showResult(String.valueOf(response.get("responseCode")), messageString);
                    }
                }
            } else if (method.equalsIgnoreCase("generateFinTxnOtp")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }
        }
    }

    /**
     * Maps the status case-insensitively: "S" gives the success text, "P" the pending text, and
     * anything else, including "F", the retry text. Only "S" touches AppState, and only to set the
     * flag true. The event is posted sticky, so a subscriber that registers later still receives
     * it. It carries serviceCode and the current summaryRows.
     */
    public final void showResult(String resultStatus, String message) {
        String status = "";
        if (resultStatus.equalsIgnoreCase("S")) {
            status = "Successful!!";
            AppState.lastTransactionSuccessful = true;
        } else if (resultStatus.equalsIgnoreCase("P")) {
            status = "Pending!";
        } else {
            status = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, resultStatus, status, message, summaryRows,false,"", null));
    }

    /**
     * Shared between steps: built at stage "1", shown in the confirm sheet, and then reused by
     * showResult at completion.
     */
    public ArrayList<HashMap<String, String>> summaryRows  = new ArrayList<HashMap<String, String>>();
    /**
     * Reference taken from the profile in bindLimits and sent as REF_NUM.
     */
    public String refNum = "";

    /**
     * The layout is inflated without attaching, because the fragment machinery adds the view
     * itself. All wiring happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_card_limit, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The SERVICE_CODE argument is read once here and kept for showResult.
        serviceCode = getArguments().getString("SERVICE_CODE");

        atmLimitInput = (EditText)view.findViewById(R.id.edt_amount1);
        posLimitInput = (EditText)view.findViewById(R.id.edt_amount2);
        ecomLimitInput = (EditText)view.findViewById(R.id.edt_amount3);
        contactlessLimitInput = (EditText)view.findViewById(R.id.edt_amount4);

        atmTitle = (TextView)view.findViewById(R.id.lblAtm);
        posTitle = (TextView)view.findViewById(R.id.lblPos);
        ecomTitle = (TextView)view.findViewById(R.id.lblEcom);
        contactlessTitle = (TextView)view.findViewById(R.id.lblContactless);
        contactlessTitle.setText(getResources().getString(R.string.lblcardlimit4));

        enabledLabel = (TextView)view.findViewById(R.id.lblenable);
        enabledLabel.setTypeface(AppState.toggleLabelTypeface);
        disabledLabel = (TextView)view.findViewById(R.id.lbldisable);
        disabledLabel.setTypeface(AppState.toggleLabelTypeface);

        atmEnabledLabel = (TextView)view.findViewById(R.id.lblenable1);
        atmEnabledLabel.setTypeface(AppState.toggleLabelTypeface);
        posEnabledLabel = (TextView)view.findViewById(R.id.lblenable2);
        posEnabledLabel.setTypeface(AppState.toggleLabelTypeface);
        ecomEnabledLabel = (TextView)view.findViewById(R.id.lblenable3);
        ecomEnabledLabel.setTypeface(AppState.toggleLabelTypeface);
        contactlessEnabledLabel = (TextView)view.findViewById(R.id.lblenable4);
        contactlessEnabledLabel.setTypeface(AppState.toggleLabelTypeface);

        atmDisabledLabel = (TextView)view.findViewById(R.id.lbldisable1);
        atmDisabledLabel.setTypeface(AppState.toggleLabelTypeface);
        posDisabledLabel = (TextView)view.findViewById(R.id.lbldisable2);
        posDisabledLabel.setTypeface(AppState.toggleLabelTypeface);
        ecomDisabledLabel = (TextView)view.findViewById(R.id.lbldisable3);
        ecomDisabledLabel.setTypeface(AppState.toggleLabelTypeface);
        contactlessDisabledLabel = (TextView)view.findViewById(R.id.lbldisable4);
        contactlessDisabledLabel.setTypeface(AppState.toggleLabelTypeface);

        atmTitle.setTypeface(AppState.titleTypeface);
        posTitle.setTypeface(AppState.titleTypeface);
        ecomTitle.setTypeface(AppState.titleTypeface);
        contactlessTitle.setTypeface(AppState.titleTypeface);

        atmMaxLimitText = (TextView)view.findViewById(R.id.maxamt1);
        posMaxLimitText = (TextView)view.findViewById(R.id.maxpos);
        ecomMaxLimitText = (TextView)view.findViewById(R.id.maxecom);
        contactlessMaxLimitText = (TextView)view.findViewById(R.id.maxcontactless);
        cardLimitSwitch = (Switch)view.findViewById(R.id.switchCard);
        atmLimitToggle = (Switch)view.findViewById(R.id.switch1);
        posLimitToggle = (Switch)view.findViewById(R.id.switch2);
        ecomLimitToggle = (Switch)view.findViewById(R.id.switch3);
        contactlessLimitToggle = (Switch)view.findViewById(R.id.switch4);

        contactlessLimitSection = (LinearLayout) view.findViewById(R.id.Layout_contactless);

        atmMaxLimitText.setTypeface(AppState.limitTextTypeface);
        posMaxLimitText.setTypeface(AppState.limitTextTypeface);
        ecomMaxLimitText.setTypeface(AppState.limitTextTypeface);
        contactlessMaxLimitText.setTypeface(AppState.limitTextTypeface);

        // Toggles are forced off before bindLimits runs and before any listener is attached. So
        // setChecked here and in bindLimits fires no handler, and bindLimits applies the row
        // styling itself.
        cardLimitSwitch.setChecked(false);
        atmLimitToggle.setChecked(false);
        posLimitToggle.setChecked(false);
        ecomLimitToggle.setChecked(false);
        contactlessLimitToggle.setChecked(false);

        bindLimits();
        // The master switch is derived from the channels: it is on if any channel is on. This is
        // set before its listener is attached, so it does not cascade and turn every channel on.
        // If no channel is on, the master switch stays off.
        if(atmLimitToggle.isChecked() || posLimitToggle.isChecked() || ecomLimitToggle.isChecked() || contactlessLimitToggle.isChecked()) {
            cardLimitSwitch.setChecked(true);
            enabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            disabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        }

        // Listeners are attached only after the initial state is set. From here on, user taps and
        // the master cascade run through the handlers.
        cardLimitSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {onCardSwitchChanged(buttonView, isChecked);});
        atmLimitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {onAtmSwitchChanged(buttonView, isChecked);});
        posLimitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {onPosSwitchChanged(buttonView, isChecked);});
        ecomLimitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {onEcomSwitchChanged(buttonView, isChecked);});
        contactlessLimitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {onContactlessSwitchChanged(buttonView, isChecked);});

        submitButton = (Button)view.findViewById(R.id.btn_submit);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener((v) -> onCancelClicked(v));
        submitButton.setOnClickListener((v) -> onSubmitClicked(v));
    }

    /**
     * The amount counts as zero when it is neither below nor above "0". BigDecimal comparison
     * ignores scale, so "0.00" compared with "0" gives 0 and returns true. An empty string also
     * counts as zero, since isLessThan maps "" to "0".
     */
    private boolean isZeroAmount(String amount) {
        return !isLessThan(amount, "0") && !isLessThan("0", amount);
    }

    /**
     * Returns true only when the first amount is strictly below the second. Each input has ""
     * mapped to "0", is stripped of formatting, and is parsed as a BigDecimal. Example:
     * ("1,00,000", "Rs. 50000") becomes 100000 against 50000, compareTo gives 1, and the result is
     * false. Text that is still non-numeric after stripping makes BigDecimal throw
     * NumberFormatException. Both arguments must be non-null.
     */
    public boolean isLessThan(String lowerLimit, String higherLimit) {

        String finallowerlimit = "";
        String finalHigherLimit="";
        String firstlimit="";
        String secondlimit="";


        firstlimit=lowerLimit.equalsIgnoreCase("")?"0":lowerLimit;
        secondlimit=higherLimit.equalsIgnoreCase("")?"0":higherLimit;

        // The backtick removed here is the same glyph the max-limit labels put before the amount.
        // "Rs. " is removed before single spaces; the other order would leave "Rs." and the parse
        // would fail. Trace: "Rs. 5,000" becomes "Rs. 5000", then "5000".
        finallowerlimit = firstlimit.replace(",", "").replace("`", "").replace("Rs. ","").replace(" ", "");
        finalHigherLimit = secondlimit.replace(",", "").replace("`", "").replace("Rs. ","").replace(" ", "");

        BigDecimal defaultLimit = new BigDecimal(finallowerlimit.trim());
        BigDecimal myAmount = new BigDecimal(finalHigherLimit.trim());
        // BigDecimal.compareTo returns exactly -1, 0 or 1, so testing for -1 is the same as
        // testing below zero.
        int cmpr = defaultLimit.compareTo(myAmount);
        if (cmpr == -1){
            return  true;
        }else{
            return  false;
        }
    }


    /**
     * Must run after the views are found, since it writes to them. User limits, contactless values
     * and three of the four caps are replaced only when their key is present. refNum, maxAtmLimit
     * and the four international flags are read directly. The domestic flags are read with
     * toString, so those keys must exist.
     */
    public final void bindLimits() {
        AbstractMap profile = AppState.getProfileObject();
        refNum = (String) profile.get("refNum");
        if(profile.containsKey("domUsrAtmLimit")) {
            atmLimitAmount = (String) profile.get("domUsrAtmLimit");
        }
        if(profile.containsKey("domUsrPosLimit")) {
            posLimitAmount = (String) profile.get("domUsrPosLimit");
        }
        if(profile.containsKey("domUsrEcomLimit")) {
            ecomLimitAmount = (String) profile.get("domUsrEcomLimit");
        }
        // When the feature is off, the contactless limits stay "", and that "" is what
        // addRequestParams sends.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            if(profile.containsKey("domUsrContlessLimit")) {
                contactlessLimitAmount = (String) profile.get("domUsrContlessLimit");
            }
        }
        maxAtmLimit = (String) profile.get("domDefaultAtmLimit");
        if(profile.containsKey("domDefaultEcomLimit")) {
            maxEcomLimit = (String) profile.get("domDefaultEcomLimit");
        }
        if(profile.containsKey("domDefaultPosLimit")) {
            maxPosLimit = (String) profile.get("domDefaultPosLimit");
        }
        if(profile.containsKey("domDefaultContactLessLimit")) {
            maxContactlessLimit = (String) profile.get("domDefaultContactLessLimit");
        }
        if(profile.containsKey("intUsrAtmLimit")) {
            internationalAtmLimit=(String) profile.get("intUsrAtmLimit");
        }
        if(profile.containsKey("intUsrPosLimit")) {
            internationalPosLimit = (String)profile.get("intUsrPosLimit");
        }
        if(profile.containsKey("intUsrEcomLimit")) {
            internationalECommerceLimit =  (String)profile.get("intUsrEcomLimit");
        }
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            if(profile.containsKey("intUsrContlessLimit")) {
                internationalContactlessLimit= (String) profile.get("intUsrContlessLimit");
            }
        }
        internationalAtmFlag = (String) profile.get("intAtmFlg");
        internationalPosFlag = (String) profile.get("intPosFlg");
        internationalECommerceFlag = (String) profile.get("intEcomFlg");
        internationalContactlessFlag = (String) profile.get("intContlessFlg");

        // Labels show each cap through formatAmount after the backtick prefix that isLessThan
        // strips.
        atmMaxLimitText.setText("Max ATM Limit `"+BankingBaseFragment.formatAmount(maxAtmLimit));
        posMaxLimitText.setText("Max POS Limit `"+BankingBaseFragment.formatAmount(maxPosLimit));
        ecomMaxLimitText.setText("Max E-Commerce Limit `"+BankingBaseFragment.formatAmount(maxEcomLimit));
        contactlessMaxLimitText.setText("Max Contactless Limit `"+BankingBaseFragment.formatAmount(maxContactlessLimit));

        // Inputs are filled even for channels that are off, so the current limit is visible greyed
        // out.
        atmLimitInput.setText(atmLimitAmount);
        posLimitInput.setText(posLimitAmount);
        ecomLimitInput.setText(ecomLimitAmount);
        contactlessLimitInput.setText(contactlessLimitAmount);

        // A "Y" in any case enables the channel. The styling repeats the toggle handler's work
        // because no listener is attached yet when this runs.
        if(profile.get("domAtmFlg").toString().equalsIgnoreCase("Y"))  {
            atmLimitToggle.setChecked(true);
            atmLimitInput.setEnabled(true);
            atmLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            atmEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            atmDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            atmLimitToggle.setChecked(false);
            atmLimitInput.setEnabled(false);
            atmLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            atmDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }

        if(profile.get("domPosFlg").toString().equalsIgnoreCase("Y"))  {
            posLimitToggle.setChecked(true);
            posLimitInput.setEnabled(true);
            posLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            posEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            posDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            posLimitToggle.setChecked(false);
            posLimitInput.setEnabled(false);
            posLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            posDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }

        if(profile.get("domEcomFlg").toString().equalsIgnoreCase("Y"))  {
            ecomLimitToggle.setChecked(true);
            ecomLimitInput.setEnabled(true);
            ecomLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
            ecomEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            ecomDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
        } else {
            ecomLimitToggle.setChecked(false);
            ecomLimitInput.setEnabled(false);
            ecomLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            ecomDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
        }

        // With the feature off, the contactless section is hidden and its input emptied, and the
        // toggle stays unchecked from onViewCreated.
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y")) {
            contactlessLimitSection.setVisibility(View.VISIBLE);
            if(profile.get("domContlessFlg").toString().equalsIgnoreCase("Y"))  {
                contactlessLimitToggle.setChecked(true);
                contactlessLimitInput.setEnabled(true);
                contactlessLimitInput.setTextColor(this.getResources().getColor(R.color.edit_textdark));
                contactlessEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
                contactlessDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
            } else {
                contactlessLimitToggle.setChecked(false);
                contactlessLimitInput.setEnabled(false);
                contactlessLimitInput.setTextColor(getResources().getColor(R.color.edit_textgrey));
                contactlessEnabledLabel.setTextColor(getResources().getColor(R.color.edit_textgrey));
                contactlessDisabledLabel.setTextColor(getResources().getColor(R.color.edit_textprimary));
            }
        } else {
            contactlessLimitSection.setVisibility(View.GONE);
            contactlessLimitInput.setText("");
        }
    }

    /**
     * Each row is a map with LABEL and VALUE. There are three fixed rows (settings scope, account,
     * masked card). Then each channel adds a status row, plus an amount row when it is enabled and
     * its stripped entry is non-empty. The amount is shown as typed, not stripped. Example: ATM on
     * with "5,000", POS off, e-commerce on but empty, and no contactless gives 3 + 2 + 1 + 1 = 7
     * rows.
     */
    public final void buildSummaryRows() {
        // Clearing first stops a repeated stage-1 response from appending duplicate rows.
        summaryRows.clear();
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("LABEL", "Settings For");
        row.put("VALUE", "Domestic");
        summaryRows.add(row);
        row = new HashMap<String, String>();
        row.put("LABEL", getResources().getString(R.string.account_number));
        row.put("VALUE", getArguments().getString("SELECTED_ACC"));
        summaryRows.add(row);
        row = new HashMap<String, String>();
        row.put("LABEL", getResources().getString(R.string.debitcard));
        row.put("VALUE", getArguments().getString("MASK_CARD_NUMBER"));
        summaryRows.add(row);
        row = new HashMap<String, String>();
        row.put("LABEL", getResources().getString(R.string.lblcardlimit5));
        if(atmLimitToggle.isChecked())  {
            row.put("VALUE", "Enabled");
        } else {
            row.put("VALUE", "Disabled");
        }
        summaryRows.add(row);
        if(atmLimitToggle.isChecked() && !stripAmountFormatting(atmLimitInput.getText().toString()).equalsIgnoreCase("")) {
            row = new HashMap<String, String>();
            row.put("LABEL", getResources().getString(R.string.lblcardlimit1));
            row.put("VALUE", String.valueOf(atmLimitInput.getText()));
            summaryRows.add(row);
        }
        row = new HashMap<String, String>();
        row.put("LABEL", getResources().getString(R.string.lblcardlimit6));
        if(posLimitToggle.isChecked())  {
            row.put("VALUE", "Enabled");
        } else {
            row.put("VALUE", "Disabled");
        }
        summaryRows.add(row);
        if(posLimitToggle.isChecked() && !stripAmountFormatting(posLimitInput.getText().toString()).equalsIgnoreCase("")) {
            row = new HashMap<String, String>();
            row.put("LABEL", getResources().getString(R.string.lblcardlimit2));
            row.put("VALUE", String.valueOf(posLimitInput.getText()));
            summaryRows.add(row);
        }
        row = new HashMap<String, String>();
        row.put("LABEL", getResources().getString(R.string.lblcardlimit7));
        if(ecomLimitToggle.isChecked())  {
            row.put("VALUE", "Enabled");
        } else {
            row.put("VALUE", "Disabled");
        }
        summaryRows.add(row);
        if(ecomLimitToggle.isChecked() && !stripAmountFormatting(ecomLimitInput.getText().toString()).equalsIgnoreCase("")) {
            row = new HashMap<String, String>();
            row.put("LABEL", getResources().getString(R.string.lblcardlimit3));
            row.put("VALUE", String.valueOf(ecomLimitInput.getText()));
            summaryRows.add(row);
        }
        if (getArguments().getString("CONTACT_LESS").equalsIgnoreCase("Y"))  {
            row = new HashMap<String, String>();
            row.put("LABEL", getResources().getString(R.string.lblcardlimit8));
            if(contactlessLimitToggle.isChecked())  {
                row.put("VALUE", "Enabled");
            } else {
                row.put("VALUE", "Disabled");
            }
            summaryRows.add(row);
            if(contactlessLimitToggle.isChecked() && !stripAmountFormatting(contactlessLimitInput.getText().toString()).equalsIgnoreCase("")) {
                row = new HashMap<String, String>();
                row.put("LABEL", getResources().getString(R.string.lblcardlimit4));
                row.put("VALUE", String.valueOf(contactlessLimitInput.getText()));
                summaryRows.add(row);
            }
        }

    }

    /**
     * The request parameters for "setLimit" are filled in by addRequestParams.
     */
    public void submitRequest(String methodString) {
        requestService(methodString);

    }


    /**
     * Adds fields only for "setLimit". Any other method name gets the json back unchanged. The
     * same object is changed and returned.
     */
    @Override
    public JSONObject addRequestParams(String methodName, JSONObject json) {
        if(methodName.equalsIgnoreCase("setLimit")) {

            json.put("METHOD_NAME", methodName);
            json.put("DEBITCARD_NUM",getArguments().getString("CARD_NUMBER"));
            // Spaces are removed from the account number so display grouping is not sent.
            json.put("ACNT_NUMBER",getArguments().getString("SELECTED_ACC").replace(" ", ""));
            json.put("REF_NUM", refNum);
            // Each channel follows one rule. When on, it sends "Y" and the stripped entry. When
            // off, it sends "N" and the profile value, so a switched-off channel keeps its old
            // limit whatever was typed.
            if(atmLimitToggle.isChecked()) {
                json.put("DOM_ATM_FLG",  "Y");
                json.put("DOM_ATM_LIMIT",stripAmountFormatting(String.valueOf(atmLimitInput.getText())));
            } else {
                json.put("DOM_ATM_FLG",  "N");
                json.put("DOM_ATM_LIMIT",atmLimitAmount);
            }
            if(posLimitToggle.isChecked()) {
                json.put("DOM_POS_FLG",  "Y");
                json.put("DOM_POS_LIMIT",stripAmountFormatting(String.valueOf(posLimitInput.getText())));
            } else {
                json.put("DOM_POS_FLG",  "N");
                json.put("DOM_POS_LIMIT",posLimitAmount);
            }
            if(ecomLimitToggle.isChecked()) {
                json.put("DOM_ECOM_FLG",  "Y");
                json.put("DOM_ECOM_LIMIT",stripAmountFormatting(String.valueOf(ecomLimitInput.getText())));
            } else {
                json.put("DOM_ECOM_FLG",  "N");
                json.put("DOM_ECOM_LIMIT",ecomLimitAmount);
            }
            // Not gated by the feature flag, but the toggle stays unchecked when the feature is
            // off, so it is then sent as "N" with "".
            if(contactlessLimitToggle.isChecked()) {
                json.put("DOM_CONT_FLG",  "Y");
                json.put("DOM_CONT_LIMIT",stripAmountFormatting(String.valueOf(contactlessLimitInput.getText())));
            } else {
                json.put("DOM_CONT_FLG",  "N");
                json.put("DOM_CONT_LIMIT",contactlessLimitAmount);
            }
            // International limits and flags are echoed exactly as loaded from the profile.
            json.put("INT_ATM_LIMIT",internationalAtmLimit);
            json.put("INT_POS_LIMIT",internationalPosLimit);
            json.put("INT_ECOM_LIMIT",internationalECommerceLimit);
            json.put("INT_CONT_LIMIT",internationalContactlessLimit);

            json.put("INT_ATM_FLG",internationalAtmFlag);
            json.put("INT_POS_FLG",internationalPosFlag);
            json.put("INT_ECOM_FLG",internationalECommerceFlag);
            json.put("INT_CONT_FLG",internationalContactlessFlag);

            // CONFIRM_REQ carries the current stage. At stage "3" the MPIN and OTP are added and
            // then cleared, so any later request must collect them again.
            json.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                json.put("TRAN_PIN", mpinValue);
                json.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return json;
    }


}

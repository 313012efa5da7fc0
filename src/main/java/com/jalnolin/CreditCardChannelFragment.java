/*
 * Shows and changes which usage channels (ATM, POS, e-commerce, contactless) are on for a credit
 * card, with domestic and international tabs. Once the view is built it sends an inquiry. The
 * response fills the live flags and a copy kept as the server's values. bindSwitches then pushes
 * the visible tab's flags into the switches, and updateSubmitButton enables submit only when that
 * tab differs from the copy. Switch listeners write into the domestic or international fields
 * according to channel, so channel must be set before switches are bound. Submit sends a change
 * request whose replies are routed by flowStep until a final success message.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class CreditCardChannelFragment extends BankingBaseFragment {

    /**
     * Read from the CARD_NUM argument in onCreate and sent as CCARD_NUMBER in both requests; empty
     * when the key is missing, and left null when the fragment has no arguments at all.
     */
    public String cardNumber;
    /**
     * Taken from refNum in the inquiry response, or empty when absent, and echoed back as REFNUM
     * in the change request.
     */
    public String referenceNumber;
    /**
     * Live flags edited by the switches; only the set for the visible channel can differ from its
     * originals, because bindSwitches resets the hidden channel's flags.
     */
    public boolean domAtm;
    public boolean domPos;
    public boolean domEcom;
    public boolean domContactless;
    public boolean intAtm;
    public boolean intPos;
    public boolean intEcom;
    public boolean intContactless;
    /**
     * Set from contactlessAlwd in the inquiry; when false, bindSwitches hides the contactless row
     * for both channels.
     */
    public boolean contactlessAllowed;

    // Values last received from the server, used to detect user changes
    public boolean originalDomAtm;
    public boolean originalDomPos;
    public boolean originalDomEcom;
    public boolean originalDomContactless;
    public boolean originalIntAtm;
    public boolean originalIntPos;
    public boolean originalIntEcom;
    public boolean originalIntContactless;

    public TabLayout channelTabs;
    public RelativeLayout contactlessLayout;
    public Button submitButton;
    public Switch contactlessSwitch;
    public Switch atmSwitch;
    public Switch posSwitch;
    public Switch ecomSwitch;
    public TextView infoLabel;
    public TextView contactlessLabel;
    public TextView atmLabel;
    public TextView posLabel;
    public TextView ecomLabel;

    /**
     * Selects which tab's flags the switches show and edit; it starts as domestic to match tab 0.
     */
    public Channel channel = Channel.domestic;

    public enum Channel {
        domestic,
        international,
        ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing CARD_NUM gives an empty string rather than null.
            cardNumber = getArguments().containsKey("CARD_NUM") ? getArguments().getString("CARD_NUM") : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_creditcard_manage_usage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactlessLabel = view.findViewById(R.id.lblContactless);
        contactlessLabel.setTypeface(AppState.labelTypeface);
        ecomLabel = view.findViewById(R.id.lblECom);
        ecomLabel.setTypeface(AppState.labelTypeface);
        posLabel = view.findViewById(R.id.lblPOS);
        posLabel.setTypeface(AppState.labelTypeface);
        atmLabel = view.findViewById(R.id.lblAtm);
        atmLabel.setTypeface(AppState.labelTypeface);
        infoLabel = view.findViewById(R.id.lblInfo);
        infoLabel.setTypeface(AppState.labelTypeface);

        submitButton = view.findViewById(R.id.btn_Submit);
        submitButton.setTypeface(AppState.buttonTypeface);

        // The layout numbers the switches: switch1 is contactless, switch2 e-commerce, switch3 POS
        // and switch4 ATM, so swapping these ids would wire a switch to the wrong flag.
        contactlessSwitch = view.findViewById(R.id.switch1);
        ecomSwitch = view.findViewById(R.id.switch2);
        posSwitch = view.findViewById(R.id.switch3);
        atmSwitch = view.findViewById(R.id.switch4);

        contactlessLayout = view.findViewById(R.id.layoutContactless);

        channelTabs = view.findViewById(R.id.tabLayout);
        channelTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is domestic and 1 is international; channel changes first so the
                // listeners fired by setChecked inside bindSwitches write into the newly shown
                // channel's fields.
                if (channelTabs.getSelectedTabPosition() == 0) {
                    channel = Channel.domestic;
                } else if (channelTabs.getSelectedTabPosition() == 1) {
                    channel = Channel.international;
                    // When PAN_AVL is N the international tab is refused: an alert is shown, the
                    // switches are not rebound, and the alert's OK selects tab 0, which runs this
                    // listener again for the domestic channel.
                    if (getArguments().containsKey("PAN_AVL") && getArguments().getString("PAN_AVL").equalsIgnoreCase("N")) {
                        showAlert(getArguments().getString("PAN_ERROR"));
                        return;
                    }
                }
                bindSwitches();
                updateSubmitButton();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Each listener stores the new state in the current channel's field and rechecks the
        // submit button, so setChecked calls made in code also pass through here.
        contactlessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (channel == Channel.domestic) {
                    domContactless = b;
                } else {
                    intContactless = b;
                }
                updateSubmitButton();
            }
        });
        atmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (channel == Channel.domestic) {
                    domAtm = b;
                } else {
                    intAtm = b;
                }
                updateSubmitButton();
            }
        });
        posSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (channel == Channel.domestic) {
                    domPos = b;
                } else {
                    intPos = b;
                }
                updateSubmitButton();
            }
        });
        ecomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (channel == Channel.domestic) {
                    domEcom = b;
                } else {
                    intEcom = b;
                }
                updateSubmitButton();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change request is sent only when isClickAllowed returns true.
                if (isClickAllowed()) {
                    sendRequest("changeCreditCardChannel");
                }
            }
        });

        // The inquiry goes out only after the switches and button are found, so its response can
        // bind views that already exist.
        sendRequest("creditCardChannelInquiry");
    }

    /**
     * Enables submit only when the ATM, e-commerce, POS or contactless flag of the visible channel
     * differs from the server value.
     */
    public final void updateSubmitButton() {
        // Example: the server sent domAtm Y, so originalDomAtm is true; switching ATM off makes
        // domAtm false, the comparison differs and submit is enabled, and switching it back on
        // disables it again.
        if (channel == Channel.domestic) {
            submitButton.setEnabled(domAtm != originalDomAtm || domEcom != originalDomEcom || domPos != originalDomPos || domContactless != originalDomContactless);
        } else {
            submitButton.setEnabled(intAtm != originalIntAtm || intEcom != originalIntEcom || intPos != originalIntPos || intContactless != originalIntContactless);
        }
        // When enabled, the selector drawable is restored; when disabled, the current background
        // is tinted gray with SRC_ATOP instead of being replaced, and nothing happens if there is
        // no background.
        if (submitButton.isEnabled()) {
            submitButton.setBackgroundDrawable(requireContext().getDrawable(R.drawable.btn_selector));
        } else {
            Drawable background = submitButton.getBackground();
            if (background != null) {
                background.setColorFilter(requireContext().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Copies the current channel's flags into the four switches and discards unsaved edits of the
     * other channel by restoring its originals, so a change request never carries edits from a
     * hidden tab.
     */
    public final void bindSwitches() {
        dismissActiveDialog();
        if (channel == Channel.domestic) {
            // setChecked fires the listeners, which write the same values back into this channel's
            // fields because channel is already set.
            atmSwitch.setChecked(domAtm);
            ecomSwitch.setChecked(domEcom);
            posSwitch.setChecked(domPos);
            contactlessSwitch.setChecked(domContactless);

            intAtm = originalIntAtm;
            intEcom = originalIntEcom;
            intPos = originalIntPos;
            intContactless = originalIntContactless;
        } else {
            atmSwitch.setChecked(intAtm);
            ecomSwitch.setChecked(intEcom);
            posSwitch.setChecked(intPos);
            contactlessSwitch.setChecked(intContactless);

            domAtm = originalDomAtm;
            domEcom = originalDomEcom;
            domPos = originalDomPos;
            domContactless = originalDomContactless;
        }

        // Visibility depends only on contactlessAllowed, not on the channel.
        if (contactlessAllowed) {
            contactlessLayout.setVisibility(View.VISIBLE);
        } else {
            contactlessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the change request resets flowStep, to 1, so each submit starts its sequence from the
     * first step; the inquiry leaves flowStep as it is.
     */
    public final void sendRequest(String serviceType) {
        switch (serviceType) {
            case "changeCreditCardChannel": {
                flowStep = "1";
                break;
            }
        }

        requestService(serviceType);
    }

    @Override
    public void handleOtpAction(String serviceType) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> data) {
    }

    /**
     * Positive-button handler of the alert; going back to tab 0 triggers the tab listener, which
     * rebinds the domestic switches.
     */
    private void selectFirstTab(DialogInterface dialog, int which) {
        channelTabs.selectTab(channelTabs.getTabAt(0));
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out and it always returns the user to
     * the domestic tab; when AppState.secureScreen is set, FLAG_SECURE is added to the dialog's
     * window.
     */
    private void showAlertDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", this::selectFirstTab)
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public final void showAlert(String message) {
        try {
            // Skips the alert when the fragment has no activity or the activity is finishing; any
            // exception is reported to Crashlytics instead of being thrown on.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showAlertDialog(message));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        try {
            // When isLoggedIn is false, the session-expired message is shown and the response is not
            // read.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }

            // On a successful inquiry, each flag becomes true only when its key is present and its
            // value equals Y ignoring case; a missing key or any other value gives false.
            if (serviceType.equals("creditCardChannelInquiry")) {
                if (hasError()) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    if (response.containsKey("contactlessAlwd") && response.get("contactlessAlwd").toString().equalsIgnoreCase("Y")) {
                        contactlessAllowed = true;
                    } else {
                        contactlessAllowed = false;
                    }

                    if (response.containsKey("domAtm") && response.get("domAtm").toString().equalsIgnoreCase("Y")) {
                        domAtm = true;
                    } else {
                        domAtm = false;
                    }

                    if (response.containsKey("domPos") && response.get("domPos").toString().equalsIgnoreCase("Y")) {
                        domPos = true;
                    } else {
                        domPos = false;
                    }

                    if (response.containsKey("domEcom") && response.get("domEcom").toString().equalsIgnoreCase("Y")) {
                        domEcom = true;
                    } else {
                        domEcom = false;
                    }

                    if (response.containsKey("domContactless") && response.get("domContactless").toString().equalsIgnoreCase("Y")) {
                        domContactless = true;
                    } else {
                        domContactless = false;
                    }

                    if (response.containsKey("intAtm") && response.get("intAtm").toString().equalsIgnoreCase("Y")) {
                        intAtm = true;
                    } else {
                        intAtm = false;
                    }

                    if (response.containsKey("intPos") && response.get("intPos").toString().equalsIgnoreCase("Y")) {
                        intPos = true;
                    } else {
                        intPos = false;
                    }

                    if (response.containsKey("intEcom") && response.get("intEcom").toString().equalsIgnoreCase("Y")) {
                        intEcom = true;
                    } else {
                        intEcom = false;
                    }

                    if (response.containsKey("intContactless") && response.get("intContactless").toString().equalsIgnoreCase("Y")) {
                        intContactless = true;
                    } else {
                        intContactless = false;
                    }

                    referenceNumber = "";
                    if (response.containsKey("refNum")) {
                        referenceNumber = response.get("refNum").toString();
                    }

                    // Originals are copied after every flag is parsed, so a fresh load counts as
                    // unchanged and submit starts disabled.
                    originalDomAtm = domAtm;
                    originalDomEcom = domEcom;
                    originalDomPos = domPos;
                    originalDomContactless = domContactless;
                    originalIntAtm = intAtm;
                    originalIntPos = intPos;
                    originalIntEcom = intEcom;
                    originalIntContactless = intContactless;

                    // Binding touches views, so it is posted to the UI thread; bindSwitches runs
                    // before updateSubmitButton so the button reflects the bound state.
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindSwitches();
                            updateSubmitButton();
                        }
                    });
                }

            } else if (serviceType.equalsIgnoreCase("changeCreditCardChannel")) {
                if (hasError()) {
                    // A blocked MPIN is found by upper-casing errorMessage and looking for either
                    // phrase, and this check comes before any flowStep-based error display.
                    if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();

                    } else if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());

                    } else if (isFinalResponse()) {
                        dismissActiveDialog();
                        showErrorOnUi(getErrorMessage());

                    } else if (flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());

                    } else {
                        showErrorOnUi(getErrorMessage());
                    }

                } else {
                    // Successful replies are routed by flowStep: 1 goes to handleMpinOtpOnUi, 2 to
                    // handleFrmNextStepOnUi, and any other value is treated as final, showing
                    // successMessage when present.
                    if (flowStep.equalsIgnoreCase("1")) {
                        handleMpinOtpOnUi(response, serviceType);

                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepOnUi(response, serviceType);

                    } else {
                        dismissActiveDialog();

                        if (response.containsKey("successMessage")) {
                            showFinishMessageOnUi(response.get("successMessage").toString());
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject object) {
        // Adds fields for the given service to the request object and returns it; other service
        // types pass through unchanged.
        switch (serviceType) {
            case "creditCardChannelInquiry": {
                object.put("CCARD_NUMBER", cardNumber);
                break;
            }
            case "changeCreditCardChannel": {
                object.put("CCARD_NUMBER", cardNumber);
                object.put("REFNUM", referenceNumber);
                // CHANNEL names the tab being submitted, yet all eight flags are sent; the hidden
                // channel's flags equal the server values because bindSwitches reset them.
                if (channel == Channel.domestic) {
                    object.put("CHANNEL", "D");
                } else {
                    object.put("CHANNEL", "I");
                }
                object.put("DOM_ATM", domAtm ? "Y" : "N");
                object.put("DOM_POS", domPos ? "Y" : "N");
                object.put("DOM_ECOM", domEcom ? "Y" : "N");
                object.put("DOM_CONTACTLESS", domContactless ? "Y" : "N");
                object.put("INT_ATM", intAtm ? "Y" : "N");
                object.put("INT_POS", intPos ? "Y" : "N");
                object.put("INT_ECOM", intEcom ? "Y" : "N");
                object.put("INT_CONTACTLESS", intContactless ? "Y" : "N");
                // CONFIRM_REQ carries the current flowStep, so the server sees which step of the
                // change this request belongs to.
                object.put("CONFIRM_REQ", flowStep);

                // At step 3 the MPIN and OTP are attached and then cleared, so each value goes out
                // in one request only.
                if (flowStep.equalsIgnoreCase("3")) {
                    object.put("TRAN_PIN", mpinValue);
                    object.put("OTP", otpValue);

                    mpinValue = "";
                    otpValue = "";
                }
                break;
            }
        }
        return object;
    }
}

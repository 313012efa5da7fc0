/*
 * Shows one credit card from an AppInfo presenter and lets the user reveal its number and CVV.
 * When the view is created it fills the status, the holder name and the initial field values. Each
 * eye icon sets displayMode and calls refreshView, which calls updateFields. If the needed value
 * is still empty, updateFields starts a "getCreditCardDtls" request at flowStep "1".
 * onServiceResponse moves steps "1" and "2" on through the inherited MPIN/OTP handlers. At any
 * other step it stores the number, expiry and CVV on the presenter and refreshes on the UI thread.
 * addRequestParams adds the card and the step to every request, plus the PIN and OTP at step 3.
 */
package com.jalnolin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomLinearLayout;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class CreditCardFragment extends BankingBaseFragment {

    public MaterialCardView cardView;
    public TextView cardNumberText, expiryLabel, expiryText, cvvLabel, cvvText, statusLabel,
            statusText, bankNameText, cardNumberLabel, cardHolderText;
    public ImageView showCardNumberIcon, showCvvIcon;
    /**
     * Chooses what the next updateFields call acts on. onCreateView resets it to none, and the
     * icon clicks set it to cardnumber or cvv.
     */
    public DisplayMode displayMode;
    /**
     * Holds the card data and the two reveal toggles. Without it onCreateView creates no view.
     */
    public AppInfo cardPresenter;

    public CreditCardFragment(AppInfo presenter) {
        cardPresenter = presenter;
    }

    /**
     * Leaves cardPresenter null, so a fragment built this way renders nothing.
     */
    public CreditCardFragment() {
    }

    public enum DisplayMode {
        none, cardnumber, cvv;
        /**
         * Returns a new array on each call.
         */
        public static DisplayMode[] all() {
            return new DisplayMode[]{none, cardnumber, cvv};
        }
    }

    @Override
    public void onServiceResponse(String batch, JSONObject response) {
        // An expired session stops handling before any reply is read.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }

        if (batch.equalsIgnoreCase("getCreditCardDtls")) {
            if (hasError()) {
                // Matches either blocked-MPIN phrase case-insensitively, by upper-casing the
                // server message.
                if (response.containsKey("errorMessage") &&
                        (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                                String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    // Outside step 3 every error is shown directly.
                    if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // At step 3 a step error (tries left) is shown as an OK message. A final
                        // reply (F/P) dismisses the dialog first and is shown as an error.
                        if (!isFinalResponse()) {
                            if(flowStep.equalsIgnoreCase("3"))
                                showErrorOnUi(getErrorMessage());
                            else
                                showErrorOnUi(getErrorMessage());
                        }
                        else{
                            dismissActiveDialog();
                            showErrorOnUi(getErrorMessage());
                        }
                    }
                }
            } else {
                // Steps "1" and "2" hand the reply to the inherited step handlers; any other step
                // carries the card data.
                if (flowStep.equalsIgnoreCase("1")) {
                    handleMpinOtpOnUi(response, batch);
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepOnUi(response, batch);
                } else {
                    // Store the card details returned by the server
                    dismissActiveDialog();
                    // Missing keys are stored as empty strings. An empty number or CVV makes the
                    // next tap on its icon start a new request.
                    cardPresenter.setSuffix(response.containsKey("cNumber") ? response.get("cNumber").toString() : "");
                    cardPresenter.setExtra(response.containsKey("expiryDate") ? response.get("expiryDate").toString() : "");
                    cardPresenter.setPrefix(response.containsKey("cvv") ? response.get("cvv").toString() : "");

                    // Replies may arrive off the main thread, so the view update is posted to the
                    // UI thread.
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(CreditCardFragment.this);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
        // No action needed
    }

    @Override
    public void handleOtpAction(String action) {
        // No action needed
    }

    /**
     * Stores position and scale as arguments. onCreateView reads "scale" back from them, so
     * building the fragment this way supplies what the view needs.
     */
    public static CreditCardFragment newInstance(Activity context, int pos, float scale, AppInfo response) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putFloat("scale", scale);

        CreditCardFragment fragment = new CreditCardFragment(response);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts only on the field named by displayMode. For cardnumber and cvv, an empty value triggers
     * a fetch instead of a toggle.
     */
    public final void updateFields() {
        switch (displayMode) {
            case cardnumber: {
                if (cardPresenter.getSuffix().isEmpty()) {
                    requestData("getCreditCardDtls");
                } else {
                    // The isVisible flag flips on every tap, so taps alternate. One branch shows
                    // the encoded fetched number with the closed-eye icon; the other shows the
                    // encoded value that mode none also shows, with the open-eye icon.
                    if (cardPresenter.isVisible()) {
                        cardNumberText.setText(cardPresenter.encode(cardPresenter.getSuffix()));
                        showCardNumberIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_white_eye_close));
                        cardPresenter.setVisible(false);
                    } else {
                        cardNumberText.setText(cardPresenter.encode(cardPresenter.getPackageName()));
                        showCardNumberIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_white_eye));
                        cardPresenter.setVisible(true);
                    }
                }
                break;
            }
            case cvv: {
                if (cardPresenter.getPrefix().isEmpty()) {
                    requestData("getCreditCardDtls");
                } else {
                    // Same alternation for the CVV, driven by the separate isActive flag, with the
                    // placeholder as the other state.
                    if (cardPresenter.isActive()) {
                        cvvText.setText(cardPresenter.encode(cardPresenter.getPrefix()));
                        showCvvIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_white_eye_close));
                        cardPresenter.setActive(false);
                    } else {
                        cvvText.setText(cardPresenter.getPlaceholder());
                        showCvvIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_white_eye));
                        cardPresenter.setActive(true);
                    }
                }
                break;
            }
            // Mode none fills all three fields with their initial values; expiry comes from
            // getSerial, not from the stored reply.
            default: {
                cardNumberText.setText(cardPresenter.encode(cardPresenter.getPackageName()));
                expiryText.setText(cardPresenter.encode(cardPresenter.getSerial()));
                cvvText.setText(cardPresenter.getPlaceholder());
                break;
            }
        }
    }

    /**
     * A card-details request always resets flowStep to "1", so every fetch restarts the
     * confirmation flow from its first step.
     */
    public final void requestData(String action) {
        switch (action) {
            case "getCreditCardDtls":
                flowStep = "1";
                requestService(action);
                break;
            default:
                requestService(action);
                break;
        }
    }

    /**
     * Maps the version code to a status text: "A" is active, "B" is blocked, anything else is
     * hotlisted. isDebug then overrides it, so version "A" with isDebug true shows inactive.
     */
    public void updateStatus() {
        switch (cardPresenter.getVersion()) {
            case "A":
                statusText.setText(requireContext().getString(R.string.active));
                break;
            case "B":
                statusText.setText(requireContext().getString(R.string.blocked));
                break;
            default:
                statusText.setText(requireContext().getString(R.string.hotlisted));
        }

        if (cardPresenter.isDebug()) {
            statusText.setText(requireContext().getString(R.string.cred_inactive));
        }
    }

    /**
     * Static entry point that the click listeners and the UI-thread runnable use to rerun
     * updateFields.
     */
    public static void refreshView(CreditCardFragment fragment) {
        fragment.updateFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container or no presenter there is nothing to render, so no view is created.
        if (container == null || cardPresenter == null) {
            return null;
        }

        // Inflated unattached, with false, so the caller adds the returned view itself.
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.lc_credit_card_landing_sub, container, false);
        // Mode none makes the first updateFields call show initial values. The scale read next
        // needs arguments holding "scale", as newInstance provides.
        displayMode = DisplayMode.none;

        ((CustomLinearLayout) rootView.findViewById(R.id.root)).setScaleBoth(getArguments().getFloat("scale"));

        cardView = rootView.findViewById(R.id.materialCardView);
        cardNumberText = rootView.findViewById(R.id.txtCardNumber);
        cardNumberText.setTypeface(AppState.valueTypeface);
        showCardNumberIcon = rootView.findViewById(R.id.imgShowCardNum);
        expiryLabel = rootView.findViewById(R.id.lblExpiry);
        expiryLabel.setTypeface(AppState.labelTypeface);
        expiryText = rootView.findViewById(R.id.txtExpiry);
        expiryText.setTypeface(AppState.valueTypeface);
        cvvLabel = rootView.findViewById(R.id.lblCvv);
        cvvLabel.setTypeface(AppState.labelTypeface);
        cvvText = rootView.findViewById(R.id.txtCvv);
        cvvText.setTypeface(AppState.valueTypeface);
        showCvvIcon = rootView.findViewById(R.id.imgShowCvv);
        statusLabel = rootView.findViewById(R.id.lblStatus);
        statusLabel.setTypeface(AppState.labelTypeface);
        statusText = rootView.findViewById(R.id.txtStatus);
        statusText.setTypeface(AppState.valueTypeface);
        bankNameText = rootView.findViewById(R.id.bankname);
        bankNameText.setTypeface(AppState.valueTypeface);
        cardNumberLabel = rootView.findViewById(R.id.lblcardNumber);
        cardNumberLabel.setTypeface(AppState.labelTypeface);
        cardHolderText = rootView.findViewById(R.id.txtCardHolderName);
        cardHolderText.setTypeface(AppState.valueTypeface);

        // Status and holder name are set once here; only the number and CVV fields change later.
        updateStatus();
        cardHolderText.setText(cardPresenter.getDevice());
        updateFields();

        // isClickAllowed gates each tap. The mode is set before the refresh so updateFields
        // toggles the card number.
        showCardNumberIcon.setOnClickListener(view -> {
            if (isClickAllowed()) {
                displayMode = DisplayMode.cardnumber;
                refreshView(CreditCardFragment.this);
            }
        });

        showCvvIcon.setOnClickListener(view -> {
            if (isClickAllowed()) {
                displayMode = DisplayMode.cvv;
                refreshView(CreditCardFragment.this);
            }
        });

        return rootView;
    }

    /**
     * Adds the card reference and the current step to card-details requests. At step 3 it also
     * adds the PIN and OTP, then blanks both so later requests do not resend them.
     */
    @Override
    public JSONObject addRequestParams(String batch, JSONObject params) {
        if (batch.equalsIgnoreCase("getCreditCardDtls")) {
            params.put("CCARD_NUMBER", cardPresenter.getBrand());
            params.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return params;
    }
}

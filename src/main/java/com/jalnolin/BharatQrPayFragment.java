/*
 * Runs a card payment to a merchant whose details come from scanned QR data passed in the fragment
 * arguments. onViewCreated binds and locks the views, then loadQrData parses the QR text and
 * populateFromQr fills the form, unlocking only the fields the QR marks with "***". Tapping
 * transfer runs validateAndBuildReview, which checks input, builds displayItems, receiptItems and
 * tranAmount, sets flowStep to "1" and requests validateService. addRequestParams fills each
 * validateService request from these public fields. onServiceResponse moves through flowStep "1"
 * (confirm sheet), "2" (MPIN/OTP) and "3" (result), where addTransactionRows and finishTransaction
 * post a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.pelvinex.mvisa.tlvparser.QrCodeParser;
import com.pelvinex.mvisa.tlvparser.QrCodeParserResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Holds the whole payment state in public fields shared by the view setup, the QR loader, the
 * review builder and the service callbacks. flowStep, mpinValue, otpValue, context and analytics
 * are read or set here but not declared in this class.
 */
public class BharatQrPayFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Layout and field for the merchant identifier taken from the QR. populateFromQr disables the
     * field, so its text normally changes only through setText calls, and each of those runs
     * MvisaIdWatcher.
     */
    public TextInputLayout mvisaIdLayout;
    public TextInputEditText mvisaIdField;
    /**
     * Card chosen for the payment, read from the "CARD" argument. Its card type selects which QR
     * identifier is used, its number is sent as ACNT_NUMBER, and it supplies the holder name and
     * masked number for the review and receipt rows.
     */
    public CardInfo card;

    public TextInputLayout amountLayout;
    public TextInputEditText amountField;
    public TextInputLayout tipAmountLayout;
    public TextInputEditText tipAmountField;
    public TextInputLayout merchantNameLayout;
    public TextInputEditText merchantNameField;
    public TextInputLayout cardNoLayout;
    public TextInputEditText cardNoField;
    public TextInputLayout terminalIdLayout;
    public TextInputEditText terminalIdField;
    public TextInputLayout locCityLayout;
    public TextInputEditText locCityField;

    public TextInputLayout storeIdLayout;
    public TextInputEditText storeIdField;
    public TextInputLayout loyaltyNumberLayout;
    public TextInputEditText loyaltyNumberField;
    public TextInputLayout referenceIdLayout;
    public TextInputEditText referenceIdField;
    public TextInputLayout consumerIdLayout;
    public TextInputEditText consumerIdField;
    public TextInputLayout purposeLayout;
    public TextInputEditText purposeField;
    public TextInputLayout billIdLayout;
    public TextInputEditText billIdField;
    public TextInputLayout mobileNoLayout;
    public TextInputEditText mobileNoField;

    public AppCompatButton transferButton;

    /**
     * Copied from the card in loadQrData. "VD", "MD"/"MA" and "RD" each pick a different
     * identifier getter on the parsed QR data, and any other value leaves the form empty.
     */
    public String cardType = "";
    /**
     * One-shot skip flag for MvisaIdWatcher. While it is true, the next text change on the
     * merchant id field keeps all QR-derived state and only resets the flag to false.
     */
    public boolean qrLocked = false;
    /**
     * Final amount sent as TRAN_AMOUNT and logged to analytics. validateAndBuildReview sets it to
     * the entered amount plus any tip or convenience fee, as a plain decimal string.
     */
    public String tranAmount = "";
    public String merchantName = "";
    /**
     * Merchant values copied from the parsed QR in populateFromQr and sent unchanged in the
     * validateService request. loadQrData and MvisaIdWatcher reset them to empty strings.
     */
    public String merchantCategoryCode = "";
    public String merchantId = "";
    public String countryCode = "";
    public String currencyCode = "";
    public String merchantPan = "";
    public String primaryId = "";
    public String merchantTradeName = "";
    public String cityName = "";
    public String storeIdValue = "";
    /**
     * Raw QR values for the optional fields. The exact string "***" means the payer must type the
     * value, so addRequestParams sends the matching field's text instead. Any other value, empty
     * included, is sent as is. A value can be null when the QR template maps the key to null.
     */
    public String loyaltyNumberValue = "";
    public String referenceIdValue = "";
    public String consumerIdValue = "";
    public String terminalIdValue = "";
    public String purposeValue = "";
    public String billIdValue = "";
    public String secondaryId = "";
    public String mobileNoValue = "";
    /**
     * Tip and fee mode from the QR. populateFromQr and the total calculation treat "01" as a
     * payer-entered tip, "02" as a fixed fee in convenienceFeeAmount, and "03" as a percentage in
     * convenienceFeePercentage. Any other value hides the tip field and adds nothing.
     */
    public String tipAndFeeIndicator = "";
    public String convenienceFeePercentage = "";
    public String convenienceFeeAmount = "";
    /**
     * Rows for the confirmation sheet and the result event. Each row is a map with LABEL and
     * VALUE, plus AMT set to "1" on amount rows. validateAndBuildReview rebuilds the list and
     * addTransactionRows appends the result rows to it.
     */
    public ArrayList<HashMap<String, String>> displayItems = new ArrayList<HashMap<String, String>>();
    /**
     * Same rows as displayItems, except the card number is masked and addTransactionRows adds a
     * last map holding only FOOTER = "1".
     */
    public ArrayList<HashMap<String, String>> receiptItems = new ArrayList<HashMap<String, String>>();
    /**
     * Service code from the "SERVICE_CODE" argument. It is passed back in the ServiceCodeEvent
     * posted by the error dialog and in the PaymentResultEvent.
     */
    public String serviceCode = "";
    /**
     * Result values parsed from the final validateService response. onServiceResponse clears them
     * before each final parse so that values from an earlier attempt never reach the result rows.
     */
    public String tranDate = "";
    public String refNo = "";
    public String responseCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_bharatqr_pay, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold CARD, SERVICE_CODE and QR_DATA. Without arguments this line
        // throws, and a missing CARD fails later in loadQrData and addRequestParams.
        card = (CardInfo) getArguments().getSerializable("CARD");
        // Read before any view is bound because showErrorDialog and finishTransaction both pass it
        // on later.
        serviceCode = getArguments().getString("SERVICE_CODE");

        mvisaIdLayout = view.findViewById(R.id.mvisaidLayout);
        mvisaIdField = view.findViewById(R.id.mvisaid);

        amountLayout = view.findViewById(R.id.amountLayout);
        amountField = view.findViewById(R.id.amount);

        tipAmountLayout = view.findViewById(R.id.tipamountLayout);
        tipAmountField = view.findViewById(R.id.tipamount);

        merchantNameLayout = view.findViewById(R.id.layoutmerchentName);
        merchantNameField = view.findViewById(R.id.merchentName);
        // The merchant name, holder name and city panels stay hidden until populateFromQr has
        // filled them with QR data.
        merchantNameLayout.setVisibility(View.GONE);

        cardNoLayout = view.findViewById(R.id.layoutcardNo);
        cardNoField = view.findViewById(R.id.cardNo);
        cardNoLayout.setVisibility(View.GONE);

        terminalIdLayout = view.findViewById(R.id.layout_terminal_id);
        terminalIdField = view.findViewById(R.id.edit_terminal_id);
        // The terminal id panel is shown only when the QR carries a terminal id. It is hidden here
        // so a QR without one leaves it out.
        terminalIdLayout.setVisibility(View.GONE);

        locCityLayout = view.findViewById(R.id.layoutlocCity);
        locCityField = view.findViewById(R.id.locCity);
        locCityLayout.setVisibility(View.GONE);

        storeIdLayout = view.findViewById(R.id.layout_store_id);
        storeIdField = view.findViewById(R.id.edit_store_id);
        // Each optional entry panel starts hidden. populateFromQr shows one only when the QR value
        // is "***", and validateAndBuildReview validates only visible panels.
        storeIdLayout.setVisibility(View.GONE);

        loyaltyNumberLayout = view.findViewById(R.id.layout_loyalty_number);
        loyaltyNumberField = view.findViewById(R.id.edit_loyalty_number);
        loyaltyNumberLayout.setVisibility(View.GONE);

        referenceIdLayout = view.findViewById(R.id.layout_reference_id);
        referenceIdField = view.findViewById(R.id.edit_reference_id);
        referenceIdLayout.setVisibility(View.GONE);

        consumerIdLayout = view.findViewById(R.id.layout_consumer_id);
        consumerIdField = view.findViewById(R.id.edit_consumer_id);
        consumerIdLayout.setVisibility(View.GONE);

        purposeLayout = view.findViewById(R.id.layout_purpose);
        purposeField = view.findViewById(R.id.edit_purpose);
        purposeLayout.setVisibility(View.GONE);

        billIdLayout = view.findViewById(R.id.layout_bill_id);
        billIdField = view.findViewById(R.id.edit_bill_id);
        billIdLayout.setVisibility(View.GONE);

        mobileNoLayout = view.findViewById(R.id.layout_mobile_no);
        mobileNoField = view.findViewById(R.id.edit_mobile_no);
        mobileNoLayout.setVisibility(View.GONE);

        // AppState.labelTypeface is applied to every layout so the floating labels share one font.
        mvisaIdLayout.setTypeface(AppState.labelTypeface);
        amountLayout.setTypeface(AppState.labelTypeface);
        tipAmountLayout.setTypeface(AppState.labelTypeface);
        merchantNameLayout.setTypeface(AppState.labelTypeface);
        cardNoLayout.setTypeface(AppState.labelTypeface);
        locCityLayout.setTypeface(AppState.labelTypeface);
        terminalIdLayout.setTypeface(AppState.labelTypeface);
        storeIdLayout.setTypeface(AppState.labelTypeface);
        loyaltyNumberLayout.setTypeface(AppState.labelTypeface);
        referenceIdLayout.setTypeface(AppState.labelTypeface);
        consumerIdLayout.setTypeface(AppState.labelTypeface);
        purposeLayout.setTypeface(AppState.labelTypeface);
        billIdLayout.setTypeface(AppState.labelTypeface);
        mobileNoLayout.setTypeface(AppState.labelTypeface);

        // Each field keeps its original KeyListener in its view tag. When a field is unlocked,
        // populateFromQr and MvisaIdWatcher cast the tag back to KeyListener and restore it, so
        // these views must not use their tag for anything else.
        amountField.setTag(amountField.getKeyListener());
        tipAmountField.setTag(tipAmountField.getKeyListener());

        // The tip field appears only after populateFromQr finds tip and fee mode "01", "02" or
        // "03".
        tipAmountField.setVisibility(View.GONE);

        transferButton = view.findViewById(R.id.btn_transfer);
        transferButton.setTypeface(AppState.buttonTypeface);

        // Attached before loadQrData runs, so every setText on this field during loading goes
        // through the watcher.
        mvisaIdField.addTextChangedListener(new MvisaIdWatcher(mvisaIdField));

        // mobileNoField gets no filter. The other optional fields accept only letters, digits,
        // whitespace and dots, up to 50 characters.
        applyInputFilters(storeIdField);
        applyInputFilters(loyaltyNumberField);
        applyInputFilters(referenceIdField);
        applyInputFilters(consumerIdField);
        applyInputFilters(terminalIdField);
        applyInputFilters(purposeField);
        applyInputFilters(billIdField);

        // Key listeners for the optional fields are saved before the fields are disabled, so
        // populateFromQr can restore them when the QR asks the payer to type a value.
        storeIdField.setTag(storeIdField.getKeyListener());
        loyaltyNumberField.setTag(loyaltyNumberField.getKeyListener());
        referenceIdField.setTag(referenceIdField.getKeyListener());
        consumerIdField.setTag(consumerIdField.getKeyListener());
        purposeField.setTag(purposeField.getKeyListener());
        billIdField.setTag(billIdField.getKeyListener());
        mobileNoField.setTag(mobileNoField.getKeyListener());

        // Clearing the click listeners and disabling the fields makes every QR-supplied field
        // read-only by default. Only populateFromQr re-enables the ones marked "***".
        storeIdField.setOnClickListener(null);
        loyaltyNumberField.setOnClickListener(null);
        referenceIdField.setOnClickListener(null);
        consumerIdField.setOnClickListener(null);
        purposeField.setOnClickListener(null);
        billIdField.setOnClickListener(null);
        mobileNoField.setOnClickListener(null);

        storeIdField.setEnabled(false);
        loyaltyNumberField.setEnabled(false);
        referenceIdField.setEnabled(false);
        consumerIdField.setEnabled(false);
        purposeField.setEnabled(false);
        billIdField.setEnabled(false);
        mobileNoField.setEnabled(false);

        merchantNameField.setOnClickListener(null);
        merchantNameField.setEnabled(false);

        cardNoField.setOnClickListener(null);
        cardNoField.setEnabled(false);

        locCityField.setOnClickListener(null);
        locCityField.setEnabled(false);

        terminalIdField.setOnClickListener(null);
        terminalIdField.setEnabled(false);

        transferButton = view.findViewById(R.id.btn_transfer);
        transferButton.setTypeface(AppState.buttonTypeface);
        // Taps go through onTransferClick, which checks BankingBaseFragment.isClickAllowed before
        // building the review.
        transferButton.setOnClickListener(this::onTransferClick);

        // Runs last because loading writes into every field bound above and relies on the watcher
        // and the saved key listeners already being in place.
        loadQrData(getArguments().getString("QR_DATA"));
    }

    @Override
    public JSONObject addRequestParams(String endpoint, JSONObject requestJSON) {
        if (endpoint.equalsIgnoreCase("validateService")) {
            requestJSON.put("SERVICE_CODE", "MVISA");
            requestJSON.put("FRM_KEY", getCollectionPayload());
            // ACNT_NUMBER and CARD_SL come from the selected card. A null card throws here, before
            // the request is sent.
            requestJSON.put("ACNT_NUMBER", card.getDcNumber());
            requestJSON.put("TRAN_AMOUNT", tranAmount);
            requestJSON.put("CARD_SL", card.getCardSequence());
            requestJSON.put("MCC", merchantCategoryCode);
            // MERCHANT_ID is taken from the on-screen field, not from merchantId. After
            // populateFromQr the two hold the same QR value.
            requestJSON.put("MERCHANT_ID", String.valueOf(mvisaIdField.getText()));
            requestJSON.put("COUNTRY_CODE", countryCode);
            requestJSON.put("CURRENCY_CODE", currencyCode);
            // NARRATION and MERCHANT_NAME both carry the QR merchant name.
            requestJSON.put("NARRATION", merchantName);
            requestJSON.put("MERCHANT_PAN", merchantPan);
            requestJSON.put("PRIMARY_ID", primaryId);
            requestJSON.put("MERCHANT_NAME", merchantName);
            requestJSON.put("CITY_NAME", cityName);
            requestJSON.put("SECONDARY_ID", secondaryId);

            // Example: storeIdValue "***" with the payer typing "S12" sends STORE_ID "S12".
            // storeIdValue "A7" sends "A7". The same rule holds for each optional field below.
            if (storeIdValue != null && storeIdValue.equalsIgnoreCase("***")) {
                requestJSON.put("STORE_ID", String.valueOf(storeIdField.getText()));
            } else {
                requestJSON.put("STORE_ID", storeIdValue);
            }
            if (loyaltyNumberValue != null && loyaltyNumberValue.equalsIgnoreCase("***")) {
                requestJSON.put("LOYALTY_NUMBER", String.valueOf(loyaltyNumberField.getText()));
            } else {
                requestJSON.put("LOYALTY_NUMBER", loyaltyNumberValue);
            }
            if (referenceIdValue != null && referenceIdValue.equalsIgnoreCase("***")) {
                requestJSON.put("REFERENCE_ID", String.valueOf(referenceIdField.getText()));
            } else {
                requestJSON.put("REFERENCE_ID", referenceIdValue);
            }
            if (consumerIdValue != null && consumerIdValue.equalsIgnoreCase("***")) {
                requestJSON.put("CONSUMER_ID", String.valueOf(consumerIdField.getText()));
            } else {
                requestJSON.put("CONSUMER_ID", consumerIdValue);
            }
            // Terminal id is read from terminalIdField only when the raw QR value is exactly
            // "***". Otherwise the QR value itself is sent.
            if (terminalIdValue != null && terminalIdValue.equalsIgnoreCase("***")) {
                requestJSON.put("TERMINAL_ID", String.valueOf(terminalIdField.getText()));
            } else {
                requestJSON.put("TERMINAL_ID", terminalIdValue);
            }
            if (purposeValue != null && purposeValue.equalsIgnoreCase("***")) {
                requestJSON.put("PURPOSE", String.valueOf(purposeField.getText()));
            } else {
                requestJSON.put("PURPOSE", purposeValue);
            }
            if (billIdValue != null && billIdValue.equalsIgnoreCase("***")) {
                requestJSON.put("BILL_ID", String.valueOf(billIdField.getText()));
            } else {
                requestJSON.put("BILL_ID", billIdValue);
            }
            // The raw QR string from the arguments goes with the parsed fields in every
            // validateService request.
            requestJSON.put("MERCHANT_DATA", getArguments().getString("QR_DATA"));

            // On step "3", the PIN and OTP gathered earlier are added and then blanked right away,
            // so a later request never resends them.
            requestJSON.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                requestJSON.put("TRAN_PIN", mpinValue);
                requestJSON.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return requestJSON;
    }

    /**
     * Method reference target for the transfer button. Rejected clicks do nothing.
     */
    private void onTransferClick(View clickedView) {
        if (BankingBaseFragment.isClickAllowed()) {
            validateAndBuildReview();
        }
    }

    /**
     * Posts the service code as a sticky EventBus event, so a subscriber that registers later
     * still receives it.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Must run on the UI thread, which is why callers go through showErrorDialogOnUi. The dialog
     * cannot be cancelled, so the OK handler runs before it closes.
     */
    private void showErrorDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", this::onErrorDialogOk)
                .setCancelable(false)
                .show();

        // FLAG_SECURE keeps the dialog out of screenshots and screen recording when
        // AppState.secureWindow is set.
        if (AppState.secureWindow)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onServiceResponse(String endpoint, JSONObject responseJSON) {
        // Detail text shown with a final result. It is filled from the RefNo or error message when
        // one exists, and stays empty otherwise.
        String statusStr = "";
        try {
            // An expired session takes priority over any endpoint result, so nothing else is
            // parsed.
            if (!AppState.isSessionActive()) {
                showSessionExpiredOnUi();
            } else if (endpoint.equalsIgnoreCase("validateService")) {
                // Error branch. When the response holds errorMessage, a blocked or locked MPIN
                // message, matched case-insensitively after uppercasing, takes priority over every
                // other error handling.
                if (hasError()) {
                    if (responseJSON.containsKey("errorMessage")) {
                        if (String.valueOf(responseJSON.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") ||
                                String.valueOf(responseJSON.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))
                            showMpinBlockedOnUi();
                        else {
                            // Before step "3" an error is only shown inline and the flow stays
                            // where it is. On step "3", isFinalResponse decides whether the error
                            // ends the transaction.
                            if (!flowStep.equalsIgnoreCase("3"))
                                showErrorOnUi(getErrorMessage());
                            else if (!isFinalResponse()) {
                                if (flowStep.equalsIgnoreCase("3")) {
                                    showErrorOnUi(getErrorMessage());

                                } else {
                                    statusStr = getErrorMessage();
                                    showErrorOnUi(statusStr);
                                }
                            } else {
                                // "F" is used as the status only when the response has no
                                // responseCode. Otherwise the server code replaces it.
                                String responseStatus = "F";
                                dismissActiveDialog();

                                // tranDate, refNo and responseCode are reset before parsing, so
                                // rows built for this result hold only this response's values.
                                if (responseJSON.containsKey("responseCode")) {
                                    tranDate = "";
                                    refNo = "";
                                    responseCode = "";

                                    if (responseJSON.containsKey("TranDate")) {
                                        tranDate = String.valueOf(responseJSON.get("TranDate"));
                                    }
                                    // Pending RefNo has the form "reference ~ message@@@rest".
                                    // Example: "R1 ~ Awaiting bank@@@x" gives refNo "R1" and
                                    // statusStr "Awaiting bank". Without " ~ " the whole value
                                    // becomes refNo and statusStr stays empty.
                                    if (String.valueOf(responseJSON.get("responseCode")).equalsIgnoreCase("P")) {
                                        if (responseJSON.containsKey("RefNo")) {
                                            String[] splitRefNo = String.valueOf(responseJSON.get("RefNo")).split(" ~ ");
                                            refNo = splitRefNo[0];
                                            if (splitRefNo.length > 1) {
                                                statusStr = splitRefNo[1].split("@@@")[0];
                                            }
                                        }
                                    } else {
                                        // Other codes use "message@@@reference". Example:
                                        // "Declined@@@R9" gives statusStr "Declined" and refNo
                                        // "R9". Without "@@@", refNo stays empty and the
                                        // errorMessage text becomes the status detail.
                                        if (responseJSON.containsKey("RefNo")) {
                                            String[] splitRefNo = String.valueOf(responseJSON.get("RefNo")).split("@@@");
                                            if (splitRefNo.length > 1) {
                                                refNo = splitRefNo[1];
                                                statusStr = splitRefNo[0];
                                            }
                                            else
                                                statusStr = String.valueOf(responseJSON.get("errorMessage"));
                                        }
                                    }
                                    // Both lists get the date, reference and status rows before
                                    // finishTransaction posts them with the event.
                                    responseStatus = String.valueOf(responseJSON.get("responseCode"));
                                    addTransactionRows(tranDate, refNo, responseStatus);
                                    finishTransaction(responseStatus, statusStr);
                                } else {
                                    // Without a responseCode the result is reported as "F", with
                                    // the base error message as its detail.
                                    tranDate = "";
                                    refNo = "";
                                    responseCode = "";

                                    if (responseJSON.containsKey("TranDate")) {
                                        tranDate = String.valueOf(responseJSON.get("TranDate"));
                                    }
                                    addTransactionRows(tranDate, refNo, responseStatus);
                                    finishTransaction(responseStatus, getErrorMessage());
                                }
                            }
                        }
                    } else {
                        // Same handling as above for an error response that has no errorMessage
                        // key. The MPIN-blocked check is skipped because there is no message to
                        // test.
                        if (!flowStep.equalsIgnoreCase("3"))
                            showErrorOnUi(getErrorMessage());
                        else if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showErrorOnUi(getErrorMessage());

                            } else {
                                statusStr = getErrorMessage();
                                showErrorOnUi(statusStr);
                            }
                        } else {
                            String responseStatus = "F";
                            dismissActiveDialog();

                            if (responseJSON.containsKey("responseCode")) {
                                tranDate = "";
                                refNo = "";
                                responseCode = "";

                                if (responseJSON.containsKey("TranDate")) {
                                    tranDate = String.valueOf(responseJSON.get("TranDate"));
                                }
                                if (String.valueOf(responseJSON.get("responseCode")).equalsIgnoreCase("P")) {
                                    if (responseJSON.containsKey("RefNo")) {
                                        String[] splitRefNo = String.valueOf(responseJSON.get("RefNo")).split(" ~ ");
                                        refNo = splitRefNo[0];
                                        if (splitRefNo.length > 1) {
                                            statusStr = splitRefNo[1].split("@@@")[0];
                                        }
                                    }
                                } else {
                                    if (responseJSON.containsKey("RefNo")) {
                                        String[] splitRefNo = String.valueOf(responseJSON.get("RefNo")).split("@@@");
                                        if (splitRefNo.length > 1) {
                                            refNo = splitRefNo[1];
                                            statusStr = splitRefNo[0];
                                        }
                                        else
                                            statusStr = String.valueOf(responseJSON.get("errorMessage"));
                                    }
                                }
                                responseStatus = String.valueOf(responseJSON.get("responseCode"));
                                addTransactionRows(tranDate, refNo, responseStatus);
                                finishTransaction(responseStatus, statusStr);
                            } else {
                                tranDate = "";
                                refNo = "";
                                responseCode = "";

                                if (responseJSON.containsKey("TranDate")) {
                                    tranDate = String.valueOf(responseJSON.get("TranDate"));
                                }
                                addTransactionRows(tranDate, refNo, responseStatus);
                                finishTransaction(responseStatus, getErrorMessage());
                            }
                        }
                    }
                } else if (flowStep.equalsIgnoreCase("1")) {
                    showConfirmSheetOnUi(displayItems, responseJSON, false, false, endpoint, "TRANSACTION");

                } else if (flowStep.equalsIgnoreCase("2"))
                    handleMpinOtpOnUi(responseJSON, endpoint);
                else {
                    // Step "3" succeeded. A result is built only when both TranDate and RefNo are
                    // present. Otherwise a failure dialog appears, whose OK posts the
                    // ServiceCodeEvent.
                    String responseStatus = "F";
                    dismissActiveDialog();
                    if (responseJSON.containsKey("TranDate") && responseJSON.containsKey("RefNo")) {

                        tranDate = String.valueOf(responseJSON.get("TranDate"));
                        // RefNo is split on " ~ ". When there is no second part, the reference
                        // itself is passed as the status detail.
                        String[] splitRefNo = String.valueOf(responseJSON.get("RefNo")).split(" ~ ");
                        refNo = splitRefNo[0];
                        if (splitRefNo.length > 1) {
                            statusStr = splitRefNo[1].split("@@@")[0];
                            responseStatus = String.valueOf(responseJSON.get("responseCode"));
                            addTransactionRows(tranDate, refNo, responseStatus);
                            finishTransaction(responseStatus, statusStr);
                        } else {
                            responseStatus = String.valueOf(responseJSON.get("responseCode"));
                            addTransactionRows(tranDate, refNo, responseStatus);
                            finishTransaction(responseStatus, String.valueOf(refNo));
                        }
                    }
                    else
                        showErrorDialogOnUi(AppConstants.MSG_REQUEST_FAILED);
                }
            } else if (endpoint.equalsIgnoreCase("generateFinTxnOtp")) {
                if (hasError()){
                    showErrorOnUi(getErrorMessage());
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Required override. This screen takes no extra step on OTP actions, info actions or account
     * changes.
     */
    @Override
    public void handleOtpAction(String actionCode) {
    }

    @Override
    public void onAction(String infoCode, String infoDescription) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> currentAccountData) {
    }

    /**
     * Validates the form, then rebuilds displayItems and receiptItems, computes tranAmount and
     * starts step "1" of validateService. Each check stops at the first failure and shows its own
     * message, so nothing is sent for an invalid form.
     */
    public void validateAndBuildReview() {
        // Merchant id and amount are always required. Each optional field is checked only while
        // its panel is visible, which populateFromQr arranges only for "***" fields. Mobile number
        // needs at least 10 characters and every other field at least 1.
        if (!validateField(mvisaIdField, getResources().getString(R.string.lblmvisa_payment_1), true, 1))
            return;
        if (!validateField(amountField, getResources().getString(R.string.lblmvisa_payment_2), true, 1))
            return;
        if (storeIdLayout.getVisibility()==View.VISIBLE && !validateField(storeIdField, getResources().getString(R.string.lblmvisa_payment_7), true, 1))
            return;
        if (loyaltyNumberLayout.getVisibility()==View.VISIBLE && !validateField(loyaltyNumberField, getResources().getString(R.string.lblmvisa_payment_8), true, 1))
            return;
        if (referenceIdLayout.getVisibility()==View.VISIBLE && !validateField(referenceIdField, getResources().getString(R.string.lblmvisa_payment_9), true, 1))
            return;
        if (consumerIdLayout.getVisibility()==View.VISIBLE && !validateField(consumerIdField, getResources().getString(R.string.lblmvisa_payment_10), true, 1))
            return;
        if (terminalIdLayout.getVisibility()==View.VISIBLE && !validateField(terminalIdField, getResources().getString(R.string.lblmvisa_payment_11), true, 1))
            return;
        if (purposeLayout.getVisibility()==View.VISIBLE && !validateField(purposeField, getResources().getString(R.string.lblmvisa_payment_12), true, 1))
            return;
        if (billIdLayout.getVisibility()==View.VISIBLE && !validateField(billIdField, getResources().getString(R.string.lblmvisa_payment_13), true, 1))
            return;
        if (mobileNoLayout.getVisibility()==View.VISIBLE && !validateField(mobileNoField, getResources().getString(R.string.lblmvisa_payment_14), true, 10))
            return;

        // The stripped amount text must be a plain decimal. Otherwise BigDecimal throws
        // NumberFormatException, which is shown as an invalid amount message.
        BigDecimal amountToBeTransferred;
        try {
            amountToBeTransferred = new BigDecimal(stripAmountFormatting(String.valueOf(amountField.getText())));
        } catch (NumberFormatException e) {
            showTextInputMessageOnUi("Entered amount is invalid", amountField);
            return;
        }
        // compareTo returns -1, 0 or 1, so "< 1" rejects both zero and negative amounts. Example:
        // "0.00" gives 0 and is rejected, "5" gives 1 and passes.
        if (amountToBeTransferred.compareTo(BigDecimal.ZERO)<1) {
            showTextInputMessageOnUi("Amount cannot be zero", amountField);
            return;
        }

        // Clearing first keeps repeated taps from stacking rows. It also drops the result rows
        // that addTransactionRows appended on an earlier attempt.
        displayItems.clear();
        HashMap<String, String> row1 = new HashMap<>();
        row1.put("LABEL", getResources().getString(R.string.lblmvisa_payment_5));
        // The confirmation sheet shows the full card number. The receipt list below masks it.
        row1.put("VALUE", card.getDcNumber());
        displayItems.add(row1);
        HashMap<String, String> row2 = new HashMap<>();
        row2.put("LABEL", getResources().getString(R.string.lblmvisa_payment_6));
        row2.put("VALUE", card.getCardHolderName());
        displayItems.add(row2);
        HashMap<String, String> row3 = new HashMap<>();
        row3.put("LABEL", getResources().getString(R.string.lblmvisa_payment_1));
        row3.put("VALUE", String.valueOf(mvisaIdField.getText()).trim());
        displayItems.add(row3);
        // A QR without a merchant name gets no merchant row, rather than an empty one.
        if (merchantName != null && !merchantName.equalsIgnoreCase("")) {
            HashMap<String, String> row4 = new HashMap<>();
            row4.put("LABEL", getResources().getString(R.string.lblmvisa_payment_4));
            row4.put("VALUE", merchantName);
            displayItems.add(row4);
        }
        HashMap<String, String> row5 = new HashMap<>();
        row5.put("LABEL", getResources().getString(R.string.lblmvisa_payment_2));
        row5.put("VALUE", stripAmountFormatting(amountField.getText().toString()));
        // AMT "1" marks the row as an amount value for whatever renders the list.
        row5.put("AMT", "1");
        displayItems.add(row5);

        // Optional rows appear whenever the field has text. populateFromQr writes non-"***" QR
        // values into the hidden fields too, so fixed QR values still show up as rows in this
        // order: terminal, store, loyalty, reference, consumer, purpose, bill, mobile.
        if (!String.valueOf(terminalIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_11));
            row6.put("VALUE", String.valueOf(terminalIdField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(storeIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_7));
            row6.put("VALUE", String.valueOf(storeIdField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(loyaltyNumberField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_8));
            row6.put("VALUE", String.valueOf(loyaltyNumberField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(referenceIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_9));
            row6.put("VALUE", String.valueOf(referenceIdField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(consumerIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_10));
            row6.put("VALUE", String.valueOf(consumerIdField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(purposeField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_12));
            row6.put("VALUE", String.valueOf(purposeField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(billIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_13));
            row6.put("VALUE", String.valueOf(billIdField.getText()));
            displayItems.add(row6);
        }
        if (!String.valueOf(mobileNoField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_14));
            row6.put("VALUE", String.valueOf(mobileNoField.getText()));
            displayItems.add(row6);
        }

        // The tip row shows the field text. In mode "03" that is the percentage text, such as "2.5
        // %", not an amount.
        if(!String.valueOf(tipAmountField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_3));
            row6.put("VALUE", stripAmountFormatting(tipAmountField.getText().toString()));
            row6.put("AMT", "1");
            displayItems.add(row6);
        }
        // Total row. Worked examples: mode "01" with amount 100 and tip 10 gives 110. Mode "02"
        // with 100 and fee "5.00" gives 105.00. Mode "03" with 200 and "2.5 %" gives fee 200 × 2.5
        // / 100 = 5.0, scaled to 5.00, for a total of 205.00. Any other mode leaves the amount
        // unchanged.
        if (!stripAmountFormatting(String.valueOf(tipAmountField.getText())).equalsIgnoreCase("")) {
            String tipAmountStr = stripAmountFormatting(String.valueOf(tipAmountField.getText()));
            if (tipAmountStr == null || tipAmountStr.equalsIgnoreCase(""))
                tipAmountStr = "0.00";
            // In mode "03" the field text ends in " %", and any "%" left after
            // stripAmountFormatting has to go before the BigDecimal parse.
            tipAmountStr = tipAmountStr.replace("%", "");

            BigDecimal tipAmount = new BigDecimal(tipAmountStr.trim());
            BigDecimal amount = new BigDecimal(stripAmountFormatting(amountField.getText().toString()));
            BigDecimal feeAmount = new BigDecimal("0.00");

            if (tipAndFeeIndicator != null && tipAndFeeIndicator.equalsIgnoreCase("01")) {
                amount = amount.add(tipAmount);
            } else if (tipAndFeeIndicator != null && tipAndFeeIndicator.equalsIgnoreCase("02")) {
                amount = amount.add(tipAmount);
            } else if (tipAndFeeIndicator != null && tipAndFeeIndicator.equalsIgnoreCase("03")) {
                // The tip field holds a convenience fee percentage here
                feeAmount = amount.multiply(tipAmount);
                // Dividing by 100 always gives a terminating decimal, so this exact divide does
                // not throw. The scale of 2 rounds to whole cents, half-even.
                feeAmount = feeAmount.divide(new BigDecimal("100"));
                feeAmount = feeAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                amount = amount.add(feeAmount);
            }

            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_18));
            row6.put("VALUE", String.valueOf(amount));
            row6.put("AMT", "1");
            displayItems.add(row6);
            tranAmount = String.valueOf(amount);
        } else {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_18));
            row6.put("VALUE", stripAmountFormatting(amountField.getText().toString()));
            row6.put("AMT", "1");
            displayItems.add(row6);
            tranAmount = stripAmountFormatting(amountField.getText().toString());
        }
        // The receipt list is built with the same rules as displayItems. Only the card number is
        // masked, and addTransactionRows later adds a footer.
        receiptItems.clear();
        row1 = new HashMap<>();
        row1.put("LABEL", getResources().getString(R.string.lblmvisa_payment_5));

        // Numbers of 16 or more characters keep only their last four. Example: "4000123412341234"
        // becomes "XXXX XXXX XXXX 1234". Shorter values are shown whole.
        if (String.valueOf(card.getDcNumber()).length()>=16) {
            row1.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(card.getDcNumber()).substring(String.valueOf(card.getDcNumber()).length()-4));
        }
        else
            row1.put("VALUE", String.valueOf(card.getDcNumber()));
        receiptItems.add(row1);
        row2 = new HashMap<>();
        row2.put("LABEL", getResources().getString(R.string.lblmvisa_payment_6));
        row2.put("VALUE", card.getCardHolderName());
        receiptItems.add(row2);
        row3 = new HashMap<>();
        row3.put("LABEL", getResources().getString(R.string.lblmvisa_payment_1));
        row3.put("VALUE", String.valueOf(mvisaIdField.getText()).trim());
        receiptItems.add(row3);
        if (merchantName != null && !merchantName.equalsIgnoreCase("")) {
            HashMap<String, String> row4 = new HashMap<>();
            row4.put("LABEL", getResources().getString(R.string.lblmvisa_payment_4));
            row4.put("VALUE", merchantName);
            receiptItems.add(row4);
        }
        row5 = new HashMap<>();
        row5.put("LABEL", getResources().getString(R.string.lblmvisa_payment_2));
        row5.put("VALUE", stripAmountFormatting(amountField.getText().toString()));
        row5.put("AMT", "1");
        receiptItems.add(row5);
        if (!String.valueOf(terminalIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_11));
            row6.put("VALUE", String.valueOf(terminalIdField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(storeIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_7));
            row6.put("VALUE", String.valueOf(storeIdField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(loyaltyNumberField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_8));
            row6.put("VALUE", String.valueOf(loyaltyNumberField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(referenceIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_9));
            row6.put("VALUE", String.valueOf(referenceIdField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(consumerIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_10));
            row6.put("VALUE", String.valueOf(consumerIdField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(purposeField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_12));
            row6.put("VALUE", String.valueOf(purposeField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(billIdField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_13));
            row6.put("VALUE", String.valueOf(billIdField.getText()));
            receiptItems.add(row6);
        }
        if (!String.valueOf(mobileNoField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_14));
            row6.put("VALUE", String.valueOf(mobileNoField.getText()));
            receiptItems.add(row6);
        }
        if(!String.valueOf(tipAmountField.getText()).equalsIgnoreCase("")) {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_3));
            row6.put("VALUE", stripAmountFormatting(tipAmountField.getText().toString()));
            row6.put("AMT", "1");
            receiptItems.add(row6);
        }
        // This mirrors the total calculation for the display list above. It is the assignment to
        // tranAmount that addRequestParams sends and logTransactionEvent records.
        if (!stripAmountFormatting(String.valueOf(tipAmountField.getText())).equalsIgnoreCase("")) {
            String tipAmountStr = stripAmountFormatting(String.valueOf(tipAmountField.getText()));
            if (tipAmountStr == null || tipAmountStr.equalsIgnoreCase(""))
                tipAmountStr = "0.00";
            tipAmountStr = tipAmountStr.replace("%", "");
            
            BigDecimal tipAmount = new BigDecimal(tipAmountStr.trim());
            BigDecimal amount = new BigDecimal(stripAmountFormatting(amountField.getText().toString()));
            BigDecimal feeAmount = new BigDecimal("0.00");

            if (tipAndFeeIndicator != null && tipAndFeeIndicator.equalsIgnoreCase("01")) {
                amount = amount.add(tipAmount);
            } else if (tipAndFeeIndicator != null && tipAndFeeIndicator.equalsIgnoreCase("02")) {
                amount = amount.add(tipAmount);
            } else if (tipAndFeeIndicator != null && tipAndFeeIndicator.equalsIgnoreCase("03")) {
                feeAmount = amount.multiply(tipAmount);
                feeAmount = feeAmount.divide(new BigDecimal("100"));
                feeAmount = feeAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                amount = amount.add(feeAmount);
            }

            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_18));
            row6.put("VALUE", String.valueOf(amount));
            row6.put("AMT", "1");
            receiptItems.add(row6);
            tranAmount = String.valueOf(amount);
        } else {
            HashMap<String, String> row6 = new HashMap<>();
            row6.put("LABEL", getResources().getString(R.string.lblmvisa_payment_18));
            row6.put("VALUE", stripAmountFormatting(amountField.getText().toString()));
            row6.put("AMT", "1");
            receiptItems.add(row6);
            tranAmount = stripAmountFormatting(amountField.getText().toString());
        }

        // Resetting to step 1 makes addRequestParams omit PIN and OTP, and routes the response to
        // the confirmation screen.
        flowStep = "1";
        // The endpoint name must match the strings that addRequestParams and onServiceResponse
        // compare, case-insensitively.
        String validateTransactionServiceCode = "validateService";

        startService(validateTransactionServiceCode);
    }

    /**
     * Final so subclasses cannot change how requests start. It passes the endpoint straight to
     * requestService.
     */
    public final void startService(String endpoint) {
        requestService(endpoint);
    }

    /**
     * Resets every QR-derived value and optional field when the merchant id text changes, so stale
     * merchant data cannot mix with new input. The view id check makes it act only on the merchant
     * id field.
     */
    public class MvisaIdWatcher implements TextWatcher {
        public View view;

        public MvisaIdWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText calls in loadQrData and populateFromQr also reach this point. loadQrData
            // therefore assigns merchantPan and merchantId after setting this field's text,
            // because the reset here would otherwise wipe them.
            if (this.view.getId() == R.id.mvisaid) {
                // When qrLocked is set, one change is let through without a reset and the flag is
                // cleared, so the change after it resets as usual.
                if (!qrLocked) {
                    merchantId = "";
                    merchantName = "";
                    merchantCategoryCode = "";
                    countryCode = "";
                    currencyCode = "";
                    merchantPan = "";
                    primaryId = "";
                    merchantTradeName = "";
                    cityName = "";
                    storeIdValue = "";
                    loyaltyNumberValue = "";
                    referenceIdValue = "";
                    consumerIdValue = "";
                    terminalIdValue = "";
                    purposeValue = "";
                    billIdValue = "";
                    secondaryId = "";
                    mobileNoValue = "";
                    storeIdLayout.setVisibility(View.GONE);
                    storeIdField.setText("");
                    loyaltyNumberLayout.setVisibility(View.GONE);
                    loyaltyNumberField.setText("");
                    referenceIdLayout.setVisibility(View.GONE);
                    referenceIdField.setText("");
                    consumerIdLayout.setVisibility(View.GONE);
                    consumerIdField.setText("");
                    // The terminal id text is cleared here, but its panel's visibility is left as
                    // it is.
                    terminalIdField.setText("");
                    purposeLayout.setVisibility(View.GONE);
                    purposeField.setText("");
                    billIdLayout.setVisibility(View.GONE);
                    billIdField.setText("");
                    mobileNoLayout.setVisibility(View.GONE);
                    mobileNoField.setText("");
                    // Unlocks the amount by restoring the KeyListener saved in the tag, because
                    // populateFromQr may have disabled it for a fixed QR amount.
                    amountField.setKeyListener((android.text.method.KeyListener) amountField.getTag());
                    amountField.setEnabled(true);
                    amountField.setText("");
                    tipAmountField.setText("");
                    tipAmountField.setVisibility(View.GONE);
                }
                else
                    qrLocked = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Replaces the field's filters with a character check and a 50-character cap. setFilters
     * replaces any filters set earlier, including a layout maxLength.
     */
    public void applyInputFilters(EditText inputField) {
        InputFilter[] filters = new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // The whole inserted chunk is rejected when any character is not a letter,
                        // digit, whitespace or dot. Example: pasting "AB-12" inserts nothing,
                        // while "AB 1.2" is accepted. Returning null keeps the input unchanged.
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i)) &&
                                    !String.valueOf(source.charAt(i)).contains(".")) {
                                return "";
                            }
                        }

                        return null;
                    }
                },
                new InputFilter.LengthFilter(50)
        };

        inputField.setFilters(filters);
    }

    /**
     * Returns false and shows an inline error for the first failed rule. Blank is tested on
     * trimmed text, but length on untrimmed text. Example: mobile "98765" with minimum 10 gives
     * "Entered <label> is invalid."
     */
    public boolean validateField(TextInputEditText inputField, String fieldLabel, Boolean fieldLengthCheck, int fieldMinLength) {
        if (String.valueOf(inputField.getText()).trim().isEmpty()) {
            showErrorOnUi(fieldLabel + " cannot be blank.");
            return false;
        } else if (fieldLengthCheck && String.valueOf(inputField.getText()).length() < fieldMinLength) {
            showErrorOnUi("Entered " + fieldLabel + " is invalid");
            return false;
        }
        return true;
    }

    /**
     * Resets all merchant state and fields, parses the QR text and fills the form from the
     * identifier that matches the card type. Any exception from parsing, a null card or card type,
     * or populateFromQr ends in an "Invalid QR code" message, with the form left partly cleared.
     */
    public void loadQrData(String qrData) {
        try {
            this.merchantId = "";
            this.merchantName = "";
            this.merchantCategoryCode = "";
            this.countryCode = "";
            this.currencyCode = "";
            this.merchantPan = "";
            this.primaryId = "";
            this.merchantTradeName = "";
            this.cityName = "";
            this.storeIdValue = "";
            this.loyaltyNumberValue = "";
            this.referenceIdValue = "";
            this.consumerIdValue = "";
            this.terminalIdValue = "";
            this.purposeValue = "";
            this.billIdValue = "";
            this.secondaryId = "";
            // These setText calls also run MvisaIdWatcher, which clears the same values and
            // re-enables the amount field.
            this.mvisaIdField.setText("");
            this.amountField.setText("");
            this.tipAmountField.setText("");
            this.merchantNameLayout.setVisibility(View.GONE);
            this.cardNoLayout.setVisibility(View.GONE);
            this.locCityLayout.setVisibility(View.GONE);
            this.storeIdValue = "";
            this.loyaltyNumberValue = "";
            this.referenceIdValue = "";
            this.consumerIdValue = "";
            this.terminalIdValue = "";
            this.purposeValue = "";
            this.billIdValue = "";
            this.mobileNoValue = "";
            this.tipAndFeeIndicator = "";
            this.convenienceFeePercentage = "";
            this.convenienceFeeAmount = "";
            this.storeIdLayout.setVisibility(View.GONE);
            this.storeIdField.setText("");
            this.loyaltyNumberLayout.setVisibility(View.GONE);
            this.loyaltyNumberField.setText("");
            this.referenceIdLayout.setVisibility(View.GONE);
            this.referenceIdField.setText("");
            this.consumerIdLayout.setVisibility(View.GONE);
            this.consumerIdField.setText("");
            this.terminalIdField.setText("");
            this.purposeLayout.setVisibility(View.GONE);
            this.purposeField.setText("");
            this.billIdLayout.setVisibility(View.GONE);
            this.billIdField.setText("");
            this.mobileNoLayout.setVisibility(View.GONE);
            this.mobileNoField.setText("");
            // The card type decides which QR identifier becomes the merchant id. A type outside
            // "VD", "MD", "MA" and "RD" leaves the form empty without any error.
            this.cardType = this.card.getCardType();
            QrCodeParserResponse parserResponse = new QrCodeParser().parseQrData(qrData);
            if (this.cardType.equalsIgnoreCase("VD")) {
                // Text is set first, and the watcher clears state. merchantPan and merchantId are
                // assigned afterwards so they survive, and populateFromQr then fills everything
                // else.
                this.mvisaIdField.setText(parserResponse.getQrCodeData().getmVisaMerchantId());
                this.merchantPan = parserResponse.getQrCodeData().getmVisaMerchantPan();
                this.merchantId = parserResponse.getQrCodeData().getmVisaMerchantId();
                populateFromQr(parserResponse);
            } else if (this.cardType.equalsIgnoreCase("MD") || this.cardType.equalsIgnoreCase("MA")) {
                this.mvisaIdField.setText(parserResponse.getQrCodeData().getMasterCardPan1());
                this.merchantPan = parserResponse.getQrCodeData().getMasterCardPan1();
                this.merchantId = parserResponse.getQrCodeData().getMasterCardPan1();
                populateFromQr(parserResponse);
            } else if (this.cardType.equalsIgnoreCase("RD")) {
                this.mvisaIdField.setText(parserResponse.getQrCodeData().getNpciid1());
                this.merchantPan = parserResponse.getQrCodeData().getNpciid1();
                this.merchantId = parserResponse.getQrCodeData().getNpciid1();
                populateFromQr(parserResponse);
            }
        } catch (Exception e) {
            showErrorOnUi("Invalid QR code");
        }
    }

    /**
     * Fills the form from parsed QR data. It locks a fixed amount, sets up the tip or fee field,
     * copies merchant values and additional-data template entries, then unlocks only "***" fields.
     * The merchant id is locked and the read-only panels are shown last.
     */
    public void populateFromQr(QrCodeParserResponse parserResponse) {
        // A QR amount is fixed. The field is filled and disabled. With no amount, the saved key
        // listener is restored and the payer types one.
        if (parserResponse.getQrCodeData().getTransactionAmount() != null && !parserResponse.getQrCodeData().getTransactionAmount().equalsIgnoreCase("")) {
            this.amountField.setOnClickListener(null);
            this.amountField.setEnabled(false);
            this.amountField.setText(parserResponse.getQrCodeData().getTransactionAmount());
        } else {
            this.amountField.setKeyListener((android.text.method.KeyListener) this.amountField.getTag());
            this.amountField.setEnabled(true);
            this.amountField.setText("");
        }

        this.tipAndFeeIndicator = parserResponse.getQrCodeData().getTipAndFeeIndicator();
        this.convenienceFeePercentage = parserResponse.getQrCodeData().getConvenienceFeePercentage();
        this.convenienceFeeAmount = parserResponse.getQrCodeData().getConvenienceFeeAmount();

        // Mode "01" opens an empty, editable tip field for the payer.
        if (this.tipAndFeeIndicator != null && this.tipAndFeeIndicator.equalsIgnoreCase("01")) {
            this.tipAmountField.setVisibility(View.VISIBLE);
            this.tipAmountField.setKeyListener((android.text.method.KeyListener) this.tipAmountField.getTag());
            this.tipAmountField.setEnabled(true);
            this.tipAmountField.setText("");
        } else if (this.tipAndFeeIndicator != null && this.tipAndFeeIndicator.equalsIgnoreCase("02")) {
            // Mode "02" rejects a fee with more than two decimals. Example: "5.123" has scale 3
            // and the QR is treated as invalid, while "5.5" becomes "5.50".
            if (this.convenienceFeeAmount != null && !this.convenienceFeeAmount.equalsIgnoreCase("")) {
                BigDecimal convFeeAmtStr = new BigDecimal(this.convenienceFeeAmount);
                if (convFeeAmtStr.scale()>2) {
                    // Clearing the merchant id text also runs MvisaIdWatcher, which wipes the
                    // other merchant fields. The early return skips the rest of the merchant
                    // setup.
                    showErrorOnUi("Invalid QR code");
                    this.mvisaIdField.setText("");
                    this.amountField.setText("");
                    this.merchantPan = "";
                    this.merchantId = "";
                    this.tipAndFeeIndicator = "";
                    this.convenienceFeePercentage = "";
                    this.convenienceFeeAmount = "";

                    this.amountField.setKeyListener((android.text.method.KeyListener) this.amountField.getTag());
                    this.amountField.setEnabled(true);
                    this.amountField.setText("");
                    return;
                }

                // Scale is at most 2 at this point, so half-even never rounds. It only pads, as in
                // "5" becoming "5.00".
                convFeeAmtStr = convFeeAmtStr.setScale(2, BigDecimal.ROUND_HALF_EVEN);

                this.convenienceFeeAmount = String.valueOf(convFeeAmtStr);
            }

            this.tipAmountField.setVisibility(View.VISIBLE);
            // The fixed fee is shown read-only. The total calculation adds it to the amount.
            this.tipAmountField.setText(this.convenienceFeeAmount);
            this.tipAmountField.setOnClickListener(null);
            this.tipAmountField.setEnabled(false);

        } else if (this.tipAndFeeIndicator != null && this.tipAndFeeIndicator.equalsIgnoreCase("03")) {
            this.tipAmountField.setVisibility(View.VISIBLE);
            // The percentage is shown with a " %" suffix, which the total calculation strips
            // before computing the fee.
            this.tipAmountField.setText(this.convenienceFeePercentage + " %");
            this.tipAmountField.setOnClickListener(null);
            this.tipAmountField.setEnabled(false);

        } else {
            this.tipAmountField.setVisibility(View.GONE);
            this.tipAmountField.setOnClickListener(null);
            this.tipAmountField.setEnabled(false);
        }

        // The QR merchant name serves as both merchantName, sent and shown in the review, and
        // merchantTradeName, shown in the read-only name field.
        this.merchantName = parserResponse.getQrCodeData().getMerchantName();
        this.merchantCategoryCode = parserResponse.getQrCodeData().getMerchantCategoryCode();
        this.countryCode = parserResponse.getQrCodeData().getCountryCode();
        this.currencyCode = parserResponse.getQrCodeData().getCurrencyCode();
        this.primaryId = parserResponse.getQrCodeData().getPrimaryId();
        this.merchantTradeName = parserResponse.getQrCodeData().getMerchantName();
        this.cityName = parserResponse.getQrCodeData().getCityName();

        this.secondaryId = parserResponse.getQrCodeData().getSecondaryId();

        // Template keys are checked in two spellings. The "Id" form wins over the "ID" form when
        // both exist. A non-String value fails the cast, and loadQrData reports the QR as invalid.
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("storeId")) {
            this.storeIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("storeId");
        } else if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("storeID")) {
            this.storeIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("storeID");
        }
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("loyaltyNumber")) {
            this.loyaltyNumberValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("loyaltyNumber");
        }
        // Because loadQrData starts this value as an empty string, the fallback applies only when
        // the template lookup stored null.
        if (this.loyaltyNumberValue == null && parserResponse.getQrCodeData().getLoyaltyNumber() != null) {
            this.loyaltyNumberValue = parserResponse.getQrCodeData().getLoyaltyNumber();
        }
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("referenceId")) {
            this.referenceIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("referenceId");
        } else if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("referenceID")) {
            this.referenceIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("referenceID");
        }
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("consumerId")) {
            this.consumerIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("consumerId");
        } else if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("consumerID")) {
            this.consumerIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("consumerID");
        }
        // A terminal id from the template shows its panel, but the field stays disabled, so the
        // value is displayed, not edited.
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("terminalId")) {
            this.terminalIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("terminalId");

            this.terminalIdLayout.setVisibility(View.VISIBLE);
        } else if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("terminalID")) {
            this.terminalIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("terminalID");

            this.terminalIdLayout.setVisibility(View.VISIBLE);
        } else {
            this.terminalIdLayout.setVisibility(View.GONE);
        }
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("purpose")) {
            this.purposeValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("purpose");
        }
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("billId")) {
            this.billIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("billId");
        } else if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("billID")) {
            this.billIdValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("billID");
        }
        if (this.billIdValue == null && parserResponse.getQrCodeData().getBillId() != null) {
            this.billIdValue = parserResponse.getQrCodeData().getBillId();
        }

        // Fills the read-only panels shown at the end. The card panel shows the holder name, not
        // the card number.
        this.merchantNameField.setText(this.merchantTradeName);
        this.cardNoField.setText(this.card.getCardHolderName());
        this.locCityField.setText(this.cityName);
        this.terminalIdField.setText(this.terminalIdValue);

        // The mobile number comes only from the additional-data template, under "mobileNumber".
        if (parserResponse.getQrCodeData().getAdditionalDataFieldTemplate() != null && parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().containsKey("mobileNumber")) {
            this.mobileNoValue = (String) parserResponse.getQrCodeData().getAdditionalDataFieldTemplate().get("mobileNumber");
        }

        // A value of "***" means the payer has to enter this field
        if (this.storeIdValue != null && this.storeIdValue.equalsIgnoreCase("***")) {
            this.storeIdLayout.setVisibility(View.VISIBLE);
            // The value matched "***" exactly, so the replacement always leaves an empty field for
            // the payer to fill. The restored key listener and enabling make it editable.
            this.storeIdField.setText(this.storeIdValue.replace("***", ""));
            this.storeIdField.setKeyListener((android.text.method.KeyListener) this.storeIdField.getTag());
            this.storeIdField.setEnabled(true);
        } else if (this.storeIdValue != null) {
            // Fixed values go into the hidden, disabled field, so validateAndBuildReview still
            // lists them as rows.
            this.storeIdField.setText(this.storeIdValue);
        }

        if (this.loyaltyNumberValue != null && this.loyaltyNumberValue.equalsIgnoreCase("***")) {
            this.loyaltyNumberLayout.setVisibility(View.VISIBLE);
            this.loyaltyNumberField.setText(this.loyaltyNumberValue.replace("***", ""));
            this.loyaltyNumberField.setKeyListener((android.text.method.KeyListener) this.loyaltyNumberField.getTag());
            this.loyaltyNumberField.setEnabled(true);
        } else if (this.loyaltyNumberValue != null) {
            this.loyaltyNumberField.setText(this.loyaltyNumberValue);
        }

        if (this.referenceIdValue != null && this.referenceIdValue.equalsIgnoreCase("***")) {
            this.referenceIdLayout.setVisibility(View.VISIBLE);
            this.referenceIdField.setText(this.referenceIdValue.replace("***", ""));
            this.referenceIdField.setKeyListener((android.text.method.KeyListener) this.referenceIdField.getTag());
            this.referenceIdField.setEnabled(true);
        } else if (this.referenceIdValue != null) {
            this.referenceIdField.setText(this.referenceIdValue);
        }

        if (this.consumerIdValue != null && this.consumerIdValue.equalsIgnoreCase("***")) {
            this.consumerIdLayout.setVisibility(View.VISIBLE);
            this.consumerIdField.setText(this.consumerIdValue.replace("***", ""));
            this.consumerIdField.setKeyListener((android.text.method.KeyListener) this.consumerIdField.getTag());
            this.consumerIdField.setEnabled(true);
        } else if (this.consumerIdValue != null) {
            this.consumerIdField.setText(this.consumerIdValue);
        }

        if (this.purposeValue != null && this.purposeValue.equalsIgnoreCase("***")) {
            this.purposeLayout.setVisibility(View.VISIBLE);
            this.purposeField.setText(this.purposeValue.replace("***", ""));
            this.purposeField.setKeyListener((android.text.method.KeyListener) this.purposeField.getTag());
            this.purposeField.setEnabled(true);
        } else if (this.purposeValue != null) {
            this.purposeField.setText(this.purposeValue);
        }

        if (this.billIdValue != null && this.billIdValue.equalsIgnoreCase("***")) {
            this.billIdLayout.setVisibility(View.VISIBLE);
            this.billIdField.setText(this.billIdValue.replace("***", ""));
            this.billIdField.setKeyListener((android.text.method.KeyListener) this.billIdField.getTag());
            this.billIdField.setEnabled(true);
        } else if (this.billIdValue != null) {
            this.billIdField.setText(this.billIdValue);
        }

        if (this.mobileNoValue != null && this.mobileNoValue.equalsIgnoreCase("***")) {
            this.mobileNoLayout.setVisibility(View.VISIBLE);
            this.mobileNoField.setText(this.mobileNoValue.replace("***", ""));
            this.mobileNoField.setKeyListener((android.text.method.KeyListener) this.mobileNoField.getTag());
            this.mobileNoField.setEnabled(true);
        } else if (this.mobileNoValue != null) {
            this.mobileNoField.setText(this.mobileNoValue);
        }

        // The merchant id is locked once it comes from the QR. Focus moves to the amount, the
        // usual next input.
        this.mvisaIdField.setOnClickListener(null);
        this.mvisaIdField.setEnabled(false);
        this.merchantNameLayout.setVisibility(View.VISIBLE);
        this.cardNoLayout.setVisibility(View.VISIBLE);
        this.locCityLayout.setVisibility(View.VISIBLE);
        this.amountField.requestFocus();
    }

    /**
     * Posts the dialog to the UI thread because service responses may arrive on another thread. If
     * getActivity() returns null, the exception is recorded and no dialog appears.
     */
    public void showErrorDialogOnUi(String message) {
        try {
            getActivity().runOnUiThread(() -> showErrorDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Appends the result rows to both lists built by validateAndBuildReview. Date and reference
     * rows appear only when non-empty, and a status row always follows. The receipt list also ends
     * with a FOOTER marker map. Calling it twice without rebuilding the lists adds the rows twice.
     */
    public final void addTransactionRows(String tranDate, String refNo, String responseCode) {
        HashMap<String, String> row1 = new HashMap<>();
        if (!tranDate.equalsIgnoreCase("")) {
            row1.put("LABEL", getResources().getString(R.string.tran_date) + ":");
            row1.put("VALUE", tranDate);
            displayItems.add(row1);
        }
        if (!refNo.equalsIgnoreCase("")) {
            row1 = new HashMap<>();
            row1.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            row1.put("VALUE", refNo);
            displayItems.add(row1);
        }
        row1 = new HashMap<>();
        row1.put("LABEL", getResources().getString(R.string.transaction_status));
        // Status mapping: "S" is successful, "P" is pending, and any other code, "F" included,
        // shows as failed.
        if (responseCode.equalsIgnoreCase("S")) {
            row1.put("VALUE", getResources().getString(R.string.successful));
        } else if (responseCode.equalsIgnoreCase("P")) {
            row1.put("VALUE", getResources().getString(R.string.pending));
        } else {
            row1.put("VALUE", getResources().getString(R.string.failed));
        }
        displayItems.add(row1);

        row1 = new HashMap<>();
        if (!tranDate.equalsIgnoreCase("")) {
            row1.put("LABEL", getResources().getString(R.string.tran_date) + ":");
            row1.put("VALUE", tranDate);
            receiptItems.add(row1);
        }
        if (!refNo.equalsIgnoreCase("")) {
            row1 = new HashMap<>();
            row1.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            row1.put("VALUE", refNo);
            receiptItems.add(row1);
        }
        row1 = new HashMap<>();
        row1.put("LABEL", getResources().getString(R.string.transaction_status));
        if (responseCode.equalsIgnoreCase("S")) {
            row1.put("VALUE", getResources().getString(R.string.successful));
        } else if (responseCode.equalsIgnoreCase("P")) {
            row1.put("VALUE", getResources().getString(R.string.pending));
        } else {
            row1.put("VALUE", getResources().getString(R.string.failed));
        }
        receiptItems.add(row1);
        row1 = new HashMap<>();
        row1.put("FOOTER", "1");
        receiptItems.add(row1);
    }

    /**
     * Marks the transaction done in AppState, maps the code to a headline, logs analytics and
     * posts the result as a sticky event for any screen that subscribes later. The event key has
     * the form "BHARATHQR#@#<card number>#@#<tranDate>".
     */
    public final void finishTransaction(String responseCode, String responseStatus) {
        AppState.transactionCompleted = true;
        AppState.resultPending = true;
        // Any code other than "S" or "P" gets the retry headline.
        String transactionStatus = "Sorry Try Again!";
        if (responseCode.equalsIgnoreCase("S"))
            transactionStatus = "Successful!!";
        else if (responseCode.equalsIgnoreCase("P"))
            transactionStatus = "Pending!";
        logTransactionEvent(responseCode);

        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, transactionStatus, responseStatus, displayItems, Boolean.FALSE, "BHARATHQR#@#" + card.getDcNumber() + "#@#" + tranDate, receiptItems));
    }

    /**
     * Logs the payment under the "MVISA" event with tranAmount, merchant name and a SUCCESS,
     * PENDING or FAILED status. Failures are recorded to Crashlytics and never stop
     * finishTransaction from posting its event.
     */
    public final void logTransactionEvent(String responseCode) {
        try {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("SERVICE_CODE", "MVISA");
            eventBundle.putString("AMOUNT", tranAmount);
            eventBundle.putString("MERCHANT", merchantName);
            if (responseCode.equalsIgnoreCase("S"))
                eventBundle.putString("STATUS", "SUCCESS");
            else if (responseCode.equalsIgnoreCase("P"))
                eventBundle.putString("STATUS", "PENDING");
            else
                eventBundle.putString("STATUS", "FAILED");

            analytics.logEvent("MVISA", eventBundle);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}

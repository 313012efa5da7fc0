/*
 * Lets a user edit a card mandate's end date and, when the mandate type is MAXIMUM, its amount,
 * with every starting value read from fragment arguments. onViewCreated binds and styles the
 * views, fills them and wires the date picker and buttons. Save runs validateAndSubmit, which ends
 * in requestService; addRequestParams builds the modifyCardMandates body and onServiceResponse
 * reacts to replies. flowStep drives the exchange: at "1" the reply builds detailRows for a
 * confirmation sheet, at "2" it goes to handleFrmNextStepTxnOnUi, and at "3" PIN and OTP are sent
 * and the result reaches showResult, which posts a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class MandateUpdateFragment extends BankingBaseFragment {
    public AppCompatButton cancelButton;
    public AppCompatButton saveButton;
    public TextView merchantNameLabel;
    public TextView startDateLabel;
    public TextView maxAmountLabel;
    public TextView amountTypeLabel;
    public TextView frequencyLabel;
    public TextView hubIdLabel;
    public TextView statusLabel;
    public TextView cardNumberText;
    public TextView merchantNameText;
    public TextView startDateText;
    public TextView maxAmountText;
    public TextView amountTypeText;
    public TextView frequencyText;
    public TextView hubIdText;
    public TextView statusText;
    public TextInputLayout endDateLayout;
    public TextInputLayout amountLayout;

    public CustomEditText endDateInput;
    public TextInputEditText amountInput;
    public LinearLayout optionsLayout;
    /**
     * Label/value maps rebuilt by buildDetailRows. The same list feeds both the confirmation sheet
     * and the final PaymentResultEvent, so both show the last rebuild.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<HashMap<String, String>>();
    /**
     * Read from SERVICE_CODE and posted in a ServiceCodeEvent when OK is pressed in the message
     * dialog.
     */
    public String serviceCode = "";
    /**
     * Upper limit taken from AMOUNTALLOWED. validateAndSubmit rejects a MAXIMUM amount above it,
     * and FIXED mandates display it as the amount.
     */
    public String maxAllowedAmount = "";
    /**
     * Read from AMOUNTTYPE and compared with equalsIgnoreCase in several methods without a null
     * check, so that argument must be present. Only MAXIMUM and FIXED get special handling.
     */
    public String amountType = "";
    public String sihubId = "";
    public String authCode = "";
    public String cardNumber = "";
    public String maskedCard = "";

    @Override
    public void onAccountChanged(HashMap<String, String> acct) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is used throughout without a null check, so the fragment must be created
        // with an arguments Bundle.
        serviceCode = getArguments().getString("SERVICE_CODE");
        // lay3 is hidden for both MAXIMUM and FIXED types and stays visible for any other type.
        optionsLayout = view.findViewById(R.id.lay3);


        // Bind views
        merchantNameLabel = (TextView) view.findViewById(R.id.lblmerchantName);
        // Typefaces come from AppState by role: labels and the card number use labelTypeface, and
        // plain values use valueTypeface. The max amount, amount type and amount input use
        // amountTypeface.
        merchantNameLabel.setTypeface(AppState.labelTypeface);
        startDateLabel = (TextView) view.findViewById(R.id.lblstartDate);
        startDateLabel.setTypeface(AppState.labelTypeface);
        maxAmountLabel = (TextView) view.findViewById(R.id.lblmaxAmount);
        maxAmountLabel.setTypeface(AppState.labelTypeface);
        amountTypeLabel = (TextView) view.findViewById(R.id.lblamountType);
        amountTypeLabel.setTypeface(AppState.labelTypeface);
        frequencyLabel = (TextView) view.findViewById(R.id.lblfrequency);
        frequencyLabel.setTypeface(AppState.labelTypeface);
        hubIdLabel = (TextView) view.findViewById(R.id.lblhubId);
        hubIdLabel.setTypeface(AppState.labelTypeface);
        statusLabel = (TextView) view.findViewById(R.id.lblstatus);
        statusLabel.setTypeface(AppState.labelTypeface);

        cardNumberText = (TextView) view.findViewById(R.id.txtcardNumber);
        cardNumberText.setTypeface(AppState.labelTypeface);
        merchantNameText = (TextView) view.findViewById(R.id.txtmerchantName);
        merchantNameText.setTypeface(AppState.valueTypeface);
        startDateText = (TextView) view.findViewById(R.id.txtstartDate);
        startDateText.setTypeface(AppState.valueTypeface);
        maxAmountText = (TextView) view.findViewById(R.id.txtmaxAmount);
        maxAmountText.setTypeface(AppState.amountTypeface);
        amountTypeText = (TextView) view.findViewById(R.id.txtamountType);
        amountTypeText.setTypeface(AppState.amountTypeface);
        frequencyText = (TextView) view.findViewById(R.id.txtfrequency);
        frequencyText.setTypeface(AppState.valueTypeface);
        hubIdText = (TextView) view.findViewById(R.id.txthubId);
        hubIdText.setTypeface(AppState.valueTypeface);
        statusText = (TextView) view.findViewById(R.id.txtstatus);
        statusText.setTypeface(AppState.valueTypeface);
        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonTypeface);
        saveButton = (AppCompatButton) view.findViewById(R.id.btn_save);
        saveButton.setTypeface(AppState.buttonTypeface);
        endDateInput = (CustomEditText) view.findViewById(R.id.edt_endDate);
        endDateInput.setTypeface(AppState.labelTypeface);
        endDateLayout = (TextInputLayout) view.findViewById(R.id.endDate);
        endDateLayout.setTypeface(AppState.valueTypeface);
        amountInput = (TextInputEditText) view.findViewById(R.id.edt_amount);
        amountInput.setTypeface(AppState.amountTypeface);
        amountLayout = (TextInputLayout) view.findViewById(R.id.amount);
        amountLayout.setTypeface(AppState.valueTypeface);

        // Today's date as picker default, tomorrow as the earliest selectable end date
        Calendar calendar = Calendar.getInstance();
        // These three values are read before calendar.add, so the picker opens on today. Adding 1
        // to DATE rolls month and year as needed, so on a month's last day minDate falls on the
        // next month's first day.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.DATE, 1);
        Date minDate = calendar.getTime();

        // Prevent keyboard from opening on click
        endDateInput.setKeyListener(null);
        endDateInput.setOnTouchListener((v, event) -> showEndDatePicker(year, month, dayOfMonth, minDate, v, event));
        // The focus listener hides any soft keyboard whenever the field gains focus, working
        // alongside the null key listener that blocks typing.
        endDateInput.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocus(v, hasFocus));

        maxAllowedAmount = getArguments().getString("AMOUNTALLOWED");
        amountType = getArguments().getString("AMOUNTTYPE");
        cardNumberText.setText(" : " + getArguments().getString("MASKED_CARD"));
        merchantNameText.setText(getArguments().getString("MERCHANT"));
        hubIdText.setText(getArguments().getString("SIHUBID"));
        startDateText.setText(getArguments().getString("STARTDATE"));
        frequencyText.setText(getArguments().getString("FREQUENCY"));
        statusText.setText(getArguments().getString("STATUS"));
        // ENDDATE pre-fills the end date. If it is empty, validateAndSubmit stops for MAXIMUM and
        // buildDetailRows skips the end-date row.
        endDateInput.setText(getArguments().getString("ENDDATE"));

        // For MAXIMUM, the amount input stays editable and holds MAXAMOUNT, while maxAmountText is
        // left untouched. For FIXED, maxAmountText shows AMOUNTALLOWED, the input is locked by a
        // null key listener, and MAXAMOUNT is only displayed.
        if (amountType.equalsIgnoreCase("MAXIMUM")) {
            optionsLayout.setVisibility(LinearLayout.GONE);
            amountInput.setText(getArguments().getString("MAXAMOUNT"));
            amountTypeText.setText(amountType);
        } else if (amountType.equalsIgnoreCase("FIXED")) {
            maxAmountText.setText(maxAllowedAmount);
            optionsLayout.setVisibility(LinearLayout.GONE);
            amountInput.setText(getArguments().getString("MAXAMOUNT"));
            amountInput.setKeyListener(null);
            amountTypeText.setText("Fixed (The amount cannot be modified as the mandate amount is fixed).");
        }
        logScreenEvent("Mandate Update Page Shown to User");
        // Listeners
        cancelButton.setOnClickListener(this::onCancelClicked);
        saveButton.setOnClickListener(this::onSaveClicked);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_sihub_edit, container, false);
    }



    /**
     * Opens the picker only on ACTION_UP and when isClickAllowed passes, returning true to consume
     * that touch. Other actions return false so normal touch handling continues, and any exception
     * is swallowed with the same false result.
     */
    private boolean showEndDatePicker(int year, int month, int day, Date minDate, View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year1, monthOfYear, dayOfMonth) -> updateEndDateText(view, year1, monthOfYear, dayOfMonth), year, month, day);
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
    /**
     * Acts only when focus is gained, and skips hiding if getSystemService returns no
     * InputMethodManager; flag 0 requests no extra hide options.
     */
    public static void hideKeyboardOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    /**
     * DatePicker months are zero-based, hence the +1. Day 5 with monthOfYear 0 becomes "05-01-"
     * followed by the year, and this text is later sent as END_DATE.
     */
    private void updateEndDateText(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        String strDay = String.format("%02d", dayOfMonth);
        String strMonth = String.format("%02d", (monthOfYear + 1));
        endDateInput.setText(strDay + "-" + strMonth + "-" + year);
    }



    private void onCancelClicked(View view) {
        // Cancel closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    private void onSaveClicked(View view) {
        validateAndSubmit("modifyCardMandates");
    }

    @Override
    public JSONObject addRequestParams(String url, JSONObject params) {
        if (url.equalsIgnoreCase("modifyCardMandates")) {
            params.put("SIHUB_ID", getArguments().getString("SIHUBID"));
            params.put("AUTHORIZATION", getArguments().getString("AUTHZN"));
            params.put("END_DATE", String.valueOf(endDateInput.getText()));
            // AMOUNT follows the same rule as buildDetailRows: the edited input for MAXIMUM,
            // otherwise maxAmountText, which for FIXED holds AMOUNTALLOWED.
            if(amountType.equalsIgnoreCase("MAXIMUM")) {
                params.put("AMOUNT", stripAmountFormatting(String.valueOf(amountInput.getText())));
            }
            else{
                params.put("AMOUNT", stripAmountFormatting(String.valueOf(maxAmountText.getText())));
            }
            params.put("CARD_NUMBER", getArguments().getString("CARDNUM"));
            params.put("MASK_CARD_NUMBER", getArguments().getString("MASKED_CARD"));
            params.put("MERCHANT_NAME", getArguments().getString("MERCHANT"));
            params.put("START_DATE", String.valueOf(startDateText.getText()));
            params.put("CONFIRM_REQ", flowStep);
            // At step "3" the PIN and OTP are copied into the request and then cleared, so a later
            // request cannot resend the same values.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return params;
    }

    private void onDialogOkClicked(DialogInterface dialog, int which) {
        // Posted sticky, so a subscriber that registers after this moment still receives the
        // service code.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Clears and refills detailRows in display order: merchant, start date, end date (only if
     * non-empty), max amount, frequency, e-mandate id and status. The amount row carries AMT "1"
     * and uses the same source as addRequestParams. With an empty end date the list has six rows
     * instead of seven.
     */
    public final void buildDetailRows() {
        detailRows.clear();

        HashMap<String, String> detailItem1 = new HashMap<String, String>();
        detailItem1.put("LABEL", getResources().getString(R.string.merchant));
        detailItem1.put("VALUE", String.valueOf(merchantNameText.getText()));
        detailRows.add(detailItem1);

        detailItem1 = new HashMap<String, String>();
        detailItem1.put("LABEL", getResources().getString(R.string.start_date));
        detailItem1.put("VALUE", String.valueOf(startDateText.getText()));
        detailRows.add(detailItem1);

        if (!String.valueOf(endDateInput.getText()).equalsIgnoreCase("")) {
            detailItem1 = new HashMap<String, String>();
            detailItem1.put("LABEL", getResources().getString(R.string.end_date));
            detailItem1.put("VALUE", String.valueOf(endDateInput.getText()));
            detailRows.add(detailItem1);
        }

        if (amountType.equalsIgnoreCase("MAXIMUM")) {
            detailItem1 = new HashMap<String, String>();
            detailItem1.put("LABEL", getResources().getString(R.string.max_amount));
            detailItem1.put("VALUE", stripAmountFormatting(String.valueOf(amountInput.getText())));
            detailItem1.put("AMT", "1");
            detailRows.add(detailItem1);
        } else {
            detailItem1 = new HashMap<String, String>();
            detailItem1.put("LABEL", getResources().getString(R.string.max_amount));
            detailItem1.put("VALUE", stripAmountFormatting(String.valueOf(maxAmountText.getText())));
            detailItem1.put("AMT", "1");
            detailRows.add(detailItem1);
        }

        detailItem1 = new HashMap<String, String>();
        detailItem1.put("LABEL", getResources().getString(R.string.frequency));
        detailItem1.put("VALUE", getArguments().getString("FREQUENCY"));
        detailRows.add(detailItem1);

        detailItem1 = new HashMap<String, String>();
        detailItem1.put("LABEL", getResources().getString(R.string.e_mandate_id));
        detailItem1.put("VALUE", getArguments().getString("SIHUBID"));
        detailRows.add(detailItem1);

        detailItem1 = new HashMap<String, String>();
        detailItem1.put("LABEL", getResources().getString(R.string.status));
        detailItem1.put("VALUE", getArguments().getString("STATUS"));
        detailRows.add(detailItem1);
    }

    @Override
    public void handleOtpAction(String value) {
    }

    @Override
    public void onServiceResponse(String url, JSONObject jObject) {

        // The session check runs before any URL is examined, so after expiry every reply only
        // shows the expired-session message.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        if (url.equalsIgnoreCase("modifyCardMandates")) {

            if (hasError()) {

                // MPIN-block detection upper-cases errorMessage so either phrase matches in any
                // letter case. This check takes precedence over every other error branch.
                if (jObject.containsKey("errorMessage") && (String.valueOf(jObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else {

                    // At step "3", a reply that is not final shows its message as a confirmation
                    // and leaves the flow open. A final reply closes the dialog and ends in
                    // showResult.
                    if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {

                        dismissActiveDialog();

                        // When responseCode is present, its value becomes the status and
                        // errorMessage (or an empty string) becomes the message. Without it the
                        // status is forced to "F", which showResult maps to "Sorry Try Again!".
                        if (jObject.containsKey("responseCode")) {
                            AppState.transactionFinished = true;
                            String custmsg = "";
                            if (jObject.containsKey("errorMessage")) {
                                custmsg = String.valueOf(jObject.get("errorMessage"));
                            }
                            showResult(String.valueOf(jObject.get("responseCode")), custmsg);
                        } else {
                            showResult("F", getErrorMessage());
                        }
                    }
                }

            } else {
                if (flowStep.equalsIgnoreCase("1")) {
                    buildDetailRows();
                    showConfirmSheetOnUi(detailRows, jObject, false, false, url, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jObject, url);
                } else {
                    // Any other step counts as completion: the transaction is marked finished, and
                    // only a reply with successMessage reaches showResult. Otherwise a
                    // request-failed dialog appears whose OK posts the ServiceCodeEvent.
                    dismissActiveDialog();
                    AppState.transactionFinished = true;
                    if (jObject.containsKey("successMessage")) {
                        String custmsg = String.valueOf(jObject.get("successMessage"));
                        showResult(String.valueOf(jObject.get("responseCode")), custmsg);
                    } else {
                        showMessageOnUiThread(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if (url.equalsIgnoreCase("generateFinTxnOtp")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * getActivity() returns null once the fragment is detached; the resulting exception is caught
     * and sent to Crashlytics instead of crashing.
     */
    public void showMessageOnUiThread(String message) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showMessageDialog(String message) {
        // The dialog is not cancelable, so it closes only through OK, which always posts the
        // ServiceCodeEvent. It uses the context field rather than getActivity().
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("OK", this::onDialogOkClicked).setCancelable(false).show();
        // Block screenshots of the dialog when secure screens are enabled
        if (AppState.secureScreens) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Checks apply only to MAXIMUM; any other type goes straight to requestService. They run in
     * order (missing end date, empty amount, amount above zero, amount not above the limit) and
     * stop at the first failure.
     */
    public final void validateAndSubmit(String method) {
        if (amountType.equalsIgnoreCase("MAXIMUM") && String.valueOf(endDateInput.getText()).equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please select End date", endDateInput);
            return;
        }
        if (amountType.equalsIgnoreCase("MAXIMUM") && String.valueOf(amountInput.getText()).equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please enter the Max amount", amountInput);
            return;
        }

        if (amountType.equalsIgnoreCase("MAXIMUM")) {
            // Both values must parse after stripAmountFormatting, or the BigDecimal constructor
            // throws NumberFormatException. compareTo < 1 rejects zero and negatives: 0 against 0
            // gives 0 and fails, while 0.01 gives 1 and passes.
            BigDecimal txAmount = new BigDecimal(stripAmountFormatting(String.valueOf(amountInput.getText())));
            BigDecimal maxAllow = new BigDecimal(stripAmountFormatting(maxAllowedAmount).trim());
            BigDecimal minAmount = BigDecimal.ZERO;
            if (txAmount.compareTo(minAmount) < 1) {
                showTextInputMessageOnUi("Amount should be greater than zero", amountInput);
                return;
            }

            // compareTo returns 1 only when the amount is greater, so an amount equal to the limit
            // passes. For example, 5000 against 5000 gives 0 and is accepted, while 5000.01 gives
            // 1 and is rejected.
            if (txAmount.compareTo(maxAllow) == 1) {
                showTextInputMessageOnUi("Entered Amount cannot exceed the Maximum Amount : " + maxAllowedAmount, amountInput);
                return;
            }
        }

        requestService(method);
    }

    /**
     * Sets both AppState result flags first. It then maps S to "Successful!!", P to "Pending!" and
     * any other code, including "F", to "Sorry Try Again!", matching case-insensitively.
     */
    public final void showResult(String status, String message) {
        AppState.updateAfterResult = true;
        AppState.reloadAfterResult = true;
        String statusMessage = "Sorry Try Again!";
        if (status.equalsIgnoreCase("S")) {
            statusMessage = "Successful!!";
        } else if (status.equalsIgnoreCase("P")) {
            statusMessage = "Pending!";
        }

        logStatusEvent(status);

        // The event carries the current detailRows, so the result shows the rows from the last
        // buildDetailRows call. It is posted sticky for subscribers that register later.
        EventBus.getDefault().postSticky(new PaymentResultEvent("", status, statusMessage, message, detailRows, false, "#@#", null));
    }
    /**
     * Both logging helpers use the UPDATE_MANDATE event, told apart by key: STATUS here and
     * MESSAGE in logScreenEvent. Analytics failures are recorded rather than thrown.
     */
    public final void logStatusEvent(String status) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("STATUS", status);
            analytics.logEvent("UPDATE_MANDATE", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void logScreenEvent(String message) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", message);
            analytics.logEvent("UPDATE_MANDATE", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

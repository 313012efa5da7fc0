/*
 * Shows a due bill handed in through fragment arguments and pays it from a debit account the user
 * picks. Picking an account requests its balance, and the first balance reply triggers a biller
 * status check that can close the screen or warn first. The proceed button checks the bill amount
 * against that balance and sends the pay request. Replies are routed by flowStep to a confirmation
 * sheet, the next-step handler or the final result. addRequestParams and onServiceResponse key on
 * the same flag strings, and the outcome leaves as a sticky PaymentResultEvent carrying
 * transactionRows.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import org.greenrobot.eventbus.EventBus;
/**
 * Bill data read from the arguments sits in string fields that both the request builder and the
 * result code read; flowStep, mpinValue, otpValue and the error helpers are not declared here and
 * come from the base class.
 */
public class DueBillsFragment extends BankingBaseFragment {

    public TextView billerLabel;
    public TextView accountLabel;
    public TextView billCodeLabel;
    public TextView shortNameLabel;
    public TextView authLabel1;
    public TextView authLabel2;
    public TextView amountLabel;

    public TextView billerText;
    public TextView accountText;
    public TextView billCodeText;
    public TextView shortNameText;
    public TextView authValue1;
    public TextView authValue2;
    public TextView amountText;

    public TextInputLayout additionalFieldLayout;
    public TextInputEditText additionalFieldInput;
    public TextInputEditText amountInput;
    public TextInputEditText debitAccountInput;
    public TextInputLayout debitAccountLayout;

    public LinearLayout balanceLayout;
    public TextView balanceLabel;
    public TextView balanceText;
    public AppCompatButton proceedButton;
    public AppCompatButton fetchBillButton;
    public SwitchMaterial promoSwitch;
    public TextInputLayout promoLayout;
    public CustomEditText promoInput;
    public TextView promoMessage;
    public RelativeLayout promoApplyLayout;
    public RelativeLayout bbpsLogoLayout;

    /**
     * Bill details are copied from the arguments in onViewCreated, then sent back unchanged in the
     * pay request and shown as confirmation rows.
     */
    public String serviceCode = "";
    public String billsNumber = "";
    public String billsDueDate = "";
    public String billCode = "";
    public String billId = "";
    public String billsServiceName = "";
    public String custConvFee = "";
    public String refNumber = "";
    public String dueRefNumber = "";


    public String authValues = "";
    public String authLabels = "";
    /**
     * The '!'-separated auth values; each one becomes a FIELDn entry in the pay request, and their
     * count is sent as INPUTCOUNT.
     */
    public String[] authDetails;

    public String billerDetails = "";
    public String billerCode = "";
    public String billerName = "";
    /**
     * Rows shown in the confirmation sheet and later carried in the result event;
     * buildConfirmationRows and parseResponseRows each clear and rebuild the list.
     */
    public ArrayList<HashMap<String, String>> transactionRows = new ArrayList<>();
    /**
     * Stays "2" unless the biller is BBPS, in which case it becomes "4"; it goes into the success
     * info string of the result event.
     */
    public String transactionType = "2";
    public boolean bbpsTransfer = false;
    public int retryCount = 0;
    public String pendingText = "";
    /**
     * Set once the biller alert reply arrives, so later balance fetches do not request the alert
     * again.
     */
    public boolean alertShown = false;
    public HashMap<String, String> requestParams = new HashMap<>();





    @Override
    public void onAccountChanged(HashMap<String, String> account) {
        // Each account pick refreshes the balance, and the balance reply then decides whether the
        // one-time biller alert is requested.
        validateAndProceed("getAccountBalance");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_due_bill, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every key read below is expected in the arguments; SERVICE_CODE tags both the result
        // event and the alert-confirm event.
        serviceCode = getArguments().getString("SERVICE_CODE");

        bbpsLogoLayout = view.findViewById(R.id.bbpsLogoLayout);

        TextView screenTitle = view.findViewById(R.id.lblscreen_title);

        screenTitle.setTypeface(AppState.titleTypeface);


        billerLabel = view.findViewById(R.id.lblBiller);
        billerLabel.setTypeface(AppState.labelTypeface);

        accountLabel = view.findViewById(R.id.lblAccount);
        accountLabel.setTypeface(AppState.labelTypeface);

        billCodeLabel = view.findViewById(R.id.lblBillCode);
        billCodeLabel.setTypeface(AppState.labelTypeface);

        shortNameLabel = view.findViewById(R.id.lblShortName);
        shortNameLabel.setTypeface(AppState.labelTypeface);

        authLabel1 = view.findViewById(R.id.lblAuthlabel1);
        authLabel1.setTypeface(AppState.labelTypeface);

        authLabel2 = view.findViewById(R.id.lblAuthlabel2);
        authLabel2.setTypeface(AppState.labelTypeface);

        amountLabel = view.findViewById(R.id.lblAount);
        amountLabel.setTypeface(AppState.labelTypeface);

        // Auth rows start hidden and are shown by the loop below only for entries present in
        // AUTH_DETAILS.
        authLabel1.setVisibility(View.GONE);
        authLabel2.setVisibility(View.GONE);

        billerText = view.findViewById(R.id.txtBiller);
        billerText.setTypeface(AppState.valueTypeface);

        accountText = view.findViewById(R.id.txtAccount);
        accountText.setTypeface(AppState.valueTypeface);

        billCodeText = view.findViewById(R.id.txtBillCode);
        billCodeText.setTypeface(AppState.valueTypeface);

        shortNameText = view.findViewById(R.id.txtShortName);
        shortNameText.setTypeface(AppState.valueTypeface);

        authValue1 = view.findViewById(R.id.txtAuthval1);
        authValue1.setTypeface(AppState.valueTypeface);

        authValue2 = view.findViewById(R.id.txtAuthval2);
        authValue2.setTypeface(AppState.valueTypeface);

        amountText = view.findViewById(R.id.txtAmount);
        amountText.setTypeface(AppState.valueTypeface);

        authValue1.setVisibility(View.GONE);
        authValue2.setVisibility(View.GONE);

        additionalFieldLayout = view.findViewById(R.id.lblAdditionalfld);
        additionalFieldLayout.setVisibility(View.GONE);

        additionalFieldInput = view.findViewById(R.id.edt_additionafld);
        additionalFieldInput.setVisibility(View.GONE);

        // The user does not type the amount: the AMOUNT argument shown in amountText is what
        // validation, the request and the confirmation rows use.
        amountInput = view.findViewById(R.id.edt_amount);
        amountInput.setVisibility(View.GONE);

        debitAccountInput = view.findViewById(R.id.edt_debitAc);
        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.valueTypeface);

        balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
        balanceLabel = (TextView) view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.titleTypeface);
        balanceText = (TextView) view.findViewById(R.id.avlbalance);
        balanceText.setTypeface(AppState.amountTypeface);

        promoMessage = (TextView) view.findViewById(R.id.promo_msg);
        promoMessage.setTypeface(AppState.messageTypeface);

        promoSwitch = (SwitchMaterial) view.findViewById(R.id.promoSwitch);
        promoLayout = (TextInputLayout) view.findViewById(R.id.promo);
        promoInput = (CustomEditText) view.findViewById(R.id.edt_promo);
        promoApplyLayout = (RelativeLayout) view.findViewById(R.id.promoApplyLayout);

        promoSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onPromoSwitchChanged(compoundButton, isChecked));

        billerText.setText(getArguments().getString("BILLER_NAME"));
        accountText.setText(getArguments().getString("BILLACCOUNT_ID"));
        billCodeText.setText(getArguments().getString("BILL_CODE"));
        shortNameText.setText(getArguments().getString("SHORT_NAME"));
        amountText.setText(getArguments().getString("AMOUNT"));

        billsNumber = getArguments().getString("BILLS_NUMBER");
        billsDueDate = getArguments().getString("BILLS_DUE_DATE");
        billCode = getArguments().getString("BILL_CODE");
        billId = getArguments().getString("BILL_ID");
        billsServiceName = getArguments().getString("BILLS_SERVICE_NAME");
        custConvFee = getArguments().getString("CUST_CONV_FEE");
        dueRefNumber = getArguments().getString("DUE_REF_NUMBER");

        // A "Y" in BILLER_BBPS, matched without regard to case, marks a BBPS biller:
        // transactionType becomes "4" and the result event is tagged BBPS_TRF.
        if (getArguments().getString("BILLER_BBPS").equalsIgnoreCase("Y")) {
            bbpsTransfer = true;
            transactionType = "4";
        } else {
            bbpsTransfer = false;
        }

        // Labels and values are split on '!' and matched by index. For AUTH_DETAILS "A!B" and
        // AUTH_LABELS "L1!L2", row 1 shows L1/A and row 2 shows L2/B. A third entry would
        // overwrite row 2, because every index past 0 writes to that row.
        String[] authLabelsArray = getArguments().getString("AUTH_LABELS").split("!");
        authDetails = getArguments().getString("AUTH_DETAILS").split("!");


        for (int i = 0; i < authDetails.length; i++) {
            if (i == 0) {
                authLabel1.setVisibility(View.VISIBLE);
                authValue1.setVisibility(View.VISIBLE);
                authLabel1.setText(authLabelsArray[i]);
                authValue1.setText(authDetails[i]);
            } else {
                authLabel2.setVisibility(View.VISIBLE);
                authValue2.setVisibility(View.VISIBLE);
                authLabel2.setText(authLabelsArray[i]);
                authValue2.setText(authDetails[i]);
            }
            // Only the first entry's value and label are appended; later entries add separators only
            if (i > 0) {
                // Worked for the example above, authValues ends as "A~" and authLabels as "L1|".
                authValues += "~";
                authLabels += "|";
            } else {
                authValues += authDetails[i];
                authLabels += authLabelsArray[i];
            }
        }

        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.valueTypeface);

        fetchBillButton = (AppCompatButton) view.findViewById(R.id.btn_fetchbill);
        fetchBillButton.setTypeface(AppState.valueTypeface);


        proceedButton.setOnClickListener(v -> onProceedClicked(v));

        Spinner filterSpinner = view.findViewById(R.id.debitSpinner);
        // SELECTED_ACC preselects a debit account when present; otherwise an empty string is
        // passed.
        String preselectedAccount = getArguments().containsKey("SELECTED_ACC") ?
                getArguments().getString("SELECTED_ACC") : "";
        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, filterSpinner, preselectedAccount);


    }


    @Override
    public JSONObject addRequestParams(String flag, JSONObject requestObject) {


        String ip = NetworkUtils.getDeviceIp(true);
        if (ip == null || ip.trim().equalsIgnoreCase("")) {
            ip = "0.0.0.0";
        }

        if (flag.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are stripped from the displayed account, so "1234 5678" is sent as
            // "12345678".
            requestObject.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (flag.equalsIgnoreCase("getDueBillsBillerAlert")) {
            requestObject.put("BILLER_ID", billCode);
        } else if (flag.equalsIgnoreCase("billdeskInstaPay")) {
            // Each auth value becomes FIELD1, FIELD2 and so on; two values give FIELD1, FIELD2 and
            // INPUTCOUNT "2".
            int fieldCount = 0;
            for (int i = 0; i < authDetails.length; i++) {
                requestObject.put("FIELD" + (i + 1), authDetails[i]);
                fieldCount++;
            }
            requestObject.put("FRM_KEY", getCollectionPayload());
            requestObject.put("SERVICE_CODE", "BILLPAYUTIL");
            requestObject.put("INPUTCOUNT", String.valueOf(fieldCount));
            requestObject.put("BILLS_NUMBER", billsNumber);
            requestObject.put("DATA_BLOCK", "");
            requestObject.put("BILLER_ACCOUNT_ID", String.valueOf(accountText.getText()));
            requestObject.put("REG_REQD", "0");
            requestObject.put("BILLER_SHORT_NAME", "");
            requestObject.put("NICK_NAME", "");
            requestObject.put("BILLS_DUE_DATE", billsDueDate);
            requestObject.put("BILLER_ID", billCode);
            requestObject.put("BILL_ID", billId);
            requestObject.put("DEBIT_ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            requestObject.put("PAYMENT_ID", "");
            requestObject.put("TYPE_OF_PAY", "I");
            requestObject.put("BILLS_PAYMENTAMOUNT", String.valueOf(amountText.getText()));
            requestObject.put("DEVICEIP", ip);
            requestObject.put("DUE_REF_NUMBER", dueRefNumber);
            // CONFIRM_REQ carries the current flowStep, which onServiceResponse reads again to
            // choose how the reply is handled.
            requestObject.put("CONFIRM_REQ", flowStep);
            requestObject.put("AUTO_REG", "0");
            requestObject.put("PROMOCODE", String.valueOf(promoInput.getText()));
            // Only the final step sends the PIN and OTP. Both are cleared right after being put,
            // so a later request cannot resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                requestObject.put("TRAN_PIN", mpinValue);
                requestObject.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return requestObject;
    }

    @Override
    public void onServiceResponse(String flag, JSONObject response) {


        // The session check runs before any flag handling; an expired session shows its message
        // and the reply is ignored.
        if (!AppState.isSessionValid()) {
            showSessionExpiredOnUi();
        } else {
            if (flag.equalsIgnoreCase("getAccountBalance")) {

                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    return;
                }
                // The balance view is updated through runOnUiThread, because Android views must
                // only be changed on the main thread.
                getActivity().runOnUiThread(() -> showAccountBalance(response));

            } else if (flag.equalsIgnoreCase("getDueBillsBillerAlert")) {

                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    return;
                }

                // Marked before parsing, so even a reply without BILLS_ALERT stops further alert
                // requests.
                alertShown = true;
                String alertMsg = "";


                // BILLS_ALERT holds JSON text whose BILLER_ALLOWED value picks the outcome;
                // unparsable text counts as no alert.
                if (response.containsKey("BILLS_ALERT")) {
                    JSONParser parser = new JSONParser();
                    try {

                        JSONObject billsAlertObj = (JSONObject) parser.parse(String.valueOf(response.get("BILLS_ALERT")));
                        alertMsg = String.valueOf(billsAlertObj.get("BILLER_ALLOWED"));
                    } catch (ParseException e) {
                        alertMsg = "";
                    }
                }

                // STOP ends the screen with a message, WARNING asks the user to proceed or leave,
                // and any other value lets the payment go ahead without a prompt.
                if (!alertMsg.equalsIgnoreCase("") && alertMsg.equalsIgnoreCase("STOP")) {
                    String message = "This biller is currently in inactive status. Please try again later";
                    showFinishMessageOnUi(message);
                    return;
                } else if (!alertMsg.equalsIgnoreCase("") && alertMsg.equalsIgnoreCase("WARNING")) {
                    String message = "This biller is currently in fluctuating status. Chances of your payment being successful are low";
                    showWarningDialog(message);
                    return;
                }


            } else if (flag.equalsIgnoreCase("billdeskInstaPay")) {

                if (hasError()) {

                    // An error at the final step still ends the payment when the reply is final. A
                    // pending code "P" with RefNo posts the parsed rows and the reference, other
                    // codes post the error message, and a reply with no responseCode is posted as
                    // "F". Earlier steps and non-final errors only show the message.
                    if (flowStep.equalsIgnoreCase("3")) {
                        if (isFinalResponse()) {
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                    if (response.containsKey("RefNo")) {

                                        parseResponseRows(response);
                                        refNumber = String.valueOf(response.get("RefNo"));
                                        postTransactionResult(String.valueOf(response.get("responseCode")), "Reference No :" + refNumber, response);
                                    } else {
                                        postTransactionResult(String.valueOf(response.get("responseCode")), getErrorMessage(), null);
                                    }
                                } else {
                                    postTransactionResult(String.valueOf(response.get("responseCode")), getErrorMessage(), null);
                                }
                            } else {
                                postTransactionResult("F", getErrorMessage(), null);
                            }
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // Step 1 rebuilds transactionRows from local fields for the confirmation
                    // sheet, step 2 passes the reply to the base next-step handler, and any other
                    // step is treated as the final reply.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildConfirmationRows();
                        showConfirmSheetOnUi(transactionRows, response, false, true, flag, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(response, flag);
                    } else {

                        dismissActiveDialog();
                        // A final reply needs RefNo. If it also has errorMessage, it is posted as
                        // failed with both texts; otherwise its rows are parsed from MESSAGE and
                        // the reply's own responseCode is posted.
                        if (response.containsKey("RefNo")) {
                            if (response.containsKey("errorMessage")) {
                                refNumber = String.valueOf(response.get("RefNo"));
                                postTransactionResult("F", String.valueOf(response.get("errorMessage")) + "\nReference No :" + refNumber, null);
                            } else {
                                refNumber = String.valueOf(response.get("RefNo"));
                                parseResponseRows(response);
                                postTransactionResult(String.valueOf(response.get("responseCode")), "Reference No :" + refNumber, response);
                            }
                        } else {
                            showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }
            } else if (flag.equalsIgnoreCase("generateFinTxnOtp")) {
                // For the OTP request, only errors are acted on here.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }
        }
    }

    @Override
    public void handleOtpAction(String flag) {
    }

    private void showAccountBalance(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        // AvailBal is shown formatted after a " ` " prefix. validateAndProceed later passes this
        // text through stripAmountFormatting and trim before comparing it with the bill amount.
        balanceText.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
        // The biller alert is requested only after a balance arrives, and only until its reply
        // sets alertShown.
        if (!alertShown) {
            validateAndProceed("getDueBillsBillerAlert");
        }


    }



    public void showErrorDialog(String message) {


        // Failures, such as the fragment having no activity, are recorded to Crashlytics instead
        // of being thrown.
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void postTransactionResult(String flag, String success, JSONObject successInfo) {


        // Both AppState flags mark the payment as finished before the event goes out.
        AppState.transactionCompleted = true;
        AppState.transactionFinished = true;
        String status;

        String message = success;
        String info = "";

        // Flag "S" gives "Successful!!", "P" gives "Payment in progress!", and any other code
        // gives "Sorry Try Again!". Only a success with non-null successInfo fills info, so a
        // pending reply with RefNo still leaves info empty.
        if (flag.equalsIgnoreCase("S")) {
            status = "Successful!!";
            if (successInfo != null) {

                // info joins the reference, the transaction type and the reply's MESSAGE with
                // "#@#", for example "R1#@#4#@#text".
                info = refNumber + "#@#" + transactionType + "#@#" + String.valueOf(successInfo.get("MESSAGE"));
            }

        } else {
            if (flag.equalsIgnoreCase("P")) {
                status = "Payment in progress!";
            } else {
                status = "Sorry Try Again!";

            }
        }

        String responseType = "";

        if (bbpsTransfer) {
            responseType = "BBPS_TRF";
        }
        logPaymentEvent(flag);
        // The extra field is responseType + "#@#" + info. A non-BBPS failure therefore sends just
        // "#@#", and a BBPS success sends "BBPS_TRF#@#R1#@#4#@#text". Posting it sticky keeps the
        // event for subscribers that register later.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, flag, status, message, transactionRows, Boolean.FALSE, responseType + "#@#" + info, null));

    }

    /**
     * Only getAccountBalance and billdeskInstaPay are validated. Every other flag goes straight to
     * requestService.
     */
    public final void validateAndProceed(String flag) {
        if (flag.equalsIgnoreCase("getAccountBalance")) {
            // An empty debit account shows a field message and sends nothing.
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            }

        } else if (flag.equalsIgnoreCase("billdeskInstaPay")) {

            // The bill amount must be present and the balance must already be fetched; blank
            // balance text is reported as insufficient balance.
            if (amountText.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Amount cannot be blank");
                return;

            } else if (balanceText.getText().toString().equalsIgnoreCase("")) {

                showErrorOnUi("Insufficient Balance");
                return;
            }
            // Both texts go through stripAmountFormatting before BigDecimal parsing, and the
            // balance text is also trimmed.
            BigDecimal billAmt = new BigDecimal(stripAmountFormatting(String.valueOf(amountText.getText())));
            BigDecimal availBalance = new BigDecimal(stripAmountFormatting(String.valueOf(balanceText.getText())).trim());

            // A compareTo result below 1 means zero or negative, so "0.00" is rejected. A result
            // equal to 1 means the amount exceeds the balance, for example 500 against 450.
            if (billAmt.compareTo(BigDecimal.ZERO) < 1) {

                showErrorOnUi("Amount cannot be zero");
                return;

            } else if (billAmt.compareTo(availBalance) == 1) {
                showErrorOnUi("Insufficient Balance");
                return;
            }


        }
        // Reached only when validation passes, or directly for flags that have no checks.
        requestService(flag);
    }

    public final void buildConfirmationRows() {
        // Old rows are cleared first, so repeating step 1 does not stack duplicates; rows are
        // added in sheet order from the debit account to the total.
        transactionRows.clear();
        HashMap<String, String> rowParams;

        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.from));
        rowParams.put("VALUE", String.valueOf(debitAccountInput.getText()));
        rowParams.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        transactionRows.add(rowParams);


        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.biller_id));
        rowParams.put("VALUE", billCode);
        transactionRows.add(rowParams);

        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.bill_number));
        rowParams.put("VALUE", billsNumber);
        transactionRows.add(rowParams);

        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.bills_due_date));
        rowParams.put("VALUE", billsDueDate);
        transactionRows.add(rowParams);

        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.bills_service_name));
        rowParams.put("VALUE", billsServiceName);
        transactionRows.add(rowParams);

        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.cust_conv_fee));
        rowParams.put("VALUE", custConvFee);
        transactionRows.add(rowParams);

        rowParams = new HashMap<>();
        rowParams.put("LABEL", getResources().getString(R.string.total_amount));
        rowParams.put("VALUE", String.valueOf(amountText.getText()));
        // AMT marks this row as an amount; it is the only row here with that key.
        rowParams.put("AMT", "1");
        transactionRows.add(rowParams);

    }

    public final void parseResponseRows(JSONObject response) {
        transactionRows.clear();
        HashMap<String, String> rowParams;

        // MESSAGE holds labels and values separated by '~', and each side is split on "@@@". For
        // "Biller@@@Amount~ABC@@@150" the rows are Biller/ABC and Amount/150.
        String message = (String) response.get("MESSAGE");
        String[] parts = message.split("~");
        String labelText = parts[0];
        String[] labels = labelText.split("@@@");
        String valueText = parts[1];
        String[] values = valueText.split("@@@");
        // The loop runs over the values, so labels beyond their count are dropped. A value with an
        // empty label becomes a MSG row: "@@@Amount~Note@@@150" gives MSG Note, then Amount/150.
        // Rows with neither key are skipped.
        for (int i = 0; i < values.length; i++) {

            try {

                rowParams = new HashMap<>();
                rowParams.clear();
                if (labels.length > i) {

                    if (labels[i] != null && !labels[i].equalsIgnoreCase("")) {
                        rowParams.put("LABEL", labels[i]);
                    }
                }

                if (rowParams.containsKey("LABEL")) {

                    if (values.length > i) {
                        if (values[i] != null && !values[i].equalsIgnoreCase("")) {
                            rowParams.put("VALUE", values[i]);
                        }
                    }
                } else {
                    if (values.length > i) {
                        if (values[i] != null && !values[i].equalsIgnoreCase("")) {
                            rowParams.put("MSG", values[i]);
                        }
                    }
                }


                if (rowParams.size() > 0) {
                    transactionRows.add(rowParams);
                }
            } catch (Exception ex) {
                // A failure on one row is recorded, and the loop continues with the next row.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        // Leaving from the warning finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private void onServiceAlertConfirmed(DialogInterface dialogInterface, int which) {
        // Confirming an error dialog posts a sticky ServiceRequestEvent for this service code.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    public static void onProceedConfirmed(DialogInterface dialogInterface, int which) {


    }

    private void onProceedClicked(View view) {
        // The base click guard drops rapid repeat taps before any validation runs.
        if (!BankingBaseFragment.isClickAllowed()) {
            return;
        }

        validateAndProceed("billdeskInstaPay");
    }

    private void onPromoSwitchChanged(CompoundButton button, boolean checked) {
        // Turning promo on shows the input, focuses it and asks for the soft keyboard. Turning it
        // off clears the code, so PROMOCODE goes out empty.
        if (checked) {
            promoApplyLayout.setVisibility(View.VISIBLE);
            promoInput.requestFocus();
            InputMethodManager imgr = (InputMethodManager) promoInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);

        } else {
            promoInput.setText("");
            promoApplyLayout.setVisibility(View.GONE);

        }
    }

    public void showWarningDialog(final String message) {
        try {
            // Skipped when the fragment is detached or the activity is closing, because the dialog
            // needs a live activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> {
                    showProceedDialog(message);


                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showProceedDialog(String warningMessage) {
        // The dialog cannot be cancelled, so the user has to choose PROCEED or CANCEL.
        Dialog newDialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(warningMessage)
                .setPositiveButton("PROCEED", (dialog, which) -> onProceedConfirmed(dialog, which))
                .setNegativeButton("CANCEL", (dialog, which) -> onExitConfirmed(dialog, which))
                .setCancelable(false)
                .show();
        // When secure-screen mode is on, FLAG_SECURE keeps the dialog out of screenshots and off
        // non-secure displays.
        if (AppState.secureScreen) {
            newDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void showMessageDialog(String message) {
        Dialog newDialog = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onServiceAlertConfirmed(dialog, which))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            newDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public final void logPaymentEvent(String flag) {
        try {
            Bundle bundle = new Bundle();
            // Logs a DUE_BILLS event with the amount, the biller id and a status mapped the same
            // way as postTransactionResult: S to SUCCESS, P to PENDING and anything else to
            // FAILED.
            bundle.putString("SERVICE_CODE", "DUE_BILLS");
            bundle.putString("AMOUNT", String.valueOf(amountText.getText()));
            bundle.putString("BILLER_ID", billCode);

            if (flag.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (flag.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent("DUE_BILLS", bundle);
        } catch (Exception ex) {
            // Analytics failures are recorded and do not interrupt the result flow.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


}

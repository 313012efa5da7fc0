/*
 * Drives a UPI send-money screen: the user enters a payee UPI ID, amount and remarks, the ID is
 * checked with the server, the balance is fetched, and the payment moves through the steps held in
 * flowStep. Buttons and a scan-pay prefill call startAction, which checks inputs before
 * requestService; addRequestParams fills each request by method name and onServiceResponse routes
 * each reply by that name. A balance reply starts the payment, a step-1 reply opens a PIN/OTP
 * dialog whose actions move flowStep to 2 or 3, and the final reply posts a sticky
 * PaymentResultEvent. Only the balance reply fills availableBalance, which the payment checks
 * parse.
 */
package com.jalnolin;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.databinding.DataBindingUtil;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class UpiSendMoneyFragment extends BankingBaseFragment {
    /**
     * Set in onCreateView; every later method reads the views through it, so none of them may run
     * before the view exists.
     */
    public LcSendMoneyBinding binding = null;
    /**
     * Confirmation and result rows, each a map with LABEL and VALUE keys; buildSummaryRows refills
     * it, and the final payment reply appends an RRN row before showResult sends it on.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
    /**
     * Read from the SERVICE_CODE argument and passed on in the payment result event.
     */
    public String serviceCode = "";
    /**
     * While true, checkBalance refuses to continue; a failed validation and any edit of the payee
     * ID set it, and a successful validateVPA reply clears it.
     */
    public boolean upiVerified = false;
    /**
     * Unmasked account number sent with the balance request; valueOne shows only its last four
     * characters.
     */
    public String accountNumber = "";
    /**
     * Formatted balance from the getAccountBalance reply; startAction parses it to cap the payment
     * amount.
     */
    public String availableBalance = "";
    /**
     * Taken from a successful validation reply, emptied on a failed one, and sent with the
     * payment.
     */
    public String merchantDetails = "";

    // Launcher for the UPI account list screen
    public ActivityResultLauncher<Intent> upiAccountLauncher;

    public UpiSendMoneyFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the data-binding layout and binds this fragment as its view model so the layout can
     * refer to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_upi_send_money, container, false);
        binding.setViewModel(this);
        return binding.getRoot();
    }

    /**
     * Every argument lookup below dereferences getArguments() directly, so the fragment needs an
     * arguments bundle. Views are styled and filled from it, and a scan-pay launch with a
     * prefilled payee ID is validated at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serviceCode = getArguments().getString("SERVICE_CODE");
        binding.labelFour.setTypeface(AppState.labelTypeface);
        binding.labelThree.setTypeface(AppState.labelTypeface);
        binding.labelOne.setTypeface(AppState.labelTypeface);
        binding.labelSix.setTypeface(AppState.labelTypeface);
        binding.labelFive.setTypeface(AppState.labelTypeface);
        binding.valueThree.setTypeface(AppState.valueTypeface);
        binding.valueTwo.setTypeface(AppState.valueTypeface);
        binding.valueOne.setTypeface(AppState.valueTypeface);
        binding.valueFive.setTypeface(AppState.valueTypeface);
        binding.valueFour.setTypeface(AppState.valueTypeface);
        binding.labelTwo.setTypeface(AppState.valueTypeface);
        binding.tertiaryButton.setTypeface(AppState.buttonTypeface);
        binding.secondInputLayout.setTypeface(AppState.labelTypeface);
        binding.thirdInputLayout.setTypeface(AppState.labelTypeface);
        binding.inputLayout.setTypeface(AppState.labelTypeface);
        binding.fourthInputLayout.setTypeface(AppState.labelTypeface);
        // Makes the payee name field non-typable; it is filled only from the validation reply.
        binding.secondInput.setKeyListener(null);
        binding.primaryButton.setTypeface(AppState.buttonTypeface);
        binding.cardTwo.setVisibility(View.GONE);
        // The container is shown only when SET_PRIMARY_FLG is present and equals Y in any case;
        // fetchCustomer applies the same rule to its reply.
        if (getArguments().containsKey("SET_PRIMARY_FLG")) {
            String setPrimaryFlag = getArguments().getString("SET_PRIMARY_FLG");
            if (setPrimaryFlag.equalsIgnoreCase("Y")) {
                binding.containerLayout.setVisibility(View.VISIBLE);
            } else {
                binding.containerLayout.setVisibility(View.GONE);
            }
        } else {
            binding.containerLayout.setVisibility(View.GONE);
        }
        binding.secondaryButton.setTypeface(AppState.buttonTypeface);
        binding.secondaryButton.setOnClickListener(this::openUpiAccountList);
        if (getArguments().containsKey("SCANPAY")) {
            if (getArguments().getString("SCANPAY").equalsIgnoreCase("Y")) {
                if (getArguments().containsKey("PAYEE_UPI")) {
                    binding.firstInput.setText(getArguments().getString("PAYEE_UPI"));
                }
                // The amount is copied whenever the flag key exists, and is locked against typing
                // only when the flag is N.
                if (getArguments().containsKey("PAYEE_AMOUNT_FLAG")) {
                    binding.amountInput.setText(getArguments().getString("PAYEE_AMOUNT"));
                    if (getArguments().getString("PAYEE_AMOUNT_FLAG").equalsIgnoreCase("N")) {
                        binding.amountInput.setKeyListener(null);
                    }
                }
                if (getArguments().containsKey("PAYEE_NOTE")) {
                    binding.thirdInput.setText(getArguments().getString("PAYEE_NOTE"));
                }
                // Auto-validates only a non-empty prefilled ID; an empty one waits for the user.
                String payeeID = String.valueOf(binding.firstInput.getText());
                if (!payeeID.equalsIgnoreCase("")) {
                    startAction("validateVPA");
                }
            }
        }
        // Attached after the prefill above, so setting the scanned ID does not fire the watcher
        // that sets upiVerified and clears the payee name.
        binding.firstInput.addTextChangedListener(new PayeeIdWatcher(binding.firstInput));
        binding.tertiaryButton.setOnClickListener(this::validateVpa);
        // The pay button stays hidden until showPayeeDetails reveals it after a successful
        // validation.
        binding.primaryButton.setVisibility(View.GONE);
        binding.primaryButton.setOnClickListener(this::checkBalance);
        if (getArguments().containsKey("VPA")) {
            binding.valueTwo.setText(getArguments().getString("VPA"));
        }
        if (getArguments().containsKey("USER_NAME")) {
            binding.valueThree.setText(getArguments().getString("USER_NAME"));
        }
        if (getArguments().containsKey("ACCOUNT_NUMBER")) {
            // The full number is kept for the balance request; only the label is masked.
            accountNumber = String.valueOf(getArguments().getString("ACCOUNT_NUMBER"));
            // Keeps the last four characters: 123456789012 has length 12, substring(12 - 4) gives
            // 9012, shown as XXXX XXXX XXXX 9012.
            binding.valueOne.setText("XXXX XXXX XXXX " + String.valueOf(getArguments().getString("ACCOUNT_NUMBER")).substring(
                    getArguments().getString("ACCOUNT_NUMBER").length() - 4));
        }

        // Reload customer details when the UPI account list returns
        upiAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUpiAccountResult);
    }

    /**
     * Opens PostLanding on the UPI account list with SET_PRIMARY set to Y, through the launcher
     * registered in onViewCreated; its result goes to onUpiAccountResult.
     */
    private void openUpiAccountList(View view) {
        if (isClickAllowed()) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "UPI_ACC_LIST");
            intent.putExtra("TITLE", getResources().getString(R.string.upi_accounts));
            intent.putExtra("SET_PRIMARY", "Y");
            upiAccountLauncher.launch(intent);
        }
    }

    /**
     * Tertiary button handler: runs payee ID validation again through startAction, which rejects
     * an empty ID.
     */
    private void validateVpa(View view) {
        if (isClickAllowed()) {
            startAction("validateVPA");
        }
    }

    /**
     * Primary button handler: goes on to the balance request only when upiVerified is false, that
     * is after a successful validateVPA with no edits to the ID since.
     */
    private void checkBalance(View view) {
        if (isClickAllowed()) {
            if (upiVerified) {
                showErrorOnUi("Please verify UPI ID before proceeding.");
            } else {
                startAction("getAccountBalance");
            }
        }
    }

    /**
     * Only RESULT_OK refreshes the customer details; any exception from starting the request is
     * swallowed.
     */
    private void onUpiAccountResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            try {
                startAction("fetchCustomer");
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * All handling requires AppState.isLoggedIn(); otherwise only the session-expired message is
     * shown. Widget updates are posted with runOnUiThread.
     */
    @Override
    public void onServiceResponse(String methodName, JSONObject response) {
        if (AppState.isLoggedIn()) {
            // A failed validation sets upiVerified, drops merchantDetails and clears the payee
            // inputs on the UI thread; a success clears upiVerified and shows the returned payee.
            if (methodName.equalsIgnoreCase("validateVPA")) {
                if (hasError()) {
                    upiVerified = true;
                    merchantDetails = "";
                    showErrorOnUi(getErrorMessage());
                    getActivity().runOnUiThread(() -> {
                        clearPayeeFields();
                    });
                } else {
                    upiVerified = false;
                    getActivity().runOnUiThread(() -> {
                        showPayeeDetails(response);
                    });
                }
            } else if (methodName.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The balance is stored first because the chained startAction call below
                    // parses it to reject amounts above it.
                    availableBalance = formatAmount(String.valueOf(response.get("AvailBal")));
                    startAction("upiPayment");
                }
            } else if (methodName.equalsIgnoreCase("upiPayment")) {
                // Errors in step 3 either end the payment, when isFinalResponse says so, or are
                // shown in the confirm flow; errors in other steps are shown as plain errors.
                if (hasError()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        if (isFinalResponse()) {
                            dismissActiveDialog();
                            if (response.containsKey("RRN")) {
                                if (!String.valueOf(response.get("RRN")).equalsIgnoreCase("")) {
                                    HashMap<String, String> accounts = new HashMap<>();
                                    accounts.put("LABEL", getResources().getString(R.string.rrn));
                                    accounts.put("VALUE", String.valueOf(response.get("RRN")));
                                    summaryRows.add(accounts);
                                }
                            }
                            // Without a responseCode the result is reported with status F, which
                            // showResult treats as a failure.
                            if (response.containsKey("responseCode")) {
                                showResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                            } else {
                                showResult("F", getErrorMessage());
                            }
                        } else {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        }
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // Step 1 returns the confirm details, so the summary is rebuilt and the
                    // PIN/OTP dialog opened; step 2 goes to handleFrmNextStepTxnOnUi; any other
                    // step ends the payment.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildSummaryRows();
                        showConfirmSheetOnUi(summaryRows, response, false, false, methodName, "REQUEST");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(response, methodName);
                    } else {
                        dismissActiveDialog();
                        if (response.containsKey("RRN")) {
                            if (!String.valueOf(response.get("RRN")).equalsIgnoreCase("")) {
                                HashMap<String, String> accounts = new HashMap<>();
                                accounts.put("LABEL", getResources().getString(R.string.rrn));
                                accounts.put("VALUE", String.valueOf(response.get("RRN")));
                                summaryRows.add(accounts);
                            }
                        }

                        // String.valueOf turns a missing key into the text null, so a reply
                        // without responseCode shows as a failure: status null gives Sorry Try
                        // Again!.
                        String response_message = String.valueOf(response.get("successMessage"));
                        String response_status = String.valueOf(response.get("responseCode"));
                        showResult(response_status, response_message);
                    }
                }
            } else if (methodName.equalsIgnoreCase("fetchCustomer")) {
                // Stores the returned account arrays in AppState, then refreshes the header labels
                // and the container visibility on the UI thread, masking the account number as
                // onViewCreated does.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {

                    if (response.containsKey("UPIPRIMARYACNTS")) {
                        AppState.setUpiPrimaryAccounts((JSONArray) response.get("UPIPRIMARYACNTS"));
                    }
                    if (response.containsKey("UPIADDACNTS")) {
                        AppState.setUpiAdditionalAccounts((JSONArray) response.get("UPIADDACNTS"));
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.containsKey("VPA")) {
                                binding.valueTwo.setText(String.valueOf(response.get("VPA")));
                            }
                            if (response.containsKey("USER_NAME")) {
                                binding.valueThree.setText(String.valueOf(response.get("USER_NAME")));
                            }
                            if (response.containsKey("ACCOUNT_NUMBER")) {
                                accountNumber = String.valueOf(response.get("ACCOUNT_NUMBER"));
                                binding.valueOne
                                        .setText("XXXX XXXX XXXX " + String.valueOf(response.get("ACCOUNT_NUMBER"))
                                                .substring(String.valueOf(response.get("ACCOUNT_NUMBER")).length() - 4));
                            }
                            if (response.containsKey("SET_PRIMARY_FLG")) {
                                if (String.valueOf(response.get("SET_PRIMARY_FLG")).equalsIgnoreCase("Y")) {
                                    binding.containerLayout.setVisibility(View.VISIBLE);
                                } else {
                                    binding.containerLayout.setVisibility(View.GONE);
                                }
                            } else {
                                binding.containerLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    /**
     * Resets the payee after a failed validation; hiding the pay button makes the user validate
     * again before paying.
     */
    private void clearPayeeFields() {
        binding.firstInput.setText("");
        binding.secondInput.setText("");
        binding.thirdInputLayout.setVisibility(View.GONE);
        binding.primaryButton.setVisibility(View.GONE);
    }

    /**
     * merchantDetails keeps its earlier value when the reply has no MERCHANT_DTLS; valueFour
     * echoes the ID that was just validated.
     */
    private void showPayeeDetails(JSONObject response) {
        if (response.containsKey("PAYEE_NAME")) {
            binding.secondInput.setText(String.valueOf(response.get("PAYEE_NAME")));
        }
        if (response.containsKey("MERCHANT_DTLS")) {
            merchantDetails = String.valueOf(response.get("MERCHANT_DTLS"));
        }
        binding.valueFour.setText(String.valueOf(binding.firstInput.getText()));
        binding.primaryButton.setVisibility(View.VISIBLE);
        binding.thirdInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing first keeps repeated step-1 replies from stacking rows; the five rows run account,
     * payee ID, payee name, amount, remarks, and only the amount row carries AMT set to 1.
     */
    public final void buildSummaryRows() {
        summaryRows.clear();
        HashMap<String, String> accounts = new HashMap<>();
        accounts.put("LABEL", getResources().getString(R.string.account_number));
        accounts.put("VALUE", String.valueOf(binding.valueOne.getText()));
        summaryRows.add(accounts);

        accounts = new HashMap<>();
        accounts.put("LABEL", getResources().getString(R.string.payee_upi_id));
        accounts.put("VALUE", String.valueOf(binding.firstInput.getText()));
        summaryRows.add(accounts);

        accounts = new HashMap<>();
        accounts.put("LABEL", getResources().getString(R.string.payee_name));
        accounts.put("VALUE", String.valueOf(binding.secondInput.getText()));
        summaryRows.add(accounts);

        accounts = new HashMap<>();
        accounts.put("LABEL", getResources().getString(R.string.amount));
        accounts.put("VALUE", stripAmountFormatting(
                String.valueOf(binding.amountInput.getText())));
        accounts.put("AMT", "1");
        summaryRows.add(accounts);

        accounts = new HashMap<>();
        accounts.put("LABEL", getResources().getString(R.string.remarks));
        accounts.put("VALUE", String.valueOf(binding.thirdInput.getText()));
        summaryRows.add(accounts);
    }

    /**
     * Adds the fields for each method to the given object and returns it; a null or blank client
     * IP falls back to 0.0.0.0.
     */
    @Override
    public JSONObject addRequestParams(String methodName, JSONObject requestParams) {
        String clientIp = NetworkUtils.getIpAddress(true);
        if ((clientIp == null) || clientIp.trim().equalsIgnoreCase("")) {
            clientIp = "0.0.0.0";
        }
        if (methodName.equalsIgnoreCase("validateVPA")) {
            requestParams.put("PAYEE_VPA", String.valueOf(binding.firstInput.getText()));
            requestParams.put("LOCATION", AppState.getAddress());
            requestParams.put("CLIENT_IP", clientIp);
            requestParams.put("ACCOUNT_NUMBER", getArguments().getString("ACCOUNT_NUMBER"));
        } else if (methodName.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed, so 1234 5678 is sent as 12345678.
            requestParams.put("ACC_NUM",
                    accountNumber.replace(" ", ""));
        } else if (methodName.equalsIgnoreCase("upiPayment")) {
            requestParams.put("NARRATION", String.valueOf(binding.thirdInput.getText()));
            requestParams.put("TRAN_AMOUNT",
                    stripAmountFormatting(
                            String.valueOf(binding.amountInput.getText())));
            requestParams.put("PAYEE_NAME", String.valueOf(binding.secondInput.getText()));
            requestParams.put("PAYEE_TYPE", "VPA");
            requestParams.put("PAYEE_VALUE1", String.valueOf(binding.firstInput.getText()));
            requestParams.put("PAYEE_VALUE2", "");
            requestParams.put("MERCHANT_DTLS", merchantDetails);
            requestParams.put("LOCATION", AppState.getAddress());
            requestParams.put("CLIENT_IP", clientIp);
            // TXN_INIT_MODE and QRSTR_DATA go out as empty strings when not supplied, so the
            // payment request carries both keys either way.
            if (getArguments().containsKey("TXN_INIT_MODE") && !getArguments().getString("TXN_INIT_MODE").equalsIgnoreCase("")) {
                requestParams.put("TXN_INIT_MODE", getArguments().getString("TXN_INIT_MODE"));
            } else {
                requestParams.put("TXN_INIT_MODE", "");
            }
            if (getArguments().containsKey("QRSTR_DATA")) {
                requestParams.put("QRSTR_DATA", getArguments().getString("QRSTR_DATA"));
            } else {
                requestParams.put("QRSTR_DATA", "");
            }

            // The current flowStep goes out as CONFIRM_REQ; the PIN and OTP go only with step 3
            // and are cleared once copied, so a later request cannot send them again.
            requestParams.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                requestParams.put("TRAN_PIN", mpinValue);
                requestParams.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return requestParams;
    }

    /**
     * Checks the inputs for validateVPA and upiPayment, showing a message on the field concerned
     * and returning without a request on the first failure; other method names go straight to
     * requestService.
     */
    public final void startAction(String methodName) {
        if (methodName.equalsIgnoreCase("validateVPA")) {
            if (binding.firstInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Payee UPI ID",
                        binding.firstInput);
                return;
            }
        } else if (methodName.equalsIgnoreCase("upiPayment")) {
            // Payment checks run in order: payee ID, amount, remarks (trimmed, unlike the ID),
            // then amount above zero and not above the stored balance.
            if (binding.firstInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Payee UPI ID",
                        binding.firstInput);
                return;
            } else if (stripAmountFormatting(
                    String.valueOf(binding.amountInput.getText()))
                    .equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Amount Cannot be blank",
                        binding.amountInput);
                return;
            } else if (binding.thirdInput.getText().toString().trim().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Remarks",
                        binding.thirdInput);
                return;
            } else {
                BigDecimal transAmount = new BigDecimal(stripAmountFormatting(
                        String.valueOf(binding.amountInput.getText())));
                BigDecimal accAmount = new BigDecimal(stripAmountFormatting(availableBalance).trim());
                // A compareTo result below 1 rejects zero and negatives; 0.00 compares as 0
                // because BigDecimal.compareTo ignores scale.
                if (transAmount.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero",
                            binding.amountInput);
                    return;
                }
                // Only a strictly larger amount is refused: 500 against a balance of 500 compares
                // as 0 and goes through.
                if (transAmount.compareTo(accAmount) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ",
                            binding.amountInput);
                    return;
                }
            }
        }
        requestService(methodName);
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * "S" marks success and sets AppState.sessionDataStale, and "P" is pending. Any other code, including
     * "F", is shown as a failure. The current summaryRows go with the event.
     */
    public final void showResult(String statusCode, String message) {
        String response_status = statusCode;
        String subTitle = message;
        String title = "";
        if (response_status.equalsIgnoreCase("S")) {
            AppState.sessionDataStale = true;
            title = "Successful!!";
        } else if (response_status.equalsIgnoreCase("P")) {
            title = "Pending!";
        } else {
            title = "Sorry Try Again!";
        }
        // Posted sticky, so a subscriber that registers after this call still receives the latest
        // result.
        EventBus.getDefault().postSticky(
                new PaymentResultEvent(serviceCode, statusCode, title, subTitle,
                        summaryRows, Boolean.FALSE, "", null));
    }

    /**
     * Opens the dialog on the UI thread; balRequired lands in showConfirmDialog's title parameter,
     * so the step-1 call passes REQUEST as the dialog title. Exceptions are recorded to
     * Crashlytics instead of propagating.
     */
    @Override
    public void showConfirmSheetOnUi(ArrayList<HashMap<String, String>> summaryRows,
            JSONObject responseObj, boolean dueAmountAllowed, boolean onlyAmountAllowed, String methodname, String balRequired) {
        try {
            getActivity().runOnUiThread(
                    () -> showConfirmDialog(responseObj, summaryRows, dueAmountAllowed, onlyAmountAllowed,
                            balRequired, methodname));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Maps dialog actions to payment steps: CONFIRM resends at step 2 without PIN or OTP, SUBMIT
     * resends at step 3 with the entered values for addRequestParams to send, RESEND_OTP requests
     * generateFinTxnOtp, RESEND_BEN_OTP goes to handleOtpAction without changing the step, and any
     * other action resets to step 1 first.
     */
    private void handleAuthAction(String methodName, String action, String pin, String otp) {
        if (action.equalsIgnoreCase("CONFIRM")) {
            flowStep = "2";
            mpinValue = "";
            otpValue = "";
            requestService(methodName);
        } else if (action.equalsIgnoreCase("SUBMIT")) {
            flowStep = "3";
            mpinValue = pin;
            otpValue = otp;
            requestService(methodName);
        } else if (action.equalsIgnoreCase("RESEND_OTP")) {
            requestService("generateFinTxnOtp");
        } else if (action.equalsIgnoreCase("RESEND_BEN_OTP")) {
            handleOtpAction(action);
        } else {
            flowStep = "1";
            handleOtpAction(action);
        }
    }

    private void showConfirmDialog(JSONObject responseObj, ArrayList summaryRows, boolean dueAmountAllowed,
            boolean onlyAmountAllowed, String title, String methodName) {
        // The flags are reset each time, so a missing MPIN_REQ or OTP_REQ, which String.valueOf
        // turns into null, leaves the dialog without that input.
        mpinRequired = false;
        this.otpRequired = false;
        nextMethod = "";
        if (String.valueOf(responseObj.get("MPIN_REQ")).equalsIgnoreCase("Y")) {
            mpinRequired = true;
        }
        if (String.valueOf(responseObj.get("OTP_REQ")).equalsIgnoreCase("Y")) {
            this.otpRequired = true;
        }
        // Kept in activeDialog, which the final-reply branches close through dismissActiveDialog;
        // setCancelable(false) stops back presses and outside touches from dismissing it.
        activeDialog = ConfirmPinDialog.create(summaryRows, dueAmountAllowed, onlyAmountAllowed,
                "SUMMARY", mpinRequired, this.otpRequired, title);
        ((ConfirmPinDialog) activeDialog)
                .setResultListener((action, first, second) ->
                        handleAuthAction(methodName, action, first, second));
        activeDialog.setCancelable(false);
        activeDialog.show(getActivity().getSupportFragmentManager(), "CONFIRM");
    }

    /**
     * Watches the payee ID field: any change marks the ID unverified, empties the payee name and
     * hides the remarks layout, so the user must validate again before the balance check.
     */
    public class PayeeIdWatcher implements TextWatcher {
        public View view;

        public PayeeIdWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.edt_payeeID:
                    upiVerified = true;
                    binding.secondInput.setText("");
                    binding.thirdInputLayout.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

/*
 * Runs a cardless cash withdrawal request screen: the user picks a debit account, types an amount
 * and a secret code, and then goes through a server flow of up to three confirmation steps.
 * Choosing an account triggers a balance request, and validation checks the entered amount against
 * the displayed balance. Each submit sends the "clcreq" action, and addRequestParams adds the
 * account, amount, secret code and the current flowStep. onServiceResponse handles each step's
 * reply: step 1 opens a confirm sheet, step 2 passes to the next-step handler, and the final step
 * builds result rows and posts a sticky PaymentResultEvent. The rows list and the tranDate, refNo
 * and txnId fields are shared by the confirm and result builders.
 */
package com.jalnolin;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class CardlessCashRequestFragment extends BankingBaseFragment
{
    public CardlessCashRequestBinding binding = null;
    public String accountType = "";
    /**
     * Toggle state for the secret code field: clicking while this is true switches to plain
     * numeric input, and clicking while it is false switches back to masked numeric input.
     */
    public boolean passwordVisible = true;
    /**
     * Label/value maps shared by buildConfirmRows and buildResultRows; each builder clears the
     * list before refilling it, so it holds only the most recent screen's rows.
     */
    public ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    /**
     * Filled only from a failed final-step response, then read again by the final success path, so
     * they keep their last values (empty on a fresh fragment).
     */
    public String tranDate = "", refNo = "", txnId = "";
    /**
     * Digits-only amount, taken from the input on submit and sent as TRAN_AMOUNT; it keeps that
     * value across later confirmation steps.
     */
    public String amount = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.lc_cardlesscash_request, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Applies the shared typefaces from AppState before attaching listeners.
        binding. titleText.setTypeface(AppState.titleTypeface);
        binding. accountLayout.setTypeface(AppState.regularTypeface);
        binding. amountRow.setTypeface(AppState.regularTypeface);
        binding. accountNumber.setTypeface(AppState.regularTypeface);
        binding. headerText.setTypeface(AppState.headerTypeface);
        binding. availBalance.setTypeface(AppState.amountTypeface);
        binding. amountInWords.setTypeface(AppState.amountTypeface);
        binding. noteText.setTypeface(AppState.regularTypeface);
        binding. submitButton.setTypeface(AppState.buttonTypeface);

        // Keeps the amount-in-words line in step with each edit of the amount field.
        binding. amountInput.addTextChangedListener(new AmountTextWatcher(binding. amountInput));

        // Fills the account picker; when the selected account changes, onAccountChanged runs and
        // requests that account's balance.
        setupCcaAccountSpinner(binding. accountLayout, binding. accountNumber, binding. accountSpinner, "");

        /***********************The method define here All listeners**************/

        binding. eyeToggle.setOnClickListener(this::toggleSecretVisibility);

        binding. submitButton.setOnClickListener(this::onSubmitClicked);
    }


    /*********************remaining Classes and methods**********************/

    /**
     * Event class when user input something then get event during the moment
     */
    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View view) {
            this.view = view;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when the watched view has the edtAmt id; any other view leaves the words
            // line untouched.
            if (view.getId() == R.id.edtAmt)
            {
                // The words line is shown only when the stripped text is a single-decimal number
                // other than empty or a bare "."; for example "1,250.5" shows words, while "." or
                // "" hides the layout and clears the text.
                if (isSingleDecimal(String.valueOf(binding.amountInput.getText()))){
                    if (!(stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase(""))){
                        if (!(stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase("."))){
                            binding.amountWordsLayout.setVisibility(View.VISIBLE);
                            String strAmt = AmountInWords.toWords(stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
                            binding.amountInWords.setText(strAmt);
                        }else {
                            binding.amountWordsLayout.setVisibility(View.GONE);
                            binding.amountInWords.setText("");
                        }
                    }else {
                        binding.amountWordsLayout.setVisibility(View.GONE);
                        binding.amountInWords.setText("");
                    }
                }else {
                    binding.amountWordsLayout.setVisibility(View.GONE);
                    binding.amountInWords.setText("");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void toggleSecretVisibility(View v) {
        // Does nothing when isClickAllowed() refuses the click.
        if (isClickAllowed()) {
            if (passwordVisible) {
                passwordVisible = false;
                binding.eyeToggle.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
                binding.secretCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                binding.secretCode.setText(String.valueOf(binding.secretCode.getText()));
            } else {
                passwordVisible = true;
                binding.eyeToggle.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
                binding.secretCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                binding.secretCode.setText(String.valueOf(binding.secretCode.getText()));
            }
        }
    }

    /**
     * The amount is stored and the request sent only after every check in validateInputs passes;
     * on the first call flowStep decides which confirmation step the server is asked for.
     */
    private void onSubmitClicked(View v) {
        if (validateInputs()) {
            amount = stripAmountFormatting(binding.amountInput.getText().toString());
            sendRequest("clcreq");
        }
    }

    private void showAvailableBalance(JSONObject response) {
        // Both branches set the same balance text, and the first also reveals the balance row on
        // the first response. validateInputs later parses this text, so an empty balance blocks
        // submission.
        if (binding.balanceRow.getVisibility() == View.GONE) {
            binding.balanceRow.setVisibility(View.VISIBLE);
            binding.availBalance.setText(" ` " + formatAmount(String.valueOf(
                    response.get("AvailBal"))));
        } else {
            binding.availBalance.setText(" ` " + formatAmount(String.valueOf(
                    response.get("AvailBal"))));
        }
    }

    @Override
    public void onServiceResponse(String action, JSONObject response) {
        // An expired session overrides every action; otherwise the action string picks the
        // handler, using the same keys that addRequestParams matches.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
        } else if (action.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The balance view is updated on the UI thread because this callback may arrive
                // off it.
                getActivity().runOnUiThread(() -> showAvailableBalance(response));
            }
        } else if (action.equalsIgnoreCase("clcreq")) {
            if (hasError()) {
                // Blocked or locked MPIN replies are found by upper-casing errorMessage, so any
                // letter case matches, and they take priority over every flowStep branch.
                if (response.containsKey("errorMessage") && (String.valueOf(
                        response.get("errorMessage")).toUpperCase().contains(
                        "MPIN HAS BEEN BLOCKED")
                        || String.valueOf(response.get(
                                "errorMessage")).toUpperCase().contains(
                        "MPIN IS LOCKED"))) {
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
                    String ccNumber = "", refId = "";

                    if (response.containsKey("ccNumber")) {
                        ccNumber = String.valueOf(response.get("ccNumber"));
                    }

                    if (response.containsKey("responseCode")) {
                        tranDate = "";
                        refNo = "";
                        txnId = "";

                        if (response.containsKey("TranDate")) {
                            tranDate = String.valueOf(response.get("TranDate"));
                        }
                        // A pending ("P") RefNo is split on " ~ " and then "@@@": for example "R12
                        // ~ AB@@@T9" gives refNo "R12", refId "AB" and txnId "T9". Any other code
                        // shows the error message as the result text.
                        if (String.valueOf(response.get("responseCode")).equalsIgnoreCase(
                                "P")) {
                            if (response.containsKey("RefNo")) {
                                String[] refSplit = String.valueOf(
                                        response.get("RefNo")).split(" ~ ");
                                refNo = refSplit[0];
                                String[] refIdParts = refSplit[1].split("@@@");
                                refId = refIdParts[0];
                                if (refIdParts.length > 1) {
                                    txnId = refIdParts[1];
                                }
                            }
                        } else {
                            refId = getErrorMessage();
                        }
                        buildResultRows(tranDate, txnId, refNo, String.valueOf(
                                response.get("responseCode")));
                        showResult(String.valueOf(response.get("responseCode")), refId, ccNumber);
                    } else {
                        tranDate = "";
                        refNo = "";
                        txnId = "";

                        if (response.containsKey("TranDate")) {
                            tranDate = String.valueOf(response.get("TranDate"));
                        }
                        buildResultRows(tranDate, txnId, refNo, "F");
                        showResult("F", getErrorMessage(), ccNumber);
                    }
                }
            } else {
                // Successful reply: step 1 shows the debit account and amount in a confirm sheet,
                // and step 2 hands the reply to the base class's next-step handler.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildConfirmRows();
                    showConfirmSheetOnUi(rows, response, false, false, action, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, action);
                } else {
                    dismissActiveDialog();
                    // The final success path marks confirmation as done and shows successMessage
                    // as the result text, with the server's responseCode as the status.
                    AppState.confirmationCompleted = true;
                    String ccNumber = "";
                    if (response.containsKey("ccNumber")) {
                        ccNumber = String.valueOf(response.get("ccNumber"));
                    }

                    buildResultRows(tranDate, txnId, refNo, String.valueOf(
                            response.get("responseCode")));
                    showResult(String.valueOf(
                                    response.get("responseCode")),
                            String.valueOf(response.get("successMessage")), ccNumber
                    );
                }
            }

        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {
        // Finds the entry whose key equals the shown account number, ignoring case, and takes
        // field index 7 of its "@@@"-split value as the account type. With no match, accountType
        // keeps its previous value and the balance request is still sent.
        for (Map.Entry<String, String> act : hashMap.entrySet()) {
            if (act.getKey().equalsIgnoreCase(
                    String.valueOf(binding.accountNumber.getText()))) {
                String[] accountDetails = hashMap.get(act.getKey()).split("@@@");
                accountType = accountDetails[7];
                break;
            }
        }
        sendRequest("getAccountBalance");
    }

    /**
     * Picks the heading from the status ("S" successful, "P" pending, anything else a retry
     * message) and sets the AppState flags. The event is posted sticky, so a subscriber that
     * registers later still receives it; the current rows are passed in two argument positions.
     */
    public final void showResult(String tranStatus, String message, String ccNumber) {
        AppState.resultShown = true;
        AppState.sessionDataStale = true;
        String heading = "";
        if (tranStatus.equalsIgnoreCase("S")) {
            heading = "Successful!!";
        } else if (tranStatus.equalsIgnoreCase("P")) {
            heading = "Pending!";
        } else {
            heading = "Sorry Try Again!";
        }

        EventBus.getDefault().postSticky(new PaymentResultEvent("",
                tranStatus, heading, message, rows, false, "", rows
        ));
    }

    public final void buildConfirmRows() {
        rows.clear();
        HashMap<String, String> accNumber = new HashMap<>();
        accNumber.put("LABEL", getResources().getString(R.string.debit_account));
        accNumber.put("VALUE", String.valueOf(binding.accountNumber.getText()));
        rows.add(accNumber);

        HashMap<String, String> txnAmount = new HashMap<>();
        txnAmount.put("LABEL", getResources().getString(R.string.amount));
        // The amount is re-read only while the amount row is visible; otherwise the amount stored
        // at submit is shown.
        if (binding.amountRow.getVisibility() == View.VISIBLE) {
            amount = stripAmountFormatting(binding.amountInput.getText().toString());
        }
        txnAmount.put("VALUE", amount);
        // Only the amount row carries the extra "AMT" key; the account row has LABEL and VALUE
        // alone.
        txnAmount.put("AMT", "1");
        rows.add(txnAmount);
    }

    public final void buildResultRows(String tranDate, String txnNo, String refNo, String tranStatus) {
        rows.clear();
        HashMap<String, String> accNumber = new HashMap<>();
        accNumber.put("LABEL", getResources().getString(R.string.debit_account));
        accNumber.put("VALUE", String.valueOf(binding.accountNumber.getText()));
        rows.add(accNumber);

        HashMap<String, String> txnAmount = new HashMap<>();
        txnAmount.put("LABEL", getResources().getString(R.string.amount));
        if (binding.amountRow.getVisibility() == View.VISIBLE) {
            amount = stripAmountFormatting(binding.amountInput.getText().toString());
        }
        txnAmount.put("VALUE", amount);
        txnAmount.put("AMT", "1");
        rows.add(txnAmount);

        // Optional rows appear only when non-empty: refNo goes under the transaction-id label and
        // txnNo under the reference-id label.
        if (!refNo.equalsIgnoreCase("")) {
            HashMap<String, String> txnId = new HashMap<>();
            txnId.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            txnId.put("VALUE", refNo);
            rows.add(txnId);
        }
        if (!txnNo.equalsIgnoreCase("")) {
            HashMap<String, String> refId = new HashMap<>();
            refId.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            refId.put("VALUE", txnNo);
            rows.add(refId);
        }

        HashMap<String, String> status = new HashMap<>();
        status.put("LABEL", getResources().getString(R.string.transaction_status));
        // Status text maps "S" and "P"; any other code, including "F", shows as failed.
        if (tranStatus.equalsIgnoreCase("S")) {
            status.put("VALUE", getResources().getString(R.string.successful));
        } else if (tranStatus.equalsIgnoreCase("P")) {
            status.put("VALUE", getResources().getString(R.string.pending));
        } else {
            status.put("VALUE", getResources().getString(R.string.failed));
        }
        rows.add(status);
    }

    @Override
    public JSONObject addRequestParams(String action, JSONObject jsonObject) {
        if (action.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed from the displayed account number, so "1234 5678" is sent as
            // "12345678".
            jsonObject.put("ACC_NUM", String.valueOf(
                    binding.accountNumber.getText()).replace(" ", ""));
            jsonObject.put("ACNT_TYPE", accountType);
        } else if (action.equals("clcreq")) {
            jsonObject.put("ACNT_NUMBER", String.valueOf(
                    binding.accountNumber.getText()).replace(" ", ""));
            jsonObject.put("SECRET_CODE", binding.secretCode.getText().toString());
            jsonObject.put("TRAN_AMOUNT", amount);
            // Sends the current flowStep so the server knows which confirmation step this call is
            // for.
            jsonObject.put("CONFIRM_REQ", flowStep);
            // The MPIN and OTP are sent only at step 3 and cleared right after, so later requests
            // never carry them again.
            if (flowStep.equalsIgnoreCase("3")) {
                jsonObject.put("TRAN_PIN", mpinValue);
                jsonObject.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return jsonObject;
    }

    public final void sendRequest(String txnType) {
        // The txnType string is the action key that addRequestParams and onServiceResponse match
        // later.
        requestService(txnType);
    }

    public final boolean validateInputs() {
        try {
            // Checks run in order and stop at the first failure: account, balance present, amount
            // present, then the numeric and secret code checks.
            if (binding.accountNumber.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Account Number", binding.accountNumber);
                return false;
            } else if (binding.availBalance.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return false;
            } else if (binding.amountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Amount", binding.amountInput);
                return false;
            } else {
                BigDecimal availBalance = new BigDecimal(stripAmountFormatting(
                        String.valueOf(binding.availBalance.getText())).trim());
                BigDecimal txnAmount = new BigDecimal(stripAmountFormatting(String.valueOf(
                        binding.amountInput.getText())));

                // compareTo < 1 rejects zero and negatives. Then an amount above the balance is
                // rejected (balance 500.00, amount 500.01 fails), while an amount equal to the
                // balance passes.
                if (txnAmount.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero",
                            binding.amountInput);
                    return false;
                } else if (txnAmount.compareTo(availBalance) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", binding.amountInput);
                    return false;
                } else if (binding.secretCode.getText().toString().trim().isEmpty()) {
                    showErrorOnUi("Please Enter Secret Code");
                    return false;
                } else if (binding.secretCode.getText().toString().trim().length() < 4) {
                    showErrorOnUi("Secret Code must be of 4 digits");
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            showErrorOnUi("Please Enter Valid Amount");
            return false;
        }
    }

}

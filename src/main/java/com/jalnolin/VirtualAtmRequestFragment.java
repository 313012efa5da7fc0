/*
 * Screen for a virtual ATM request. The user picks an account, and its balance is fetched and
 * shown; the user then enters an amount and a secret code and submits. Requests go out through
 * requestService with a tag, and addRequestParams and onServiceResponse branch on that same tag.
 * The regVATMrequest reply is routed by the inherited flowStep: step 1 shows a confirmation sheet,
 * step 2 goes to the next-step handler, and step 3 builds result rows in items and posts a sticky
 * PaymentResultEvent.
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
public class VirtualAtmRequestFragment extends BankingBaseFragment {

    public ForexBinding binding = null;
    /**
     * Rows of LABEL/VALUE maps, used for both the confirmation sheet and the result event; each
     * builder clears the list before filling it.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Filled from the final step-3 reply and passed to buildResultItems; all three are reset to
     * empty before each reply is parsed.
     */
    public String transactionDate="";
    public  String referenceNo="";
    public  String transactionId="";
    /**
     * Eighth @@@ field of the selected account's entry, sent as ACNT_TYPE with the balance
     * request.
     */
    public String accountType = "";
    /**
     * Amount with formatting stripped. It is set on submit, refreshed by the item builders and
     * sent as TRAN_AMOUNT.
     */
    public String amount = "";
    /**
     * True while the secret code field masks its digits; togglePinVisibility flips it.
     */
    public boolean pinHidden =true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = (ForexBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.lc_virtual_atm_request, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.labelFour.setTypeface(AppState.headerTypeface);
        binding.pinInputLayout.setTypeface(AppState.regularTypeface);
        binding.amountInputLayout.setTypeface(AppState.regularTypeface);
        binding.textInput.setTypeface(AppState.regularTypeface);
        binding.labelThree.setTypeface(AppState.labelTypeface);
        binding.titleLabel.setTypeface(AppState.valueTypeface);
        binding.labelTwo.setTypeface(AppState.valueTypeface);
        binding.labelOne.setTypeface(AppState.regularTypeface);
        binding.submitButton.setTypeface(AppState.buttonTypeface);
        // Shows the amount in words as the user types.
        binding.amountInput.addTextChangedListener(new AmountTextWatcher(binding.amountInput));
        setupCcaAccountSpinner(binding.pinInputLayout,binding.textInput,binding.currencySpinner,"");
        binding.iconImage.setOnClickListener(view_ -> {togglePinVisibility(view_);});
        binding.submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request goes out only after validateInput passes, and amount is
                        // stored from the field first so addRequestParams sends the submitted
                        // value.
                        if (validateInput()) {
                            amount = stripAmountFormatting(binding.amountInput.getText().toString());
                            requestAction("regVATMrequest");
                        }
                    }
                });
    }

    /**
     * Does nothing when isClickAllowed refuses. Otherwise it switches between plain numeric input
     * and the numeric password variation and swaps the eye icon to match.
     */
    private void togglePinVisibility(View view) {
        if (isClickAllowed()) {
            if (pinHidden) {
                pinHidden = false;
                binding.iconImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye_close));
                binding.pinView.setInputType(InputType.TYPE_CLASS_NUMBER);
                binding.pinView.setText(String.valueOf(binding.pinView.getText()));
            } else {
                pinHidden = true;
                binding.iconImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_white_eye));
                binding.pinView.setInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                binding.pinView.setText(String.valueOf(binding.pinView.getText()));
            }
        }
    }

    @Override
    public JSONObject addRequestParams(String requestType, JSONObject params) {
        // The balance tag is matched ignoring case, the withdrawal tag exactly. Spaces are removed
        // from the shown account number, so "1234 5678" is sent as "12345678".
        if(requestType.equalsIgnoreCase("getAccountBalance")){
            params.put("ACC_NUM", String.valueOf(binding.textInput.getText()).replace(" ",""));
            params.put("ACNT_TYPE", accountType);
        } else if (requestType.equals("regVATMrequest")) {
            params.put("ACNT_NUMBER", String.valueOf(binding.textInput.getText()).replace(" ",""));
            params.put("SECRET_CODE", binding.pinView.getText().toString());
            params.put("TRAN_AMOUNT", amount);
            params.put("CONFIRM_REQ", flowStep);
            // Only the third step carries MPIN and OTP. Both are cleared right after being added
            // so that a later request does not send them again.
            if(flowStep.equalsIgnoreCase("3")){
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return params;
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> transferInfo) {
        // Finds the entry whose key equals the shown account text, ignoring case, and takes index
        // 7 of its @@@-split value; fields a through h give h. Fewer than eight fields throw here.
        // With no match, accountType keeps its previous value. The balance is requested in every
        // case.
        for (Map.Entry<String, String> entry : transferInfo.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(String.valueOf(binding.textInput.getText()))) {
                String[] parts = transferInfo.get(entry.getKey()).split("@@@");
                accountType = parts[7];
                break;
            }
        }
        requestAction("getAccountBalance");
    }

    private void updateBalance(JSONObject response){
        // The bottom block becomes visible when the first balance arrives; later balances only
        // update the label. validateInput later parses this label as the available balance.
        if(binding.layoutBottom.getVisibility()==View.GONE){
            binding.layoutBottom.setVisibility(View.VISIBLE);
            binding.titleLabel.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(response.get("AvailBal"))));
        }else{
            binding.titleLabel.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(response.get("AvailBal"))));
        }
    }

    /**
     * Marks the transaction done and the session data stale. Maps status S to success, P to
     * pending and anything else to a retry message. The event is posted sticky so that a
     * subscriber registered later still receives it, and items is passed in both row-list slots.
     */
    public final void postResult(String status, String msg, String cardNumber) {
        AppState.transactionDone = true;
        AppState.sessionDataStale = true;
        String statusMessage = "";
        if (status.equalsIgnoreCase("S")) {
            statusMessage = "Successful!!";
        } else if (status.equalsIgnoreCase("P")) {
            statusMessage = "Pending!";
        } else{
            statusMessage = "Sorry Try Again!";
        }

        EventBus.getDefault().postSticky(new PaymentResultEvent("", status, statusMessage, msg, items, false, "", items));
    }

    @Override
    public void onServiceResponse(String apiName, JSONObject response) {
        // An inactive session stops all handling here, before any tag is checked.
        if(!AppState.isSessionActive()){
            showSessionExpiredOnUi();
            return;
        }
        if (apiName.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // updateBalance changes views, so it runs on the UI thread.
                    getActivity().runOnUiThread(() -> {
                        updateBalance(response);
                    });
                }
            } else if(apiName.equalsIgnoreCase("regVATMrequest")){
            if (hasError()) {
                // A blocked or locked MPIN is detected from the errorMessage text in any letter
                // case, and it gets its own screen whatever the step.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (isFinalResponse()) {
                    dismissActiveDialog();
                    String cardNumber = "";
                    if (response.containsKey("ccNumber")) {
                        cardNumber = String.valueOf(response.get("ccNumber"));
                    }

                    if (response.containsKey("responseCode")) {
                        transactionDate = "";
                        referenceNo = "";
                        transactionId = "";
                        String rrn = "";

                        if (response.containsKey("TranDate")) {
                            transactionDate = String.valueOf(response.get("TranDate"));
                        }
                        // For pending, RefNo is read as the reference, then " ~ ", then the rrn
                        // and an optional transaction id joined by @@@. "R1 ~ 77@@@T9" gives
                        // reference R1, rrn 77 and id T9. A RefNo without " ~ " throws at data[1].
                        if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                            if (response.containsKey("RefNo")) {
                                String[] data = String.valueOf(response.get("RefNo")).split(" ~ ");
                                referenceNo = data[0];
                                String[] txnData = data[1].split("@@@");
                                rrn = txnData[0];
                                if (txnData.length > 1) {
                                    transactionId = txnData[1];
                                }
                            }
                        } else {
                            // Codes other than P report the error message in place of rrn.
                            rrn = getErrorMessage();
                        }
                        buildResultItems(transactionDate, transactionId, referenceNo, String.valueOf(response.get("responseCode")));
                        postResult(String.valueOf(response.get("responseCode")), rrn, cardNumber);
                    } else {
                        transactionDate = "";
                        referenceNo = "";
                        transactionId = "";

                        if (response.containsKey("TranDate")) {
                            transactionDate = String.valueOf(response.get("TranDate"));
                        }
                        buildResultItems(transactionDate, transactionId, referenceNo, "F");
                        postResult("F", getErrorMessage(), cardNumber);
                    }
                } else {
                    // Non-final step-3 errors go back to the confirmation UI with the message.
                    if (flowStep.equalsIgnoreCase("3")) {
                        showConfirmMessageOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }

                }
            }else if (flowStep.equalsIgnoreCase("1")) {
                    buildConfirmItems();
                    showConfirmSheetOnUi(items, response, false, false, apiName, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, apiName);
                } else {
                    // A successful third step takes its status from responseCode and its message
                    // from successMessage.
                    dismissActiveDialog();
                    AppState.transactionConfirmed = true;
                    String cardNumber = "";
                    if (response.containsKey("ccNumber")) {
                        cardNumber = String.valueOf(response.get("ccNumber"));
                    }
                    // transactionDate, transactionId and referenceNo are used as the fields hold
                    // them; this branch reads none from response.
                    buildResultItems(transactionDate, transactionId, referenceNo, String.valueOf(response.get("responseCode")));
                    postResult(String.valueOf(response.get("responseCode")), String.valueOf(response.get("successMessage")), cardNumber);
                }
            }

    }

    /**
     * Builds two rows, debit account and amount. The amount is re-read from the field while its
     * layout is visible; otherwise the stored amount is used. Only the amount row carries AMT "1".
     */
    public final void buildConfirmItems() {
        items.clear();
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("LABEL", getResources().getString(R.string.debit_account));
        hMap.put("VALUE", String.valueOf(binding.textInput.getText()));
        items.add(hMap);

        hMap = new HashMap<String, String>();
        hMap.put("LABEL", getResources().getString(R.string.amount));
        if (binding.amountInputLayout.getVisibility() == View.VISIBLE) {
            amount = stripAmountFormatting(binding.amountInput.getText().toString());
        }
        hMap.put("VALUE", amount);
        hMap.put("AMT", "1");
        items.add(hMap);
    }

    /**
     * Always starts with the account and amount rows and ends with status. The transaction id row
     * comes from the third argument and the reference id row from the second, and each is added
     * only when non-empty. S maps to successful and P to pending; anything else, including an
     * empty code, maps to failed.
     */
    public final void buildResultItems(String transDate, String refNo, String transId, String status) {
        items.clear();
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("LABEL", getResources().getString(R.string.debit_account));
        hMap.put("VALUE", String.valueOf(binding.textInput.getText()));
        items.add(hMap);

        hMap = new HashMap<String, String>();
        hMap.put("LABEL", getResources().getString(R.string.amount));
        if (binding.amountInputLayout.getVisibility() == View.VISIBLE) {
            amount = stripAmountFormatting(binding.amountInput.getText().toString());
        }
        hMap.put("VALUE", amount);
        hMap.put("AMT", "1");
        items.add(hMap);

        if (!transId.equalsIgnoreCase("")) {
            hMap = new HashMap<>();
            hMap.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            hMap.put("VALUE", transId);
            items.add(hMap);
        }

        if (!refNo.equalsIgnoreCase("")) {
            hMap = new HashMap<>();
            hMap.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            hMap.put("VALUE", refNo);
            items.add(hMap);
        }

        hMap = new HashMap<String, String>();
        hMap.put("LABEL", getResources().getString(R.string.transaction_status));
        if (status.equalsIgnoreCase("S")) {
            hMap.put("VALUE", getResources().getString(R.string.successful));
        } else if (status.equalsIgnoreCase("P")) {
            hMap.put("VALUE", getResources().getString(R.string.pending));
        } else {
            hMap.put("VALUE", getResources().getString(R.string.failed));
        }
        items.add(hMap);
    }

    /**
     * The tags passed here are the strings that addRequestParams and onServiceResponse compare
     * against.
     */
    public final void requestAction(String tag) {
        requestService(tag);
    }

    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Acts only for the view with id edtAmt. Words are shown when the text passes
         * isSingleDecimal and, with formatting stripped, is neither empty nor a lone ".";
         * otherwise the words row is hidden and cleared.
         */
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

            if (view.getId() == R.id.edtAmt) {
                if (isSingleDecimal(String.valueOf(binding.amountInput.getText()))
                        && !stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase("")
                        && !stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase(".")) {
                    binding.layoutMiddle.setVisibility(View.VISIBLE);
                    String amt = AmountInWords.toWords(stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
                    binding.labelTwo.setText(amt);
                } else {
                    binding.layoutMiddle.setVisibility(View.GONE);
                    binding.labelTwo.setText("");
                }

            }
        }

        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: account chosen, balance loaded,
     * amount entered, amount above zero, amount within balance, then a secret code of at least
     * four characters after trimming. With balance 500, an amount of 500.01 fails as insufficient
     * while 500 passes. Any exception, such as text BigDecimal cannot parse, returns false with no
     * message.
     */
    public final boolean validateInput() {
        try {
            if (binding.textInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Account Number",binding.textInput);
                return false;
            } else if (binding.titleLabel.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return false;
            }else if (binding.amountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Amount",binding.amountInput);
                return false;
            }
            BigDecimal avlBalance = new BigDecimal(stripAmountFormatting(String.valueOf(binding.titleLabel.getText())).trim());
            BigDecimal txnAmt = new BigDecimal(stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
            // compareTo below 1 means the amount is zero or negative.
            if (txnAmt.compareTo(BigDecimal.ZERO) < 1) {
                showTextInputMessageOnUi("Amount should be greater than zero",binding.amountInput);
                return false;
            } else if (txnAmt.compareTo(avlBalance) == 1) {
                showTextInputMessageOnUi("Insufficient Balance ",binding.amountInput);
                return false;
            } else if (binding.pinView.getText().toString().trim().isEmpty()) {
                showErrorOnUi("Please Enter Secret Code");
                return false;
            }
            if (binding.pinView.getText().toString().trim().length() < 4) {
                showErrorOnUi("Secret Code must be of 4 digits");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}

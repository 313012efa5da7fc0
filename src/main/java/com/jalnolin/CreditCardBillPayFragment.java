/*
 * Drives a credit-card bill payment screen: it shows card dues from the shared menu object, lets
 * the user pick a debit account and a payment option, checks the amount against the fetched
 * balance, and then runs a multi-step "validateService" exchange. The base fragment calls
 * addRequestParams to build each request and onServiceResponse with each reply. flowStep picks the
 * stage: "1" opens a confirmation sheet, "2" hands off to the next-step handler, and the final
 * step carries MPIN and OTP and produces the receipt. summaryItems is shared by the confirmation
 * and receipt builders, and the result is posted as a sticky EventBus event.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class CreditCardBillPayFragment extends BankingBaseFragment {
    /**
     * Sent as SERVICE_CODE in the validateService request and used as the first argument of
     * PaymentResultEvent.
     */
    private final String serviceCode = "CCPAYTRF";
    /**
     * Assigned in onCreateView. Every other view access assumes that call has already run.
     */
    MandateUpdateBinding binding = null;
    /**
     * Rows for the confirmation sheet and the receipt, each a map with LABEL, VALUE and, on money
     * rows, AMT. Both builders clear and refill it, so it holds only the most recent set.
     */
    ArrayList<HashMap<String,String>> summaryItems = new ArrayList<>();
    /**
     * paymentAmount holds a bare amount string for the fixed-amount options. walletNumber and
     * cardNumber come from arguments or the menu object. tranDate, refNo and refId are reset and
     * refilled on each final response.
     */
    private String paymentAmount="", creditAcctNum = "", walletNumber = "", acntType = "", tranDate="", refNo="", refId="",cardNumber, cardDispNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key missing from the arguments yields "". With no arguments at all, both card fields
        // stay null until loadCardDetails sets cardNumber.
        if (getArguments() != null) {
            cardNumber = getArguments().containsKey("CARD_NUM") ? getArguments().getString("CARD_NUM"): "";
            cardDispNumber = getArguments().containsKey("CARD_DISP_NUM") ? getArguments().getString("CARD_DISP_NUM"): "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field so that listeners and service callbacks can reach the
        // views later.
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, com.jalnolin.jkbmpay.R.layout.lc_creditcard_billpay, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.rbPayAnyAmount.setTypeface(AppState.fontRegular);
        binding.rbPayAlternate.setTypeface(AppState.fontRegular);
        binding.rbPayDefault.setTypeface(AppState.fontRegular);
        binding.lblCardNumber.setTypeface(AppState.fontRegular);
        binding.tvCardNumber.setTypeface(AppState.fontMedium);
        binding.lblMinDue.setTypeface(AppState.fontRegular);
        binding.tvMinDue.setTypeface(AppState.fontMedium);
        binding.lblTotalDue.setTypeface(AppState.fontRegular);
        binding.tvTotalDue.setTypeface(AppState.fontMedium);
        binding.lblCreditLimit.setTypeface(AppState.fontRegular);
        binding.tvCreditLimit.setTypeface(AppState.fontMedium);
        binding.lblDueDate.setTypeface(AppState.fontRegular);
        binding.tvDueDate.setTypeface(AppState.fontMedium);
        binding.tilDebitAccount.setTypeface(AppState.fontRegular);
        binding.tilAnyAmt.setTypeface(AppState.fontRegular);
        binding.actvDebitAccount.setTypeface(AppState.fontRegular);
        binding.lblAvailableBalance.setTypeface(AppState.fontLight);
        binding.tvAvailableBalance.setTypeface(AppState.fontBold);
        binding.tvAmountInWords.setTypeface(AppState.fontBold);
        binding.btnSubmit.setTypeface(AppState.fontSemiBold);

        // Only edtAnyAmt gets the watcher, so its id check in onTextChanged always passes for this
        // instance.
        binding.edtAnyAmt.addTextChangedListener(new AmountTextWatcher(binding.edtAnyAmt));

        // Fills the debit-account dropdown. Choosing an account comes back through
        // onAccountChanged, which fetches that account's balance.
        setupCcaAccountSpinner(binding.tilDebitAccount, binding.actvDebitAccount, binding.ivDebitAccountDropdown,"");

        // Registered before loadCardDetails runs, so that the setChecked(true) call there fires
        // this listener and sets the initial amount state.
        binding.rgPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change first hides and clears the free-amount input, so no typed amount
                // carries over into a fixed-amount option.
                binding.tilAnyAmt.setVisibility(View.GONE);
                binding.edtAnyAmt.setText("");
                binding.layoutAmountInWords.setVisibility(View.GONE);

                switch (checkedId) {
                    // The due amounts are read back from the displayed text, e.g. the rupee symbol
                    // plus "1,250.00", so stripAmountFormatting is needed to turn them into a bare
                    // number for the request and for the balance comparison.
                    case com.jalnolin.jkbmpay.R.id.rbPayMinimum: paymentAmount = stripAmountFormatting(binding.tvMinDue.getText().toString()); break;
                    case com.jalnolin.jkbmpay.R.id.rbPayTotal: paymentAmount = stripAmountFormatting(binding.tvTotalDue.getText().toString()); break;
                    // Any other checked id shows the free-amount input. buildConfirmItems later
                    // takes the amount from that input while it is visible.
                    default:
                        binding.edtAnyAmt.setText("");
                        binding.tilAnyAmt.setVisibility(View.VISIBLE);
                        binding.layoutAmountInWords.setVisibility(View.VISIBLE);
                        binding.edtAnyAmt.requestFocus();
                        binding.edtAnyAmt.clearFocus();
                        break;
                }
            }
        });

        binding.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when local checks pass. The reply arrives in
                // onServiceResponse with the current flowStep.
                if (validateInput())
                    requestService("validateService");
            }
        });

        // Runs last, after all listeners are in place, because it checks a radio button.
        loadCardDetails();
    }

    @Override
    public void handleOtpAction(String value) {

    }

    /**
     * Copies card data from AppState.getMenuObject() into the view. Each optional key shows its
     * row when present and hides it when missing. Any exception, such as a null menu object, is
     * swallowed and leaves the rows set so far, and the default option may then stay unchecked.
     */
    private void loadCardDetails() {
        try {
            AbstractMap jsonObject = AppState.getMenuObject();

            binding.tvCardNumber.setText(cardDispNumber);

            if (jsonObject.containsKey("availableCreditLimit")) {
                // The server text drops its "INR " prefix and takes rupeeSymbol in its place: "INR
                // 5,000.00" is shown as rupeeSymbol followed by "5,000.00".
                binding.tvCreditLimit.setText(rupeeSymbol + jsonObject.get("availableCreditLimit").toString().replace("INR ",""));
                binding.layoutCreditLimit.setVisibility(View.VISIBLE);
            } else
                binding.layoutCreditLimit.setVisibility(View.GONE);

            if (jsonObject.containsKey("tad")) {
                binding.layoutTotalDue.setVisibility(View.VISIBLE);
                binding.tvTotalDue.setText(rupeeSymbol + jsonObject.get("tad").toString().replace("INR ",""));
            } else
                binding.layoutTotalDue.setVisibility(View.GONE);

            if (jsonObject.containsKey("mad")) {
                binding.layoutMinDue.setVisibility(View.VISIBLE);
                binding.tvMinDue.setText(rupeeSymbol + jsonObject.get("mad").toString().replace("INR ",""));
            } else
                binding.layoutMinDue.setVisibility(View.GONE);

            if (jsonObject.containsKey("paymentDueDate")) {
                binding.layoutDueDate.setVisibility(View.VISIBLE);
                binding.tvDueDate.setText(jsonObject.get("paymentDueDate").toString());
            } else
                binding.layoutDueDate.setVisibility(View.GONE);

            // walletNumber is later sent as CC_ACNT_NUM and matched against creditAcctNum in the
            // account-list reply.
            if (jsonObject.containsKey("walletNumber"))
                walletNumber = jsonObject.get("walletNumber").toString();
            // When present, the menu object's card number replaces the one passed in the
            // arguments. That value is sent as CARD_NUMBER.
            if (jsonObject.containsKey("cNumber"))
                cardNumber = jsonObject.get("cNumber").toString();

            // Fires the radio listener when the checked state changes, which sets up paymentAmount
            // or the free-amount field for the first option.
            binding.rbPayDefault.setChecked(true);
        } catch (Exception e) {}
    }

    /**
     * The map is keyed by the account text shown in the dropdown. Each value is a "@@@"-separated
     * record, and the entry at index 7 is taken as the account type for the balance request. With
     * no matching key, acntType keeps its old value, but the balance is requested anyway.
     */
    @Override
    public void onAccountChanged(HashMap<String,String> value) {
        for(Map.Entry<String, String> data: value.entrySet()) {
            if(data.getKey().equalsIgnoreCase(String.valueOf(binding.actvDebitAccount.getText()))) {
                String accDetailsArr[] = value.get(data.getKey()).split("@@@");
                acntType = accDetailsArr[7];
                break;
            }
        }
        requestService("getAccountBalance");
    }

    @Override
    public void onServiceResponse(String serviceMethod, JSONObject jsonObject) {
        // An expired session stops all handling, whatever the service method.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }

        if (serviceMethod.equalsIgnoreCase("getCreditAcntNumber")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Walks acList and keeps the creditAcctNum that matches walletNumber, ignoring
                // case. If several entries match, the last one wins, and if none match the field
                // keeps its previous value.
                if (jsonObject.containsKey("acList")) {
                    Iterator<JSONObject> jsonObjectIterator = ((JSONArray) jsonObject.get("acList")).iterator();
                    while (jsonObjectIterator.hasNext()) {
                        JSONObject reportHistoryObj2 = jsonObjectIterator.next();
                        if (reportHistoryObj2.containsKey("creditAcctNum")) {
                            if (reportHistoryObj2.get("creditAcctNum").toString().equalsIgnoreCase(walletNumber))
                                creditAcctNum = reportHistoryObj2.get("creditAcctNum").toString();
                        }
                    }
                }

                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result is reported on the UI thread. Nothing else here blocks
                        // payment on this value.
                        if (creditAcctNum.equalsIgnoreCase(""))
                            showErrorOnUi("Unable to fetch Credit Account Number. Please try again.");
                    }
                });
            }
        } else if (serviceMethod.equalsIgnoreCase("getAccountBalance")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The balance view is updated on the UI thread. validateInput later reads the same
                // text back to compare amounts.
                getActivity().runOnUiThread(() -> updateBalance(jsonObject));
            }
        }

        // This is a separate if rather than an else-if, but the earlier branches match different
        // method names, so only one branch handles any given reply.
        if (serviceMethod.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // A blocked or locked MPIN is found by a case-insensitive substring match on the
                // server's errorMessage and gets its own screen, before any flow-step handling.
                if (jsonObject.containsKey("errorMessage") && (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else {
                    if (!flowStep.equalsIgnoreCase("3"))
                        showErrorOnUi(getErrorMessage());
                    else {
                        // At the final step, an error reply that is not marked final goes to the
                        // confirmation message path instead of the result screen.
                        if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3"))
                                showConfirmMessageOnUi(getErrorMessage());
                            else
                                showErrorOnUi(getErrorMessage());
                        } else {
                            // A final error reply still produces a receipt. responseCode chooses
                            // the status, and without a responseCode the status is forced to "F".
                            dismissActiveDialog();
                            String ccNumber = "", errMsg="";

                            if (jsonObject.containsKey("ccNumber"))
                                ccNumber = String.valueOf(jsonObject.get("ccNumber"));

                            if (jsonObject.containsKey("responseCode")) {
                                tranDate = "";
                                refNo = "";
                                refId = "";

                                if (jsonObject.containsKey("TranDate"))
                                    tranDate = String.valueOf(jsonObject.get("TranDate"));

                                // For a pending reply, RefNo is read as "ref ~ message@@@refId".
                                // For example, "1234 ~ Queued@@@R7" gives refNo "1234", message
                                // "Queued" and refId "R7". When there is no "@@@" part, refId
                                // stays "".
                                if (String.valueOf(jsonObject.get("responseCode")).equalsIgnoreCase("P")) {
                                    if (jsonObject.containsKey("RefNo")) {
                                        String array[] = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                                        refNo = array[0];

                                        String array1[] = array[1].split("@@@");

                                        errMsg = array1[0];

                                        if (array1.length > 1)
                                            refId = array1[1];
                                    }
                                } else
                                    errMsg = getErrorMessage();

                                // The receipt must be built before showTransactionResult, because
                                // the posted event carries summaryItems.
                                buildReceiptItems(tranDate,refId,refNo,String.valueOf(jsonObject.get("responseCode")));
                                showTransactionResult(String.valueOf(jsonObject.get("responseCode")), errMsg, ccNumber);
                            } else {
                                tranDate = "";
                                refNo = "";
                                refId = "";

                                if (jsonObject.containsKey("TranDate"))
                                    tranDate = String.valueOf(jsonObject.get("TranDate"));

                                buildReceiptItems(tranDate,refId,refNo,"F");
                                showTransactionResult("F", getErrorMessage(), ccNumber);
                            }
                        }
                    }
                }
            } else {
                // On success, flowStep decides the stage. "1" fills confirmation rows and opens
                // the sheet, "2" passes the reply to the next-step handler, and any other value is
                // treated as the completed transaction.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildConfirmItems();
                    showConfirmSheetOnUi(summaryItems, jsonObject, false, false, serviceMethod, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jsonObject, serviceMethod);
                } else {
                    dismissActiveDialog();
                    // Marks the transaction as confirmed in the shared app state before the result
                    // is parsed.
                    AppState.txnConfirmed = true;
                    String ccNumber = "";

                    if (jsonObject.containsKey("ccNumber"))
                        ccNumber = String.valueOf(jsonObject.get("ccNumber"));

                    // Both TranDate and RefNo are needed to build a receipt. Without them, a
                    // generic failure dialog is shown and no result event is posted.
                    if (jsonObject.containsKey("TranDate") && jsonObject.containsKey("RefNo")) {
                        tranDate = String.valueOf(jsonObject.get("TranDate"));
                        String array[] = String.valueOf(jsonObject.get("RefNo")).split(" ~ ");
                        refNo = array[0];

                        // The text after " ~ " becomes the result message, and the text after
                        // "@@@", when present, becomes refId. Unlike the error path, refId is not
                        // reset first here.
                        String array1[] = array[1].split("@@@");

                        if (array1.length > 1)
                            refId = array1[1];

                        buildReceiptItems(tranDate,refId,refNo,String.valueOf(jsonObject.get("responseCode")));
                        showTransactionResult(String.valueOf(jsonObject.get("responseCode")), array1[0], ccNumber);
                    } else
                        showError(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        }
    }

    /**
     * The row is revealed the first time a balance arrives. After that, only the text is refreshed
     * with the formatted AvailBal.
     */
    private void updateBalance(JSONObject jsonObject) {
        if (binding.layoutAvailableBalance.getVisibility() == View.GONE) {
            binding.layoutAvailableBalance.setVisibility(View.VISIBLE);
            binding.tvAvailableBalance.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(jsonObject.get("AvailBal"))));
        } else {
            binding.tvAvailableBalance.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(jsonObject.get("AvailBal"))));
        }
    }

    /**
     * Shows the free amount in words while the user types. It only changes visibility and text,
     * never the amount itself.
     */
    public class AmountTextWatcher implements TextWatcher {

        private View view;

        private AmountTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (view.getId() == com.jalnolin.jkbmpay.R.id.edtAnyAmt) {
                // The words are shown only when isSingleDecimal accepts the text and the stripped
                // value is neither empty nor a lone ".". Typing "." hides the words row, and
                // "12.5" shows it.
                if(isSingleDecimal(String.valueOf(binding.edtAnyAmt.getText())) && !stripAmountFormatting(String.valueOf(binding.edtAnyAmt.getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(binding.edtAnyAmt.getText())).equalsIgnoreCase(".")) {
                    binding.layoutAmountInWords.setVisibility(View.VISIBLE);
                    String value = AmountInWords.toWords(stripAmountFormatting(String.valueOf(binding.edtAnyAmt.getText())));
                    binding.tvAmountInWords.setText(value);
                } else {
                    binding.layoutAmountInWords.setVisibility(View.GONE);
                    binding.tvAmountInWords.setText("");
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with its own message. Any exception, such
     * as a BigDecimal parse error on the balance or the minimum-due text, is caught and returns
     * false with no message.
     */
    private boolean validateInput() {
        try {
            if (binding.actvDebitAccount.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Account Number", binding.actvDebitAccount);
                return false;
            } else if(binding.rgPaymentOption.getCheckedRadioButtonId()==-1) {
                showErrorOnUi("Please Select Payment Option");
                return false;
            }

            // The balance text stays empty until getAccountBalance succeeds, so submitting before
            // a balance arrives is reported as insufficient balance.
            if(binding.tvAvailableBalance.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return false;
            }

            BigDecimal availBal = new BigDecimal(stripAmountFormatting(String.valueOf(binding.tvAvailableBalance.getText())).trim());
            BigDecimal actPayAmt = new BigDecimal(stripAmountFormatting(String.valueOf(binding.tvMinDue.getText())));

            // Unless the default or the alternate option is checked, only the any-amount option is
            // checked further. In that case the typed amount must be non-empty, no more than the
            // balance, and above zero.
            if(!binding.rbPayDefault.isChecked() && !binding.rbPayAlternate.isChecked()) {
                if (binding.rbPayAnyAmount.isChecked()) {
                    if(String.valueOf(binding.edtAnyAmt.getText()).equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Please Enter Amount", binding.edtAnyAmt);
                        return false;
                    }

                    BigDecimal enterAmt = new BigDecimal(stripAmountFormatting(String.valueOf(binding.edtAnyAmt.getText())));

                    // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means the amount is
                    // strictly greater. An amount equal to the balance passes.
                    if(enterAmt.compareTo(availBal) == 1) {
                        showErrorOnUi("Insufficient Balance");
                        return false;
                    }

                    // A result below 1 covers both 0 and -1, so 0 and negative amounts are
                    // rejected.
                    if(enterAmt.compareTo(BigDecimal.ZERO) < 1) {
                        showTextInputMessageOnUi("Amount should be greater than zero", binding.edtAnyAmt);
                        return false;
                    }
                }
            } else {
                // paymentAmount comes from the radio listener. If it is still "", the BigDecimal
                // constructor throws, and the catch returns false.
                BigDecimal payAmt = new BigDecimal(stripAmountFormatting(paymentAmount));
                if(payAmt.compareTo(availBal) == 1) {
                    showErrorOnUi("Insufficient Balance");
                    return false;
                }
            }
        } catch (Exception ne) {
            return false;
        }
        return true;
    }

    public void requestService(String serviceName) {
        super.requestService(serviceName);
    }

    @Override
    public JSONObject addRequestParams(String serviceMethod, JSONObject requestParam) {
        if(serviceMethod.equals("getCreditAcntNumber")) {
            requestParam.put("CCARD_NUMBER", cardNumber);
        } else if(serviceMethod.equalsIgnoreCase("getAccountBalance")) {
            // Spaces shown in the dropdown text are removed before the account number is sent.
            requestParam.put("ACC_NUM",String.valueOf(binding.actvDebitAccount.getText()).replace(" ",""));
            requestParam.put("ACNT_TYPE",acntType);
        } else if(serviceMethod.equals("validateService")){
            requestParam.put("SERVICE_CODE",serviceCode);
            requestParam.put("ACNT_NUMBER",String.valueOf(binding.actvDebitAccount.getText()).replace(" ",""));
            requestParam.put("CARD_NUMBER", cardNumber);
            requestParam.put("CC_ACNT_NUM", walletNumber);
            requestParam.put("CARD_HOLD_NAME", "");
            requestParam.put("DUE_DATE", binding.tvDueDate.getText().toString());
            requestParam.put("MIN_DUE_AMOUNT",stripAmountFormatting(binding.tvMinDue.getText().toString()));
            requestParam.put("TOTAL_OS_AMOUNT",stripAmountFormatting(binding.tvTotalDue.getText().toString()));
            requestParam.put("FRM_KEY",getCollectionPayload());

            // The amount is taken from the input field only when the any-amount option is checked,
            // and otherwise from paymentAmount.
            if(binding.rbPayAnyAmount.isChecked())
                requestParam.put("TRAN_AMOUNT",stripAmountFormatting(binding.edtAnyAmt.getText().toString()));
            else
                requestParam.put("TRAN_AMOUNT",paymentAmount);

            // flowStep is sent so the server can tell which stage this request belongs to.
            requestParam.put("CONFIRM_REQ",flowStep);

            // Credentials are sent only on the final step and are cleared right after being added,
            // so a later request cannot resend them.
            if(flowStep.equalsIgnoreCase("3")) {
                requestParam.put("TRAN_PIN", mpinValue);
                requestParam.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        }
        return requestParam;
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        // Posts a sticky event with the SERVICE_CODE argument, so a subscriber registered later
        // still receives it.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(getArguments().getString("SERVICE_CODE")));
    }

    /**
     * Sets the completion flags in AppState and posts the result as a sticky event. The title is
     * chosen by status: "S" is success, "P" is pending, and anything else is treated as failure.
     */
    private void showTransactionResult(String status, String message, String ccNumber) {
        AppState.txnCompleted = true;
        AppState.txnResultShown = true;
        String statusTitle = status.equalsIgnoreCase("S")? "Successful!!" : (status.equalsIgnoreCase("P")? "Pending!" : "Sorry Try Again!");
        // The last string argument joins fields with "#@#" in a fixed order: FUND_TRF, account,
        // paymentAmount, tranDate, refNo, ccNumber and "false". Receivers depend on that position.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode,status,statusTitle,message,summaryItems,false,"FUND_TRF#@#"+String.valueOf(binding.actvDebitAccount.getText()).replace(" ","")+"#@#"+paymentAmount+"#@#"+tranDate+"#@#"+refNo+"#@#"+ccNumber+"#@#false",summaryItems));
    }

    private void showMessageDialog(String mesg) {
        // Built with setCancelable(false), so the dialog closes only through OK, which then posts
        // the ServiceCodeEvent.
        Dialog dialog = new MaterialAlertDialogBuilder(context, com.jalnolin.jkbmpay.R.style.AlertDialogTheme).setTitle(getResources().getString(com.jalnolin.jkbmpay.R.string.app_name)).setMessage(mesg).setPositiveButton("OK", (dialogInterface, which) -> onConfirmClicked(dialogInterface,which)).setCancelable(false).show();
        // FLAG_SECURE is applied after show(), to this dialog's window only.
        if (AppState.blockScreenCapture) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);// Prevent screenshots
        }
    }

    /**
     * Fills summaryItems with the six confirmation rows. The AMT key appears only on the three
     * money rows.
     */
    private void buildConfirmItems() {
        summaryItems.clear();
        HashMap<String,String> fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.debit_account));
        fields.put("VALUE", String.valueOf(binding.actvDebitAccount.getText()));
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.card_number));
        fields.put("VALUE", cardDispNumber);
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.payment_amt));

        // When the free-amount input is visible, its stripped text replaces paymentAmount. Later
        // the request and the result event use that same value.
        if (binding.tilAnyAmt.getVisibility() ==View.VISIBLE)
            paymentAmount = stripAmountFormatting(binding.edtAnyAmt.getText().toString());

        fields.put("VALUE", paymentAmount);
        fields.put("AMT", "1");
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.due_date));
        fields.put("VALUE", binding.tvDueDate.getText().toString());
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.min_amount_due));
        fields.put("VALUE", stripAmountFormatting(binding.tvMinDue.getText().toString()));
        fields.put("AMT", "1");
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.outstand_amount));
        fields.put("VALUE", stripAmountFormatting(binding.tvTotalDue.getText().toString()));
        fields.put("AMT", "1");
        summaryItems.add(fields);
    }

    /**
     * Builds the same six rows as the confirmation, then adds the optional id rows and a final
     * status row. Callers pass refNo as strTxnId, so it appears under the transaction-id label.
     */
    private void buildReceiptItems(String tranDate, String strRefId, String strTxnId, String status) {
        summaryItems.clear();
        HashMap<String,String> fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.debit_account));
        fields.put("VALUE", String.valueOf(binding.actvDebitAccount.getText()));
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.card_number));
        fields.put("VALUE", cardDispNumber);
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.payment_amt));

        if (binding.tilAnyAmt.getVisibility() ==View.VISIBLE)
            paymentAmount = stripAmountFormatting(binding.edtAnyAmt.getText().toString());

        fields.put("VALUE", paymentAmount);
        fields.put("AMT", "1");
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.due_date));
        fields.put("VALUE", binding.tvDueDate.getText().toString());
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.min_amount_due));
        fields.put("VALUE", stripAmountFormatting(binding.tvMinDue.getText().toString()));
        fields.put("AMT", "1");
        summaryItems.add(fields);

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.outstand_amount));
        fields.put("VALUE", stripAmountFormatting(binding.tvTotalDue.getText().toString()));
        fields.put("AMT", "1");
        summaryItems.add(fields);

        // Empty ids are left out, so a failed reply without RefNo gets a receipt with no id rows.
        if(!strTxnId.equalsIgnoreCase("")) {
            fields = new HashMap<String,String>();
            fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.transaction_id) + ":");
            fields.put("VALUE", strTxnId);
            summaryItems.add(fields);
        }

        if(!strRefId.equalsIgnoreCase("")) {
            fields = new HashMap<String,String>();
            fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.reference_id) + ":");
            fields.put("VALUE", strRefId);
            summaryItems.add(fields);
        }

        fields = new HashMap<String,String>();
        fields.put("LABEL", getResources().getString(com.jalnolin.jkbmpay.R.string.transaction_status));

        // "S" maps to successful and "P" to pending. Any other code, including the forced "F", is
        // shown as failed.
        if(status.equalsIgnoreCase("S"))
            fields.put("VALUE", getResources().getString(com.jalnolin.jkbmpay.R.string.successful));
        else if(status.equalsIgnoreCase("P"))
            fields.put("VALUE", getResources().getString(com.jalnolin.jkbmpay.R.string.pending));
        else
            fields.put("VALUE", getResources().getString(com.jalnolin.jkbmpay.R.string.failed));

        summaryItems.add(fields);
    }

    /**
     * The dialog is shown on the UI thread. Any exception, such as a NullPointerException when
     * getActivity() returns null after detach, is recorded to Crashlytics and no dialog appears.
     */
    public void showError(String mesg) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(mesg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

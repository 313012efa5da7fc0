/*
 * Runs a payee money-transfer screen: it fills the form from its launch arguments, checks the
 * input, sends service requests and turns each response into UI, a receipt and a result event. The
 * payee comes from one of two sources: an entry in a serialized payee list, or a single
 * "@@@"-delimited payload string. Every request goes through validateAndRunService, then
 * requestService, then addRequestParams. Every reply comes back through onServiceResponse, which
 * dispatches on the action name. The "validateService" action steps through flowStep values 1 to
 * 3: a confirm sheet, a follow-up step, then the final result. That result fills detailRows and
 * remarkRows and is posted as a sticky EventBus event.
 */
package com.jalnolin;

import androidx.databinding.DataBindingUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Members used but not declared here, such as flowStep, mpinValue, otpValue, analytics, context,
 * requestService, hasError and the show…OnUi helpers, come from BankingBaseFragment. Most state
 * lives in public fields that are shared by the request builder, the response handler and the row
 * builders, so the order of those calls matters.
 */
public class ImpsPayeeTransferFragment extends BankingBaseFragment
{
    /**
     * Null until onCreateView runs. Every other method reads views through it, so none of them may
     * run before the view exists.
     */
    public FormScreenBinding binding = null;
    /**
     * Filled only by buildReceiptDetails, and only for non-scheduled transfers. It goes out with
     * the PaymentResultEvent. For a scheduled transfer it is cleared and left empty.
     */
    public ArrayList<HashMap<String, String>> remarkRows = new ArrayList<>();
    /**
     * Filled from a "getParticularBeneficiary" response. onPayeeListClicked uses it only when the
     * launch arguments carry no PAYEE_LIST.
     */
    public ArrayList<Payee> payees = new ArrayList<>();
    /**
     * Reset to "" on every account change, then taken from the sixth "@@@" field of the matching
     * account entry. It stays "" when no entry matches.
     */
    public String debitAccountType = "";
    /**
     * Both scheme fields are cleared on every "validateTpAc" response before the error check. A
     * failed validation therefore leaves them empty.
     */
    public String schemeCode = "";
    public String debitAccountBranch = "";
    public String schemeType = "";
    /**
     * Written only inside logTransferEvent, just before it is used as the analytics event name.
     */
    public String transferServiceCode = "";
    /**
     * Shared by buildConfirmRows and buildReceiptDetails. Each one clears it first, so it holds
     * whichever set of rows was built last. That list is handed to the confirm sheet and to the
     * result event.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();
    public int attemptCount = 0;
    /**
     * The beneficiary fields have no initial value. They stay null until a matching payee or a
     * payload with enough fields sets them. Both beneficiary requests send them as they stand.
     */
    public String beneficiaryId;
    public String beneficiaryCodeSl;
    public String beneficiaryName;
    /**
     * Read from the SERVICE_CODE argument in onViewCreated. It is carried in both the
     * PaymentResultEvent and the ServiceRequestEvent.
     */
    public String serviceCode = "";
    /**
     * When non-empty, this value replaces the typed remarks text in NARRATION and in the receipt
     * rows. onRemarksClicked resets it to "". Validation treats the value "More" the same as
     * empty.
     */
    public String remarks = "";
    /**
     * Set from the payee label when loading from a payee list, or from the first IFSC entry. It is
     * shown as the bank row on the confirm sheet.
     */
    public String debitBankName = "";
    /**
     * A transfer counts as scheduled only when all three schedule strings are non-empty. The
     * balance check runs only when all three are empty.
     */
    public String scheduleStartDate = "";
    public String scheduleFrequency = "";
    public String scheduleNoOfPayments = "";
    /**
     * Appended as the last field of the serviceParams string in postTransactionResult.
     */
    public boolean scheduleConfirmed = false;

    /**
     * These three receipt fields are reset and refilled from each final "validateService"
     * response. They are then read by buildReceiptDetails and postTransactionResult.
     */
    public String transactionDate = "";
    public String referenceId = "";
    public String transactionId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the layout through data binding, so views are reached as binding fields rather
        // than by findViewById.
        binding = (FormScreenBinding) DataBindingUtil.inflate(inflater, R.layout.lc_fundtransfer_payee_imps_p2p, container, false);
        return binding.getRoot();
    }
    @Override
    public void onViewCreated(View view , Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Assumes getArguments() is non-null. Every argument read in this class makes the same
        // assumption.
        serviceCode = getArguments().getString("SERVICE_CODE");
        binding.headerText.setTypeface(AppState.labelTypeface);
        binding.subHeaderText.setTypeface(AppState.labelTypeface);
        binding.debitAccountLayout.setTypeface(AppState.fieldTypeface);
        binding.creditAccountLayout.setTypeface(AppState.fieldTypeface);
        binding.amountLayout.setTypeface(AppState.fieldTypeface);
        binding.remarksLayout.setTypeface(AppState.fieldTypeface);
        // The watcher shows the amount in words as the user types. See AmountWatcher.
        binding.amountInput.addTextChangedListener(new AmountWatcher(binding.amountInput));
        // With no key listener, the keyboard cannot edit the credit field. Its text is set only by
        // loadPayeeFromArguments.
        binding.creditAccountInput.setKeyListener(null);
        binding.balanceLabel.setTypeface(AppState.captionTypeface);
        binding.balanceText.setTypeface(AppState.amountTypeface);
        binding.amountFormattedText.setTypeface(AppState.labelTypeface);
        binding.infoText.setTypeface(AppState.labelTypeface);
        binding.viewPayeeButton.setTypeface(AppState.fieldTypeface);
        binding.addRemarksButton.setTypeface(AppState.fieldTypeface);
        binding.scheduleButton.setTypeface(AppState.buttonTypeface);
        binding.payNowButton.setTypeface(AppState.buttonTypeface);
        binding.hintText.setTypeface(AppState.fieldTypeface);
        // The schedule button goes through onTransferClicked, which opens the schedule dialog. The
        // pay-now button goes through onClearScheduleClicked, which drops any schedule and
        // validates at once.
        binding.scheduleButton.setOnClickListener(view1 -> onTransferClicked(view1));
        binding.payNowButton.setOnClickListener(view1 -> onClearScheduleClicked(view1));
        binding.viewPayeeButton.setOnClickListener(view1 -> onPayeeListClicked(view1));
        binding.addRemarksButton.setOnClickListener(view1 -> onRemarksClicked(view1));
        // Runs last, after the binding is ready and the listeners are attached, because it writes
        // into the amount and remarks fields, which fires the amount watcher.
        loadPayeeFromArguments();
    }

    /**
     * The PAYEE_LIST source takes priority over PAYLOAD. If neither argument is present, no field
     * is filled and no account spinner is set up.
     */
    public final void loadPayeeFromArguments()
    {
        // Payee codes are expected in the form "id@@@sl". For example, a code "1234@@@02" gives
        // beneficiaryId "1234" and beneficiaryCodeSl "02". If no payee matches, the beneficiary
        // fields stay null.
        if (getArguments().getSerializable("PAYEE_LIST") != null)
        {
            ArrayList<Payee> payeeList = (ArrayList<Payee>) getArguments().getSerializable("PAYEE_LIST");

            for (Payee payee : payeeList)
            {
                // Compares the whole code string, delimiter included, with the BENEFICIARY_ID
                // argument, so the argument must carry both parts.
                if (getArguments().getString("BENEFICIARY_ID").equals(payee.getCode()))
                {
                    String[] payeeParts = payee.getCode().split("@@@");
                    beneficiaryId = payeeParts[0];
                    beneficiaryCodeSl = payeeParts[1];
                    // The credit hint holds the beneficiary id. buildConfirmRows later reads this
                    // hint as the "To" value, not the credit field text.
                    binding.creditAccountLayout.setHint(beneficiaryId);
                    beneficiaryName = payee.getNote();
                    debitBankName = payee.getLabel();
                    binding.creditAccountInput.setText(payee.getUrl() + " - " + debitBankName);

                    if (payee.getExtra() != null)
                    {
                        binding.remarksInput.setText(payee.getExtra());
                    }
                    // Stops at the first match, so a duplicate code later in the list is ignored.
                    break;
                }
            }

            // Passes "" as the last argument. The PAYLOAD branch passes the second payload field
            // in that position instead.
            setupCcaAccountSpinner(binding.debitAccountLayout, binding.debitAccountInput, binding.debitAccountList, "");
        }
        else if (getArguments().getString("PAYLOAD") != null)
        {
            // The payload must have at least six "@@@" fields; fewer makes the index reads throw
            // ArrayIndexOutOfBoundsException. The amount goes to the amount field, the third field
            // to the credit field and the sixth to the remarks.
            String[] payloadParts = getArguments().getString("PAYLOAD").split("@@@");
            String beneficiaryCode = payloadParts[0];
            String ifsc = payloadParts[1];
            String ifscLabel = payloadParts[2];
            String bankName = payloadParts[3].trim();
            String amount = payloadParts[4];
            String remark = payloadParts[5];

            // An optional seventh field holds "|"-separated parts, and parts 2 and 3 become the
            // beneficiary id and sl. For example, "a|b|ID9|S1" gives id "ID9" and sl "S1". With
            // four parts or fewer, both keep their previous values.
            if (payloadParts.length > 6)
            {
                String[] accountParts = payloadParts[6].split("\\|");

                if (accountParts.length > 3)
                {
                    beneficiaryId = accountParts[2];
                    beneficiaryCodeSl = accountParts[3];
                }
            }

            // The hint may be set to null here if the seventh field was missing or too short.
            binding.creditAccountLayout.setHint(beneficiaryId);
            binding.amountInput.setText(amount);
            binding.creditAccountInput.setText(ifscLabel);

            if (remark != null)
            {
                binding.remarksInput.setText(remark);
            }

            setupCcaAccountSpinner(binding.debitAccountLayout, binding.debitAccountInput, binding.debitAccountList, ifsc);
        }
    }
    /**
     * Runs the same checks as validateAndRunService except the amount-against-balance comparison.
     * That comparison is left to the later "validateService" call, which skips it for scheduled
     * transfers.
     */
    private void onTransferClicked(View view)
    {
        if (isClickAllowed())
        {
            if (binding.debitAccountInput.getText().toString().equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Please Select Debit Account", binding.debitAccountInput);
            }
            else if (binding.creditAccountInput.getText().toString().equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Please Select Credit Account", binding.creditAccountInput);
            }
            else if (stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Amount Cannot be blank", binding.amountInput);
            }
            else if (binding.balanceText.getText().toString().equalsIgnoreCase(""))
            {
                // An empty balance text means no balance has been loaded yet. That happens before
                // a debit account is chosen or after a failed balance request.
                showErrorOnUi("Insufficient Balance");
            }
            else
            {
                // A non-numeric string after stripping makes the BigDecimal constructor throw
                // NumberFormatException.
                BigDecimal amountValue = new BigDecimal(stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(binding.balanceText.getText())).trim());

                // compareTo(...) < 1 means the amount is less than or equal to zero. For example,
                // "0.00" is rejected and "0.01" is accepted.
                if (amountValue.compareTo(BigDecimal.ZERO) < 1)
                {
                    showTextInputMessageOnUi("Amount should be greater than zero", binding.amountInput);
                }
                else if ((remarks.equalsIgnoreCase("") || remarks.equalsIgnoreCase("More")) && String.valueOf(binding.remarksInput.getText()).equalsIgnoreCase(""))
                {
                    showErrorOnUi("Please enter your  binding.remarks");
                }
                else
                {
                    ScheduleDialogFragment scheduleDialogFragment = new ScheduleDialogFragment();
                    // The dialog reports an action and three schedule strings. onScheduleSubmitted
                    // decides whether to keep them.
                    scheduleDialogFragment.setListener((action, scheduleDate, frequency, noOfPayments) -> onScheduleSubmitted(scheduleDialogFragment, action, scheduleDate, frequency, noOfPayments));
                    // Not cancelable, so the dialog closes only through an action that reaches the
                    // listener, which dismisses it.
                    scheduleDialogFragment.setCancelable(false);
                    scheduleDialogFragment.show(getActivity().getSupportFragmentManager(), "SCHEDULE");
                }
            }
        }
    }
    /**
     * "SUBMIT" in any letter case keeps the schedule and starts validation. Any other action
     * clears the schedule and only dismisses the dialog.
     */
    private void onScheduleSubmitted(ScheduleDialogFragment scheduleDialogFragment, String action, String scheduleDate, String frequency, String noOfPayments)
    {
        if (action.equalsIgnoreCase("SUBMIT"))
        {
            scheduleConfirmed = true;
            scheduleStartDate = scheduleDate;
            scheduleFrequency = frequency;
            scheduleNoOfPayments = noOfPayments;
            // The schedule fields must be stored before this call: validateAndRunService reads
            // them to decide whether to skip the balance check, and addRequestParams sends them.
            validateAndRunService("validateService");
            scheduleDialogFragment.dismiss();
        }
        else
        {
            scheduleConfirmed = false;
            scheduleStartDate = "";
            scheduleFrequency = "";
            scheduleNoOfPayments = "";
            scheduleDialogFragment.dismiss();
        }
    }
    private void onClearScheduleClicked(View view)
    {
        if (isClickAllowed())
        {
            // The schedule fields are reset so that addRequestParams sends empty schedule values.
            scheduleConfirmed = false;
            scheduleStartDate = "";
            scheduleFrequency = "";
            scheduleNoOfPayments = "";
            // With the schedule cleared, this request runs the full amount-against-balance check.
            validateAndRunService("validateService");
        }
    }
    /**
     * Opens the payee viewer from whichever payee source exists. If there is none, it fetches the
     * beneficiary first.
     */
    private void onPayeeListClicked(View view)
    {
        if (isClickAllowed())
        {
            if (getArguments().getSerializable("PAYEE_LIST") != null)
            {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "VIEW_PAYEE");
                intent.putExtra("TITLE", getResources().getString(R.string.payeeView));
                intent.putExtra("BENEFICIARY_ID", beneficiaryId + "@@@" + beneficiaryCodeSl);
                intent.putExtra("PAYEE_LIST", getArguments().getSerializable("PAYEE_LIST"));
                intent.putExtra("VIEW_ONLY", "1");
                // Only this path waits for a result. onActivityResult forwards it and closes the
                // host activity.
                startActivityForResult(intent, AppConstants.REQUEST_VIEW_PAYEE);
            }
            else if (payees.size() > 0)
            {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "VIEW_PAYEE");
                intent.putExtra("TITLE", getResources().getString(R.string.payeeView));
                intent.putExtra("BENEFICIARY_ID", beneficiaryId + "@@@" + beneficiaryCodeSl);
                intent.putExtra("PAYEE_LIST", payees);
                intent.putExtra("VIEW_ONLY", "1");
                // Started without a result request, so onActivityResult does not react when this
                // viewer closes.
                startActivity(intent);
            }
            else
            {
                // The response only fills payees. The user must tap again to open the viewer.
                // validateAndRunService also refuses this request until a debit account is
                // selected.
                validateAndRunService("getParticularBeneficiary");
            }
        }
    }
    /**
     * Unlike the other handlers, this one does not check isClickAllowed.
     */
    private void onRemarksClicked(View view)
    {
        // Clearing remarks makes the typed remarks text the narration from now on.
        remarks = "";
        binding.remarksLayout.setVisibility(View.VISIBLE);
        binding.remarksInput.requestFocus();
        // Focus is requested first, so the soft keyboard opens on the remarks field.
        InputMethodManager inputMethodManager = (InputMethodManager) binding.remarksInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(binding.remarksInput, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * The session check comes before any action, so an expired session hides every response.
     * Balance and IFSC results are applied on the UI thread through runOnUiThread.
     */
    @Override
    public void onServiceResponse(String action, JSONObject response)
    {
        if (!AppState.isSessionActive())
        {
            showSessionExpiredOnUi();
        }
        else if (action.equalsIgnoreCase("getAccountBalance"))
        {
            if (hasError())
            {
                showErrorOnUi(getErrorMessage());
            }
            else
            {
                getActivity().runOnUiThread(() -> showAccountBalance(response));
            }
        }
        else if (action.equalsIgnoreCase("getIfsc"))
        {
            // IFSC errors are ignored: nothing is shown and the bank name is left unchanged.
            if (!hasError())
            {
                getActivity().runOnUiThread(() -> showIfscBankName(response));
            }
        }
        else if (action.equalsIgnoreCase("validateTpAc"))
        {
            schemeCode = "";
            schemeType = "";

            if (hasError())
            {
                showErrorOnUi(getErrorMessage());
            }
            else
            {
                if (response.containsKey("SCHEME_TYPE"))
                {
                    schemeType = (String) response.get("SCHEME_TYPE");
                }

                if (response.containsKey("SCHEME_CODE"))
                {
                    schemeCode = (String) response.get("SCHEME_CODE");
                }

                BigDecimal payableAmount = new BigDecimal("0");
                BigDecimal minAmount = new BigDecimal("1");
                BigDecimal transferAmount = new BigDecimal(stripAmountFormatting(String.valueOf(binding.amountInput.getText())));

                // A successful account validation chains straight into "validateService". That
                // request passes the same checks in validateAndRunService.
                validateAndRunService("validateService");
            }
        }
        else if (action.equalsIgnoreCase("getParticularBeneficiary"))
        {
            if (hasError())
            {
                showErrorOnUi(getErrorMessage());
            }
            else
            {
                // Cleared before parsing, so the list mirrors the latest successful response. An
                // error response keeps the previous list.
                payees.clear();
                JSONArray payeeArray = (JSONArray) response.get("BENEFICIARY_LIST");

                if (payeeArray != null && payeeArray.size() > 0)
                {
                    for (Iterator iterator = payeeArray.iterator(); iterator.hasNext(); )
                    {
                        JSONObject payeeObj = (JSONObject) iterator.next();
                        Payee payee = new Payee();

                        if (payeeObj.containsKey("BENMAST_REMARKS"))
                        {
                            payee.setExtra(payeeObj.get("BENMAST_REMARKS").toString());
                        }

                        if (payeeObj.containsKey("BENEFICIARY_NAME"))
                        {
                            payee.setNote(payeeObj.get("BENEFICIARY_NAME").toString());
                            // Overwritten by every entry that has a name, so the last named entry
                            // wins.
                            beneficiaryName = String.valueOf(payeeObj.get("BENEFICIARY_NAME"));
                        }

                        if (payeeObj.containsKey("BENEFICIARY_IFSC"))
                        {
                            payee.setSummary(payeeObj.get("BENEFICIARY_IFSC").toString());
                        }

                        if (payeeObj.containsKey("BENMASTDTL_TRANSFER_TYPE"))
                        {
                            payee.setDetail(payeeObj.get("BENMASTDTL_TRANSFER_TYPE").toString());
                        }

                        if (payeeObj.containsKey("BENEFICIARY_ID"))
                        {
                            payee.setCode(payeeObj.get("BENEFICIARY_ID").toString());
                        }

                        if (payeeObj.containsKey("BRANCH_NAME"))
                        {
                            payee.setTitle(payeeObj.get("BRANCH_NAME").toString());
                        }

                        if (payeeObj.containsKey("BENEFICIARY_ACNT"))
                        {
                            payee.setType(payeeObj.get("BENEFICIARY_ACNT").toString());
                        }

                        if (payeeObj.containsKey("BENEFIARY_ACCOUNT_TYPE"))
                        {
                            payee.setCategory(payeeObj.get("BENEFIARY_ACCOUNT_TYPE").toString());
                        }

                        if (payeeObj.containsKey("BANK_NAME"))
                        {
                            payee.setLabel(payeeObj.get("BANK_NAME").toString());
                        }
                        else
                        {
                            // Used only when BANK_NAME is missing: transfer type "3" falls back to
                            // AppConstants.BANK_NAME, and any other type leaves the label unset.
                            if ("3".equalsIgnoreCase(payee.getDetail()))
                            {
                                payee.setLabel(AppConstants.BANK_NAME);
                            }
                        }

                        if (payeeObj.containsKey("FLAG"))
                        {
                            payee.setId(payeeObj.get("FLAG").toString());
                        }

                        payees.add(payee);
                    }
                }
            }
        }
        else if (action.equalsIgnoreCase("validateService"))
        {
            if (hasError())
            {
                // Matches are case-insensitive because the message is upper-cased first. A
                // blocked-MPIN message takes priority over every flow step.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED")))
                {
                    showMpinBlockedOnUi();
                }
                else if (!flowStep.equalsIgnoreCase("3"))
                {
                    showErrorOnUi(getErrorMessage());
                }
                else if (!isFinalResponse())
                {
                    if (flowStep.equalsIgnoreCase("3"))
                    {
                        showConfirmMessageOnUi(getErrorMessage());
                    }
                    else
                    {
                        showErrorOnUi(getErrorMessage());
                    }
                }
                else
                {
                    // A final step-3 response that carries an error still produces a receipt and a
                    // result event, with the server's status or "F".
                    dismissActiveDialog();
                    String ccnNumber = "";
                    String referenceNumber = "";

                    if (response.containsKey("ccNumber"))
                    {
                        ccnNumber = String.valueOf(response.get("ccNumber"));
                    }

                    if (response.containsKey("responseCode"))
                    {
                        transactionDate = "";
                        referenceId = "";
                        transactionId = "";

                        if (response.containsKey("TranDate"))
                        {
                            transactionDate = String.valueOf(response.get("TranDate"));
                        }

                        // For status "P", a RefNo such as "R1 ~ N7@@@T3" gives referenceId "R1",
                        // referenceNumber "N7" and transactionId "T3". The RefNo must contain " ~
                        // ", or reading index 1 throws.
                        if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P"))
                        {
                            if (response.containsKey("RefNo"))
                            {
                                String[] responseParts = String.valueOf(response.get("RefNo")).split(" ~ ");
                                referenceId = responseParts[0];
                                String[] innerParts = responseParts[1].split("@@@");
                                referenceNumber = innerParts[0];

                                if (innerParts.length > 1)
                                {
                                    transactionId = innerParts[1];
                                }
                            }
                        }
                        else
                        {
                            // For any status other than "P", the error message takes the place of
                            // the reference number in the event.
                            referenceNumber = getErrorMessage();
                        }

                        // The receipt must be built first: postTransactionResult sends detailRows
                        // and remarkRows, so calling it earlier would send stale rows.
                        buildReceiptDetails(transactionDate, transactionId, referenceId, String.valueOf(response.get("responseCode")));
                        postTransactionResult(String.valueOf(response.get("responseCode")), referenceNumber, ccnNumber);
                    }
                    else
                    {
                        // With no responseCode at all, the transfer is reported as failed ("F").
                        transactionDate = "";
                        referenceId = "";
                        transactionId = "";

                        if (response.containsKey("TranDate"))
                        {
                            transactionDate = String.valueOf(response.get("TranDate"));
                        }

                        buildReceiptDetails(transactionDate, transactionId, referenceId, "F");
                        postTransactionResult("F", getErrorMessage(), ccnNumber);
                    }
                }
            }
            else if (flowStep.equalsIgnoreCase("1"))
            {
                // Step 1 shows the confirm sheet built from the current form values.
                buildConfirmRows();
                showConfirmSheetOnUi(detailRows, response, false, false, action, "TRANSACTION");
            }
            else if (flowStep.equalsIgnoreCase("2"))
            {
                // Step 2 is handed to the base class.
                handleFrmNextStepTxnOnUi(response, action);
            }
            else
            {
                // Any other step, in practice the final one, needs both TranDate and RefNo. If
                // either is missing, only a generic failure dialog appears and no result event is
                // posted.
                dismissActiveDialog();
                String ccnNumber = "";

                if (response.containsKey("ccNumber"))
                {
                    ccnNumber = String.valueOf(response.get("ccNumber"));
                }

                if (!response.containsKey("TranDate") || !response.containsKey("RefNo"))
                {
                    showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                }
                else
                {
                    transactionDate = String.valueOf(response.get("TranDate"));
                    transactionId = "";
                    // Same " ~ " and "@@@" split as the pending branch. Here innerParts[0] becomes
                    // the event's reference number.
                    String[] responseParts = String.valueOf(response.get("RefNo")).split(" ~ ");
                    referenceId = responseParts[0];
                    String[] innerParts = responseParts[1].split("@@@");

                    if (innerParts.length > 1)
                    {
                        transactionId = innerParts[1];
                    }

                    // If responseCode is absent, String.valueOf gives "null", which maps to the
                    // failed status in both the receipt and the event.
                    buildReceiptDetails(transactionDate, transactionId, referenceId, String.valueOf(response.get("responseCode")));
                    postTransactionResult(String.valueOf(response.get("responseCode")), innerParts[0], ccnNumber);
                }
            }
        }
        else if (action.equalsIgnoreCase("generateFinTxnOtp") && hasError())
        {
            showErrorOnUi(getErrorMessage());
        }
    }
    private void showAccountBalance(JSONObject response)
    {
        binding.balanceLayout.setVisibility(View.VISIBLE);
        // The text gets a " ` " prefix. The later parse in validateAndRunService removes it with
        // stripAmountFormatting and trim. A non-empty value here is what lets transfers pass the
        // balance gate.
        binding.balanceText.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
    }
    /**
     * A null or empty IFSCLIST leaves the bank name unchanged.
     */
    private void showIfscBankName(JSONObject response)
    {
        JSONArray ifscArray = (JSONArray) response.get("IFSCLIST");

        if (ifscArray != null && ifscArray.size() > 0)
        {
            // only the first IFSC entry is used
            Iterator iterator = ifscArray.iterator();

            if (iterator.hasNext())
            {
                JSONObject ifscObj = (JSONObject) iterator.next();
                debitBankName = String.valueOf(ifscObj.get("BANK_NAME"));
            }
        }

        // A null name means no payee-list entry supplied one, so the beneficiary is fetched. An
        // empty string does not trigger a fetch.
        if (beneficiaryName == null)
        {
            validateAndRunService("getParticularBeneficiary");
        }
    }
    /**
     * Looks up the entry whose key equals the debit field text (ignoring case) and reads its "@@@"
     * fields 5 and 6, so the value needs at least seven fields. Any exception skips the balance
     * request and is recorded to Crashlytics.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> hashMap)
    {
        try
        {
            debitAccountType = "";

            for (Map.Entry<String, String> entry : hashMap.entrySet())
            {
                if (entry.getKey().equalsIgnoreCase(String.valueOf(binding.debitAccountInput.getText())))
                {
                    String[] accountParts = hashMap.get(entry.getKey()).split("@@@");
                    debitAccountType = accountParts[5];
                    debitAccountBranch = accountParts[6];
                    break;
                }
            }

            // Requests the balance whether or not an entry matched.
            validateAndRunService("getAccountBalance");
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Fills params in place and returns the same object. Actions not listed here go out with only
     * what the caller already put in.
     */
    @Override
    public JSONObject addRequestParams(String action, JSONObject params)
    {
        if (action.equalsIgnoreCase("getAccountBalance"))
        {
            // Spaces are removed, so "1234 5678" is sent as "12345678".
            params.put("ACC_NUM", String.valueOf(binding.debitAccountInput.getText()).replace(" ", ""));
        }
        else if (action.equalsIgnoreCase("validateTpAc"))
        {
            params.put("AC_NO", String.valueOf(binding.creditAccountInput.getText()).replace(" ", ""));
        }
        else if (action.equalsIgnoreCase("getParticularBeneficiary"))
        {
            params.put("BENEFICIARY_ID", beneficiaryId);
            params.put("BENEFICIARY_CODE_SL", beneficiaryCodeSl);
            params.put("SERVICE_TYPE", "7M");
            params.put("MMID_TYPE", "");
        }
        else if (action.equalsIgnoreCase("validateService"))
        {
            params.put("SERVICE_CODE", "IMPSP2PTRF");
            params.put("FRM_KEY", getCollectionPayload());
            params.put("BENEFICIARY_ID", beneficiaryId);
            params.put("BENEFICIARY_CODE_SL", beneficiaryCodeSl);
            params.put("ACNT_NUMBER", String.valueOf(binding.debitAccountInput.getText()).replace(" ", ""));
            params.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(binding.amountInput.getText())));

            // Follows the same narration rule as the receipt rows: the remarks field wins when
            // non-empty.
            if (remarks.equalsIgnoreCase(""))
            {
                params.put("NARRATION", String.valueOf(binding.remarksInput.getText()));
            }
            else
            {
                params.put("NARRATION", remarks);
            }

            params.put("NICK_NAME", "");
            // Empty strings mean "pay now". After a submitted schedule, the dialog values are
            // sent.
            params.put("SCHEDULE_DATE", scheduleStartDate);
            params.put("FREQUENCY", scheduleFrequency);
            params.put("NO_OF_PAYMENTS", scheduleNoOfPayments);
            // The server receives the current flow step, and step 3 also carries the PIN and OTP.
            params.put("CONFIRM_REQ", flowStep);

            if (flowStep.equalsIgnoreCase("3"))
            {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                // Cleared right after use, so a later request never resends them.
                mpinValue = "";
                otpValue = "";
            }
        }

        return params;
    }
    /**
     * The single gate before requestService. A failed check shows a message and sends nothing.
     */
    public final void validateAndRunService(String action)
    {
        // Balance and beneficiary lookups need only a selected debit account.
        if (action.equalsIgnoreCase("getAccountBalance") || action.equalsIgnoreCase("getParticularBeneficiary"))
        {
            if (binding.debitAccountInput.getText().toString().equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Please Select Debit Account", binding.debitAccountInput);
            }
            else
            {
                requestService(action);
            }
        }
        else if (action.equalsIgnoreCase("validateService") || action.equalsIgnoreCase("validateTpAc"))
        {
            if (binding.debitAccountInput.getText().toString().equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Please Select Debit Account", binding.debitAccountInput);
            }
            else if (binding.creditAccountInput.getText().toString().equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Please Select Credit Account", binding.creditAccountInput);
            }
            else if (stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase(""))
            {
                showTextInputMessageOnUi("Amount Cannot be blank", binding.amountInput);
            }
            else if (binding.balanceText.getText().toString().equalsIgnoreCase(""))
            {
                showErrorOnUi("Insufficient Balance");
            }
            else
            {
                BigDecimal transferAmount = new BigDecimal(stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(binding.balanceText.getText())).trim());

                if (transferAmount.compareTo(BigDecimal.ZERO) < 1)
                {
                    showTextInputMessageOnUi("Amount should be greater than zero", binding.amountInput);
                }
                else if (transferAmount.compareTo(balance) == 1 && scheduleStartDate.equalsIgnoreCase("") && scheduleFrequency.equalsIgnoreCase("") && scheduleNoOfPayments.equalsIgnoreCase(""))
                {
                    showTextInputMessageOnUi("Insufficient Balance ", binding.amountInput);
                }
                else if ((remarks.equalsIgnoreCase("") || remarks.equalsIgnoreCase("More")) && String.valueOf(binding.remarksInput.getText()).equalsIgnoreCase(""))
                {
                    showErrorOnUi("Please enter your  binding.remarks");
                }
                else
                {
                    requestService(action);
                }
            }
        }
        else
        {
            // Actions such as "getIfsc" or "generateFinTxnOtp" skip every check.
            requestService(action);
        }
    }
    /**
     * Does nothing here. The PIN reaches the request only through mpinValue in addRequestParams.
     */
    @Override
    public void handleOtpAction(String mpinValue)
    {

    }
    /**
     * Maps "S" to SUCCESS, "P" to PENDING and everything else, including "null", to FAILED. The
     * amount is logged exactly as typed, formatting included.
     */
    public final void logTransferEvent(String responseCode)
    {
        try
        {
            transferServiceCode = "IMPSP2PTRF";
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", transferServiceCode);
            bundle.putString("AMOUNT", String.valueOf(binding.amountInput.getText()));

            if (responseCode.equalsIgnoreCase("S"))
            {
                bundle.putString("STATUS", "SUCCESS");
            }
            else if (responseCode.equalsIgnoreCase("P"))
            {
                bundle.putString("STATUS", "PENDING");
            }
            else
            {
                bundle.putString("STATUS", "FAILED");
            }

            analytics.logEvent(transferServiceCode, bundle);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Sets the global transaction flags before posting. A sticky event stays available to
     * subscribers that register after the post.
     */
    public final void postTransactionResult(String responseCode, String referenceNumber, String ccnNumber)
    {
        AppState.transactionUpdated = true;
        AppState.transactionPosted = true;
        String status = "Sorry Try Again!";

        if (responseCode.equalsIgnoreCase("S"))
        {
            status = "Successful!!";
        }
        else if (responseCode.equalsIgnoreCase("P"))
        {
            status = "Pending!";
        }

        logTransferEvent(responseCode);
        // Fields are joined with "#@#", for example
        // "FUND_TRF#@#12345678#@#1,000#@#date#@#R1#@#ccn#@#false". The amount keeps its display
        // formatting here.
        String serviceParams = "FUND_TRF#@#" + String.valueOf(binding.debitAccountInput.getText()).replace(" ", "") + "#@#" + binding.amountInput.getText() + "#@#" + transactionDate + "#@#" + referenceId + "#@#" + ccnNumber + "#@#" + scheduleConfirmed;
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, status, referenceNumber, detailRows, Boolean.TRUE, serviceParams, remarkRows));
    }
    /**
     * Rows follow a fixed order: From, To, bank, amount, remarks, then the schedule rows. The "To"
     * value is the credit hint, which holds the beneficiary id.
     */
    public final void buildConfirmRows()
    {
        detailRows.clear();
        HashMap<String, String> fromRow = new HashMap<>();
        fromRow.put("LABEL", getResources().getString(R.string.from) + ":");
        fromRow.put("VALUE", String.valueOf(binding.debitAccountInput.getText()));
        fromRow.put("HINT", String.valueOf(binding.debitAccountLayout.getHint()));
        detailRows.add(fromRow);
        HashMap<String, String> toRow = new HashMap<>();
        toRow.put("LABEL", getResources().getString(R.string.to) + ":");
        toRow.put("VALUE", String.valueOf(binding.creditAccountLayout.getHint()));
        detailRows.add(toRow);
        HashMap<String, String> bankRow = new HashMap<>();
        bankRow.put("LABEL", "");
        bankRow.put("VALUE", debitBankName);
        bankRow.put("HINT", getResources().getString(R.string.debit_bank));
        detailRows.add(bankRow);
        HashMap<String, String> amountRow = new HashMap<>();
        amountRow.put("LABEL", getResources().getString(R.string.amount) + ":");
        amountRow.put("VALUE", stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
        // AMT marks the amount row. buildReceiptDetails sets the same flag on its amount row.
        amountRow.put("AMT", "1");
        detailRows.add(amountRow);

        HashMap<String, String> remarkRow = new HashMap<>();
        remarkRow.put("LABEL", getResources().getString(R.string.remarks) + ":");

        if (remarks.equalsIgnoreCase(""))
        {
            remarkRow.put("VALUE", String.valueOf(binding.remarksInput.getText()));
        }
        else
        {
            remarkRow.put("VALUE", remarks);
        }

        detailRows.add(remarkRow);

        // Schedule rows appear only when all three values are set, the same rule that skips the
        // balance check.
        if (!scheduleStartDate.equalsIgnoreCase("") && !scheduleFrequency.equalsIgnoreCase("") && !scheduleNoOfPayments.equalsIgnoreCase(""))
        {
            HashMap<String, String> startDateRow = new HashMap<>();
            startDateRow.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
            startDateRow.put("VALUE", scheduleStartDate);
            detailRows.add(startDateRow);
            HashMap<String, String> frequencyRow = new HashMap<>();
            frequencyRow.put("LABEL", getResources().getString(R.string.frequency) + ":");
            frequencyRow.put("VALUE", scheduleFrequency);
            detailRows.add(frequencyRow);
            HashMap<String, String> paymentsRow = new HashMap<>();
            paymentsRow.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
            paymentsRow.put("VALUE", scheduleNoOfPayments);
            detailRows.add(paymentsRow);
        }
    }
    /**
     * Replaces detailRows with receipt rows. For immediate transfers it also rebuilds remarkRows.
     * The parameters shadow the fields of the same name.
     */
    public final void buildReceiptDetails(String transactionDate, String transactionId, String referenceId, String responseCode)
    {
        detailRows.clear();
        HashMap<String, String> amountRow = new HashMap<>();
        amountRow.put("LABEL", getResources().getString(R.string.amount) + ":");
        amountRow.put("VALUE", stripAmountFormatting(String.valueOf(binding.amountInput.getText())));
        amountRow.put("AMT", "1");

        if (!transactionDate.equalsIgnoreCase(""))
        {
            amountRow.put("DTL", transactionDate);
        }

        detailRows.add(amountRow);
        HashMap<String, String> fromRow = new HashMap<>();
        fromRow.put("LABEL", getResources().getString(R.string.from) + ":");

        // Account strings of 16 or more characters are masked. For example, "1234567890123456"
        // becomes "XXXX XXXX XXXX 3456". Shorter strings are shown in full.
        if (String.valueOf(binding.debitAccountInput.getText()).length() >= 16)
        {
            fromRow.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(binding.debitAccountInput.getText()).substring(String.valueOf(binding.debitAccountInput.getText()).length() - 4));
        }
        else
        {
            fromRow.put("VALUE", String.valueOf(binding.debitAccountInput.getText()));
        }

        fromRow.put("HINT", String.valueOf(binding.debitAccountLayout.getHint()));
        detailRows.add(fromRow);
        HashMap<String, String> toRow = new HashMap<>();
        toRow.put("LABEL", getResources().getString(R.string.to) + ":");
        toRow.put("VALUE", String.valueOf(binding.creditAccountInput.getText()));
        toRow.put("HINT", String.valueOf(binding.creditAccountLayout.getHint()));
        detailRows.add(toRow);

        if (!scheduleStartDate.equalsIgnoreCase("") && !scheduleFrequency.equalsIgnoreCase("") && !scheduleNoOfPayments.equalsIgnoreCase(""))
        {
            HashMap<String, String> startDateRow = new HashMap<>();
            startDateRow.put("LABEL", getResources().getString(R.string.schedule_start_date) + ":");
            startDateRow.put("VALUE", scheduleStartDate);
            detailRows.add(startDateRow);
            HashMap<String, String> frequencyRow = new HashMap<>();
            frequencyRow.put("LABEL", getResources().getString(R.string.frequency) + ":");
            frequencyRow.put("VALUE", scheduleFrequency);
            detailRows.add(frequencyRow);
            HashMap<String, String> paymentsRow = new HashMap<>();
            paymentsRow.put("LABEL", getResources().getString(R.string.noof_payments) + ":");
            paymentsRow.put("VALUE", scheduleNoOfPayments);
            detailRows.add(paymentsRow);
        }

        // referenceId is shown under the transaction_id label and transactionId under the
        // reference_id label. Each row appears only when its value is non-empty.
        if (!referenceId.equalsIgnoreCase(""))
        {
            HashMap<String, String> txnIdRow = new HashMap<>();
            txnIdRow.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            txnIdRow.put("VALUE", referenceId);
            detailRows.add(txnIdRow);
        }

        if (!transactionId.equalsIgnoreCase(""))
        {
            HashMap<String, String> refRow = new HashMap<>();
            refRow.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            refRow.put("VALUE", transactionId);
            detailRows.add(refRow);
        }

        HashMap<String, String> statusRow = new HashMap<>();
        statusRow.put("LABEL", getResources().getString(R.string.transaction_status));

        if (responseCode.equalsIgnoreCase("S"))
        {
            statusRow.put("VALUE", getResources().getString(R.string.successful));
        }
        else if (responseCode.equalsIgnoreCase("P"))
        {
            statusRow.put("VALUE", getResources().getString(R.string.pending));
        }
        else
        {
            statusRow.put("VALUE", getResources().getString(R.string.failed));
        }

        detailRows.add(statusRow);
        // Cleared even for a scheduled transfer, which then posts an empty list.
        remarkRows.clear();

        if (scheduleStartDate.equalsIgnoreCase("") && scheduleFrequency.equalsIgnoreCase("") && scheduleNoOfPayments.equalsIgnoreCase(""))
        {
            HashMap<String, String> senderRow = new HashMap<>();
            senderRow.put("LABEL", "Sender Name");
            senderRow.put("VALUE", AppState.getCustomerName());
            remarkRows.add(senderRow);
            HashMap<String, String> fromAccountRow = new HashMap<>();
            fromAccountRow.put("LABEL", "From Account");

            if (String.valueOf(binding.debitAccountInput.getText()).length() >= 16)
            {
                fromAccountRow.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(binding.debitAccountInput.getText()).substring(String.valueOf(binding.debitAccountInput.getText()).length() - 4));
            }
            else
            {
                fromAccountRow.put("VALUE", String.valueOf(binding.debitAccountInput.getText()));
            }

            remarkRows.add(fromAccountRow);
            HashMap<String, String> beneficiaryRow = new HashMap<>();
            beneficiaryRow.put("LABEL", "Beneficiary Name");

            // Falls back to the beneficiary id when no name was ever received.
            if (beneficiaryName == null || beneficiaryName.equalsIgnoreCase(""))
            {
                beneficiaryRow.put("VALUE", beneficiaryId);
            }
            else
            {
                beneficiaryRow.put("VALUE", beneficiaryName);
            }

            remarkRows.add(beneficiaryRow);
            HashMap<String, String> amountRowExtra = new HashMap<>();
            amountRowExtra.put("LABEL", "Amount");
            // Unlike the detail rows, this row keeps the amount as typed, without stripping.
            amountRowExtra.put("VALUE", String.valueOf(binding.amountInput.getText()));
            remarkRows.add(amountRowExtra);
            HashMap<String, String> remarksRowExtra = new HashMap<>();
            remarksRowExtra.put("LABEL", "Remarks");

            if (remarks.equalsIgnoreCase(""))
            {
                remarksRowExtra.put("VALUE", String.valueOf(binding.remarksInput.getText()));
            }
            else
            {
                remarksRowExtra.put("VALUE", remarks);
            }

            remarkRows.add(remarksRowExtra);

            if (!referenceId.equalsIgnoreCase(""))
            {
                HashMap<String, String> txnIdExtraRow = new HashMap<>();
                txnIdExtraRow.put("LABEL", "Transaction ID");
                txnIdExtraRow.put("VALUE", referenceId);
                remarkRows.add(txnIdExtraRow);
            }

            if (!transactionId.equalsIgnoreCase(""))
            {
                HashMap<String, String> refExtraRow = new HashMap<>();
                refExtraRow.put("LABEL", "Reference ID");
                refExtraRow.put("VALUE", transactionId);
                remarkRows.add(refExtraRow);
            }

            if (!transactionDate.equalsIgnoreCase(""))
            {
                HashMap<String, String> dateRow = new HashMap<>();
                dateRow.put("LABEL", "Transaction Date");
                dateRow.put("VALUE", transactionDate);
                remarkRows.add(dateRow);
            }

            HashMap<String, String> statusExtraRow = new HashMap<>();
            statusExtraRow.put("LABEL", "Transaction Status");

            if (responseCode.equalsIgnoreCase("S"))
            {
                statusExtraRow.put("VALUE", "Successful");
            }
            else if (responseCode.equalsIgnoreCase("P"))
            {
                statusExtraRow.put("VALUE", "Pending");
            }
            else
            {
                statusExtraRow.put("VALUE", "Failed");
            }

            remarkRows.add(statusExtraRow);
            HashMap<String, String> footerRow = new HashMap<>();
            // A row with only FOOTER set ends the list.
            footerRow.put("FOOTER", "1");
            remarkRows.add(footerRow);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payee viewer opened with startActivityForResult reaches here. Its NEXT value is
        // forwarded and the host activity is closed.
        if (requestCode == AppConstants.REQUEST_VIEW_PAYEE && resultCode == Activity.RESULT_OK)
        {
            Intent intent = new Intent();
            intent.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
    private void showMessageDialog(String failedMessage)
    {
        // Not cancelable, so the dialog closes only through OK, which posts a ServiceRequestEvent.
        Dialog messageDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(failedMessage)
                .setPositiveButton("OK", (dialog, which) -> onDialogOkClicked(dialog, which))
                .setCancelable(false)
                .show();

        // FLAG_SECURE stops screenshots and the screen from showing in recent-app previews while
        // the dialog is open.
        if (AppState.secureScreen)
        {
            messageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    private void onDialogOkClicked(DialogInterface dialog, int which)
    {
        // Sent as a sticky event, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }
    public void showErrorDialog(String failedMessage)
    {
        try
        {
            // The dialog is built on the UI thread. If getActivity() returns null, the resulting
            // NullPointerException is caught and recorded.
            getActivity().runOnUiThread(() -> showMessageDialog(failedMessage));
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Shows the amount in words below the amount field as the user types.
     */
    public class AmountWatcher implements TextWatcher
    {
        public View view;

        public AmountWatcher(View view)
        {
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // Acts only for the edt_amount view and reads binding.amountInput rather than
            // charSequence.
            if (view.getId() == R.id.edt_amount)
            {
                // Words are shown only for a non-empty amount that passes isSingleDecimal and is
                // not just ".". For example, "12.5" shows words, while "." hides them and clears
                // the text.
                if (isSingleDecimal(String.valueOf(binding.amountInput.getText())) && !stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(binding.amountInput.getText())).equalsIgnoreCase("."))
                {
                    binding.amountFormattedLayout.setVisibility(View.VISIBLE);
                    String intAmt = stripAmountFormatting(String.valueOf(binding.amountInput.getText()));
                    intAmt = AmountInWords.toWords(intAmt);
                    binding.amountFormattedText.setText(intAmt);
                }
                else
                {
                    binding.amountFormattedLayout.setVisibility(View.GONE);
                    binding.amountFormattedText.setText("");
                }
            }
        }
        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    }
}

/*
 * Drives a mobile-number transfer form: choose a debit account, enter a 10-digit mobile number,
 * choose a bank, confirm the beneficiary, then enter an amount and remarks. A 10-digit number
 * triggers getBankNBIN, whose bank list fills the spinner. Choosing a bank sets destMmid and
 * triggers verifyP2PBendtls, which fills in the beneficiary name. Choosing an account triggers
 * getAccountBalance, and the balance shown in firstLabel is the ceiling for the amount checks. Pay
 * (after the schedule sheet) and Pay Now both go through validateAndSubmit; addRequestParams
 * supplies each service's fields, and onServiceResponse uses flowStep to choose between the
 * confirmation sheet, the inherited next-step handler, and the final receipt posted on EventBus.
 */
package com.jalnolin;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ImpsP2pFragment extends BankingBaseFragment {

    /**
     * Set in onCreateView. Every handler and both row builders read form values through it.
     */
    public ImpsP2pBinding binding = null;
    /**
     * Preselected account taken from the SELECTED_ACC argument and handed to
     * setupCcaAccountSpinner. Empty when the argument is absent.
     */
    public String selectedAccount = "";
    /**
     * Shared list of LABEL/VALUE rows, with optional HINT, AMT and DTL keys. It is rebuilt as
     * confirmation rows or as receipt rows; both builders clear it first, so it holds only the
     * last set built. The same list object is passed to the confirmation sheet and to
     * PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();
    /**
     * Registered in onViewCreated and reached by ContactPermissionCallback through
     * getResultLauncher.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    /**
     * After a successful getBankNBIN, the placeholder item comes first and server entries follow
     * in order. populateBankSpinner builds its rows in the same order.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();
    /**
     * refNo, extraRef and transactionDate come from the final response and go into the result
     * payload. serviceCode comes from the arguments. The three schedule fields stay empty unless
     * the schedule sheet was submitted.
     */
    public String refNo = "", extraRef = "", transactionDate = "", serviceCode = "", scheduleFrequency = "", scheduleNoOfPayments = "", scheduleStartDate = "";
    /**
     * Code of the bank whose label matched the spinner selection. Sent as DEST_MMID for
     * validateService and as MMID for verifyP2PBendtls.
     */
    public String destMmid = "";
    /**
     * Placeholder label. Validation treats it as no bank chosen, and selecting it does not start
     * verification.
     */
    public final String defaultBankLabel = "--Select--";
    /**
     * Set to true when either pay path starts a submission and cleared when the schedule sheet is
     * closed without SUBMIT. It is appended as the last field of the result payload string.
     */
    public boolean validateRequested = false;
    public ArrayList<HashMap<String, String>> extraRows = new ArrayList<>();

    /**
     * Listener target for the schedule sheet. SUBMIT, in any letter case, stores the sheet's start
     * date, frequency and payment count, then submits. Any other action clears the three values so
     * a later Pay Now is not treated as scheduled. The sheet is dismissed in both cases.
     */
    private void onScheduleConfirmed(ScheduleDialogFragment sheet,
                                     String action, String startDate,
                                     String frequency, String noOfPayments) {
        if (action.equalsIgnoreCase("SUBMIT")) {
            // These must be set before validateAndSubmit, because addRequestParams and
            // buildConfirmationRows read them.
            validateRequested = true;
            this.scheduleStartDate = startDate;
            this.scheduleFrequency = frequency;
            this.scheduleNoOfPayments = noOfPayments;
            validateAndSubmit("validateService");
            sheet.dismiss();
        } else {
            validateRequested = false;
            this.scheduleStartDate = "";
            this.scheduleFrequency = "";
            this.scheduleNoOfPayments = "";
            sheet.dismiss();
        }
    }

    /** Validates the form and shows the schedule-payment bottom sheet. */
    private void onPayClicked(View v) {
        if (isClickAllowed()) {
            // Checks run in form order and stop at the first failure, showing a single message on
            // the field at fault.
            if (binding.secondTextEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", binding.secondTextEdit);
            } else if (binding.secondTextEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", binding.secondTextEdit);
            } else if (binding.thirdCustomEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Mobile Number", binding.thirdCustomEdit);
            } else if (binding.firstTextEdit.getText().toString().equalsIgnoreCase("") || binding.firstTextEdit.getText().toString().equalsIgnoreCase(defaultBankLabel)) {
                showTextInputMessageOnUi("Please Select the Bank", binding.firstTextEdit);
            } else if (binding.firstCustomEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Beneficiary name", binding.firstCustomEdit);
            } else if ((binding.fourthInputLayout.getVisibility() == View.VISIBLE) && (String.valueOf(binding.secondCustomEdit.getText()).equalsIgnoreCase(""))) {
                showTextInputMessageOnUi("Beneficiary Nick Name cannot be blank", binding.secondCustomEdit);
            } else if (stripAmountFormatting(String.valueOf(binding.amountEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Amount Cannot be blank", binding.amountEdit);
            } else if (binding.firstLabel.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
            } else {
                // The balance label reads " ` " followed by the formatted balance. The backtick is
                // removed, then the text is stripped of formatting and trimmed before parsing, so
                // both numbers come from the same stripping routine.
                BigDecimal transferAmt = new BigDecimal(stripAmountFormatting(String.valueOf(binding.amountEdit.getText())));
                BigDecimal trimmedAmt = new BigDecimal(stripAmountFormatting(binding.firstLabel.getText().toString().replace("`", "")).trim());
                // compareTo returns -1, 0 or 1, so "< 1" rejects both zero and negatives. An
                // amount of 0 gives 0, and an amount of -5 gives -1.
                if (transferAmt.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero", binding.amountEdit);
                } else if (transferAmt.compareTo(trimmedAmt) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", binding.amountEdit);
                } else if (binding.fifthCustomEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter the Remarks", binding.fifthCustomEdit);
                } else {
                    // The listener lambda captures the sheet itself so onScheduleConfirmed can
                    // dismiss it.
                    ScheduleDialogFragment scheduleSheet = new ScheduleDialogFragment();
                    scheduleSheet.setListener((action, startDate, frequency, noOfPayments) ->
                            onScheduleConfirmed(scheduleSheet, action, startDate, frequency, noOfPayments));
                    // With setCancelable(false), back presses and outside taps do not close the
                    // sheet.
                    scheduleSheet.setCancelable(false);
                    scheduleSheet.show(getActivity().getSupportFragmentManager(), "SCHEDULE");
                }
            }
        }
    }

    /** Submits the payment request immediately without scheduling. */
    private void onPayNowClicked(View v) {
        // Clears any schedule left from an earlier sheet, so buildConfirmationRows and
        // addRequestParams treat this as an immediate transfer. Field validation happens inside
        // validateAndSubmit, not here.
        if (isClickAllowed()) {
            validateRequested = true;
            this.scheduleStartDate = "";
            this.scheduleFrequency = "";
            this.scheduleNoOfPayments = "";
            validateAndSubmit("validateService");
        }
    }

    /** Reads the picked contact number after the contacts picker returns. */
    private void onContactPicked(ActivityResult activityResult) {
        // -1 is Activity.RESULT_OK. A cancelled picker leaves the mobile field unchanged.
        if (activityResult.getResultCode() == -1) {
            readContactNumber(activityResult.getData());
        }
    }

    /**
     * Reached through showErrorDialog on the UI thread. Its only button re-posts the service code
     * as a sticky event when tapped.
     */
    private void showResultDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (d, w) -> onResultDismissed(d, w))
                .setCancelable(false).show();
        // When the app-wide secure-screen setting is on, FLAG_SECURE keeps the dialog out of
        // screenshots and recent-app previews.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onResultDismissed(DialogInterface d, int w) {
        // A sticky post is kept by EventBus, so a subscriber that registers later still receives
        // the latest ServiceCodeEvent.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Runs on the UI thread from onServiceResponse and reveals the balance container.
     */
    private void showAvailableBalance(JSONObject response) {
        binding.secondContainer.setVisibility(View.VISIBLE);
        // onPayClicked and validateAndSubmit compare the amount with this balance.
        binding.firstLabel.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
    }

    /**
     * Setting the text fires MobileNumberWatcher. Because the length is no longer 10, it hides the
     * bank field and clears the beneficiary name.
     */
    private void clearMobileNumber(DialogInterface d, int w) {
        binding.thirdCustomEdit.setText("");
    }

    /**
     * Used for bank-lookup failures. Tapping OK wipes the mobile number so it must be re-entered.
     */
    private void showMobileErrorDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (d, w) -> clearMobileNumber(d, w))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Returns the live list, not a copy; the getBankNBIN handler clears and refills it in place
     * through this accessor.
     */
    public static ArrayList getBankList(ImpsP2pFragment fragment) {
        return fragment.bankList;
    }

    public static void refreshBankSpinner(ImpsP2pFragment fragment) {
        fragment.populateBankSpinner();
    }

    public static void submitRequest(ImpsP2pFragment fragment, String service) {
        fragment.validateAndSubmit(service);
    }

    /**
     * Returns the stored value unchanged, so a caller can use the assignment as an expression.
     */
    public static String setDestMmid(ImpsP2pFragment fragment, String value) {
        fragment.destMmid = value;
        return value;
    }

    /**
     * Null until onViewCreated registers the launcher.
     */
    public static ActivityResultLauncher getResultLauncher(ImpsP2pFragment fragment) {
        return fragment.resultLauncher;
    }

    /** Launches the contacts picker (after READ_CONTACTS permission is granted). */
    private void onContactPickClicked(View v) {
        // The outcome goes to ContactPermissionCallback, which launches resultLauncher with a
        // phone pick intent once everything is granted.
        PermissionManager.getInstance().requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_CONTACTS},
                new ContactPermissionCallback(this));
    }

    /** Opens the bank spinner dropdown when the bank field is tapped. */
    private boolean onBankFieldTouched(View v, MotionEvent event) {
        try {
            // Only a finger-up opens the dropdown, so each tap opens it once. Returning true
            // consumes that event; other actions return false and reach the field normally.
            // Exceptions are recorded rather than thrown.
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                binding.firstSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /** Hides the keyboard when the field gains focus. */
    public static void hideKeyboardOnFocus(View v, boolean hasFocus) {
        // The bank field has no key listener (set to null in onViewCreated), so the soft keyboard
        // is hidden whenever it gains focus.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /** Shows or hides the beneficiary nick name field when the checkbox is toggled. */
    private void onAddBeneficiaryToggled(CompoundButton buttonView, boolean isChecked) {
        // Visibility of fourthInputLayout is what validation and both row builders test for the
        // nick-name row. Unchecking also clears the nick name so an old value is not shown if the
        // box is checked again.
        if (isChecked) {
            binding.fourthInputLayout.setVisibility(View.VISIBLE);
            binding.thirdLabel.setVisibility(View.VISIBLE);
        } else {
            binding.secondCustomEdit.setText("");
            binding.fourthInputLayout.setVisibility(View.GONE);
            binding.thirdLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceResponse(String service, JSONObject response) {
        // Every service branch requires an active session; otherwise the session-expired screen is
        // shown instead.
        if (AppState.isSessionActive()) {
            if (service.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // View updates are posted with runOnUiThread so the form is only touched on
                    // the main thread, whatever thread delivered the reply.
                    getActivity().runOnUiThread(() -> showAvailableBalance(response));
                }
            } else if (service.equalsIgnoreCase("validateService")) {
                if (hasError()) {
                    // The MPIN message is matched by upper-casing it, so any letter case matches.
                    // It takes priority over every other error handling.
                    if (response.containsKey("errorMessage") && ((String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")) || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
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
                        // ccNumber is optional. It is empty when absent and only passed through to
                        // the result payload.
                        String maskedCcNumber = response.containsKey("ccNumber") ? String.valueOf(response.get("ccNumber")) : "";
                        // With a responseCode, the receipt status comes from the server. Without
                        // one, the transaction is reported with status F and the error message.
                        if (response.containsKey("responseCode")) {
                            // These are reset so values from an earlier attempt cannot appear on
                            // this receipt.
                            transactionDate = "";
                            refNo = "";
                            extraRef = "";
                            if (response.containsKey("TranDate")) {
                                transactionDate = String.valueOf(response.get("TranDate"));
                            }
                            String dialogMessage = "";
                            // For P, RefNo is split as "<refNo> ~ <message>[@@@<extraRef>]". For
                            // example, "T123 ~ Queued@@@R456" gives refNo T123, dialog text Queued
                            // and extraRef R456.
                            if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                if (response.containsKey("RefNo")) {
                                    String[] strNewTranStatus = String.valueOf(response.get("RefNo")).split(" ~ ");
                                    refNo = strNewTranStatus[0];
                                    String[] strRRNSTAN = strNewTranStatus[1].split("@@@");
                                    dialogMessage = strRRNSTAN[0];
                                    if (strRRNSTAN.length > 1) {
                                        extraRef = strRRNSTAN[1];
                                    }
                                }
                            } else {
                                // Any status other than P uses the server's error message as the
                                // dialog text.
                                dialogMessage = getErrorMessage();
                            }
                            // The receipt rows must be built before sendTransactionResult, because
                            // the event carries summaryRows.
                            buildReceiptRows(transactionDate, extraRef, refNo, String.valueOf(response.get("responseCode")));
                            sendTransactionResult(String.valueOf(response.get("responseCode")), dialogMessage, maskedCcNumber);
                        } else {
                            transactionDate = "";
                            refNo = "";
                            extraRef = "";
                            if (response.containsKey("TranDate")) {
                                transactionDate = String.valueOf(response.get("TranDate"));
                            }
                            buildReceiptRows(transactionDate, extraRef, refNo, "F");
                            sendTransactionResult("F", getErrorMessage(), maskedCcNumber);
                        }
                    }
                } else if (flowStep.equalsIgnoreCase("1")) {
                    // At step 1 with no error, summaryRows is rebuilt as confirmation rows and
                    // shown on the confirmation sheet together with the response.
                    buildConfirmationRows();
                    showConfirmSheetOnUi(summaryRows, response, false, false, service, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    // Step 2 is handed to the inherited next-step handler with the response and
                    // service name.
                    handleFrmNextStepTxnOnUi(response, service);
                } else {
                    // Any other step without an error is the final result. It needs both TranDate
                    // and RefNo.
                    dismissActiveDialog();
                    String maskedCcNumber = response.containsKey("ccNumber") ? String.valueOf(response.get("ccNumber")) : "";
                    if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                        transactionDate = String.valueOf(response.get("TranDate"));
                        // RefNo uses the same "<refNo> ~ <message>[@@@<extraRef>]" layout. The
                        // text before @@@ becomes the dialog message, and the server's
                        // responseCode sets the receipt status.
                        String[] strNewTranStatus = String.valueOf(response.get("RefNo")).split(" ~ ");
                        refNo = strNewTranStatus[0];
                        String[] strRRNSTAN = strNewTranStatus[1].split("@@@");
                        if (strRRNSTAN.length > 1) {
                            extraRef = strRRNSTAN[1];
                        }
                        buildReceiptRows(transactionDate, extraRef, refNo, String.valueOf(response.get("responseCode")));
                        sendTransactionResult(String.valueOf(response.get("responseCode")), strRRNSTAN[0], maskedCcNumber);
                    } else {
                        // If either key is missing, a generic failure dialog is shown instead of a
                        // receipt.
                        showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            } else if (service.equalsIgnoreCase("getBankNBIN")) {
                if (hasError()) {
                    // The error dialog also clears the mobile number when dismissed.
                    showBankLookupError(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // bankList is rebuilt from scratch: the placeholder first, with an
                                // empty code, then one item per nbinList entry in server order.
                                // firstTextEdit is cleared so no previously chosen bank stays
                                // shown.
                                binding.secondInputLayout.setVisibility(View.VISIBLE);
                                ImpsP2pFragment.getBankList(ImpsP2pFragment.this).clear();
                                binding.firstTextEdit.setText("");
                                BankItem itemAll = new BankItem(defaultBankLabel, "", "", "1");
                                ImpsP2pFragment.getBankList(ImpsP2pFragment.this).add(itemAll);
                                JSONArray nbinArray = (JSONArray) response.get("nbinList");
                                // A missing or empty nbinList leaves only the placeholder in the
                                // list.
                                if (nbinArray != null && nbinArray.size() > 0) {
                                    for (Iterator item = nbinArray.iterator(); item.hasNext(); ) {
                                        JSONObject nbinJson = (JSONObject) item.next();
                                        BankItem itemNbin = new BankItem(String.valueOf(nbinJson.get("bankName")), String.valueOf(nbinJson.get("nbin")), String.valueOf(nbinJson.get("ifsc")), String.valueOf(nbinJson.get("isActive")));
                                        ImpsP2pFragment.getBankList(ImpsP2pFragment.this).add(itemNbin);
                                    }
                                }
                                // The spinner is rebuilt only after the list is complete, so its
                                // row positions match bankList.
                                ImpsP2pFragment.refreshBankSpinner(ImpsP2pFragment.this);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else if (service.equalsIgnoreCase("verifyP2PBendtls")) {
                // Only a successful verification is acted on. The beneficiary name field gets
                // successMessage when present, and a failed verification changes nothing.
                if (!hasError()) {
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.containsKey("successMessage")) {
                                binding.firstCustomEdit.setText(response.get("successMessage").toString());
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
     * Each call installs a fresh adapter and listener built from the current bankList. The first
     * row, which is the placeholder after a lookup, starts out selected.
     */
    public final void populateBankSpinner() {
        setSpinnerPopupWidth(binding.firstSpinner);
        ArrayList spinnerList = new ArrayList<SpinnerItem>();
        for (BankItem bankItem : bankList) {
            SpinnerItem item = new SpinnerItem();
            item.setLabel(bankItem.getLabel());
            item.setSubtitle("");
            if (spinnerList.size() == 0) {
                item.setSelected(Boolean.TRUE);
            } else {
                item.setSelected(Boolean.FALSE);
            }
            spinnerList.add(item);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerList);
        binding.firstSpinner.setAdapter(adapter);
        binding.firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View itemView, int position, long id) {
                // The label is read back from the chosen row's view and matched case-insensitively
                // against bankList labels. If two items share a label, the last match sets
                // destMmid.
                String selectedName = ((TextView) itemView.findViewById(R.id.tvSelect)).getText().toString();
                binding.firstTextEdit.setText(selectedName);
                for (BankItem code : (ArrayList<BankItem>) ImpsP2pFragment.getBankList(ImpsP2pFragment.this)) {
                    if (code.getLabel().toString().equalsIgnoreCase(String.valueOf(binding.firstTextEdit.getText()))) {
                        setDestMmid(ImpsP2pFragment.this, code.getCode());
                    }
                }
                // Moves the selected flag to the chosen position, then notifyDataSetChanged
                // redraws the rows.
                for (int j = 0; j < spinnerList.size(); j++) {
                    if (position == j) {
                        ((SpinnerItem) spinnerList.get(position)).setSelected(Boolean.TRUE);
                    } else {
                        ((SpinnerItem) spinnerList.get(j)).setSelected(Boolean.FALSE);
                    }
                }
                // A Spinner reports its initial selection after setAdapter. This check keeps that
                // placeholder selection from calling verifyP2PBendtls, while any real bank
                // triggers it straight away with the current number and destMmid.
                if (!String.valueOf(binding.firstTextEdit.getText()).equalsIgnoreCase(defaultBankLabel)) {
                    submitRequest(ImpsP2pFragment.this, "verifyP2PBendtls");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
            }
        });
    }

    @Override
    public void handleOtpAction(String authMode) {
    }

    /**
     * Rows follow a fixed order: from, mobile, amount (flagged AMT), remarks, bank and name. The
     * nick name is added only while its field is visible.
     */
    public final void buildConfirmationRows() {
        summaryRows.clear();
        HashMap<String, String> mapFrom = new HashMap<String, String>();
        mapFrom.put("LABEL", this.getResources().getString(R.string.from) + ":");
        mapFrom.put("VALUE", String.valueOf(binding.secondTextEdit.getText()));
        mapFrom.put("HINT", String.valueOf(binding.sixthInputLayout.getHint()));
        summaryRows.add(mapFrom);
        HashMap<String, String> mapMobile = new HashMap<String, String>();
        mapMobile.put("LABEL", this.getResources().getString(R.string.mobile_number) + ":");
        // The mobile number is passed through the same stripping used for amounts before display.
        mapMobile.put("VALUE", stripAmountFormatting(String.valueOf(binding.thirdCustomEdit.getText())));
        summaryRows.add(mapMobile);
        HashMap<String, String> mapAmt = new HashMap<String, String>();
        mapAmt.put("LABEL", this.getResources().getString(R.string.amount) + ":");
        mapAmt.put("VALUE", stripAmountFormatting(String.valueOf(binding.amountEdit.getText())));
        mapAmt.put("AMT", "1");
        summaryRows.add(mapAmt);
        HashMap<String, String> mapRemarks = new HashMap<String, String>();
        mapRemarks.put("LABEL", this.getResources().getString(R.string.remarks) + ":");
        mapRemarks.put("VALUE", String.valueOf(binding.fifthCustomEdit.getText()));
        summaryRows.add(mapRemarks);
        HashMap<String, String> mapBank = new HashMap<String, String>();
        mapBank.put("LABEL", "Beneficiary Bank :");
        mapBank.put("VALUE", String.valueOf(binding.firstTextEdit.getText()));
        summaryRows.add(mapBank);
        HashMap<String, String> mapName = new HashMap<String, String>();
        mapName.put("LABEL", this.getResources().getString(R.string.benf_name) + ":");
        mapName.put("VALUE", String.valueOf(binding.firstCustomEdit.getText()));
        summaryRows.add(mapName);
        if (binding.fourthInputLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> mapNickName = new HashMap<String, String>();
            mapNickName.put("LABEL", this.getResources().getString(R.string.benf_nick) + ":");
            mapNickName.put("VALUE", String.valueOf(binding.secondCustomEdit.getText()));
            summaryRows.add(mapNickName);
        }
        // All three schedule values must be non-empty; a partial schedule adds none of the three
        // rows.
        if (!scheduleStartDate.equalsIgnoreCase("") && !scheduleFrequency.equalsIgnoreCase("") && !scheduleNoOfPayments.equalsIgnoreCase("")) {
            HashMap<String, String> mapScheduleStartDate = new HashMap<String, String>();
            mapScheduleStartDate.put("LABEL", this.getResources().getString(R.string.schedule_start_date) + ":");
            mapScheduleStartDate.put("VALUE", scheduleStartDate);
            summaryRows.add(mapScheduleStartDate);
            HashMap<String, String> mapScheduleFrequency = new HashMap<String, String>();
            mapScheduleFrequency.put("LABEL", this.getResources().getString(R.string.frequency) + ":");
            mapScheduleFrequency.put("VALUE", scheduleFrequency);
            summaryRows.add(mapScheduleFrequency);
            HashMap<String, String> mapNoOfPayments = new HashMap<String, String>();
            mapNoOfPayments.put("LABEL", this.getResources().getString(R.string.noof_payments) + ":");
            mapNoOfPayments.put("VALUE", scheduleNoOfPayments);
            summaryRows.add(mapNoOfPayments);
        }
    }

    /**
     * Receipt rows follow this order: from, bank, name, optional nick name, schedule rows, then
     * transaction id (nTranNo) and reference id (nRRN) when non-empty, and finally the status.
     */
    public final void buildReceiptRows(String nTranDate, String nRRN, String nTranNo, String status) {
        summaryRows.clear();
        HashMap<String, String> mapAmt = new HashMap<String, String>();
        mapAmt.put("LABEL", this.getResources().getString(R.string.amount) + ":");
        mapAmt.put("VALUE", stripAmountFormatting(String.valueOf(binding.amountEdit.getText())));
        mapAmt.put("AMT", "1");
        if (!nTranDate.equalsIgnoreCase("")) {
            mapAmt.put("DTL", nTranDate);
        }
        HashMap<String, String> mapFrom = new HashMap<String, String>();
        mapFrom.put("LABEL", this.getResources().getString(R.string.from) + ":");
        // Account text of 16 or more characters is masked to its last four. For example, "1234
        // 5678 9012 3456" (19 characters) becomes "XXXX XXXX XXXX 3456"; shorter text is shown as
        // is.
        if (String.valueOf(binding.secondTextEdit.getText()).length() >= 16) {
            mapFrom.put("VALUE", "XXXX XXXX XXXX " + String.valueOf(binding.secondTextEdit.getText()).substring(String.valueOf(binding.secondTextEdit.getText()).length() - 4));
        } else {
            mapFrom.put("VALUE", String.valueOf(binding.secondTextEdit.getText()));
        }
        mapFrom.put("HINT", String.valueOf(binding.sixthInputLayout.getHint()));
        summaryRows.add(mapFrom);
        HashMap<String, String> mapBank = new HashMap<String, String>();
        mapBank.put("LABEL", "Beneficiary Bank :");
        mapBank.put("VALUE", String.valueOf(binding.firstTextEdit.getText()));
        summaryRows.add(mapBank);
        HashMap<String, String> mapName = new HashMap<String, String>();
        mapName.put("LABEL", this.getResources().getString(R.string.benf_name) + ":");
        mapName.put("VALUE", String.valueOf(binding.firstCustomEdit.getText()));
        summaryRows.add(mapName);
        if (binding.fourthInputLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> mapNickName = new HashMap<String, String>();
            mapNickName.put("LABEL", this.getResources().getString(R.string.benf_nick) + ":");
            mapNickName.put("VALUE", String.valueOf(binding.secondCustomEdit.getText()));
            summaryRows.add(mapNickName);
        }
        if (!scheduleStartDate.equalsIgnoreCase("") && !scheduleFrequency.equalsIgnoreCase("") && !scheduleNoOfPayments.equalsIgnoreCase("")) {
            HashMap<String, String> mapScheduleStartDate = new HashMap<String, String>();
            mapScheduleStartDate.put("LABEL", this.getResources().getString(R.string.schedule_start_date) + ":");
            mapScheduleStartDate.put("VALUE", scheduleStartDate);
            summaryRows.add(mapScheduleStartDate);
            HashMap<String, String> mapScheduleFrequency = new HashMap<String, String>();
            mapScheduleFrequency.put("LABEL", this.getResources().getString(R.string.frequency) + ":");
            mapScheduleFrequency.put("VALUE", scheduleFrequency);
            summaryRows.add(mapScheduleFrequency);
            HashMap<String, String> mapnoOfPayments = new HashMap<String, String>();
            mapnoOfPayments.put("LABEL", this.getResources().getString(R.string.noof_payments) + ":");
            mapnoOfPayments.put("VALUE", scheduleNoOfPayments);
            summaryRows.add(mapnoOfPayments);
        }
        if (!nTranNo.equalsIgnoreCase("")) {
            HashMap<String, String> mapTxnId = new HashMap<String, String>();
            mapTxnId.put("LABEL", this.getResources().getString(R.string.transaction_id) + ":");
            mapTxnId.put("VALUE", nTranNo);
            summaryRows.add(mapTxnId);
        }
        if (!nRRN.equalsIgnoreCase("")) {
            HashMap<String, String> mapRefId = new HashMap<String, String>();
            mapRefId.put("LABEL", this.getResources().getString(R.string.reference_id) + ":");
            mapRefId.put("VALUE", nRRN);
            summaryRows.add(mapRefId);
        }
        HashMap<String, String> mapStatus = new HashMap<String, String>();
        mapStatus.put("LABEL", this.getResources().getString(R.string.transaction_status));
        // S maps to successful and P to pending. Every other code, including the F used when
        // responseCode is missing, maps to failed.
        if (status.equalsIgnoreCase("S")) {
            mapStatus.put("VALUE", this.getResources().getString(R.string.successful));
        } else if (status.equalsIgnoreCase("P")) {
            mapStatus.put("VALUE", this.getResources().getString(R.string.pending));
        } else {
            mapStatus.put("VALUE", this.getResources().getString(R.string.failed));
        }
        summaryRows.add(mapStatus);
    }

    public void showErrorDialog(String message) {
        try {
            // If the fragment is detached, getActivity() returns null; the resulting exception is
            // recorded instead of thrown.
            getActivity().runOnUiThread(() -> showResultDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Validates only getAccountBalance and validateService, and those reach requestService only
     * when canProceed is set. Any other service name, such as getBankNBIN or verifyP2PBendtls,
     * goes straight through.
     */
    public final void validateAndSubmit(String serviceName) {
        boolean canProceed = false;
        if (serviceName.equalsIgnoreCase("getAccountBalance")) {
            if (binding.secondTextEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", binding.secondTextEdit);
            } else {
                canProceed = true;
            }
        } else if (serviceName.equalsIgnoreCase("validateService")) {
            if (binding.secondTextEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", binding.secondTextEdit);
            } else if (binding.secondTextEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", binding.secondTextEdit);
            } else if (binding.thirdCustomEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Mobile Number", binding.thirdCustomEdit);
            } else if (binding.firstTextEdit.getText().toString().equalsIgnoreCase("") || binding.firstTextEdit.getText().toString().equalsIgnoreCase(defaultBankLabel)) {
                showTextInputMessageOnUi("Please Select the Bank", binding.firstTextEdit);
            } else if (binding.firstCustomEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Beneficiary Name", binding.firstCustomEdit);
            } else if ((binding.fourthInputLayout.getVisibility() == View.VISIBLE) && (String.valueOf(binding.secondCustomEdit.getText()).equalsIgnoreCase(""))) {
                showTextInputMessageOnUi("Beneficiary Nick Name cannot be blank", binding.secondCustomEdit);
            } else if (stripAmountFormatting(String.valueOf(binding.amountEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Amount Cannot be blank", binding.amountEdit);
            } else if (binding.firstLabel.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
            } else {
                BigDecimal transferAmt = new BigDecimal(stripAmountFormatting(String.valueOf(binding.amountEdit.getText())));
                BigDecimal trimmedAmt = new BigDecimal(stripAmountFormatting(binding.firstLabel.getText().toString().replace("`", "")).trim());
                if (transferAmt.compareTo(BigDecimal.ZERO) < 1) {
                    showTextInputMessageOnUi("Amount should be greater than zero", binding.amountEdit);
                } else if (transferAmt.compareTo(trimmedAmt) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", binding.amountEdit);
                } else if (binding.fifthCustomEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Enter the Remarks", binding.fifthCustomEdit);
                } else {
                    canProceed = true;
                }
            }
        }
        // True either when validation passed or when the name is not one of the two validated
        // services.
        if (canProceed || !(serviceName.equalsIgnoreCase("getAccountBalance") || serviceName.equalsIgnoreCase("validateService"))) {
            requestService(serviceName);
        }
    }

    /**
     * Logs an analytics event named by serviceCode, with the raw amount text and the status
     * mapped: S becomes SUCCESS, P becomes PENDING, and anything else FAILED. Exceptions are
     * recorded rather than thrown.
     */
    public final void logTransactionEvent(String status) {
        try {
            Bundle eventParams = new Bundle();
            eventParams.putString("SERVICE_CODE", serviceCode);
            eventParams.putString("AMOUNT", String.valueOf(binding.amountEdit.getText()));
            if (status.equalsIgnoreCase("S")) {
                eventParams.putString("STATUS", "SUCCESS");
            } else if (status.equalsIgnoreCase("P")) {
                eventParams.putString("STATUS", "PENDING");
            } else {
                eventParams.putString("STATUS", "FAILED");
            }
            analytics.logEvent(serviceCode, eventParams);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showBankLookupError(String message) {
        try {
            // The dialog is posted only while an activity is attached and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showMobileErrorDialog(message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        // Each account change re-requests the balance. validateAndSubmit skips the call while no
        // account text is shown.
        validateAndSubmit("getAccountBalance");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_fundtransfer_impsp2p, parent, false);
        // Exposes this fragment to the layout's data-binding expressions.
        binding.setViewModel(this);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments with SERVICE_CODE; serviceCode is later sent as SERVICE_CODE and used
        // to name the analytics event.
        serviceCode = getArguments().getString("SERVICE_CODE");
        binding.ninthLabel.setTypeface(AppState.fontHeading);
        binding.sixthInputLayout.setTypeface(AppState.fontRegular);
        binding.thirdInputLayout.setTypeface(AppState.fontRegular);
        binding.fifthInputLayout.setTypeface(AppState.fontRegular);
        binding.firstInputLayout.setTypeface(AppState.fontRegular);
        binding.eighthInputLayout.setTypeface(AppState.fontRegular);
        binding.eleventhLabel.setTypeface(AppState.fontRegular);
        binding.secondInputLayout.setTypeface(AppState.fontRegular);
        binding.secondLabel.setTypeface(AppState.fontRegular);
        binding.fourthInputLayout.setTypeface(AppState.fontRegular);
        binding.firstLabel.setTypeface(AppState.fontBold);
        binding.secondButton.setTypeface(AppState.fontMedium);
        binding.thirdButton.setTypeface(AppState.fontMedium);
        // The bank field stays hidden until a getBankNBIN reply arrives.
        binding.secondInputLayout.setVisibility(View.GONE);
        binding.firstIcon.setOnClickListener(this::onContactPickClicked);
        TextView mobileEdit = binding.thirdCustomEdit;
        mobileEdit.addTextChangedListener(new MobileNumberWatcher(mobileEdit));
        // A null key listener makes the bank field read-only, so a bank can only be chosen through
        // the spinner.
        binding.firstTextEdit.setKeyListener(null);
        binding.firstTextEdit.setOnTouchListener(this::onBankFieldTouched);
        binding.firstTextEdit.setOnFocusChangeListener(ImpsP2pFragment::hideKeyboardOnFocus);
        binding.firstCheckBox.setOnCheckedChangeListener(this::onAddBeneficiaryToggled);
        binding.secondButton.setOnClickListener(this::onPayClicked);
        binding.thirdButton.setOnClickListener(this::onPayNowClicked);
        if (getArguments().containsKey("SELECTED_ACC")) {
            selectedAccount = getArguments().getString("SELECTED_ACC");
        }
        setupCcaAccountSpinner(binding.sixthInputLayout, binding.secondTextEdit, binding.secondSpinner, selectedAccount);
        // AndroidX requires result launchers to be registered before the fragment is started.
        // onViewCreated runs before that, and the contact icon depends on this launcher.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onContactPicked);
    }

    /**
     * Sets the global completion and list-refresh flags, chooses a heading from the status, logs
     * the event, and posts a sticky PaymentResultEvent carrying summaryRows.
     */
    public final void sendTransactionResult(String tranStatus, String message, String maskedCcNumber) {
        AppState.transactionCompleted = true;
        AppState.transactionListsStale = true;
        String heading;
        if (tranStatus.equalsIgnoreCase("S")) {
            heading = "Successful!!";
        } else if (tranStatus.equalsIgnoreCase("P")) {
            heading = "Pending!";
        } else {
            heading = "Sorry Try Again!";
        }
        logTransactionEvent(tranStatus);
        // Payload fields are joined with "#@#". With no ccNumber, it reads like
        // "FUND_TRF#@#123456#@#500#@#<date>#@#T123#@##@#true", where the account text has its
        // spaces removed and the amount is the raw field text.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, tranStatus, heading, message, summaryRows, Boolean.TRUE, "FUND_TRF" + "#@#" + String.valueOf(binding.secondTextEdit.getText()).replace(" ", "") + "#@#" + binding.amountEdit.getText() + "#@#" + transactionDate + "#@#" + refNo + "#@#" + maskedCcNumber + "#@#" + validateRequested, extraRows));
    }

    public final void readContactNumber(Intent data) {
        Cursor cursor = null;
        try {
            Uri contactUri = data.getData();
            cursor = getContext().getContentResolver().query(contactUri, null, null, null, null);
            cursor.moveToFirst();
            // data1 is the phone number column of the picked row. Non-digits are dropped and,
            // above 10 digits, only the last 10 are kept. For example, "+00 12345 67890" becomes
            // "001234567890" and then "1234567890".
            String contactNumber = cursor.getString(cursor.getColumnIndex("data1")).replaceAll("\\D", "");
            if (contactNumber.length() > 10) {
                contactNumber = contactNumber.substring(contactNumber.length() - 10, contactNumber.length());
            }
            // Setting the text fires MobileNumberWatcher, so a 10-digit result immediately starts
            // the bank lookup.
            binding.thirdCustomEdit.setText(contactNumber);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The cursor is closed even when the query or read fails.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public JSONObject addRequestParams(String service, JSONObject request) {
        if (service.equalsIgnoreCase("getAccountBalance")) {
            // Spaces are removed from the displayed account number before sending.
            request.put("ACC_NUM", String.valueOf(binding.secondTextEdit.getText()).replace(" ", ""));
        } else if (service.equalsIgnoreCase("validateService")) {
            request.put("ACNT_NUMBER", String.valueOf(binding.secondTextEdit.getText()).replace(" ", ""));
            request.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(binding.amountEdit.getText())));
            request.put("NARRATION", String.valueOf(binding.fifthCustomEdit.getText()));
            request.put("SERVICE_CODE", serviceCode);
            request.put("DEST_MMID", destMmid);
            request.put("DEST_MOBILE", String.valueOf(binding.thirdCustomEdit.getText()));
            if (binding.firstCheckBox.isChecked()) {
                request.put("ADD_BEN", "Y");
                request.put("NICK_NAME", String.valueOf(binding.secondCustomEdit.getText()));
            } else {
                request.put("ADD_BEN", "N");
                request.put("NICK_NAME", "");
            }
            // The schedule fields go out empty for Pay Now and for a sheet closed without SUBMIT.
            request.put("FRM_KEY", getCollectionPayload());
            request.put("SCHEDULE_DATE", scheduleStartDate);
            request.put("FREQUENCY", scheduleFrequency);
            request.put("NO_OF_PAYMENTS", scheduleNoOfPayments);
            request.put("BENEF_NAME", String.valueOf(binding.firstCustomEdit.getText()));
            request.put("CONFIRM_REQ", flowStep);
            // At step 3, MPIN and OTP are copied into the request and then cleared, so each
            // entered value is sent only once.
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);
                otpValue = "";
                mpinValue = "";
            }
        } else if (service.equalsIgnoreCase("verifyP2PBendtls")) {
            // Verification sends the beneficiary's number and the selected bank's code, with an
            // empty account number.
            request.put("ACCOUNT_NUMBER", "");
            request.put("BEN_MOB_NUM", String.valueOf(binding.thirdCustomEdit.getText()).replace(" ", ""));
            request.put("MMID", destMmid);
        }
        return request;
    }

    /**
     * Ties bank lookup to the mobile field's length. Exactly 10 characters starts getBankNBIN; any
     * other length hides the bank field and clears the beneficiary name, so a changed number
     * cannot keep an old name.
     */
    public class MobileNumberWatcher implements TextWatcher {
        public View view;

        public MobileNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when attached to the mobile number field, matched by its view id.
            if (view.getId() == R.id.edt_creditMobContact) {
                if (String.valueOf(binding.thirdCustomEdit.getText()).length() == 10) {
                    submitRequest(ImpsP2pFragment.this, "getBankNBIN");
                } else {
                    binding.secondInputLayout.setVisibility(View.GONE);
                    binding.firstCustomEdit.setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

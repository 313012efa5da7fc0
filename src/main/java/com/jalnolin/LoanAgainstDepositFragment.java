/*
 * Runs a loan-against-deposit request, where an INR term or recurring deposit backs a loan paid
 * into a savings, current, cash-credit or overdraft account. Continue sends the "getFSLDEnq"
 * enquiry, and its reply fills the maximum amount and tenure and shows the detail section. Proceed
 * needs the terms checkbox, then sends "getFSLDInterest", whose success chains into
 * "validateService". The replies to "validateService" move through flowStep values: step "1" shows
 * a confirmation sheet and step "2" hands off to the next step. Any other step parses the final
 * result into summaryRows and posts a sticky PaymentResultEvent. The enquiry reply sets
 * maturityAmount and maxTenure, which bound-check the later "validateService" request, so the
 * enquiry must come first.
 */
package com.jalnolin;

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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class LoanAgainstDepositFragment extends BankingBaseFragment {
    public RelativeLayout detailGroup;
    public TextView debitAcLabel;
    public TextView creditAcLabel;
    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcInput;
    public TextInputLayout creditAcLayout;
    public TextInputEditText creditAcInput;
    public TextInputLayout loanAmtLayout;
    public TextInputLayout tenureLayout;
    public TextInputEditText loanAmtInput;
    public TextInputEditText tenureInput;
    public TextView loanAmtNote;
    public TextView tenureNote;
    public RelativeLayout intRateLayout;
    public RelativeLayout domesticNoteGroup;
    public RelativeLayout nriNoteGroup;
    public TextView intRateLabel;
    public TextView intRateText;
    public TextView domesticNote1;
    public TextView domesticNote2;
    public TextView nriNote1;
    public TextView nriNote2;
    public TextView nriNote3;
    public AppCompatButton continueButton;
    public AppCompatButton calculateButton;
    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;
    public CheckBox termsCheckBox;
    public TextView termsText;

    public Spinner debitSpinner;
    public Spinner creditSpinner;

    /**
     * Rows of LABEL/VALUE maps shared by buildCalculationRows and buildTransactionRows; each
     * builder clears the list first, so it holds only the most recent summary, which is passed on
     * to the confirmation sheet or the result event.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    /**
     * Fixed lower bounds for amount and tenure; the matching upper bounds, maturityAmount and
     * maxTenure, stay null until a "getFSLDEnq" reply sets them.
     */
    public String minAmount = "1";
    public String maturityAmount;
    public String minTenure = "1";
    public String maxTenure;
    public int retryCount = 0;
    public int attemptCount = 0;

    /**
     * Read from the SERVICE_CODE fragment argument in onViewCreated and sent with
     * "validateService" and both posted events.
     */
    public String serviceCode = "";
    /**
     * Set from the chosen deposit entry in onAccountChanged; sent as BRN_CODE in the enquiry and
     * as BRANCH_ID in validation.
     */
    public String branchId;
    public String debitAcType = "";
    public String creditAcType = "";
    /**
     * Interest value from the enquiry reply, sent back as INTEREST in "getFSLDInterest".
     */
    public String maturityInterest = "";
    /**
     * Rate returned by "getFSLDInterest", shown later as the interest row of the confirmation
     * summary.
     */
    public String interestRate = "";
    /**
     * Result fields filled from the final "validateService" reply and passed into
     * buildTransactionRows.
     */
    public String tranDate = "";
    public String refNumber = "";
    public String transactionId = "";

    /**
     * These static accessors only return the named field; the anonymous spinner listener in
     * setupCreditSpinner reaches the views through them.
     */
    public static TextInputEditText getCreditAcInput(LoanAgainstDepositFragment fragment) { return fragment.creditAcInput; }

    public static TextInputLayout getCreditAcLayout(LoanAgainstDepositFragment fragment) { return fragment.creditAcLayout; }

    public static RelativeLayout getDetailGroup(LoanAgainstDepositFragment fragment) { return fragment.detailGroup; }

    public static AppCompatButton getCancelButton(LoanAgainstDepositFragment fragment) { return fragment.cancelButton; }

    public static AppCompatButton getProceedButton(LoanAgainstDepositFragment fragment) { return fragment.proceedButton; }

    public static AppCompatButton getContinueButton(LoanAgainstDepositFragment fragment) { return fragment.continueButton; }

    /**
     * Makes a tap on the read-only credit field open the credit spinner. The listener returns true
     * to consume the event only on ACTION_UP when isClickAllowed() permits it; every other case
     * returns false. A thrown exception is recorded to Crashlytics and also returns false.
     */
    private boolean onCreditAcTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    creditSpinner.performClick();
                    return true;
                }
            }
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }

        return false;
    }

    /**
     * Used as the credit field's focus listener. On gaining focus it hides the soft keyboard,
     * because the value comes from the spinner and not from typing; losing focus does nothing.
     */
    public static void hideKeyboardOnFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Continue only needs both accounts chosen; validateAndRequest applies the lighter checks for
     * any view other than "validateService".
     */
    private void onContinueClick(View view) {
        if (isClickAllowed()) {
            validateAndRequest("getFSLDEnq");
        }
    }

    /**
     * Cancel closes the whole host activity instead of resetting the form.
     */
    private void onCancelClick(View view) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * The terms check comes before any request, so an unchecked box stops the flow before
     * "getFSLDInterest" is sent.
     */
    private void onProceedClick(View view) {
        if (isClickAllowed()) {
            if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & condition to proceed");
                return;
            }

            validateAndRequest("getFSLDInterest");
        }
    }

    private void onTermsClick(View view) {
        // The terms page is a fixed file name appended to AppState.homeUrl and opened through
        // openImageViewer.
        String url = AppState.homeUrl + "FSLDTermsAndConditions.html";
        openImageViewer(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_loan_againdeposit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // SERVICE_CODE must be supplied in the fragment arguments; it is stored for later requests
        // and events.
        final Bundle arguments = getArguments();
        serviceCode = arguments.getString("SERVICE_CODE");

        TextView title = view.findViewById(R.id.lblscreen_title);
        title.setTypeface(AppState.titleTypeface);

        // The details section starts hidden and appears only after a successful enquiry reply.
        detailGroup = view.findViewById(R.id.detailGroup);
        detailGroup.setVisibility(View.GONE);

        debitAcLabel = view.findViewById(R.id.lblchooseDebitAc);
        debitAcLabel.setTypeface(AppState.labelTypeface);

        creditAcLabel = view.findViewById(R.id.lblchooseCreditAc);
        creditAcLabel.setTypeface(AppState.labelTypeface);

        debitAcInput = view.findViewById(R.id.edt_debitAc);
        creditAcInput = view.findViewById(R.id.edt_creditAc);

        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.regularTypeface);

        creditAcLayout = view.findViewById(R.id.creditAc);
        creditAcLayout.setTypeface(AppState.regularTypeface);

        loanAmtLayout = view.findViewById(R.id.loanamt);
        loanAmtLayout.setTypeface(AppState.regularTypeface);

        tenureLayout = view.findViewById(R.id.tenure);
        tenureLayout.setTypeface(AppState.regularTypeface);

        loanAmtInput = view.findViewById(R.id.edt_amt_loan);
        tenureInput = view.findViewById(R.id.edt_tenure);
        // Removing the key listener stops typing into tenure; its value is filled from the
        // enquiry's TENOR_TD.
        tenureInput.setKeyListener(null);

        loanAmtNote = view.findViewById(R.id.loanamtNote);
        loanAmtNote.setTypeface(AppState.noteTypeface);

        tenureNote = view.findViewById(R.id.tenureNote);
        tenureNote.setTypeface(AppState.regularTypeface);
        tenureNote.setText("Note : Loan tenure is up to the maturity date of the deposit");

        intRateLayout = view.findViewById(R.id.int_rate_lay);
        intRateLayout.setVisibility(View.GONE);

        domesticNoteGroup = view.findViewById(R.id.domesticNote);
        domesticNoteGroup.setVisibility(View.GONE);

        nriNoteGroup = view.findViewById(R.id.nriNote);
        nriNoteGroup.setVisibility(View.GONE);

        intRateLabel = view.findViewById(R.id.lblint_rate);
        intRateLabel.setTypeface(AppState.labelTypeface);

        intRateText = view.findViewById(R.id.txtint_rate);
        intRateText.setTypeface(AppState.regularTypeface);

        domesticNote1 = view.findViewById(R.id.domNote1);
        domesticNote1.setTypeface(AppState.regularTypeface);

        domesticNote2 = view.findViewById(R.id.domNote2);
        domesticNote2.setTypeface(AppState.regularTypeface);

        nriNote1 = view.findViewById(R.id.nriNote1);
        nriNote1.setTypeface(AppState.regularTypeface);

        nriNote2 = view.findViewById(R.id.nriNote2);
        nriNote2.setTypeface(AppState.regularTypeface);

        nriNote3 = view.findViewById(R.id.nriNote3);
        nriNote3.setTypeface(AppState.regularTypeface);

        continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setTypeface(AppState.regularTypeface);

        calculateButton = view.findViewById(R.id.btn_calculate);
        calculateButton.setTypeface(AppState.regularTypeface);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.regularTypeface);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.regularTypeface);

        // Only Continue shows at first; the enquiry reply swaps it for Cancel and Proceed.
        cancelButton.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);

        continueButton.setOnClickListener(this::onContinueClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        proceedButton.setOnClickListener(this::onProceedClick);

        termsCheckBox = view.findViewById(R.id.termsCondition);

        termsText = view.findViewById(R.id.terms);
        termsText.setTypeface(AppState.linkTypeface);
        termsText.setTypeface(AppState.linkTypeface);
        termsText.setOnClickListener(this::onTermsClick);

        debitSpinner = view.findViewById(R.id.debitSpinner);
        creditSpinner = view.findViewById(R.id.creditSpinner);

        // Debit accounts are loaded before the credit spinner is set up; both read the same FRMAC
        // list from AppState.setSettings.
        populateDebitAccounts(debitAcLayout, debitAcInput, debitSpinner);
        setupCreditSpinner();
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
        try {
            // Cleared first, so branchId stays empty when no entry key matches the shown debit
            // text.
            branchId = "";

            // Keys are matched against the shown debit text, ignoring case. Values follow the
            // layout built in populateDebitAccounts, "desc@@@balance@@@SOL_ID@@@name@@@scheme
            // code". For example, "TD@@@5000@@@0101@@@X@@@TD01" gives branchId "0101" and
            // debitAcType "TD01".
            for (Map.Entry<String, String> entry : (map).entrySet()) {
                if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAcInput.getText()))) {
                    String[] choice = map.get(entry.getKey()).split("@@@");
                    branchId = choice[2];
                    debitAcType = choice[4];
                    break;
                }
            }

            // A new debit account hides any earlier enquiry details, so Continue must be pressed
            // again before Proceed is offered.
            detailGroup.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            proceedButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }

    /**
     * Builds the deposit list for the debit spinner from the FRMAC accounts. The map is keyed by
     * masked account number, and values are joined with "@@@". A missing or empty FRMAC list still
     * passes an empty map to populateAccountSpinner.
     */
    public void populateDebitAccounts(TextInputLayout fromActCode, TextInputEditText fromActName, Spinner _fromDialog) {
        HashMap<String, String> actMap = new HashMap<>();
        AbstractMap accountSettings = AppState.setSettings.getData();

        if (accountSettings != null && accountSettings.containsKey("FRMAC")) {
            JSONArray accountList = (JSONArray) accountSettings.get("FRMAC");

            if (accountList != null && accountList.size() > 0) {
                for (Object actObj : accountList) {
                    AbstractMap account = (JSONObject) actObj;

                    // An account qualifies only with a formatted number, a scheme type and
                    // currency INR, and its scheme type must be TDA or RDA. DC_FLG must be absent
                    // or "C".
                    if (account.containsKey("AC_NO_FORMATTED") && account.containsKey("SCHEME_TYPE")
                            && account.containsKey("CURR_CODE") && account.get("CURR_CODE").toString().equalsIgnoreCase("INR")
                            && (account.get("SCHEME_TYPE").toString().equalsIgnoreCase("TDA") ||
                            account.get("SCHEME_TYPE").toString().equalsIgnoreCase("RDA"))
                            && (!account.containsKey("DC_FLG") || account.get("DC_FLG").toString().equalsIgnoreCase("C"))) {
                        // A value here is five fields joined by "@@@", in the order
                        // onAccountChanged relies on when it reads index 2 and index 4; a missing
                        // key becomes the text "null".
                        actMap.put(maskAccountNumber(String.valueOf(account.get("AC_NO_FORMATTED"))), account.get("SCHEME_DESC") + "@@@" + account.get("AVLBAL") + "@@@" + account.get("SOL_ID") + "@@@" + account.get("ACNAME") + "@@@" + account.get("SCHEME_CODE"));
                    }
                }
            }
        }

        populateAccountSpinner(fromActCode, fromActName, _fromDialog, actMap, "", "Deposit");
    }

    /**
     * Sets up the credit spinner behind the read-only credit field and fills it with the FRMAC
     * accounts that can receive funds. The selection listener keeps the field text, the hint,
     * creditAcType and each item's selected flag in step with the chosen row.
     */
    public final void setupCreditSpinner() {
        setSpinnerPopupWidth(creditSpinner);

        // With no key listener, the credit field shows a value but is set only through the
        // spinner, which a touch opens.
        creditAcInput.setKeyListener(null);
        creditAcInput.setOnTouchListener((view, event) -> {
            return onCreditAcTouch(view, event);
        });
        creditAcInput.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocus(v, hasFocus));

        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        AbstractMap ownAccounts = AppState.setSettings.getData();

        if (ownAccounts != null && ownAccounts.containsKey("FRMAC")) {
            JSONArray ownAccList = (JSONArray) ownAccounts.get("FRMAC");

            if (ownAccList != null && ownAccList.size() > 0) {
                for (Object ownAccListObject : ownAccList) {
                    AbstractMap ownAccListMap = (JSONObject) ownAccListObject;

                    // Credit accounts must be SBA, CAA, CCA or ODA, and DC_FLG must be absent or
                    // "D", which is the opposite flag value from the debit filter.
                    if (ownAccListMap.containsKey("AC_NO_FORMATTED") && ownAccListMap.containsKey("SCHEME_TYPE")
                            && (ownAccListMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                            || ownAccListMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                            || ownAccListMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")
                            || ownAccListMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))
                            && (!ownAccListMap.containsKey("DC_FLG") || ownAccListMap.get("DC_FLG").toString().equalsIgnoreCase("D"))) {

                        SpinnerItem spinnerItem = new SpinnerItem();
                        spinnerItem.setAccountNumber(maskAccountNumber(String.valueOf(ownAccListMap.get("AC_NO_FORMATTED"))));
                        spinnerItem.setSchemeDesc(String.valueOf(ownAccListMap.get("SCHEME_DESC")));
                        spinnerItem.setSchemeCode(String.valueOf(ownAccListMap.get("SCHEME_CODE")));

                        // The first listed account starts selected
                        if (spinnerItems.size() == 0) {
                            spinnerItem.setSelected(Boolean.TRUE);
                        } else {
                            spinnerItem.setSelected(Boolean.FALSE);
                        }

                        spinnerItems.add(spinnerItem);
                    }
                }
            }
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
        creditSpinner.setAdapter(adapter);

        creditSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // The shown text and hint are read from the row view's tvSelect and tvHint, so the
                // field mirrors whatever the adapter drew for that row.
                String selectedItem = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                String selectedHint = ((TextView) selectedItemView.findViewById(R.id.tvHint)).getText().toString();

                LoanAgainstDepositFragment.getCreditAcInput(LoanAgainstDepositFragment.this).setText(selectedItem);
                LoanAgainstDepositFragment.getCreditAcLayout(LoanAgainstDepositFragment.this).setHint(selectedHint);
                // A change of credit account hides enquiry details and brings back Continue, so
                // the enquiry has to run again for the new pair.
                LoanAgainstDepositFragment.getDetailGroup(LoanAgainstDepositFragment.this).setVisibility(View.GONE);
                LoanAgainstDepositFragment.getCancelButton(LoanAgainstDepositFragment.this).setVisibility(View.GONE);
                LoanAgainstDepositFragment.getProceedButton(LoanAgainstDepositFragment.this).setVisibility(View.GONE);
                LoanAgainstDepositFragment.getContinueButton(LoanAgainstDepositFragment.this).setVisibility(View.VISIBLE);

                // The scheme code is taken from the backing list by position and sent as
                // CR_AC_TYPE in "validateService".
                creditAcType = spinnerItems.get(position).getSchemeCode();

                // Exactly one item ends up flagged selected, namely the one at position; the rest
                // are cleared.
                for (int i = 0; i < spinnerItems.size(); i++) {
                    if (position == i) {
                        spinnerItems.get(position).setSelected(Boolean.TRUE);
                    } else {
                        spinnerItems.get(i).setSelected(Boolean.FALSE);
                    }
                }

                // The adapter is told the flags changed so the rows redraw with the new selection.
                adapter.notifyDataSetChanged();

                LoanAgainstDepositFragment.getDetailGroup(LoanAgainstDepositFragment.this).setVisibility(View.GONE);
                LoanAgainstDepositFragment.getCancelButton(LoanAgainstDepositFragment.this).setVisibility(View.GONE);
                LoanAgainstDepositFragment.getProceedButton(LoanAgainstDepositFragment.this).setVisibility(View.GONE);
                LoanAgainstDepositFragment.getContinueButton(LoanAgainstDepositFragment.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void handleOtpAction(String optionType) {
    }

    /**
     * Adds the fields for each named request to the given JSON object and returns it; an unknown
     * txnView returns the request unchanged.
     */
    @Override
    public JSONObject addRequestParams(String txnView, JSONObject request) {
        if (txnView.equalsIgnoreCase("getFSLDInterest")) {
            // The amount is passed through stripAmountFormatting before sending, the same as in
            // validation and the summaries.
            request.put("AMOUNT", stripAmountFormatting(String.valueOf(loanAmtInput.getText())));
            request.put("DEP_SCHEME_CODE", debitAcType);
            request.put("INTEREST", maturityInterest);
        } else if (txnView.equalsIgnoreCase("getFSLDEnq")) {
            // Spaces are removed from the shown account texts before they are sent as account
            // numbers.
            request.put("ACNT_NUMBER", String.valueOf(creditAcInput.getText()).replace(" ", ""));
            request.put("BRN_CODE", branchId);
            request.put("DEPOSIT_ACNT_NUM", String.valueOf(debitAcInput.getText()).replace(" ", ""));
        } else if (txnView.equalsIgnoreCase("validateService")) {
            // The validation request repeats the accounts, amount and tenure together with
            // CONFIRM_REQ set to the current flowStep.
            request.put("SERVICE_CODE", serviceCode);
            request.put("FRM_KEY", getCollectionPayload());
            request.put("ACNT_NUMBER", String.valueOf(creditAcInput.getText()).replace(" ", ""));
            request.put("DEPOSIT_ACNT_NUM", String.valueOf(debitAcInput.getText()).replace(" ", ""));
            request.put("BRANCH_ID", branchId);
            request.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(loanAmtInput.getText())));
            request.put("INSTALLMENT", String.valueOf(tenureInput.getText()));
            request.put("CONFIRM_REQ", flowStep);
            request.put("DB_AC_TYPE", debitAcType);
            request.put("CR_AC_TYPE", creditAcType);

            // The PIN and OTP are attached only at step "3".
            if (flowStep.equalsIgnoreCase("3")) {
                request.put("TRAN_PIN", mpinValue);
                request.put("OTP", otpValue);

                // Both values are cleared right after they are attached, so a later request does
                // not carry them again.
                mpinValue = "";
                otpValue = "";
            }
        }

        return request;
    }

    /**
     * Checks the form for the given request and then calls requestService. For "validateService"
     * it checks that both accounts, the amount and the tenure are filled and within bounds. Any
     * other txnView only needs both accounts chosen. The first failing check shows a message on
     * its field and returns without sending.
     */
    public final void validateAndRequest(String txnView) {
        if (txnView.equalsIgnoreCase("validateService")) {
            if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAcInput);
                return;
            } else if (creditAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select To Account", creditAcInput);
                return;
            } else if (stripAmountFormatting(String.valueOf(loanAmtInput.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Loan Amount cannot be blank", loanAmtInput);
                return;
            } else if (tenureInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Loan Tenure cannot be blank", tenureInput);
                return;
            } else {
                // Bounds are compared as BigDecimal. For example, with minAmount "1" and
                // maturityAmount "50000", an entry of 60000 gives compareTo of 1 and is refused as
                // greater than 50000. maturityAmount must already be set by the enquiry reply for
                // this to run.
                BigDecimal entered = new BigDecimal(stripAmountFormatting(String.valueOf(loanAmtInput.getText())));
                BigDecimal lowerBound = new BigDecimal(minAmount);
                BigDecimal upperBound = new BigDecimal(maturityAmount);

                if (entered.compareTo(lowerBound) == -1) {
                    showTextInputMessageOnUi("Loan Amount cannot be less than" + minAmount, loanAmtInput);
                    return;
                } else if (entered.compareTo(upperBound) == 1) {
                    showTextInputMessageOnUi("Loan Amount cannot be greater than " + upperBound, loanAmtInput);
                    return;
                }

                // Tenure is checked the same way against minTenure "1" and the maxTenure from
                // TENOR_TD; for example, 13 against a maximum of 12 is refused.
                entered = new BigDecimal(String.valueOf(tenureInput.getText()));
                lowerBound = new BigDecimal(minTenure);
                upperBound = new BigDecimal(maxTenure);

                if (entered.compareTo(lowerBound) == -1) {
                    showTextInputMessageOnUi("Loan Tenure cannot be less than" + minTenure + " Months", tenureInput);
                    return;
                } else if (entered.compareTo(upperBound) == 1) {
                    showTextInputMessageOnUi("Loan Tenure cannot be greater than " + upperBound + " Months", tenureInput);
                    return;
                }
            }
        } else {
            // Enquiry and interest requests only need both accounts; amount and tenure are checked
            // later, at validation.
            if (debitAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select From Account", debitAcInput);
                return;
            } else if (creditAcInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select To Account", creditAcInput);
                return;
            }
        }

        // The reply for each txnView is handled in the matching branch of onServiceResponse.
        requestService(txnView);
    }

    @Override
    public void onServiceResponse(String txnView, JSONObject response) {
        // An expired login ends handling before any branch runs, so no reply data is used.
        boolean isSessionActive = AppState.isLoggedIn();

        if (!isSessionActive) {
            showSessionExpiredOnUi();
            return;
        }

        if (txnView.equalsIgnoreCase("getFSLDEnq")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> {
                    // The maturity amount and tenor become the upper bounds for validation and are
                    // also placed in the inputs, so the form starts at the largest allowed loan.
                    maturityAmount = String.valueOf(response.get("MATURITY_AMT"));
                    maxTenure = String.valueOf(response.get("TENOR_TD"));

                    loanAmtNote.setText("Between `" + minAmount + " - `" + maturityAmount);

                    loanAmtInput.setText(maturityAmount);
                    tenureInput.setText(maxTenure);

                    maturityInterest = String.valueOf(response.get("interest"));

                    // depType "D" shows the domestic notes and "S" shows neither group. Any other
                    // value shows the NRI notes, including a missing key, which String.valueOf
                    // turns into "null".
                    if (String.valueOf(response.get("depType")).equalsIgnoreCase("D")) {
                        domesticNoteGroup.setVisibility(View.VISIBLE);
                        nriNoteGroup.setVisibility(View.GONE);
                    } else if (String.valueOf(response.get("depType")).equalsIgnoreCase("S")) {
                        domesticNoteGroup.setVisibility(View.GONE);
                        nriNoteGroup.setVisibility(View.GONE);
                    } else {
                        nriNoteGroup.setVisibility(View.VISIBLE);
                        domesticNoteGroup.setVisibility(View.GONE);
                    }

                    // Showing the details, Cancel and Proceed while hiding Continue moves the form
                    // into its second stage.
                    detailGroup.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    proceedButton.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.GONE);
                });
            }
        } else if (txnView.equalsIgnoreCase("getFSLDInterest")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                getActivity().runOnUiThread(() -> {
                    // The rate is kept for the confirmation summary that buildCalculationRows
                    // builds after the first "validateService" reply.
                    interestRate = String.valueOf(response.get("interest"));
                });

                // A successful interest reply leads straight into full validation and the
                // "validateService" request.
                validateAndRequest("validateService");
            }
        } else if (txnView.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // A blocked or locked MPIN is detected by a case-insensitive text match on
                // errorMessage and gets its own screen ahead of every other error handling.
                if (response.containsKey("errorMessage")
                        && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                        || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // A non-final step "3" error is shown as a confirm message.
                    if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        // A final step "3" error closes the active dialog and reports the result
                        // through postResultEvent instead of an error popup.
                        dismissActiveDialog();

                        if (response.containsKey("responseCode")) {
                            tranDate = "";
                            refNumber = "";
                            transactionId = "";
                            String responseMessage = "";

                            if (response.containsKey("TranDate")) {
                                tranDate = String.valueOf(response.get("TranDate"));
                            }

                            // Only a pending "P" code carries a RefNo to parse; any other code
                            // uses getErrorMessage as the description.
                            if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                if (response.containsKey("RefNo")) {
                                    // RefNo: "<reference> ~ <message>@@@<transaction id>"
                                    String[] regStrings = String.valueOf(response.get("RefNo")).split(" ~ ");
                                    refNumber = regStrings[0];

                                    // For example, "R9 ~ Queued@@@T55" gives refNumber "R9",
                                    // message "Queued" and transactionId "T55"; without the "@@@"
                                    // part the transaction id stays empty.
                                    regStrings = regStrings[1].split("@@@");
                                    responseMessage = regStrings[0];

                                    if (regStrings.length > 1) {
                                        transactionId = regStrings[1];
                                    }
                                }
                            } else {
                                responseMessage = getErrorMessage();
                            }

                            // Empty interest and account number leave out those rows, so the
                            // summary shows accounts, amount, any ids, date and the note.
                            buildTransactionRows(tranDate, transactionId, refNumber, "", "");
                            postResultEvent(String.valueOf(response.get("responseCode")), responseMessage);
                        } else {
                            tranDate = "";
                            refNumber = "";
                            transactionId = "";

                            if (response.containsKey("TranDate")) {
                                tranDate = String.valueOf(response.get("TranDate"));
                            }

                            buildTransactionRows(tranDate, transactionId, refNumber, "", "");
                            // A final error without responseCode is reported with code "F", which
                            // postResultEvent titles as a failure.
                            postResultEvent("F", getErrorMessage());
                        }
                    }
                }
            } else {
                // Step "1" builds the calculation summary and opens the confirmation sheet; step
                // "2" hands the reply to handleFrmNextStepTxnOnUi.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildCalculationRows();
                    showConfirmSheetOnUi(summaryRows, response, false, false, txnView, "REQUEST");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(response, txnView);
                } else {
                    // Any other step is the final success: the dialog is closed, and the result
                    // needs both TranDate and RefNo or it falls back to a failure dialog.
                    dismissActiveDialog();

                    if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                        tranDate = String.valueOf(response.get("TranDate"));

                        // RefNo: "<reference> ~ <message>@@@<loan account>@@@<interest rate>"
                        String[] regStrings = String.valueOf(response.get("RefNo")).split(" ~ ");
                        refNumber = regStrings[0];

                        // For example, "R12 ~ Loan opened@@@4001@@@7.5" gives refNumber "R12",
                        // message "Loan opened", account "4001" and rate "7.5", which is later
                        // shown as "7.5%".
                        regStrings = regStrings[1].split("@@@");

                        String accNo = "";
                        String intRate = "";

                        if (regStrings.length > 1) {
                            accNo = regStrings[1];
                        }

                        if (regStrings.length > 2) {
                            intRate = regStrings[2];
                        }

                        buildTransactionRows(tranDate, transactionId, refNumber, intRate, accNo);
                        postResultEvent(String.valueOf(response.get("responseCode")), regStrings[0]);
                    } else {
                        // Clicking OK on this dialog posts a sticky ServiceCodeEvent through
                        // onDialogConfirmed.
                        showDialogOnUiThread(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        } else if (txnView.equalsIgnoreCase("generateFinTxnOtp")) {
            // OTP generation replies are acted on only when they carry an error.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * Fills summaryRows with five rows for the confirmation sheet in a fixed order: debit account,
     * credit account, amount, tenure and interest rate. interestRate comes from the earlier
     * "getFSLDInterest" reply.
     */
    public final void buildCalculationRows() {
        summaryRows.clear();

        HashMap<String, String> summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.debit_ac));
        summary.put("VALUE", String.valueOf(debitAcInput.getText()));
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.credit_ac));
        summary.put("VALUE", String.valueOf(creditAcInput.getText()));
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.loan_amount));
        summary.put("VALUE", stripAmountFormatting(String.valueOf(loanAmtInput.getText())));
        // Only the amount row carries an AMT entry of "1"; the other rows leave it out.
        summary.put("AMT", "1");
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.loan_tenure));
        summary.put("VALUE", String.valueOf(tenureInput.getText()));
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.loan_interest_rate));
        summary.put("VALUE", interestRate);
        summaryRows.add(summary);
    }

    /**
     * Fills summaryRows with the result summary. Debit and credit rows also carry their field
     * hints, and the amount row is marked with AMT "1". Loan account, interest, transaction id and
     * reference rows are added only when their values are non-empty. The date and the fixed loan
     * note rows always come last.
     */
    public final void buildTransactionRows(String date, String txnId, String refNumber, String interest, String accountNumber) {
        summaryRows.clear();

        HashMap<String, String> summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.debit_ac) + ":");
        summary.put("VALUE", String.valueOf(debitAcInput.getText()));
        summary.put("HINT", String.valueOf(debitAcLayout.getHint()));
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.credit_ac) + ":");
        summary.put("VALUE", String.valueOf(creditAcInput.getText()));
        summary.put("HINT", String.valueOf(creditAcLayout.getHint()));
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.loan_amount));
        summary.put("VALUE", stripAmountFormatting(String.valueOf(loanAmtInput.getText())));
        summary.put("AMT", "1");
        summaryRows.add(summary);

        if (!accountNumber.equalsIgnoreCase("")) {
            summary = new HashMap<>();
            summary.put("LABEL", getResources().getString(R.string.loan_account_number) + ":");
            summary.put("VALUE", accountNumber);
            summaryRows.add(summary);
        }

        if (!interest.equalsIgnoreCase("")) {
            summary = new HashMap<>();
            summary.put("LABEL", getResources().getString(R.string.interest_rate) + ":");
            // A "%" is appended here, so callers pass the bare number.
            summary.put("VALUE", interest + "%");
            summaryRows.add(summary);
        }

        if (!txnId.equalsIgnoreCase("")) {
            summary = new HashMap<>();
            summary.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            summary.put("VALUE", txnId);
            summaryRows.add(summary);
        }

        if (!refNumber.equalsIgnoreCase("")) {
            summary = new HashMap<>();
            summary.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            summary.put("VALUE", refNumber);
            summaryRows.add(summary);
        }

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.tran_date) + ":");
        summary.put("VALUE", date);
        summaryRows.add(summary);

        summary = new HashMap<>();
        summary.put("LABEL", getResources().getString(R.string.loan_dep_note) + ":");
        summary.put("VALUE", getResources().getString(R.string.loan_note));
        summaryRows.add(summary);
    }

    /**
     * Shows a non-cancelable alert on the UI thread with the app name as title; a failure while
     * posting it is recorded to Crashlytics.
     */
    public void showDialogOnUiThread(final String message) {
        try {
            getActivity().runOnUiThread(() -> {
                Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setTitle(this.getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("OK", (dialogInterface, i) -> onDialogConfirmed(dialogInterface, i))
                        .setCancelable(false)
                        .show();

                // With AppState.secureScreen set, FLAG_SECURE keeps the dialog out of screenshots
                // and non-secure displays.
                if (AppState.secureScreen) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            });
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }

    private void onDialogConfirmed(DialogInterface dialog, int which) {
        // The sticky post keeps the event for subscribers that register after the dialog closes.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Maps a result code to a title and posts it as a sticky PaymentResultEvent along with the
     * current summaryRows, so buildTransactionRows must run before this.
     */
    public final void postResultEvent(String message, String description) {
        String title;

        // Only "S" marks balances and statements for reload; "P" counts as pending, and every
        // other code, including "F", gets the failure title.
        if (message.equalsIgnoreCase("S")) {
            AppState.reloadBalances = true;
            AppState.reloadStatements = true;
            title = "Successful!!";
        } else if (message.equalsIgnoreCase("P")) {
            title = "Pending!";
        } else {
            title = "Sorry Try Again!";
        }

        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, message, title, description, summaryRows, Boolean.FALSE, "", null));
    }
}

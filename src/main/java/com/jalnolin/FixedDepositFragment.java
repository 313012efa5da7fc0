/*
 * Runs a fixed-deposit booking form: it loads the eligible debit accounts, then the chosen
 * account's schemes, payout options, relation lists and month choices, checks what the user
 * enters, and takes the booking through rate lookup, confirmation and a final result. Each request
 * in this code is sent from validateThenCall, which first checks the fields that action needs;
 * addRequestParams and onServiceResponse branch on the same action strings, and most responses
 * start the next action, so getFdRoiDetails leads on to validateService. When the customer has no
 * PAN, checkForm60Eligibility and possibly submitForm60 come before the rate lookup. Public fields
 * carry the state shared between these steps: codes picked from spinners, lists parsed from
 * responses, and flags read back when the payload and the confirmation summary are built. Nominee
 * and guardian address pickers share one country list, and addressTarget decides which state and
 * city lists a response fills.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.ServiceLanding;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
/**
 * The public fields hold both the bound views and the state that passes from one request to the
 * next. onViewCreated binds every view before setupFieldListeners uses any of them, and the
 * response handlers overwrite the string and list fields as each step returns.
 */
public class FixedDepositFragment extends BankingBaseFragment {

    public TextView screenTitleLabel;
    public TextView titleText;
    public TextView depositPeriodLabel;
    public TextView closureTypeLabel;
    public TextView chooseDebitAccountLabel;
    public TextView addNomineeLabel;
    public TextView promoCodeLabel;
    public TextView interestRatesLink;
    public TextInputLayout depositAmountLayout;
    public TextInputLayout monthInputLayout;
    public TextInputLayout dobValidationLayout;
    public TextInputLayout depositTypeLayout;
    public TextInputLayout creditFrequencyLayout;
    public TextInputLayout debitAccountLayout;
    public TextInputLayout promoLayout;
    public TextInputEditText depositAmountEdit;
    public TextInputEditText monthEdit;
    public TextInputEditText dobValidationEdit;
    public TextInputEditText depositTypeEdit;
    public TextInputEditText creditFrequencyEdit;
    public TextInputEditText debitAccountEdit;
    public TextInputEditText promoEdit;
    /**
     * Holds monthEdit's key listener as captured in onViewCreated, before onDepositAccountLoaded
     * can set it to null for the TAX_SAVER service, which makes the month field read-only.
     */
    public KeyListener monthKeyListener;
    public RelativeLayout monthLayout;
    public AppCompatButton verifyButton;
    public AppCompatButton proceedButton;
    public AppCompatButton autoRenewButton;
    public AppCompatButton autoClosureButton;
    public Spinner creditFrequencySpinner;
    public Spinner debitSpinner;
    public Spinner depositPeriodSpinner;
    public Spinner nomineeRelationSpinner;
    public Spinner nomineeCountrySpinner;
    public Spinner nomineeStateSpinner;
    public Spinner nomineeCitySpinner;
    public Spinner guardianRelationSpinner;
    public Spinner guardianCountrySpinner;
    public Spinner guardianStateSpinner;
    public Spinner guardianCitySpinner;
    public TextInputLayout nomineeNameLayout;
    public TextInputLayout nomineeRelationLayout;
    public TextInputLayout nomineeAddressLayout;
    public TextInputLayout nomineeCountryLayout;
    public TextInputLayout nomineeStateLayout;
    public TextInputLayout nomineeCityLayout;
    public TextInputLayout nomineePincodeLayout;
    public TextInputLayout nomineeDobLayout;
    public TextInputLayout guardianNameLayout;
    public TextInputLayout guardianRelationLayout;
    public TextInputLayout guardianCountryLayout;
    public TextInputLayout guardianStateLayout;
    public TextInputLayout guardianCityLayout;
    public TextInputLayout guardianPincodeLayout;
    public TextInputEditText nomineeNameEdit;
    public TextInputEditText nomineeRelationEdit;
    public TextInputEditText nomineeAddressEdit;
    public TextInputEditText nomineeCountryEdit;
    public TextInputEditText nomineeStateEdit;
    public TextInputEditText nomineeCityEdit;
    public TextInputEditText nomineePincodeEdit;
    public TextInputEditText nomineeDobEdit;
    public TextInputEditText guardianNameEdit;
    public TextInputEditText guardianRelationEdit;
    public TextInputEditText guardianAddressEdit;
    public TextInputEditText guardianCountryEdit;
    public TextInputEditText guardianStateEdit;
    public TextInputEditText guardianCityEdit;
    public TextInputEditText guardianPincodeEdit;
    public TextView nomineeMinorLabel;
    public Switch promoCodeSwitch;
    public Switch minorSwitch;
    public Switch addNomineeSwitch;
    public LinearLayout dobLayout;
    public LinearLayout nomineeLayout;
    public LinearLayout minorLayout;
    public ImageView lockImage;
    public LinearLayout balanceLayout;
    public LinearLayout amountWordsLayout;
    public TextView availableBalanceLabel;
    public TextView availableBalanceText;
    public TextView amountWordsText;
    public CheckBox termsCheckBox;
    public TextView termsLabel;
    public RelativeLayout maturityInstructionLayout;
    public RadioGroup instructionRadioGroup;
    public RadioButton instructionOption1;
    public RadioButton instructionOption2;
    public LinearLayout form60Layout;
    public TextInputLayout fatherNameLayout;
    public TextInputLayout panNumberLayout;
    public TextInputLayout panDateLayout;
    public TextInputLayout agriIncomeLayout;
    public TextInputLayout nonAgriIncomeLayout;
    public CustomEditText fatherNameEdit;
    public CustomEditText panNumberEdit;
    public CustomEditText panDateEdit;
    public TextInputEditText agriIncomeEdit;
    public TextInputEditText nonAgriIncomeEdit;
    public AppCompatButton proceedFormButton;
    public TextView formTitle;
    public NestedScrollView scrollView;
    public LinearLayout agriAmountWordsLayout;
    public LinearLayout nonAgriAmountWordsLayout;
    public TextView agriAmountWordsText;
    public TextView nonAgriAmountWordsText;

    /**
     * Read only by setupTransactionSummary; while it is empty the maturity instruction row shows
     * "Renew Principal & Interest" instead.
     */
    public String maturityInstruction = "";
    /**
     * Sent as PRINC_FLAG, but only for the FIXED_DEPOSIT service code while
     * maturityInstructionLayout is visible.
     */
    public String principalFlag = "M";
    /**
     * Set from the SERVICE_CODE fragment argument in onViewCreated. TAX_SAVER locks the month
     * field in onDepositAccountLoaded, FIXED_DEPOSIT gates PRINC_FLAG, and the value is sent in
     * the validateService payload and in both posted events.
     */
    public String serviceCode = "";
    /**
     * Rows for the confirmation sheet and the result event, each with LABEL and VALUE, plus AMT
     * "1" on the amount rows and HINT on some rows. setupTransactionSummary clears and rebuilds it
     * before each confirmation.
     */
    public ArrayList<HashMap<String, String>> summaryItems = new ArrayList<>();
    /**
     * Filled from SCHEMELIST; validateThenCall takes the first entry whose customer type, ashraya
     * flag and payout match the form.
     */
    public ArrayList<DepositScheme> schemes = new ArrayList<>();
    public ArrayList<NomineeRelation> nomineeRelations = new ArrayList<>();
    public ArrayList<Guardian> guardianRelations = new ArrayList<>();
    /**
     * One PAYOUT entry per option from PAYOUTLIST; when it is empty after an account loads, the
     * credit frequency field is hidden.
     */
    public ArrayList<HashMap<String, String>> payouts = new ArrayList<>();
    /**
     * Each entry holds CODE, NAME and STATE_REQ. The nominee and guardian country spinners both
     * read this list, and it is only requested when it is empty at the moment the nominee switch
     * is turned on.
     */
    public ArrayList<HashMap<String, String>> countries = new ArrayList<>();
    /**
     * The nominee and guardian state lists are kept apart, and getStates fills the one named by
     * addressTarget.
     */
    public ArrayList<HashMap<String, String>> nomineeStates = new ArrayList<>();
    public ArrayList<HashMap<String, String>> guardianStates = new ArrayList<>();
    /**
     * City lists, filled by getCities for whichever side addressTarget names when the response
     * arrives.
     */
    public ArrayList<HashMap<String, String>> nomineeCities = new ArrayList<>();
    public ArrayList<HashMap<String, String>> guardianCities = new ArrayList<>();
    /**
     * Built from the getDepositRate response; once it is non-empty, the interest rate link and the
     * info dialog reopen the rates screen without asking the server again.
     */
    public ArrayList<RateGroup> depositTypes = new ArrayList<>();
    /**
     * Choices for the deposit period spinner, one MONTHS value per entry taken from the lowercase
     * "months" key of MaximoMonths.
     */
    public ArrayList<HashMap<String, String>> maximoMonths = new ArrayList<>();
    // "NOMINEE" or "GUARDIAN": which address the state and city lists are loaded for
    public String addressTarget = "";
    /**
     * The state code last picked on either side; addRequestParams sends it as STATE_CODE for
     * getCities.
     */
    public String selectedStateCode = "";
    /**
     * schemeCode and glCode are reset at the start of validation and set only when a scheme passes
     * every check, so an empty schemeCode means that no scheme matched.
     */
    public String schemeCode = "";
    public String glCode = "";
    /**
     * Taken from the selected account's details in onAccountChanged and used both as a scheme
     * filter and as CUST_TYPE in two payloads.
     */
    public String custType = "";
    /**
     * "Y" requires the date-of-birth check before proceeding; it is also matched against each
     * scheme's ASH_FLG. It is reset to empty each time account details come back.
     */
    public String ashrayaFlag = "";
    /**
     * Compared as plain text with the dd-MM-yyyy date picked in the DOB field, and parsed as
     * dd-MM-yyyy by isDateOlderThan60, so both sides must use that format for a match.
     */
    public String customerDob = "";
    public String nomineeRelationCode = "";
    public String guardianRelationCode = "";
    /**
     * autoRenewFlag and autoClosureFlag are always set as an opposite pair by the two toggle
     * buttons; the payload sends autoRenewFlag as RENEW.
     */
    public String autoRenewFlag = "Y";
    public String autoClosureFlag = "N";
    public String nomineeCountryCode = "";
    public String guardianCountryCode = "";
    public String nomineeStateCode = "";
    public String guardianStateCode = "";
    public String nomineeCityCode = "";
    public String guardianCityCode = "";
    /**
     * interestRate through discountRate hold the getFdRoiDetails results, and the summary shows
     * them on the confirmation sheet.
     */
    public String interestRate = "";
    public String maturityDate = "";
    public String maturityAmount = "";
    public String depositAmount = "";
    public String interestAmount = "";
    public String discountRate = "";
    /**
     * The acctFlag value from checkForm60Eligibility, sent back as ACCT_FLAG with every
     * validateService request.
     */
    public String accountFlag = "";
    /**
     * Outcome of the Form 60 eligibility check: ALLOW, FORM60REQ or MASTERDTLS. It keeps its
     * previous value if a response leaves the key out.
     */
    public String nextAction = "";
    /**
     * Terms text from the eligibility response, handed to TermsDialogFragment; this is separate
     * from termsContent, which the terms label opens.
     */
    public String termsAndCondition = "";
    /**
     * "Y" lets Proceed go straight to the rate lookup; any other value sends the flow through the
     * Form 60 checks.
     */
    public String panAvailable = "";
    /**
     * Read only when PAN is not available: "Y" starts the eligibility check and "N" ends the
     * screen with the PAN error message.
     */
    public String form60Required = "";
    /**
     * Set the first time the info dialog is shown, so it does not appear again on this fragment
     * instance.
     */
    public boolean infoDialogShown = false;
    /**
     * Set by onProceedClick: true once the amount reaches 50001. For example, 50000.99 gives false
     * and 50001 gives true.
     */
    public boolean highAmount = false;
    /**
     * incomeAboveLimit and incomeNotPositive are worked out from the two Form 60 incomes in
     * onProceedFormClick and read a few lines later in the same method.
     */
    public boolean incomeAboveLimit = false;
    public boolean incomeNotPositive = false;
    public String termsContent = "";
    /**
     * True when the account response lists more than one entry. It then lets errors show as plain
     * messages instead of messages that close the screen, so the user can choose another account.
     */
    public boolean multiAccount = false;
    public String reservedText = "";
    public String reservedCode = "";

    /**
     * A single watcher class serves three amount fields; each instance keeps the view it was
     * attached to and switches on that view's id.
     */
    public class AmountWatcher implements TextWatcher {
        public View view;

        public AmountWatcher(View view) { this.view = view; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }

        /**
         * Runs on every edit and reads the whole field text again rather than the changed range,
         * so the words label always matches the current text.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (view.getId()) {
                case R.id.edt_depositamount:
                    // Words are shown only when isSingleDecimal accepts the text and the stripped
                    // value is neither empty nor exactly "."; typing just "." therefore hides the
                    // label instead of trying to convert it.
                    if (isSingleDecimal(String.valueOf(depositAmountEdit.getText())) && !stripAmountFormatting(String.valueOf(depositAmountEdit.getText())).equalsIgnoreCase("")
                            &&!stripAmountFormatting(String.valueOf(depositAmountEdit.getText())).equalsIgnoreCase(".")) {
                        amountWordsLayout.setVisibility(View.VISIBLE);
                        String value = AmountInWords.toWords(stripAmountFormatting(String.valueOf(depositAmountEdit.getText())));
                        amountWordsText.setText(value);
                    } else {
                        amountWordsLayout.setVisibility(View.GONE);
                        amountWordsText.setText("");
                    }

                    // a changed amount invalidates an open Form 60
                    if (form60Layout.getVisibility() == View.VISIBLE) {
                        // Any change to the deposit amount empties every Form 60 input and its
                        // word labels and shows Proceed again, so the user has to go back through
                        // onProceedClick with the new amount.
                        fatherNameEdit.setText("");
                        panNumberEdit.setText("");
                        panDateEdit.setText("");
                        agriIncomeEdit.setText("");
                        nonAgriIncomeEdit.setText("");
                        agriAmountWordsLayout.setVisibility(View.GONE);
                        nonAgriAmountWordsLayout.setVisibility(View.GONE);
                        agriAmountWordsText.setText("");
                        nonAgriAmountWordsText.setText("");
                        proceedButton.setVisibility(View.VISIBLE);
                        form60Layout.setVisibility(View.GONE);
                    }
                    break;
                // The income fields follow the same show-or-hide rule as the deposit amount but do
                // not reset the form, since they belong to it.
                case R.id.edt_agri_inc:
                    if (isSingleDecimal(String.valueOf(agriIncomeEdit.getText())) &&
                            !stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())).equalsIgnoreCase(".")) {
                        agriAmountWordsLayout.setVisibility(View.VISIBLE);
                        String value = AmountInWords.toWords(stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())));
                        agriAmountWordsText.setText(value);
                    } else {
                        agriAmountWordsLayout.setVisibility(View.GONE);
                        agriAmountWordsText.setText("");
                    }
                    break;
                case R.id.edt_non_agri_inc:
                    if (isSingleDecimal(String.valueOf(nonAgriIncomeEdit.getText())) &&
                            !stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())).equalsIgnoreCase(".")) {
                        nonAgriAmountWordsLayout.setVisibility(View.VISIBLE);
                        String value = AmountInWords.toWords(stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())));
                        nonAgriAmountWordsText.setText(value);
                    } else {
                        nonAgriAmountWordsLayout.setVisibility(View.GONE);
                        nonAgriAmountWordsText.setText("");
                    }
                    break;
            }
        }
    }

    /**
     * Posting the scroll defers it until the queued layout has run, so a section that has just
     * become visible is measured before the view scrolls.
     */
    public void scrollDown() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(130);
            }
        });
    }

    /**
     * Focus listener for fields that open pickers: when the field gains focus it hides the soft
     * keyboard. Losing focus does nothing.
     */
    private static void hideKeyboardOnFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // Read-only fields open their spinner on touch
    private boolean openSpinnerOnTouch(MotionEvent event, Spinner spinner, boolean reportErrors) {
        // Acts only on ACTION_UP, and only when BankingBaseFragment.isClickAllowed() agrees.
        // Returning true consumes the touch so the field does not handle it as text input; every
        // other action returns false.
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                spinner.performClick();
                return true;
            }
        } catch (Exception e) {
            // reportErrors is false for the country, state and city fields, so exceptions from
            // those pickers are dropped without being recorded.
            if (reportErrors) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return false;
    }

    /**
     * Checks for the Form 60 section: terms box, father's name, both incomes, then the income
     * range, and only after these pass does it open the terms dialog.
     */
    private void onProceedFormClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            // The flags are worked out only when both incomes are filled in. If either is empty
            // the flags keep their old values, but the mandatory-income checks below return before
            // the flags are read.
            if (!String.valueOf(agriIncomeEdit.getText()).isEmpty() && !String.valueOf(nonAgriIncomeEdit.getText()).isEmpty()) {
                BigDecimal agriIncome;
                BigDecimal nonAgriIncome;
                BigDecimal limit;
                BigDecimal minlimit;
                agriIncome = new BigDecimal(stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())).trim());
                nonAgriIncome = new BigDecimal(stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())).trim());
                limit = new BigDecimal("250000");
                minlimit = new BigDecimal("0");
                BigDecimal totalAmount = agriIncome.add(nonAgriIncome);
                // The total must not exceed 250000, for example 150000 agricultural plus 100000
                // non-agricultural. A fractional total such as 250000.50 is refused.
                if (totalAmount.compareTo(limit) <= 0) {
                    incomeAboveLimit = false;
                } else {
                    incomeAboveLimit = true;
                }
                // compareTo returning 1 means greater than zero. Zero plus zero sets
                // incomeNotPositive and stops at its message.
                if (totalAmount.compareTo(minlimit) == 1) {
                    incomeNotPositive = false;
                } else {
                    incomeNotPositive = true;
                }
            }

            if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & conditions to proceed");
                return;
            }
            if (fatherNameEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Father's name cannot be blank", fatherNameEdit);
                return;
            }
            if (stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated agriculture income  is mandatory", agriIncomeEdit);
                return;
            }
            if (stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated non-agriculture income  is mandatory", nonAgriIncomeEdit);
                return;
            }
            if (incomeAboveLimit) {
                showErrorOnUi("Sum of estimated incomes can not exceed Rs.2,50,000/-");
                return;
            }
            if (incomeNotPositive) {
                showErrorOnUi("Sum of estimated incomes should be greater than Rs.0/-");
                return;
            }
            // The dialog shows termsAndCondition from the eligibility response. Agreeing submits
            // the form and disagreeing discards it.
            final TermsDialogFragment t = TermsDialogFragment.newInstance();

            Bundle args = new Bundle();
            args.putString("termsAndCondition", termsAndCondition);
            t.setArguments(args);

            // DISAGREE clears the Form 60 inputs and hides the section, in the same way a changed
            // amount does. AGREE sends submitForm60, whose validation in validateThenCall checks
            // the name and incomes again before the request.
            t.setListener(result -> {
                if (result.equalsIgnoreCase("DISAGREE")) {
                    t.dismiss();
                    fatherNameEdit.setText("");
                    panNumberEdit.setText("");
                    panDateEdit.setText("");
                    agriIncomeEdit.setText("");
                    nonAgriIncomeEdit.setText("");
                    agriAmountWordsLayout.setVisibility(View.GONE);
                    nonAgriAmountWordsLayout.setVisibility(View.GONE);
                    agriAmountWordsText.setText("");
                    nonAgriAmountWordsText.setText("");
                    proceedButton.setVisibility(View.VISIBLE);
                    form60Layout.setVisibility(View.GONE);
                } else if (result.equalsIgnoreCase("AGREE")) {
                    validateThenCall("submitForm60");
                }
            });
            // Not cancelable, so back presses and outside touches cannot close it; it ends through
            // its listener result.
            t.setCancelable(false);
            t.show(getActivity().getSupportFragmentManager(), "CHEQUE");
        }
    }

    /**
     * Opens a picker limited to dates of birth younger than 18 years. Consumes ACTION_UP when it
     * opens and returns false otherwise.
     */
    private boolean onNomineeDobTouch(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                Date today = calendar.getTime();
                // a minor nominee is younger than 18 years
                calendar.add(Calendar.YEAR, -18);
                // With the extra day, the earliest date allowed is the day after the 18th birthday
                // of someone born exactly 18 years ago. If today is day D, the minimum is day D+1,
                // eighteen years back.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date minDate = calendar.getTime();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        (picker, y, m, d) -> {
                            // The picker bounds already limit the range; isMinorAge checks the
                            // chosen date again, and a date that fails is dropped without a
                            // message.
                            if (isMinorAge(y, m, d)) {
                                // DatePicker months count from zero, hence m + 1. Picking m = 0
                                // and d = 5 gives "05-01-" followed by the year.
                                String dd = String.format("%02d", d);
                                String mm = String.format("%02d", m + 1);
                                nomineeDobEdit.setText(dd + "-" + mm + "-" + y);
                            }
                        }, year, month, day);
                dialog.getDatePicker().setMinDate(minDate.getTime());
                dialog.getDatePicker().setMaxDate(today.getTime());
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The PAN date picker opens only while verifyButton is visible, allows any date up to today,
     * and writes the date in dd-MM-yyyy form.
     */
    private boolean onPanDateTouch(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && verifyButton.getVisibility() == View.VISIBLE && BankingBaseFragment.isClickAllowed()) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                Date today = calendar.getTime();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        (picker, y, m, d) -> {
                            String dd = String.format("%02d", d);
                            String mm = String.format("%02d", m + 1);
                            panDateEdit.setText(dd + "-" + mm + "-" + y);
                        }, year, month, day);
                dialog.getDatePicker().setMaxDate(today.getTime());
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Opens only while verifyButton is visible, that is, before the date of birth has been
     * verified.
     */
    private boolean onDobValidationTouch(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && verifyButton.getVisibility() == View.VISIBLE && BankingBaseFragment.isClickAllowed()) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                Date today = calendar.getTime();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        (picker, y, m, d) -> {
                            String dd = String.format("%02d", d);
                            String mm = String.format("%02d", m + 1);
                            dobValidationEdit.setText(dd + "-" + mm + "-" + y);
                            // Clicking Verify straight after a date is picked runs onVerifyClick
                            // at once, so the user need not press it.
                            verifyButton.performClick();
                        }, year, month, day);
                dialog.getDatePicker().setMaxDate(today.getTime());
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * For ashraya customers the picked date must equal customerDob as text. A mismatch keeps
     * Verify visible, which validateThenCall treats as unverified. Any other case hides the button
     * with INVISIBLE, which counts as verified.
     */
    private void onVerifyClick(View v) {
        if (BankingBaseFragment.isClickAllowed() && !String.valueOf(dobValidationEdit.getText()).equalsIgnoreCase("")) {
            if (ashrayaFlag.equalsIgnoreCase("Y") && !customerDob.equalsIgnoreCase(String.valueOf(dobValidationEdit.getText()))) {
                verifyButton.setVisibility(View.VISIBLE);
                showErrorOnUi("Unable to proceed, Please update Date of Birth in your Contoso branch");
            } else {
                verifyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * isClickAllowed gates the toggle; the chosen button gets the filled background and white
     * text, and the other gets the plain style.
     */
    private void onAutoRenewClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            autoRenewButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_rect));
            autoClosureButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_activebgwhite));
            autoRenewButton.setTextColor(getResources().getColor(R.color.white));
            autoClosureButton.setTextColor(getResources().getColor(R.color.edit_textbgdark));
            autoRenewFlag = "Y";
            autoClosureFlag = "N";
        }
    }

    /**
     * Mirrors onAutoRenewClick with the styles and flags swapped; onDepositAccountLoaded also
     * calls performClick on this button for TAX_SAVER.
     */
    private void onAutoClosureClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            autoRenewButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_activebgwhite));
            autoClosureButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_gradient_rect));
            autoRenewButton.setTextColor(getResources().getColor(R.color.edit_textbgdark));
            autoClosureButton.setTextColor(getResources().getColor(R.color.white));
            autoRenewFlag = "N";
            autoClosureFlag = "Y";
        }
    }

    /**
     * With a PAN on file this goes straight to validation and the rate lookup. Otherwise it
     * records highAmount and follows form60Required. A form60Required value other than "Y" or "N"
     * makes Proceed do nothing.
     */
    private void onProceedClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (panAvailable.equalsIgnoreCase("Y")) {
                validateThenCall("getFdRoiDetails");
            } else {
                String fdAmtText = stripAmountFormatting(String.valueOf(depositAmountEdit.getText())).trim();
                // An empty amount counts as zero here instead of causing a parse error; the
                // blank-amount message then comes from validateThenCall.
                BigDecimal fdAmt = fdAmtText.equalsIgnoreCase("") ? BigDecimal.ZERO : new BigDecimal(fdAmtText);
                BigDecimal fdAmtLimit = new BigDecimal("50001");
                // compareTo returning -1 means below 50001, so 50000 sets highAmount false and
                // 50001 sets it true.
                if (fdAmt.compareTo(fdAmtLimit) == -1) {
                    highAmount = false;
                } else {
                    highAmount = true;
                }

                // without PAN, Form 60 is needed to proceed
                if (form60Required.equalsIgnoreCase("Y")) {
                    validateThenCall("checkForm60Eligibility");
                } else if (form60Required.equalsIgnoreCase("N")) {
                    showFinishMessageOnUi(getResources().getString(R.string.pan_error_msg));
                }
            }
        }
    }

    /**
     * Uses depositTypes when it is already loaded; otherwise getDepositRate fetches it, and that
     * response opens the rates screen and then loads the accounts.
     */
    private void onInterestRatesClick(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (depositTypes.size() > 0) {
                openDepositRates();
            } else {
                validateThenCall("getDepositRate");
            }
        }
    }

    /**
     * Listener for the first-run info dialog. HIDE saves "1", so onViewCreated skips the dialog
     * next time, and SHOW saves "0". SHOW_RATE opens or fetches the rates, and CLOSE loads the
     * eligible accounts.
     */
    private void onInfoDialogAction(String action) {
        if (action.equalsIgnoreCase("HIDE")) {
            BankingBaseFragment.saveShowMaximo(getContext(), "1");
        } else if (action.equalsIgnoreCase("SHOW")) {
            BankingBaseFragment.saveShowMaximo(getContext(), "0");
        } else if (action.equalsIgnoreCase("SHOW_RATE")) {
            if (depositTypes.size() > 0) {
                openDepositRates();
            } else {
                validateThenCall("getDepositRate");
            }
        } else if (action.equalsIgnoreCase("CLOSE")) {
            validateThenCall("getFDMaximoElgAcnts");
        }
    }

    /**
     * Turning the switch on shows the nominee section and requests the country list only when it
     * has not been loaded. Turning it off hides and clears the section.
     */
    private void onAddNomineeChanged(boolean isChecked) {
        if (isChecked) {
            nomineeLayout.setVisibility(View.VISIBLE);
            if (countries.size() <= 0) {
                validateThenCall("getCountry");
            }
        } else {
            nomineeLayout.setVisibility(View.GONE);
            // Unchecking minor here also runs onMinorChanged, which clears the guardian fields.
            // Selected codes are kept, but addRequestParams sends empty nominee data while the switch
            // is off.
            minorSwitch.setChecked(false);
            nomineeNameEdit.setText("");
            nomineeAddressEdit.setText("");
            nomineePincodeEdit.setText("");
            nomineeDobEdit.setText("");
            guardianNameEdit.setText("");
            guardianAddressEdit.setText("");
            guardianPincodeEdit.setText("");
        }
    }

    /**
     * Turning the switch on rebuilds the guardian country spinner from countries, which are loaded
     * when the nominee switch is first turned on. Turning it off clears the guardian text and the
     * nominee date of birth.
     */
    private void onMinorChanged(boolean isChecked) {
        if (isChecked) {
            minorLayout.setVisibility(View.VISIBLE);
            setupGuardianCountrySpinner();
        } else {
            minorLayout.setVisibility(View.GONE);
            nomineeDobEdit.setText("");
            guardianNameEdit.setText("");
            guardianAddressEdit.setText("");
            guardianPincodeEdit.setText("");
        }
    }

    /**
     * Method Name : validateThenCall
     * Method Parameter : String Action
     * Method Return : void
     * Method Functionality : Validates the form for the given action and then calls the service
     */
    public final void validateThenCall(String action) {
        // These two actions share one full form check, run in a fixed order; the first failing
        // check shows its message and returns, so no request is sent.
        if (action.equalsIgnoreCase("getFdRoiDetails") ||
                action.equalsIgnoreCase("checkForm60Eligibility")) {
            if (stripAmountFormatting(String.valueOf(depositAmountEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Deposit Amount Cannot be blank", depositAmountEdit);
                return;
            }
            // The balance text is filled only by onDepositAccountLoaded, so an empty label means
            // no account details have arrived yet.
            if (availableBalanceText.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return;
            }
            if (ashrayaFlag.equalsIgnoreCase("Y") && dobValidationEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Date of Birth cannot be blank", dobValidationEdit);
                return;
            }
            // DOB verification counts as done only when Verify has been hidden; a visible Verify
            // inside a visible DOB section stops the flow.
            if (dobLayout.getVisibility() == View.VISIBLE && verifyButton.getVisibility() == View.VISIBLE) {
                showErrorOnUi("Verify your Date of Birth to proceed");
                return;
            }
            if (addNomineeSwitch.isChecked()) {
                if (nomineeNameEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee name cannot be blank", nomineeNameEdit);
                    return;
                }
                if (nomineeAddressEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee address cannot be blank", nomineeAddressEdit);
                    return;
                }
                // For nominee country IN the pincode must be present, at least six characters long
                // and not "000000"; "56001" fails on length. Other countries skip both checks.
                if (nomineeCountryCode.equalsIgnoreCase("IN") && nomineePincodeEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee pincode cannot be blank", nomineePincodeEdit);
                    return;
                }
                if ((nomineeCountryCode.equalsIgnoreCase("IN")) && (String.valueOf(nomineePincodeEdit.getText()).length() < 6 || nomineePincodeEdit.getText().toString().equalsIgnoreCase("000000"))) {
                    showTextInputMessageOnUi("Invalid Nominee pincode", nomineePincodeEdit);
                    return;
                }
                if (minorSwitch.isChecked()) {
                    if (nomineeDobEdit.getText().toString().equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Nominee Date of Birth cannot be blank", nomineeDobEdit);
                        return;
                    }
                    if (guardianNameEdit.getText().toString().equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian name cannot be blank", guardianNameEdit);
                        return;
                    }
                    if (guardianAddressEdit.getText().toString().equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian address cannot be blank", guardianAddressEdit);
                        return;
                    }
                    if (guardianCountryCode.equalsIgnoreCase("IN") && guardianPincodeEdit.getText().toString().equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian pincode cannot be blank", guardianPincodeEdit);
                        return;
                    }
                    // The extra non-empty test repeats what the check above already ensured for
                    // IN, so the length and zero rules apply to guardian pincodes in the same way.
                    if (!(String.valueOf(guardianPincodeEdit.getText()).equalsIgnoreCase("")) && guardianCountryCode.equalsIgnoreCase("IN") && (String.valueOf(guardianPincodeEdit.getText()).length() < 6 || guardianPincodeEdit.getText().toString().equalsIgnoreCase("000000"))) {
                        showTextInputMessageOnUi("Invalid Guardian pincode", guardianPincodeEdit);
                        return;
                    }
                }
            }

            // Cleared first so a code matched on an earlier attempt cannot remain when no scheme
            // matches this time.
            schemeCode = "";
            glCode = "";
            for (DepositScheme schemeDetail : schemes) {
                // A scheme is a candidate only when its customer type, ashraya flag and payout all
                // match, case-insensitively; the payout is compared with the credit frequency text
                // exactly as the spinner wrote it.
                if (!schemeDetail.getCustType().equalsIgnoreCase(custType) ||
                        !schemeDetail.getAshFlag().equalsIgnoreCase(ashrayaFlag) ||
                        !schemeDetail.getPayout().equalsIgnoreCase(String.valueOf(creditFrequencyEdit.getText()))) {
                    continue;
                }

                BigDecimal min = new BigDecimal(schemeDetail.getMinAmount());
                BigDecimal max = new BigDecimal(schemeDetail.getMaxAmount());

                // The amount is parsed once the three filters pass; blank amounts have already
                // returned above.
                BigDecimal amt = new BigDecimal(stripAmountFormatting(String.valueOf(depositAmountEdit.getText())));

                // The balance label is parsed after stripAmountFormatting and trim; compareTo
                // returning 1 means the amount is higher than the balance.
                if (amt.compareTo(new BigDecimal(stripAmountFormatting(String.valueOf(availableBalanceText.getText())).trim())) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", depositAmountEdit);
                    return;
                }
                // Each failing check returns at once, so the first scheme that passes the filters
                // decides the outcome and later schemes are not tried.
                if (amt.compareTo(min) == -1) {
                    showTextInputMessageOnUi("Deposit Amount cannot be less than Rs." + BankingBaseFragment.formatAmount(schemeDetail.getMinAmount()), depositAmountEdit);
                    return;
                }
                if (amt.compareTo(max) == 1) {
                    showTextInputMessageOnUi("Deposit Amount cannot be greater than Rs." + BankingBaseFragment.formatAmount(schemeDetail.getMaxAmount()), depositAmountEdit);
                    return;
                }
                if (!isMultipleOf(stripAmountFormatting(String.valueOf(depositAmountEdit.getText())), schemeDetail.getMultiAmount())) {
                    showTextInputMessageOnUi("Deposit Amount should be multiple of " + BankingBaseFragment.formatAmount(schemeDetail.getMultiAmount()), depositAmountEdit);
                    return;
                }
                int min_mon = Integer.parseInt(schemeDetail.getMinMonths());
                int max_mon = Integer.parseInt(schemeDetail.getMaxMonths());
                // The month range is skipped when the field is empty or "0". With a scheme range
                // of 12 to 24, "6" gives the minimum message, "36" the maximum message, and "18"
                // passes.
                if (!String.valueOf(monthEdit.getText()).equalsIgnoreCase("") && Integer.parseInt(String.valueOf(monthEdit.getText())) != 0) {
                    if (Integer.parseInt(String.valueOf(monthEdit.getText())) < min_mon) {
                        showErrorOnUi("Minimum Duration period is " + min_mon + " months.");
                        return;
                    }
                    if (Integer.parseInt(String.valueOf(monthEdit.getText())) > max_mon) {
                        showErrorOnUi("Maximum Duration period is " + max_mon + " months.");
                        return;
                    }
                }
                // The first scheme that passes every check supplies both codes, and the loop ends.
                schemeCode = schemeDetail.getCode();
                glCode = schemeDetail.getGlCode();
                break;
            }
            // Reached with an empty code only when no scheme passed the three filters, including
            // when schemes is empty.
            if (schemeCode.equalsIgnoreCase("")) {
                showErrorOnUi("No schemes available!");
                return;
            }
            // The terms box is checked last for these actions, after amount and scheme validation.
            if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & conditions to proceed");
                return;
            }
        } else if (action.equalsIgnoreCase("submitForm60")) {
            if (fatherNameEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Father's name cannot be blank", fatherNameEdit);
                return;
            }
            if (stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated agriculture income  is mandatory", agriIncomeEdit);
                return;
            }
            if (stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated non-agriculture income  is mandatory", nonAgriIncomeEdit);
                return;
            }
        }
        // Every action reaches here once its checks pass; actions without a branch above are sent
        // without any checks.
        requestService(action);
    }

    /**
     * Method Name : showDepositRateError
     * Method Parameter : String error
     * Method Return : void
     * Method Functionality : For giving a Error Message
     */
    public void showDepositRateError(String error) {
        // runOnUiThread moves the dialog onto the UI thread, and nothing happens if the activity
        // is gone or finishing.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showFormErrorDialog(error));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Method Name : showStatusError
     * Method Parameter : String error, String nexAction
     * Method Return : void
     * Method Functionality : For giving a Error Message
     */
    public void showStatusError(String error, String nexAction) {
        // Only FORM60REQ and MASTERDTLS open a dialog; any other next action is ignored.
        try {
            if (nexAction.equalsIgnoreCase("FORM60REQ")) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> showFormError(error));
                }
            } else if (nexAction.equalsIgnoreCase("MASTERDTLS") && getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showMasterError(error));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Method Name : openDepositRates
     * Method Parameter : void
     * Method Return : void
     * Method Functionality : to open Deposit Rates in a custom dialog
     */
    public final void openDepositRates() {
        // Starts ServiceLanding with OPEN set to DEPOSIT, the deposit rate title and depositTypes
        // as OBJ.
        Intent intent = new Intent(getActivity(), ServiceLanding.class);
        intent.putExtra("OPEN", "DEPOSIT");
        intent.putExtra("TITLE", getResources().getString(R.string.deposit_rate));
        intent.putExtra("OBJ", depositTypes);
        startActivity(intent);
    }

    /**
     * Method Name : isDateOlderThan60
     * Method Parameter : String strDate
     * Method Return : boolean
     * Method Functionality : to check if date is at least 60 years ago
     */
    public boolean isDateOlderThan60(String strDate) {
        Calendar now = Calendar.getInstance();
        // Expects dd-MM-yyyy. Returns true when the date is on or before the same day 60 years
        // back. A 60th birthday today counts, since its midnight is not after the current time 60
        // years ago.
        now.add(Calendar.YEAR, -60);
        Date sixtyYearsAgo = now.getTime();
        // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over into
        // the next month or year instead of failing.
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date providedDate = null;
        try {
            providedDate = formatter.parse(strDate);
        } catch (ParseException e) {
        }
        return !providedDate.after(sixtyYearsAgo);
    }

    /**
     * Method Name : handleOtpAction
     * Method Parameter : String msg
     * Method Return : void
     * Method Functionality : resets the Form 60 fields when the user chooses to edit
     */
    @Override
    public void handleOtpAction(String msg) {
        // Only "EDIT" is handled; it resets the Form 60 section in the same way a terms refusal
        // does and shows Proceed again.
        if (msg.equalsIgnoreCase("EDIT")) {
            fatherNameEdit.setText("");
            panNumberEdit.setText("");
            panDateEdit.setText("");
            agriIncomeEdit.setText("");
            nonAgriIncomeEdit.setText("");
            agriAmountWordsLayout.setVisibility(View.GONE);
            nonAgriAmountWordsLayout.setVisibility(View.GONE);
            agriAmountWordsText.setText("");
            nonAgriAmountWordsText.setText("");
            proceedButton.setVisibility(View.VISIBLE);
            form60Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Method Name : onAccountChanged
     * Method Parameter : HashMap<String, String> map
     * Method Return : void
     * Method Functionality : called when user changes their current accounts
     */
    @Override
    public void onAccountChanged(HashMap<String, String> map) {
        // Reset first so that, when no key matches the shown account, the account details request
        // carries an empty customer type rather than the last one.
        custType = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The map is keyed by the account text shown in debitAccountEdit.
            if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountEdit.getText()))) {
                String selectedAccString = map.get(entry.getKey());
                // When the value follows the layout built in loadAccounts, the "@@@" fields are
                // description, balance, SOL_ID, account name, then customer type, so index 4 is
                // CUST_TYPE.
                String[] accDetailsArr = selectedAccString.split("@@@");
                custType = accDetailsArr[4];
                break;
            }
        }
        // Always requests account details, even if no entry matched.
        validateThenCall("getAccDetailDeposit");
    }

    /**
     * Response of the API calls
     */
    @Override
    public void onServiceResponse(String action, JSONObject response) {
        // An inactive session stops every response before its action is read.
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        if (action.equalsIgnoreCase("getFDMaximoElgAcnts")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // termsContent is kept for the terms label, and the account spinner is built on
                // the UI thread, preselecting SELECTED_ACC when that argument exists.
                if (response.containsKey("terms")) {
                    termsContent = String.valueOf(response.get("terms"));
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String acnt = getArguments().containsKey("SELECTED_ACC")
                                ? getArguments().getString("SELECTED_ACC") : "";
                        loadAccounts(debitAccountLayout, debitAccountEdit, debitSpinner, acnt, response);
                    }
                });
            }
        } else if (action.equalsIgnoreCase("getAccDetailDeposit")) {
            // Cleared before parsing so an error, or a response without the DOB keys, leaves no
            // ashraya flag from the previous account.
            ashrayaFlag = "";
            if (hasError()) {
                // REDIRECT=Y, or a customer with only one account, ends the screen with the
                // message; with several accounts the message is plain so another account can be
                // chosen.
                if (response.containsKey("REDIRECT") && String.valueOf(response.get("REDIRECT")).equalsIgnoreCase("Y")) {
                    showFinishMessageOnUi(getErrorMessage());
                } else if (!multiAccount) {
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    showErrorOnUi(getErrorMessage());
                }
            } else if (response.containsKey("errorMessage")) {
                showFinishMessageOnUi(String.valueOf(response.get("errorMessage")));
            } else {
                if (response.containsKey("PAN_AVL")) {
                    panAvailable = String.valueOf(response.get("PAN_AVL"));
                }
                if (response.containsKey("FORM60_REQ")) {
                    form60Required = String.valueOf(response.get("FORM60_REQ"));
                }
                // GUARDLIST and NOMINEELIST are "~"-separated entries of the form "code@@@name";
                // "01@@@Father~02@@@Mother" gives two relations with codes 01 and 02.
                String guardians = String.valueOf(response.get("GUARDLIST"));
                String[] guardianList = guardians.split("~");
                guardianRelations.clear();
                for (int i = 0; i < guardianList.length; i++) {

                    String data = guardianList[i];
                    String[] separated = data.split("@@@");
                    Guardian g = new Guardian();
                    g.setCode(separated[0]);
                    g.setName(separated[1]);
                    guardianRelations.add(g);
                }

                String nominees = String.valueOf(response.get("NOMINEELIST"));
                String[] nomineeList = nominees.split("~");
                nomineeRelations.clear();
                for (int i = 0; i < nomineeList.length; i++) {

                    String data = nomineeList[i];
                    String[] separated = data.split("@@@");
                    NomineeRelation n = new NomineeRelation();
                    n.setCode(separated[0]);
                    n.setName(separated[1]);
                    nomineeRelations.add(n);
                }

                // Each list below is cleared before parsing, so an empty or missing array leaves
                // it empty rather than stale.
                JSONArray jsonPayoutArr = (JSONArray) response.get("PAYOUTLIST");

                payouts.clear();

                if (jsonPayoutArr != null && jsonPayoutArr.size() > 0) {

                    for (Object o : jsonPayoutArr) {
                        JSONObject p = (JSONObject) o;
                        HashMap<String, String> ph = new HashMap<>();
                        ph.put("PAYOUT", String.valueOf(p.get("PAYOUT")));
                        payouts.add(ph);
                    }
                }

                JSONArray jsonArr = (JSONArray) response.get("SCHEMELIST");

                schemes.clear();

                if (jsonArr != null && jsonArr.size() > 0) {

                    for (Object o : jsonArr) {
                        JSONObject p = (JSONObject) o;
                        // Each scheme field is stored as String.valueOf of the JSON value, so a
                        // missing key becomes the text "null".
                        DepositScheme s = new DepositScheme();
                        s.setCode(String.valueOf(p.get("CODE")));
                        s.setName(String.valueOf(p.get("NAME")));
                        s.setMinAmount(String.valueOf(p.get("MIN_AMT")));
                        s.setMaxAmount(String.valueOf(p.get("MAX_AMT")));
                        s.setMultiAmount(String.valueOf(p.get("MULTI_AMT")));
                        s.setMinMonths(String.valueOf(p.get("MIN_MONTHS")));
                        s.setMaxMonths(String.valueOf(p.get("MAX_MONTHS")));
                        s.setMinDays(String.valueOf(p.get("MIN_DAYS")));
                        s.setMaxDays(String.valueOf(p.get("MAX_DAYS")));
                        s.setAshFlag(String.valueOf(p.get("ASH_FLG")));
                        s.setPayout(String.valueOf(p.get("PAYOUT")));
                        s.setClosure(String.valueOf(p.get("CLOSURE")));
                        s.setCustType(String.valueOf(p.get("CUST_TYPE")));
                        s.setRenewal(String.valueOf(p.get("RENEWAL")));
                        s.setGlCode(String.valueOf(p.get("GL_CODE")));
                        schemes.add(s);
                    }
                }
                JSONArray monthArr = (JSONArray) response.get("MaximoMonths");

                maximoMonths.clear();

                if (monthArr != null && monthArr.size() > 0) {

                    for (Object o : monthArr) {
                        JSONObject p = (JSONObject) o;
                        HashMap<String, String> ln = new HashMap<String, String>();
                        ln.put("MONTHS", String.valueOf(p.get("months")));
                        maximoMonths.add(ln);
                    }
                }

                // The UI update runs only after every list is filled, because
                // onDepositAccountLoaded builds the spinners from them.
                getActivity().runOnUiThread(() -> onDepositAccountLoaded(response));
            }
        } else if (action.equalsIgnoreCase("getCountry")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The country spinner is rebuilt only when the response has at least one country.
                countries.clear();
                JSONArray cntryArr = (JSONArray) response.get("CNTRYLIST");
                if (cntryArr != null && cntryArr.size() > 0) {

                    for (Object o : cntryArr) {
                        JSONObject p = (JSONObject) o;
                        HashMap<String, String> cntry = new HashMap<String, String>();
                        cntry.put("CODE", String.valueOf(p.get("CNTRY_CODE")));
                        cntry.put("NAME", String.valueOf(p.get("CNTRY_NAME")));
                        cntry.put("STATE_REQ", String.valueOf(p.get("STATE_CODE_REQD")));
                        countries.add(cntry);
                    }
                    getActivity().runOnUiThread(() -> refreshNomineeCountry());
                }
            }
        } else if (action.equalsIgnoreCase("getStates")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // addressTarget must still name the side that made the request when the response
                // arrives, since it decides which list is cleared and filled.
                if (addressTarget.equalsIgnoreCase("NOMINEE")) {
                    nomineeStates.clear();
                } else if (addressTarget.equalsIgnoreCase("GUARDIAN")) {
                    guardianStates.clear();
                }
                JSONArray stArr = (JSONArray) response.get("STATELIST");
                if (stArr != null && stArr.size() > 0) {

                    for (Object o : stArr) {
                        JSONObject p = (JSONObject) o;
                        HashMap<String, String> state = new HashMap<String, String>();
                        state.put("CODE", String.valueOf(p.get("STATE_CODE")));
                        state.put("NAME", String.valueOf(p.get("STATE_DESCN")));
                        if (addressTarget.equalsIgnoreCase("NOMINEE")) {
                            nomineeStates.add(state);
                        } else if (addressTarget.equalsIgnoreCase("GUARDIAN")) {
                            guardianStates.add(state);
                        }
                    }
                    // The state spinner for the same side is rebuilt on the UI thread, but only
                    // when states came back.
                    getActivity().runOnUiThread(() -> refreshNomineeOrGuardian());
                }
            }
        } else if (action.equalsIgnoreCase("getCities")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                if (addressTarget.equalsIgnoreCase("NOMINEE")) {
                    nomineeCities.clear();
                } else if (addressTarget.equalsIgnoreCase("GUARDIAN")) {
                    guardianCities.clear();
                }
                JSONArray cityArr = (JSONArray) response.get("CITYLIST");
                if (cityArr != null && cityArr.size() > 0) {

                    for (Object o : cityArr) {
                        JSONObject p = (JSONObject) o;
                        HashMap<String, String> city = new HashMap<String, String>();
                        city.put("CODE", String.valueOf(p.get("CITY_CODE")));
                        city.put("NAME", String.valueOf(p.get("CITY_DESCN")));
                        if (addressTarget.equalsIgnoreCase("NOMINEE")) {
                            nomineeCities.add(city);
                        } else if (addressTarget.equalsIgnoreCase("GUARDIAN")) {
                            guardianCities.add(city);
                        }
                    }
                    // The city spinner is rebuilt only when the response holds cities; an empty
                    // response clears the list without touching the spinner.
                    if (addressTarget.equalsIgnoreCase("NOMINEE")) {
                        getActivity().runOnUiThread(() -> refreshNomineeCities());
                    } else if (addressTarget.equalsIgnoreCase("GUARDIAN")) {
                        getActivity().runOnUiThread(() -> refreshGuardianCities());
                    }
                }
            }
        } else if (action.equalsIgnoreCase("getFdRoiDetails")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // The rate results are saved for the confirmation summary, then validateService
                // starts the transaction steps.
                interestRate = String.valueOf(response.get("ROI"));
                maturityDate = String.valueOf(response.get("MATDATE"));
                maturityAmount = String.valueOf(response.get("MATURITY_AMT"));
                depositAmount = String.valueOf(response.get("DEP_AMT"));
                interestAmount = String.valueOf(response.get("INTEREST_AMT"));
                if (response.containsKey("DISCOUNT_ROI")) {
                    discountRate = String.valueOf(response.get("DISCOUNT_ROI"));
                }
                validateThenCall("validateService");
            }
        } else if (action.equalsIgnoreCase("checkForm60Eligibility")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // Each field is overwritten only when present, so a missing key keeps the value
                // from an earlier check.
                if (response.containsKey("acctFlag")) {
                    accountFlag = String.valueOf(response.get("acctFlag"));
                }

                if (response.containsKey("nextAction")) {
                    nextAction = String.valueOf(response.get("nextAction"));
                }
                if (response.containsKey("termsAndCondition")) {
                    termsAndCondition = String.valueOf(response.get("termsAndCondition"));
                }

                // ALLOW goes straight to the rate lookup. FORM60REQ and MASTERDTLS each show their
                // message, and the dialog's OK button decides the next step.
                if (!nextAction.equalsIgnoreCase("") && nextAction.equalsIgnoreCase("ALLOW")) {
                    validateThenCall("getFdRoiDetails");
                } else if (!nextAction.equalsIgnoreCase("") && nextAction.equalsIgnoreCase("FORM60REQ")) {
                    showStatusError(getActivity().getResources().getString(R.string.formerror), nextAction);
                } else if (!nextAction.equalsIgnoreCase("") && nextAction.equalsIgnoreCase("MASTERDTLS")) {
                    showStatusError(getActivity().getResources().getString(R.string.mastererror), nextAction);
                }
            }
        } else if (action.equalsIgnoreCase("submitForm60")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                // A successful Form 60 submission continues into the rate lookup.
                validateThenCall("getFdRoiDetails");
            }
        } else if (action.equalsIgnoreCase("validateService")) {
            if (hasError()) {
                // MPIN-blocked or MPIN-locked messages are matched after toUpperCase, so any
                // letter case leads to the blocked screen.
                if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                        || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                    showMpinBlockedOnUi();
                } else if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else if (!isFinalResponse()) {
                    if (flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // On a final error the result screen gets responseCode when present, otherwise
                    // "F".
                    dismissActiveDialog();
                    if (response.containsKey("responseCode")) {
                        showResult(String.valueOf(response.get("responseCode")), getErrorMessage());
                    } else {
                        showResult("F", getErrorMessage());
                    }
                }
            } else if (flowStep.equalsIgnoreCase("1")) {
                setupTransactionSummary();
                showConfirmSheetOnUi(summaryItems, response, false, false, action, "TRANSACTION");
            } else if (flowStep.equalsIgnoreCase("2")) {
                handleFrmNextStepTxnOnUi(response, action);
            } else {
                dismissActiveDialog();
                if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                    // RefNo may carry a message after " ~ ": "123 ~ Deposit opened" gives "Deposit
                    // opened" followed by a line "Reference No :123"; without the separator, the
                    // reference alone is shown.
                    String[] arr = String.valueOf(response.get("RefNo")).split(" ~ ");
                    String ref = arr[0];
                    if (arr.length > 1) {
                        String msgPar = arr[1];
                        showResult(String.valueOf(response.get("responseCode")), msgPar + "\nReference No :" + ref);
                    } else {
                        showResult(String.valueOf(response.get("responseCode")), String.valueOf(ref));
                    }
                } else {
                    // A final step missing TranDate or RefNo is reported as a failed request.
                    showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                }
            }
        } else if (action.equals("getDepositRate")) {

            if (hasError()) {
                showDepositRateError(getErrorMessage());
            } else {
                // Each DEPTYPE entry gets the DEPLIST rows whose DC equals its own, so a type with
                // DC "X" collects only the rows whose DC is "X".
                JSONArray depsArr = (JSONArray) response.get("DEPTYPE");

                depositTypes.clear();

                if (depsArr != null && depsArr.size() > 0) {

                    for (Object o : depsArr) {
                        JSONObject p = (JSONObject) o;
                        RateGroup dt = new RateGroup();
                        dt.setCode(String.valueOf(p.get("DC")));
                        dt.setCategory(String.valueOf(p.get("DD")));
                        ArrayList<RateEntry> rates = new ArrayList<>();

                        JSONArray rArr = (JSONArray) response.get("DEPLIST");

                        if (rArr != null && depsArr.size() > 0) {

                            for (Object object : rArr) {
                                JSONObject pr = (JSONObject) object;
                                if (String.valueOf(pr.get("DC")).equalsIgnoreCase(String.valueOf(p.get("DC")))) {
                                    RateEntry rt = new RateEntry();
                                    rt.setTitle(String.valueOf(pr.get("DC")));
                                    rt.setStatus(String.valueOf(pr.get("DR")));
                                    rt.setSubtitle(String.valueOf(pr.get("CC")));
                                    rt.setType(String.valueOf(pr.get("DD")));
                                    rt.setCode(String.valueOf(pr.get("RD")));
                                    rt.setId(String.valueOf(pr.get("REC")));
                                    rates.add(rt);
                                }
                                dt.setRates(rates);
                            }
                        }
                        depositTypes.add(dt);
                    }
                }

                // After the rates open, the eligible accounts are requested, so the form loads
                // behind the rates screen.
                openDepositRates();
                validateThenCall("getFDMaximoElgAcnts");
            }
        } else if (action.equalsIgnoreCase("generateFinTxnOtp") && hasError()) {
            showErrorOnUi(getErrorMessage());
        }
    }

    /**
     * Payload for all the APIs
     */
    @Override
    public JSONObject addRequestParams(String action, JSONObject json) {
        // Account numbers have spaces removed before sending; MAXIMO_FLAG and SUB_TYPE are fixed
        // values for this request.
        if (action.equalsIgnoreCase("getAccDetailDeposit")) {
            json.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
            json.put("CUST_TYPE", custType);
            json.put("SUB_TYPE", "FD");
            json.put("MAXIMO_FLAG", "Y");
        } else if (action.equalsIgnoreCase("getCities")) {
            json.put("STATE_CODE", selectedStateCode);
        } else if (action.equalsIgnoreCase("getFdRoiDetails")) {
            json.put("GL_CODE", glCode);
            json.put("DEP_AMT", stripAmountFormatting(String.valueOf(depositAmountEdit.getText())));
            json.put("SCHM_CODE", schemeCode);
            json.put("INT_CREDIT_FREQ", String.valueOf(creditFrequencyEdit.getText()));
            // Here an empty month field is sent as "0", while validateService sends the month text
            // as it stands.
            if (!String.valueOf(monthEdit.getText()).equalsIgnoreCase("")) {
                json.put("MONTHS", String.valueOf(monthEdit.getText()));
            } else {
                json.put("MONTHS", "0");
            }
            json.put("DAYS", "");
        } else if (action.equalsIgnoreCase("checkForm60Eligibility")) {
            // The eligibility check sends a fixed scheme type and the stripped deposit amount.
            json.put("SCHEME_TYPE", "TDA");
            json.put("DEPOSIT_AMT", stripAmountFormatting(String.valueOf(depositAmountEdit.getText())));
        } else if (action.equalsIgnoreCase("submitForm60")) {
            json.put("FATHER_NAME", stripAmountFormatting(String.valueOf(fatherNameEdit.getText())));
            json.put("PAN", String.valueOf(panNumberEdit.getText()));
            json.put("PAN_APPL_DATE", String.valueOf(panDateEdit.getText()));
            json.put("AGRI_INCOME", stripAmountFormatting(String.valueOf(agriIncomeEdit.getText())));
            json.put("NON_AGRI_INCOME", stripAmountFormatting(String.valueOf(nonAgriIncomeEdit.getText())));
        } else if (action.equalsIgnoreCase("validateService")) {
            // Every validateService payload carries the full set of nominee and guardian keys,
            // filled with empty strings when a section is off, so the key set does not depend on
            // the switches.
            json.put("SERVICE_CODE", serviceCode);
            json.put("CUST_TYPE", custType);
            json.put("ASH_FLG", ashrayaFlag);
            json.put("MAXIMO", "Y");
            json.put("SCHEME_TYPE", "FD");
            if (serviceCode.equalsIgnoreCase("FIXED_DEPOSIT") && maturityInstructionLayout.getVisibility() == View.VISIBLE) {
                json.put("PRINC_FLAG", principalFlag);
            }
            json.put("FRM_KEY", getCollectionPayload());
            json.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
            json.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(depositAmountEdit.getText())));
            json.put("SCHM_CODE", schemeCode);
            json.put("MONTHS", String.valueOf(monthEdit.getText()));
            json.put("DAYS", "");
            json.put("RENEW", autoRenewFlag);
            if (addNomineeSwitch.isChecked()) {
                json.put("NOMIN", "Y");
                json.put("NOMINEE_NAME", String.valueOf(nomineeNameEdit.getText()));
                json.put("RELATIONSHIP", nomineeRelationCode);
                json.put("NOMINEE_ADDR1", String.valueOf(nomineeAddressEdit.getText()));
                json.put("NOMINEE_ADDR2", "");
                json.put("NOMINEE_ADDR3", "");
                json.put("NOMINEE_CITY", nomineeCityCode);
                json.put("NOMINEE_STATE", nomineeStateCode);
                json.put("NOMINEE_COUNTRY", nomineeCountryCode);
                json.put("NOMINEE_PINCODE", String.valueOf(nomineePincodeEdit.getText()));
                if (minorSwitch.isChecked()) {
                    json.put("MINOR_FLAG", "Y");
                    json.put("MINOR_DOB", String.valueOf(nomineeDobEdit.getText()));
                    json.put("GUARDIAN_NAME", String.valueOf(guardianNameEdit.getText()));
                    json.put("G_RELATIONSHIP", guardianRelationCode);
                    json.put("GUARDIAN_ADDR1", String.valueOf(guardianAddressEdit.getText()));
                    json.put("GUARDIAN_ADDR2", "");
                    json.put("GUARDIAN_ADDR3", "");
                    json.put("GUARDIAN_CITY", guardianCityCode);
                    json.put("GUARDIAN_STATE", guardianStateCode);
                    json.put("GUARDIAN_COUNTRY", guardianCountryCode);
                    json.put("GUARDIAN_PINCODE", String.valueOf(guardianPincodeEdit.getText()));
                } else {
                    json.put("MINOR_FLAG", "N");
                    json.put("MINOR_DOB", "");
                    json.put("GUARDIAN_NAME", "");
                    json.put("G_RELATIONSHIP", "");
                    json.put("GUARDIAN_ADDR1", "");
                    json.put("GUARDIAN_ADDR2", "");
                    json.put("GUARDIAN_ADDR3", "");
                    json.put("GUARDIAN_CITY", "");
                    json.put("GUARDIAN_STATE", "");
                    json.put("GUARDIAN_COUNTRY", "");
                    json.put("GUARDIAN_PINCODE", "");
                }
            } else {
                json.put("NOMIN", "N");
                json.put("NOMINEE_NAME", "");
                json.put("RELATIONSHIP", "");
                json.put("NOMINEE_ADDR1", "");
                json.put("NOMINEE_ADDR2", "");
                json.put("NOMINEE_ADDR3", "");
                json.put("NOMINEE_CITY", "");
                json.put("NOMINEE_STATE", "");
                json.put("NOMINEE_COUNTRY", "");
                json.put("NOMINEE_PINCODE", "");
                json.put("MINOR_FLAG", "N");
                json.put("MINOR_DOB", "");
                json.put("GUARDIAN_NAME", "");
                json.put("G_RELATIONSHIP", "");
                json.put("GUARDIAN_ADDR1", "");
                json.put("GUARDIAN_ADDR2", "");
                json.put("GUARDIAN_ADDR3", "");
                json.put("GUARDIAN_CITY", "");
                json.put("GUARDIAN_STATE", "");
                json.put("GUARDIAN_COUNTRY", "");
                json.put("GUARDIAN_PINCODE", "");
            }
            json.put("SUBHEAD_CODE", glCode);
            json.put("REPAY_AC_NUM", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
            json.put("PROMOCODE", String.valueOf(promoEdit.getText()));

            //Payload for transactionManager
            json.put("CONFIRM_REQ", flowStep);
            if (flowStep.equalsIgnoreCase("3")) {
                json.put("TRAN_PIN", mpinValue);
                json.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }

            // accountFlag stays empty unless checkForm60Eligibility has returned one.
            json.put("ACCT_FLAG", accountFlag);
        }
        return json;
    }

    // true when the given date is less than 18 years ago
    public boolean isMinorAge(int year, int month, int dayOfMonth) {
        // The month is zero-based, matching DatePicker, and the date of birth is at midnight,
        // while the comparison point is the current time 18 years ago. An 18th birthday today is
        // therefore not minor, and a birthday tomorrow is.
        GregorianCalendar dob = new GregorianCalendar(year, month, dayOfMonth);
        Calendar minAdultAge = new GregorianCalendar();
        minAdultAge.add(Calendar.YEAR, -18);
        if (minAdultAge.before(dob)) {
            return true;
        }
        return false;
    }

    /**
     * The dialog goes through runOnUiThread; its OK button posts a sticky ServiceCodeEvent for
     * this service.
     */
    public void showErrorDialog(String msg) {
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(msg));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void scrollToForm() {
        scrollDown();
    }

    /**
     * "S" marks AppState.transactionCompleted and gets a success title, "P" a pending title, and
     * any other code a retry title.
     */
    public final void showResult(String responseCode, String message) {
        String title;
        if (responseCode.equalsIgnoreCase("S")) {
            AppState.transactionCompleted = true;
            title = "Successful!!";
        } else {
            title = responseCode.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
        }
        // Posted sticky, so a subscriber that registers after this call still receives the result
        // with the current summary rows.
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, title, message, summaryItems, Boolean.FALSE, "", null));
    }

    /**
     * Method Name :  setupTransactionSummary()
     * Method Parameter : void
     * Method Return : void
     * Method Functionality : setup Transaction Summary
     */
    public final void setupTransactionSummary() {

        // Cleared first so a second confirmation does not duplicate rows.
        summaryItems.clear();

        HashMap<String, String> am = new HashMap<>();
        am.put("LABEL", getResources().getString(R.string.depositamount));
        am.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountEdit.getText())));
        // AMT "1" is set on the deposit, interest and maturity amount rows and on no other row.
        am.put("AMT", "1");
        summaryItems.add(am);

        HashMap<String, String> du = new HashMap<>();
        du.put("LABEL", getResources().getString(R.string.duration));

        // The duration row is always added, but it has a VALUE only when months is above zero;
        // "12" shows "12 Months".
        if (!String.valueOf(monthEdit.getText()).equalsIgnoreCase("") && Integer.parseInt(String.valueOf(monthEdit.getText())) > 0) {
            du.put("VALUE", monthEdit.getText() + " Months");
        }

        summaryItems.add(du);

        HashMap<String, String> dt = new HashMap<>();
        dt.put("LABEL", getResources().getString(R.string.debit_account));
        dt.put("VALUE", String.valueOf(debitAccountEdit.getText()));
        dt.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        summaryItems.add(dt);

        HashMap<String, String> ir = new HashMap<>();
        ir.put("LABEL", getResources().getString(R.string.int_rate));
        ir.put("VALUE", interestRate);
        summaryItems.add(ir);

        // The maturity instruction row appears only while its layout is visible.
        if (maturityInstructionLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> mi = new HashMap<>();
            mi.put("LABEL", getResources().getString(R.string.maturity_instruction));

            if (maturityInstruction.equalsIgnoreCase("")) {
                mi.put("VALUE", "Renew Principal & Interest");
            } else {
                mi.put("VALUE", maturityInstruction);
            }
            summaryItems.add(mi);
        }

        HashMap<String, String> in = new HashMap<>();
        in.put("LABEL", getResources().getString(R.string.interest_amount));
        in.put("VALUE", interestAmount);
        in.put("AMT", "1");
        summaryItems.add(in);

        HashMap<String, String> md = new HashMap<>();
        md.put("LABEL", getResources().getString(R.string.maturity_date));
        md.put("VALUE", maturityDate);
        summaryItems.add(md);

        HashMap<String, String> ma = new HashMap<>();
        ma.put("LABEL", getResources().getString(R.string.maturity_amount));
        ma.put("VALUE", maturityAmount);
        ma.put("AMT", "1");
        summaryItems.add(ma);

        HashMap<String, String> dpt = new HashMap<>();
        dpt.put("LABEL", getResources().getString(R.string.deposit_type));
        dpt.put("VALUE", String.valueOf(depositTypeEdit.getText()));
        summaryItems.add(dpt);

        HashMap<String, String> icf = new HashMap<>();
        icf.put("LABEL", getResources().getString(R.string.interest_credit_frequency));
        icf.put("VALUE", String.valueOf(creditFrequencyEdit.getText()));
        summaryItems.add(icf);

        // Nominee and guardian follow-up rows have an empty LABEL and a HINT naming the field.
        if (addNomineeSwitch.isChecked()) {

            HashMap<String, String> no = new HashMap<>();
            no.put("LABEL", getResources().getString(R.string.nominee));
            no.put("VALUE", String.valueOf(nomineeNameEdit.getText()));
            no.put("HINT", getResources().getString(R.string.name));
            summaryItems.add(no);

            HashMap<String, String> nr = new HashMap<>();
            nr.put("LABEL", "");
            nr.put("VALUE", String.valueOf(nomineeRelationEdit.getText()));
            nr.put("HINT", getResources().getString(R.string.relation));
            summaryItems.add(nr);

            if (minorSwitch.isChecked()) {
                HashMap<String, String> nd = new HashMap<>();
                nd.put("LABEL", "");
                nd.put("VALUE", String.valueOf(nomineeDobEdit.getText()));
                nd.put("HINT", getResources().getString(R.string.dob));
                summaryItems.add(nd);
            }

            HashMap<String, String> na = new HashMap<>();
            na.put("LABEL", "");

            // City and state go into the address only when the state field was shown, meaning the
            // chosen country needs a state.
            if (nomineeStateLayout.getVisibility() == View.VISIBLE) {
                na.put("VALUE", nomineeAddressEdit.getText()
                        + "\n" + nomineeCityEdit.getText()
                        + "\n" + nomineeStateEdit.getText()
                        + "\n" + nomineeCountryEdit.getText()
                        + "\n" + nomineePincodeEdit.getText());

            } else {
                na.put("VALUE", nomineeAddressEdit.getText()
                        + "\n" + nomineeCountryEdit.getText()
                        + "\n" + nomineePincodeEdit.getText());
            }

            na.put("HINT", getResources().getString(R.string.map_address));
            summaryItems.add(na);

            if (minorSwitch.isChecked()) {
                HashMap<String, String> gi = new HashMap<String, String>();
                gi.put("LABEL", getResources().getString(R.string.guardian));
                gi.put("VALUE", String.valueOf(guardianNameEdit.getText()));
                gi.put("HINT", getResources().getString(R.string.name));
                summaryItems.add(gi);

                HashMap<String, String> gr = new HashMap<String, String>();
                gr.put("LABEL", "");
                gr.put("VALUE", String.valueOf(guardianRelationEdit.getText()));
                gr.put("HINT", getResources().getString(R.string.relation));
                summaryItems.add(gr);

                HashMap<String, String> ga = new HashMap<String, String>();
                ga.put("LABEL", "");

                if (guardianStateLayout.getVisibility() == View.VISIBLE) {
                    ga.put("VALUE", guardianAddressEdit.getText()
                            + "\n" + guardianCityEdit.getText()
                            + "\n" + guardianStateEdit.getText()
                            + "\n" + guardianCountryEdit.getText()
                            + "\n" + guardianPincodeEdit.getText());

                } else {
                    ga.put("VALUE", guardianAddressEdit.getText()
                            + "\n" + guardianCountryEdit.getText()
                            + "\n" + guardianPincodeEdit.getText());
                }

                ga.put("HINT", getResources().getString(R.string.map_address));
                summaryItems.add(ga);
            }
        }
        // Form 60 rows are added only when PAN is missing, Form 60 is required and the eligibility
        // step returned MASTERDTLS.
        if (panAvailable.equalsIgnoreCase("N") && form60Required.equalsIgnoreCase("Y") && nextAction.equalsIgnoreCase("MASTERDTLS")) {
            HashMap<String, String> fn = new HashMap<String, String>();
            fn.put("LABEL", getResources().getString(R.string.father_name));
            fn.put("VALUE", String.valueOf(fatherNameEdit.getText()));
            summaryItems.add(fn);

            HashMap<String, String> ai = new HashMap<String, String>();
            ai.put("LABEL", getResources().getString(R.string.agri_inc));
            ai.put("VALUE", String.valueOf(agriIncomeEdit.getText()));
            summaryItems.add(ai);

            HashMap<String, String> nai = new HashMap<String, String>();
            nai.put("LABEL", getResources().getString(R.string.non_agri_inc));
            nai.put("VALUE", String.valueOf(nonAgriIncomeEdit.getText()));
            summaryItems.add(nai);
        }
    }

    public final void setupFieldListeners() {
        // Frequency, month and relation pickers record their touch errors; the country, state and
        // city pickers pass false and drop them. Address and relation fields lose their key
        // listener so they take no typed text.
        creditFrequencyEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, creditFrequencySpinner, true));
        creditFrequencyEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        monthEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, depositPeriodSpinner, true));
        monthEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        nomineeRelationEdit.setKeyListener(null);
        nomineeRelationEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, nomineeRelationSpinner, true));
        nomineeRelationEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        nomineeCountryEdit.setKeyListener(null);
        nomineeCountryEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, nomineeCountrySpinner, false));
        nomineeCountryEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        nomineeStateEdit.setKeyListener(null);
        nomineeStateEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, nomineeStateSpinner, false));
        nomineeStateEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        nomineeCityEdit.setKeyListener(null);
        nomineeCityEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, nomineeCitySpinner, false));
        nomineeCityEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        guardianRelationEdit.setKeyListener(null);
        guardianRelationEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, guardianRelationSpinner, true));
        guardianRelationEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        guardianCountryEdit.setKeyListener(null);
        guardianCountryEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, guardianCountrySpinner, false));
        guardianCountryEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        guardianStateEdit.setKeyListener(null);
        guardianStateEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, guardianStateSpinner, false));
        guardianStateEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        guardianCityEdit.setKeyListener(null);
        guardianCityEdit.setOnTouchListener((v, event) -> openSpinnerOnTouch(event, guardianCitySpinner, false));
        guardianCityEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        // setSpinnerPopupHeight is applied to the eight nominee and guardian spinners, but not to
        // the frequency, month or debit spinners.
        setSpinnerPopupHeight(nomineeRelationSpinner);
        setSpinnerPopupHeight(guardianRelationSpinner);
        setSpinnerPopupHeight(nomineeCountrySpinner);
        setSpinnerPopupHeight(nomineeStateSpinner);
        setSpinnerPopupHeight(nomineeCitySpinner);
        setSpinnerPopupHeight(guardianCountrySpinner);
        setSpinnerPopupHeight(guardianStateSpinner);
        setSpinnerPopupHeight(guardianCitySpinner);
    }

    /**
     * Method Name : onCreateView
     * Method Parameter : inflater, container, savedInstanceState
     * Method Return : View
     * Method Functionality : to draw the Maximo form
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates R.layout.lc_maximo; the views are bound in onViewCreated.
        return inflater.inflate(R.layout.lc_maximo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // SERVICE_CODE is read before anything else, since later handlers switch on it.
        serviceCode = getArguments().getString("SERVICE_CODE");
        lockImage = view.findViewById(R.id.imgLock);
        screenTitleLabel = view.findViewById(R.id.lblscreen_title);
        screenTitleLabel.setTypeface(AppState.headerTypeface);
        titleText = view.findViewById(R.id.title);
        titleText.setTypeface(AppState.headerTypeface);
        depositPeriodLabel = view.findViewById(R.id.depositperiod);
        depositPeriodLabel.setTypeface(AppState.headerTypeface);
        closureTypeLabel = view.findViewById(R.id.closuretype);
        closureTypeLabel.setTypeface(AppState.headerTypeface);
        chooseDebitAccountLabel = view.findViewById(R.id.lblchooseDebitAc);
        chooseDebitAccountLabel.setTypeface(AppState.headerTypeface);
        addNomineeLabel = view.findViewById(R.id.addnominee);
        addNomineeLabel.setTypeface(AppState.headerTypeface);
        promoCodeLabel = view.findViewById(R.id.promocode);
        promoCodeLabel.setTypeface(AppState.headerTypeface);
        termsCheckBox = view.findViewById(R.id.termsCondition);
        scrollView = view.findViewById(R.id.scrollVieww);
        form60Layout = view.findViewById(R.id.form60Layout);
        // Form 60 starts hidden; the amount watcher, the terms refusal and handleOtpAction hide it
        // again.
        form60Layout.setVisibility(View.GONE);
        fatherNameLayout = view.findViewById(R.id.father_name);
        fatherNameLayout.setTypeface(AppState.inputTypeface);
        panNumberLayout = view.findViewById(R.id.pan_num);
        panNumberLayout.setTypeface(AppState.inputTypeface);
        panDateLayout = view.findViewById(R.id.pan_date);
        panDateLayout.setTypeface(AppState.inputTypeface);
        agriIncomeLayout = view.findViewById(R.id.agri_inc);
        agriIncomeLayout.setTypeface(AppState.inputTypeface);
        nonAgriIncomeLayout = view.findViewById(R.id.non_agri_inc);
        nonAgriIncomeLayout.setTypeface(AppState.inputTypeface);
        fatherNameEdit = view.findViewById(R.id.edt_father_name);
        panNumberEdit = view.findViewById(R.id.edt_pan_num);
        panDateEdit = view.findViewById(R.id.edt_pan_date);
        // With no key listener, the PAN date is set only through the picker.
        panDateEdit.setKeyListener(null);
        agriIncomeEdit = view.findViewById(R.id.edt_agri_inc);
        // The two income fields and the deposit amount each get their own AmountWatcher, which
        // keeps its view so it can switch on the id.
        agriIncomeEdit.addTextChangedListener(new AmountWatcher(agriIncomeEdit));
        nonAgriIncomeEdit = view.findViewById(R.id.edt_non_agri_inc);
        nonAgriIncomeEdit.addTextChangedListener(new AmountWatcher(nonAgriIncomeEdit));
        proceedFormButton = view.findViewById(R.id.btn_proceedform);
        proceedFormButton.setTypeface(AppState.buttonTypeface);
        proceedFormButton.setOnClickListener(this::onProceedFormClick);
        panDateEdit.setOnTouchListener((v, event) -> onPanDateTouch(event));
        panDateEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        formTitle = view.findViewById(R.id.formtitle);
        formTitle.setTypeface(AppState.headerTypeface);
        termsLabel = view.findViewById(R.id.terms);
        termsLabel.setTypeface(AppState.linkTypeface);
        termsLabel.setTypeface(AppState.linkTypeface);
        // Opens termsContent, which stays empty until getFDMaximoElgAcnts returns a terms value.
        termsLabel.setOnClickListener(v -> openImageViewer(termsContent));
        interestRatesLink = view.findViewById(R.id.interestrates);
        interestRatesLink.setTypeface(AppState.inputTypeface);
        // Html.fromHtml with u tags underlines the link text.
        interestRatesLink.setText(Html.fromHtml("<u>" + getResources().getString(R.string.interest_rate) + "</u>"));
        interestRatesLink.setOnClickListener(this::onInterestRatesClick);
        promoLayout = view.findViewById(R.id.promo);
        promoLayout.setTypeface(AppState.inputTypeface);
        promoEdit = view.findViewById(R.id.edt_promo);
        depositAmountLayout = view.findViewById(R.id.depositamount);
        depositAmountLayout.setTypeface(AppState.inputTypeface);
        monthInputLayout = view.findViewById(R.id.month);
        monthInputLayout.setTypeface(AppState.inputTypeface);
        dobValidationLayout = view.findViewById(R.id.dob_validation);
        dobValidationLayout.setTypeface(AppState.inputTypeface);
        depositTypeLayout = view.findViewById(R.id.deposit_type);
        depositTypeLayout.setTypeface(AppState.inputTypeface);
        creditFrequencyLayout = view.findViewById(R.id.credit_frequency);
        creditFrequencyLayout.setTypeface(AppState.inputTypeface);
        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.inputTypeface);
        depositAmountEdit = view.findViewById(R.id.edt_depositamount);
        depositAmountEdit.addTextChangedListener(new AmountWatcher(depositAmountEdit));
        monthEdit = view.findViewById(R.id.edt_month);
        dobValidationEdit = view.findViewById(R.id.edt_dobvalidation);
        depositTypeEdit = view.findViewById(R.id.edt_deposittype);
        depositTypeEdit.setKeyListener(null);
        creditFrequencyEdit = view.findViewById(R.id.edt_credit_frequency);
        debitAccountEdit = view.findViewById(R.id.edt_debitAc);
        verifyButton = view.findViewById(R.id.btn_verify);
        verifyButton.setTypeface(AppState.buttonTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);
        autoRenewButton = view.findViewById(R.id.autorenew);
        autoRenewButton.setTypeface(AppState.buttonTypeface);
        autoClosureButton = view.findViewById(R.id.autoclosure);
        autoClosureButton.setTypeface(AppState.buttonTypeface);
        monthLayout = view.findViewById(R.id.monthLayout);
        // Captured before any code can set monthEdit's key listener to null.
        monthKeyListener = monthEdit.getKeyListener();
        nomineeNameLayout = view.findViewById(R.id.nominee_name);
        nomineeRelationLayout = view.findViewById(R.id.nominee_relation);
        nomineeAddressLayout = view.findViewById(R.id.nominee_address);
        nomineeCountryLayout = view.findViewById(R.id.nominee_country);
        nomineeStateLayout = view.findViewById(R.id.nominee_state);
        nomineeCityLayout = view.findViewById(R.id.nominee_city);
        nomineePincodeLayout = view.findViewById(R.id.nominee_pincode);
        nomineeDobLayout = view.findViewById(R.id.nominee_dob);
        guardianNameLayout = view.findViewById(R.id.guardian_name);
        guardianRelationLayout = view.findViewById(R.id.guardian_relation);
        guardianCountryLayout = view.findViewById(R.id.guardian_country);
        guardianStateLayout = view.findViewById(R.id.guardian_state);
        guardianCityLayout = view.findViewById(R.id.guardian_city);
        guardianPincodeLayout = view.findViewById(R.id.guardian_pincode);
        minorSwitch = view.findViewById(R.id.switch_minor);
        addNomineeSwitch = view.findViewById(R.id.switch_addnominee);
        nomineeMinorLabel = view.findViewById(R.id.nomineeminor);
        nomineeMinorLabel.setTypeface(AppState.inputTypeface);
        nomineeLayout = view.findViewById(R.id.nomineeLayout);
        minorLayout = view.findViewById(R.id.minorLayout);
        dobLayout = view.findViewById(R.id.dobLayout);
        // The DOB section stays hidden until an account response reports ASHRAYA_FLG "Y".
        dobLayout.setVisibility(View.GONE);
        balanceLayout = view.findViewById(R.id.balanceLayout);
        amountWordsLayout = view.findViewById(R.id.amountWordsLayout);
        availableBalanceLabel = view.findViewById(R.id.lblavlbalance);
        availableBalanceLabel.setTypeface(AppState.labelTypeface);
        availableBalanceText = view.findViewById(R.id.avlbalance);
        availableBalanceText.setTypeface(AppState.balanceTypeface);
        amountWordsText = view.findViewById(R.id.lblamountWords);
        amountWordsText.setTypeface(AppState.headerTypeface);
        agriAmountWordsLayout = view.findViewById(R.id.amountWordsLayoutagri);
        agriAmountWordsText = view.findViewById(R.id.lblamountWordsagri);
        agriAmountWordsText.setTypeface(AppState.labelTypeface);
        nonAgriAmountWordsLayout = view.findViewById(R.id.amountWordsLayoutnonagri);
        nonAgriAmountWordsText = view.findViewById(R.id.lblamountWordsnonagri);
        nonAgriAmountWordsText.setTypeface(AppState.labelTypeface);
        nomineeNameLayout.setTypeface(AppState.inputTypeface);
        nomineeAddressLayout.setTypeface(AppState.inputTypeface);
        nomineeRelationLayout.setTypeface(AppState.inputTypeface);
        nomineeCountryLayout.setTypeface(AppState.inputTypeface);
        nomineeStateLayout.setTypeface(AppState.inputTypeface);
        nomineeCityLayout.setTypeface(AppState.inputTypeface);
        nomineePincodeLayout.setTypeface(AppState.inputTypeface);
        nomineeDobLayout.setTypeface(AppState.inputTypeface);
        guardianNameLayout.setTypeface(AppState.inputTypeface);
        guardianRelationLayout.setTypeface(AppState.inputTypeface);
        guardianCountryLayout.setTypeface(AppState.inputTypeface);
        guardianStateLayout.setTypeface(AppState.inputTypeface);
        guardianCityLayout.setTypeface(AppState.inputTypeface);
        guardianPincodeLayout.setTypeface(AppState.inputTypeface);
        nomineeNameEdit = view.findViewById(R.id.edt_nomineename);
        nomineeAddressEdit = view.findViewById(R.id.edt_nomineeaddress);
        nomineeRelationEdit = view.findViewById(R.id.edt_nomrelation);
        nomineeCountryEdit = view.findViewById(R.id.edt_nomineecountry);
        nomineeStateEdit = view.findViewById(R.id.edt_nomineestate);
        nomineeCityEdit = view.findViewById(R.id.edt_nominnecity);
        nomineePincodeEdit = view.findViewById(R.id.edt_nomineepincode);
        nomineeDobEdit = view.findViewById(R.id.edt_nomineedob);
        guardianNameEdit = view.findViewById(R.id.edt_guardianname);
        guardianRelationEdit = view.findViewById(R.id.edt_guardianrelation);
        guardianAddressEdit = view.findViewById(R.id.edt_guardianaddress);
        guardianCountryEdit = view.findViewById(R.id.edt_guardiancountry);
        guardianStateEdit = view.findViewById(R.id.edt_guardianstate);
        guardianCityEdit = view.findViewById(R.id.edt_guardiancity);
        guardianPincodeEdit = view.findViewById(R.id.edt_guardianpincode);
        creditFrequencySpinner = view.findViewById(R.id.credyfreqSpinner);
        depositPeriodSpinner = view.findViewById(R.id.depfreqSpinner);
        debitSpinner = view.findViewById(R.id.debitSpinner);
        nomineeRelationSpinner = view.findViewById(R.id.nom_relationSpinner);
        nomineeCountrySpinner = view.findViewById(R.id.nom_countrySpinner);
        nomineeStateSpinner = view.findViewById(R.id.nom_stateSpinner);
        nomineeCitySpinner = view.findViewById(R.id.nom_citySpinner);
        guardianRelationSpinner = view.findViewById(R.id.guardian_relationSpinner);
        guardianCountrySpinner = view.findViewById(R.id.guardian_CountrySPinner);
        guardianStateSpinner = view.findViewById(R.id.guardian_StateSPinner);
        guardianCitySpinner = view.findViewById(R.id.guardian_citySpinner);
        // Both date fields take input only from their pickers.
        dobValidationEdit.setKeyListener(null);
        nomineeDobEdit.setKeyListener(null);
        dobValidationEdit.setOnTouchListener((v, event) -> onDobValidationTouch(event));
        dobValidationEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        nomineeDobEdit.setOnTouchListener((v, event) -> onNomineeDobTouch(event));
        nomineeDobEdit.setOnFocusChangeListener(FixedDepositFragment::hideKeyboardOnFocus);
        addNomineeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAddNomineeChanged(isChecked));
        minorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMinorChanged(isChecked));
        promoCodeSwitch = view.findViewById(R.id.switch_promocode);
        promoCodeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                promoLayout.setVisibility(View.VISIBLE);
            } else {
                promoLayout.setVisibility(View.GONE);
            }
        });
        verifyButton.setOnClickListener(this::onVerifyClick);
        autoRenewButton.setOnClickListener(this::onAutoRenewClick);
        autoClosureButton.setOnClickListener(this::onAutoClosureClick);
        maturityInstructionLayout = view.findViewById(R.id.maturityInstLayout);
        maturityInstructionLayout.setVisibility(View.GONE);
        instructionRadioGroup = view.findViewById(R.id.radioInstruction);
        instructionOption1 = view.findViewById(R.id.option1);
        instructionOption1.setTypeface(AppState.inputTypeface);
        instructionOption2 = view.findViewById(R.id.option2);
        instructionOption2.setTypeface(AppState.inputTypeface);
        proceedButton.setOnClickListener(this::onProceedClick);
        // the info dialog is shown once unless the user chose to hide it
        if (!infoDialogShown && (BankingBaseFragment.getShowMaximo(getContext()) == null
                || BankingBaseFragment.getShowMaximo(getContext()).equalsIgnoreCase("0"))) {
            // Either the dialog is shown and its CLOSE or SHOW_RATE action loads the accounts
            // later, or the accounts are requested here at once.
            infoDialogShown = true;
            InterestRateDialogFragment infoDialog = InterestRateDialogFragment.newInstance();
            infoDialog.setListener(this::onInfoDialogAction);
            infoDialog.setCancelable(false);
            infoDialog.show(getActivity().getSupportFragmentManager(), "CHEQUE");
        } else {
            validateThenCall("getFDMaximoElgAcnts");
        }
        // Runs after every view is bound, because it attaches listeners to the fields found above.
        setupFieldListeners();
        debitSpinner = view.findViewById(R.id.debitSpinner);
    }

    /**
     * Method Name : loadAccounts
     * Method Parameter : TextInputLayout layout, TextInputEditText textInputEditText,
     * Spinner s, String acnt, JSONObject response
     * Method Return : void
     * Method Functionality : to setup the processed response of the account dropdown
     */
    public void loadAccounts(TextInputLayout layout, TextInputEditText textInputEditText,
                             Spinner s, String acnt, JSONObject response) {

        // Map from masked account number to its "@@@"-joined details, handed to
        // populateAccountSpinner.
        HashMap<String, String> accounts = new HashMap<>();
        if (response != null && response.containsKey("FRMAC")) {

            JSONArray jsonArr = (JSONArray) response.get("FRMAC");

            // multiAccount counts every FRMAC entry before filtering; one savings account plus one
            // entry of another scheme type sets it true, though only one account is offered.
            if(jsonArr != null && jsonArr.size() > 1){
                multiAccount = true;
            } else{
                multiAccount = false;
            }

            if (jsonArr != null && jsonArr.size() > 0) {

                for (Object o : jsonArr) {
                    JSONObject p = (JSONObject) o;
                    if (p.containsKey("AC_NO_FORMATTED") && p.containsKey("SCHEME_TYPE")) {
                        // Only SBA, CAA, CCA and ODA accounts are offered as debit accounts.
                        if (p.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                                p.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") ||
                                p.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") ||
                                p.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {

                            // An account with no DC_FLG is kept, and one that has the flag is kept
                            // only when it is "C".
                            if (!p.containsKey("DC_FLG") || p.get("DC_FLG").toString().equalsIgnoreCase("C")) {
                                // The value order (description, balance, SOL_ID, name, customer
                                // type, scheme code, IS_NRE, scheme type) is what onAccountChanged
                                // relies on when it reads index 4.
                                accounts.put(BankingBaseFragment.maskAccountNumber(String.valueOf(p.get("AC_NO_FORMATTED"))),
                                        p.get("SCHEME_DESC") + "@@@" +
                                                p.get("AVLBAL") + "@@@" +
                                                p.get("SOL_ID") + "@@@" +
                                                p.get("ACNAME") + "@@@" +
                                                p.get("CUST_TYPE") + "@@@" +
                                                p.get("SCHEME_CODE") + "@@@" +
                                                p.get("IS_NRE") + "@@@" +
                                                p.get("SCHEME_TYPE")
                                );
                            }
                        }
                    }
                }
            }
        }
        populateAccountSpinner(layout, textInputEditText, s, accounts, acnt, "Savings");
    }

    /**
     * Method Name : onDepositAccountLoaded
     * Method Parameter : JSONObject response
     * Method Return : void
     * Method Functionality : UI post Maximo form response
     */
    private void onDepositAccountLoaded(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        // The balance label starts with " ` "; validateThenCall strips it again before comparing
        // amounts.
        availableBalanceText.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(response.get("AvailBal"))));
        BigDecimal minAmount = new BigDecimal("1500001");
        // Balances below 1500001 get the minimum-deposit message: 1500000 shows it and 1500001
        // does not. With one account the message ends the screen, with several it is a plain
        // error, and setup continues in both cases.
        if (new BigDecimal(stripAmountFormatting(String.valueOf(response.get("AvailBal")))).compareTo(minAmount) == -1) {
            if(multiAccount){
                showErrorOnUi("Minimum amount of deposit is Rs.15,00,001/-");
            } else{
                showFinishMessageOnUi("Minimum amount of deposit is Rs.15,00,001/-");
            }
        }

        // With no payout options, the credit frequency field is hidden.
        if (payouts.size() > 0) {
            setupPayoutSpinner();
        } else {
            creditFrequencyLayout.setVisibility(View.GONE);
        }
        setupNomineeSpinner();
        setupGuardianSpinner();
        // The relation and month texts are cleared so values from the previous account do not
        // carry over.
        nomineeRelationEdit.setText("");
        guardianRelationEdit.setText("");
        monthEdit.setText("");

        // For TAX_SAVER the month is fixed to the first scheme's minimum and made read-only,
        // auto-renew is hidden, and auto-closure is selected; this expects at least one scheme.
        if (serviceCode.equalsIgnoreCase("TAX_SAVER")) {
            monthEdit.setText(schemes.get(0).getMinMonths());
            monthEdit.setKeyListener(null);
            autoRenewButton.setVisibility(View.GONE);
            autoClosureButton.performClick();
        }

        // Both keys must be present; otherwise ashrayaFlag stays empty from the reset in
        // onServiceResponse and the DOB section keeps its state.
        if (response.containsKey("ASHRAYA_FLG") && response.containsKey("DOB")) {
            ashrayaFlag = String.valueOf(response.get("ASHRAYA_FLG"));
            customerDob = String.valueOf(response.get("DOB"));

            if (String.valueOf(response.get("ASHRAYA_FLG")).equalsIgnoreCase("Y")) {
                dobLayout.setVisibility(View.VISIBLE);
                // Shows Verify again if a previous account hid it after a successful check, so the
                // new account must be verified too.
                if (verifyButton.getVisibility() == View.INVISIBLE) {
                    verifyButton.setVisibility(View.VISIBLE);
                }
            } else {
                dobLayout.setVisibility(View.GONE);
                verifyButton.setVisibility(View.INVISIBLE);
            }
        }
        // The month spinner is built last, after ashrayaFlag and customerDob are set, since its
        // listener reads both.
        setupMonthSpinner();
    }

    /**
     * Method Name : showFormErrorDialog
     * Method Parameter : String error
     * Method Return : void
     * Method Functionality : shows a deposit rate error, then reloads the eligible accounts
     */
    private void showFormErrorDialog(String error) {
        // Shown for getDepositRate errors; OK requests the eligible accounts, since that step
        // would otherwise not run after a failed rate fetch.
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    validateThenCall("getFDMaximoElgAcnts");
                })
                .setCancelable(false)
                .show();
        // FLAG_SECURE on the dialog window keeps its content out of screenshots and screen
        // recordings while AppState.secureScreen is set.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Method Name : showMessageDialog
     * Method Parameter : String msg
     * Method Return : void
     * Method Functionality : to showErrorDialog
     */
    private void showMessageDialog(String msg) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    // Posted sticky, so the event stays available for subscribers that register
                    // later.
                    EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void showMasterError(String error) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    // OK runs SwitchViewsRunnable on the UI thread with this fragment.
                    getActivity().runOnUiThread(new SwitchViewsRunnable(this));
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void showFormError(String error) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    // After OK, the terms dialog runs; agreeing goes straight to the rate lookup,
                    // and disagreeing only dismisses it.
                    final TermsDialogFragment t = TermsDialogFragment.newInstance();

                    Bundle args = new Bundle();
                    args.putString("termsAndCondition", termsAndCondition);
                    t.setArguments(args);

                    t.setListener(result -> {
                        if (result.equalsIgnoreCase("DISAGREE")) {
                            t.dismiss();
                        } else if (result.equalsIgnoreCase("AGREE")) {
                            validateThenCall("getFdRoiDetails");
                        }
                    });
                    t.setCancelable(false);
                    t.show(getActivity().getSupportFragmentManager(), "CHEQUE");
                })
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The first relation starts marked selected. Picking an item copies its label into the field,
     * looks up the code by name, moves the selected mark and refreshes the adapter.
     */
    public final void setupNomineeSpinner() {

        final ArrayList<SpinnerItem> nominee = new ArrayList<>();

        for (NomineeRelation n : nomineeRelations) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(n.getName());
            item.setSubtitle("");

            if (nominee.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            nominee.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, nominee);

        nomineeRelationSpinner.setAdapter(spinnerItemAdapter);

        nomineeRelationSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);
                        String selectedItem = textView.getText().toString();

                        nomineeRelationEdit.setText(selectedItem);
                        // With no break, the last relation with a matching name sets the code, so
                        // duplicate names resolve to the later entry.
                        for (NomineeRelation careType : nomineeRelations) {
                            if (careType.getName().equalsIgnoreCase(selectedItem)) {
                                nomineeRelationCode = careType.getCode();
                            }
                        }
                        for (int i = 0; i < nominee.size(); i++) {
                            if (position == i) {
                                nominee.get(position).setSelected(true);
                            } else {
                                nominee.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Built the same way as the nominee relations spinner, but it sets guardianRelationCode.
     */
    public final void setupGuardianSpinner() {
        final ArrayList<SpinnerItem> guardian = new ArrayList<>();

        for (Guardian n : guardianRelations) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(n.getName());
            item.setSubtitle("");

            if (guardian.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            guardian.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, guardian);

        guardianRelationSpinner.setAdapter(spinnerItemAdapter);

        guardianRelationSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);
                        String selectedItem = textView.getText().toString();

                        guardianRelationEdit.setText(selectedItem);
                        for (Guardian g : guardianRelations) {
                            if (g.getName().equalsIgnoreCase(selectedItem)) {
                                guardianRelationCode = g.getCode();
                            }
                        }
                        for (int i = 0; i < guardian.size(); i++) {
                            if (position == i) {
                                guardian.get(position).setSelected(true);
                            } else {
                                guardian.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Payout items have no code; the chosen label itself becomes the credit frequency text that
     * schemes are matched against.
     */
    public final void setupPayoutSpinner() {
        final ArrayList<SpinnerItem> payoutItems = new ArrayList<>();

        for (HashMap<String, String> dT : payouts) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(dT.get("PAYOUT"));
            item.setSubtitle("");

            if (payoutItems.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            payoutItems.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, payoutItems);

        creditFrequencySpinner.setAdapter(spinnerItemAdapter);

        creditFrequencySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);
                        String selectedItem = textView.getText().toString();
                        creditFrequencyEdit.setText(selectedItem);
                        for (int i = 0; i < payoutItems.size(); i++) {
                            if (position == i) {
                                payoutItems.get(position).setSelected(true);
                            } else {
                                payoutItems.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Besides filling the month field, picking 24 months for an ashraya customer aged 60 or over
     * shows a note, but the selection still stands.
     */
    public final void setupMonthSpinner() {
        final ArrayList<SpinnerItem> months = new ArrayList<>();

        for (HashMap<String, String> dT : maximoMonths) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(dT.get("MONTHS"));
            item.setSubtitle("");

            if (months.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            months.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, months);

        depositPeriodSpinner.setAdapter(spinnerItemAdapter);

        depositPeriodSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);
                        String selectedItem = textView.getText().toString();
                        monthEdit.setText(selectedItem);

                        if (selectedItem.equalsIgnoreCase("24") && ashrayaFlag.equalsIgnoreCase("Y")) {

                            boolean val = isDateOlderThan60(customerDob);
                            if (val) {
                                showErrorOnUi("No additional rate of interest for selected duration");
                            }
                        }

                        for (int i = 0; i < months.size(); i++) {
                            if (position == i) {
                                months.get(position).setSelected(true);
                            } else {
                                months.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Shows the city field, then builds the spinner; picking a city sets guardianCityCode from the
     * first entry whose name matches.
     */
    public final void setupGuardianCitySpinner() {
        guardianCityLayout.setVisibility(View.VISIBLE);
        final ArrayList<SpinnerItem> cities = new ArrayList<>();

        for (HashMap<String, String> cityDetails : guardianCities) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(cityDetails.get("NAME"));
            item.setSubtitle("");

            if (cities.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            cities.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, cities);

        guardianCitySpinner.setAdapter(spinnerItemAdapter);

        guardianCitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);

                        String selectedCityCode = textView.getText().toString();

                        guardianCityEdit.setText(selectedCityCode);

                        for (HashMap<String, String> cityDetails : guardianCities) {
                            if (cityDetails.get("NAME").equalsIgnoreCase(selectedCityCode)) {
                                guardianCityCode = cityDetails.get("CODE");
                                break;
                            }
                        }

                        for (int i = 0; i < cities.size(); i++) {
                            if (position == i) {
                                cities.get(position).setSelected(true);
                            } else {
                                cities.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Picking a country sets guardianCountryCode and switches the pincode rules. STATE_REQ "1"
     * shows the state field and limits the pincode to 6 numeric characters; otherwise state and
     * city are cleared and hidden and the pincode takes up to 10 characters of text.
     */
    public final void setupGuardianCountrySpinner() {
        final ArrayList<SpinnerItem> countryItems = new ArrayList<>();

        for (HashMap<String, String> countryDetails : countries) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(countryDetails.get("NAME"));
            item.setSubtitle("");

            if (countryItems.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            countryItems.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, countryItems);

        guardianCountrySpinner.setAdapter(spinnerItemAdapter);

        guardianCountrySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);

                        String selectedCountry = textView.getText().toString();

                        guardianCountryEdit.setText(selectedCountry);

                        for (HashMap<String, String> countryDetails : countries) {
                            if (countryDetails.get("NAME").equalsIgnoreCase(selectedCountry)) {
                                guardianCountryCode = countryDetails.get("CODE");
                                if (countryDetails.get("STATE_REQ").equalsIgnoreCase("1")) {
                                    guardianStateLayout.setVisibility(View.VISIBLE);
                                    // setFilters replaces any filters already on the field, so
                                    // switching countries changes the length limit both ways.
                                    guardianPincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                                    guardianPincodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else {
                                    guardianStateEdit.setText("");
                                    guardianCityEdit.setText("");
                                    guardianStateLayout.setVisibility(View.GONE);
                                    guardianCityLayout.setVisibility(View.GONE);
                                    guardianPincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    guardianPincodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                                break;
                            }
                        }

                        // Set before the request so the getStates response fills the guardian
                        // list.
                        addressTarget = "GUARDIAN";
                        // getStates carries no country in addRequestParams. The first loaded list is
                        // therefore reused for every later country that needs a state.
                        if (guardianStates.size() == 0 && guardianStateLayout.getVisibility() == View.VISIBLE) {
                            validateThenCall("getStates");
                        } else {
                            setupGuardianStateSpinner();
                        }

                        // The selected mark moves to the picked position and notifyDataSetChanged
                        // redraws the items.
                        for (int i = 0; i < countryItems.size(); i++) {
                            if (position == i) {
                                countryItems.get(position).setSelected(true);
                            } else {
                                countryItems.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Each state pick sets both selectedStateCode and guardianStateCode, clears the city text and
     * requests the cities again.
     */
    public final void setupGuardianStateSpinner() {
        final ArrayList<SpinnerItem> states = new ArrayList<>();

        for (HashMap<String, String> stateDetails : guardianStates) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(stateDetails.get("NAME"));
            item.setSubtitle("");

            if (states.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            states.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, states);

        guardianStateSpinner.setAdapter(spinnerItemAdapter);

        guardianStateSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);

                        String selectedStateName = textView.getText().toString();

                        guardianStateEdit.setText(selectedStateName);

                        for (HashMap<String, String> stateDetails : guardianStates) {
                            if (stateDetails.get("NAME").equalsIgnoreCase(selectedStateName)) {
                                selectedStateCode = stateDetails.get("CODE");
                                guardianStateCode = stateDetails.get("CODE");
                                break;
                            }
                        }

                        // addressTarget must be set before getCities so the response fills the
                        // guardian city list.
                        addressTarget = "GUARDIAN";
                        //update cities dropdown
                        guardianCityEdit.setText("");
                        validateThenCall("getCities");

                        for (int i = 0; i < states.size(); i++) {
                            if (position == i) {
                                states.get(position).setSelected(true);
                            } else {
                                states.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Same pattern as the guardian city spinner, setting nomineeCityCode.
     */
    public final void setupNomineeCitySpinner() {
        nomineeCityLayout.setVisibility(View.VISIBLE);
        final ArrayList<SpinnerItem> cities = new ArrayList<>();

        for (HashMap<String, String> cityDetails : nomineeCities) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(cityDetails.get("NAME"));
            item.setSubtitle("");

            if (cities.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            cities.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, cities);

        nomineeCitySpinner.setAdapter(spinnerItemAdapter);

        nomineeCitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);

                        String selectedCityCode = textView.getText().toString();

                        nomineeCityEdit.setText(selectedCityCode);

                        for (HashMap<String, String> cityDetails : nomineeCities) {
                            if (cityDetails.get("NAME").equalsIgnoreCase(selectedCityCode)) {
                                nomineeCityCode = cityDetails.get("CODE");
                                break;
                            }
                        }

                        for (int i = 0; i < cities.size(); i++) {
                            if (position == i) {
                                cities.get(position).setSelected(true);
                            } else {
                                cities.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Unlike the guardian version, it requests states only when none are loaded and does not
     * rebuild the state spinner otherwise; the state spinner is rebuilt when a getStates response
     * arrives.
     */
    public final void setupNomineeCountrySpinner() {
        final ArrayList<SpinnerItem> countryItems = new ArrayList<>();

        for (HashMap<String, String> countryDetails : countries) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(countryDetails.get("NAME"));
            item.setSubtitle("");

            if (countryItems.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            countryItems.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, countryItems);

        nomineeCountrySpinner.setAdapter(spinnerItemAdapter);

        nomineeCountrySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);

                        String selectedCountry = textView.getText().toString();

                        nomineeCountryEdit.setText(selectedCountry);

                        for (HashMap<String, String> countryDetails : countries) {
                            if (countryDetails.get("NAME").equalsIgnoreCase(selectedCountry)) {
                                nomineeCountryCode = countryDetails.get("CODE");
                                if (countryDetails.get("STATE_REQ").equalsIgnoreCase("1")) {
                                    nomineeStateLayout.setVisibility(View.VISIBLE);
                                    nomineePincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                                    nomineePincodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else {
                                    nomineeStateEdit.setText("");
                                    nomineeCityEdit.setText("");
                                    nomineeStateLayout.setVisibility(View.GONE);
                                    nomineeCityLayout.setVisibility(View.GONE);
                                    nomineePincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    nomineePincodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                                break;
                            }
                        }

                        // Set before the request so the response fills nomineeStates.
                        addressTarget = "NOMINEE";
                        if (nomineeStates.size() == 0 && nomineeStateLayout.getVisibility() == View.VISIBLE) {
                            validateThenCall("getStates");
                        }

                        for (int i = 0; i < countryItems.size(); i++) {
                            if (position == i) {
                                countryItems.get(position).setSelected(true);
                            } else {
                                countryItems.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Each state pick sets selectedStateCode and nomineeStateCode, clears the city text and
     * requests the cities again.
     */
    public final void setupNomineeStateSpinner() {
        final ArrayList<SpinnerItem> states = new ArrayList<>();

        for (HashMap<String, String> stateDetails : nomineeStates) {

            SpinnerItem item = new SpinnerItem();
            item.setLabel(stateDetails.get("NAME"));
            item.setSubtitle("");

            if (states.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            states.add(item);
        }

        final SpinnerItemAdapter spinnerItemAdapter =
                new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, states);

        nomineeStateSpinner.setAdapter(spinnerItemAdapter);

        nomineeStateSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        TextView textView = view.findViewById(R.id.tvSelect);

                        String selectedStateName = textView.getText().toString();

                        nomineeStateEdit.setText(selectedStateName);

                        for (HashMap<String, String> stateDetails : nomineeStates) {
                            if (stateDetails.get("NAME").equalsIgnoreCase(selectedStateName)) {
                                selectedStateCode = stateDetails.get("CODE");
                                nomineeStateCode = stateDetails.get("CODE");
                                break;
                            }
                        }

                        addressTarget = "NOMINEE";
                        //update cities dropdown
                        nomineeCityEdit.setText("");
                        validateThenCall("getCities");

                        for (int i = 0; i < states.size(); i++) {
                            if (position == i) {
                                states.get(position).setSelected(true);
                            } else {
                                states.get(i).setSelected(false);
                            }
                        }
                        spinnerItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Runs on the UI thread after getCountry; the field is cleared after the spinner is built, so
     * no country shows until the user picks one.
     */
    private void refreshNomineeCountry() {
        setupNomineeCountrySpinner();
        nomineeCountryEdit.setText("");
    }

    /**
     * Routes the state rebuild by addressTarget; any other value does nothing.
     */
    private void refreshNomineeOrGuardian() {
        if (addressTarget.equalsIgnoreCase("NOMINEE")) {
            setupNomineeStateSpinner();
        } else if (addressTarget.equalsIgnoreCase("GUARDIAN")) {
            setupGuardianStateSpinner();
        }
    }

    /**
     * Runs on the UI thread once nominee cities arrive.
     */
    private void refreshNomineeCities() {
        setupNomineeCitySpinner();
    }

    /**
     * Runs on the UI thread once guardian cities arrive.
     */
    private void refreshGuardianCities() {
        setupGuardianCitySpinner();
    }
}

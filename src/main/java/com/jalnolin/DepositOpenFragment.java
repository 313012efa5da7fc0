/*
 * Runs the form for opening a fixed or recurring deposit from a debit account, with optional
 * nominee and minor-guardian details. onAccountChanged requests getAccDetailDeposit, and its
 * response fills the scheme, relation and address-type lists and shows the available balance.
 * Countries and states are fetched once and kept, and cities are fetched on each state pick;
 * personType decides whether a states or cities response belongs to the nominee or the guardian.
 * Proceed asks for a rate quote, whose response chains into validateService, and flowStep then
 * leads to a confirmation sheet, a hand-off to handleFrmNextStepTxnOnUi, or a final receipt posted
 * as a PaymentResultEvent. Read-only inputs open hidden spinners, and every spinner except the
 * scheme one looks up its code by the chosen name.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Inherits the request pipeline from BankingBaseFragment: requestService, flowStep, hasError,
 * getErrorMessage, the show…OnUi helpers, context, mpinValue and otpValue are used here but not
 * declared in this class. The class supplies the screen-specific hooks onServiceResponse,
 * addRequestParams, onAccountChanged and handleOtpAction.
 */
public class DepositOpenFragment extends BankingBaseFragment {
    public Spinner nomineeCountrySpinner;
    public TextView amountWordsLabel;
    public Spinner nomineeStateSpinner;
    public RelativeLayout termsConditionLayout;
    public Spinner nomineeCitySpinner;
    public CheckBox termsCheckBox;
    public Spinner guardianRelationSpinner;
    public TextView termsText;
    public Spinner guardianAddressTypeSpinner;
    public Spinner guardianCountrySpinner;
    public Spinner guardianStateSpinner;
    public Spinner guardianCitySpinner;
    public Spinner depositSchemeSpinner;
    public TextInputLayout nomineeNameLayout;
    public TextInputLayout nomineeRelationLayout;
    public TextInputLayout nomineeAddressTypeLayout;
    public TextInputLayout nomineeAddressLayout;
    public TextInputLayout nomineeCountryLayout;
    public TextInputLayout nomineeStateLayout;
    public TextView titleText;
    public TextInputLayout nomineeCityLayout;
    public TextView depositPeriodLabel;
    public TextInputLayout nomineePincodeLayout;
    public TextView addNomineeLabel;
    public TextInputLayout nomineeDobLayout;
    public TextView promoCodeLabel;
    public TextInputLayout guardianNameLayout;
    public TextView promoNameText;
    public TextInputLayout guardianRelationLayout;
    /**
     * Raw SCHEMELIST array from the latest getAccDetailDeposit response. It is used only to build
     * schemeSpinnerItems; the same key is parsed again into depositSchemes, which the rest of the
     * class reads.
     */
    public JSONArray schemeList;
    public TextView depositRatesLink;
    public TextInputLayout guardianAddressTypeLayout;
    public TextInputLayout depositAmountLayout;
    public TextInputLayout guardianCountryLayout;
    public TextInputLayout monthInputLayout;
    public TextInputLayout guardianStateLayout;
    public TextInputLayout daysInputLayout;
    public TextInputLayout guardianCityLayout;
    public TextInputLayout creditFrequencyLayout;
    public TextInputLayout guardianPincodeLayout;
    public TextInputLayout debitAccountLayout;
    public TextInputEditText nomineeNameInput;
    public TextInputLayout promoLayout;
    public TextInputEditText nomineeRelationInput;
    public TextInputLayout depositSchemeLayout;
    public TextInputEditText nomineeAddressTypeInput;
    public TextInputEditText depositAmountInput;
    public TextInputEditText nomineeAddressInput;
    public TextInputEditText monthsInput;
    public TextInputEditText nomineeCountryInput;
    public TextInputEditText daysInput;
    public TextInputEditText nomineeStateInput;
    public TextInputEditText creditFrequencyInput;
    public TextInputEditText nomineeCityInput;
    public TextInputEditText debitAccountInput;
    public TextInputEditText nomineePincodeInput;
    public TextInputEditText promoCodeInput;
    public TextInputEditText nomineeDobInput;
    public TextInputEditText depositSchemeInput;
    public TextInputEditText guardianNameInput;
    /**
     * Key listeners that the month and day inputs had when the view was created, captured in
     * onViewCreated right after those inputs are bound.
     */
    public KeyListener monthKeyListener;
    public TextInputEditText guardianRelationInput;
    public KeyListener daysKeyListener;
    public TextInputEditText guardianAddressTypeInput;
    public RelativeLayout nomineeSectionLayout;
    public TextInputEditText guardianAddressInput;
    public RelativeLayout monthLayout;
    public TextInputEditText guardianCountryInput;
    public RelativeLayout dayLayout;
    public TextInputEditText guardianStateInput;
    public RelativeLayout closureLayout;
    public TextInputEditText guardianCityInput;
    public LinearLayout depositPeriodLayout;
    public TextInputEditText guardianPincodeInput;
    public TextView printNomineeNameLabel;
    public LinearLayout bottomLayout;
    public TextView nomineeMinorLabel;
    public Switch printNomineeNameSwitch;
    public RadioGroup instructionGroup;
    public Switch promoSwitch;
    public RadioButton renewOption;
    public Switch minorSwitch;
    /**
     * Date of birth last chosen in the picker, stored exactly as DatePicker reports it, so
     * dobMonth is zero-based (0 is January). All three stay 0 until a date is picked;
     * isNomineeMinor receives them during validation, which first requires the DOB text to be
     * non-blank, and that text can only be set by the picker.
     */
    public int dobYear;
    public RadioButton closeOption;
    public Switch addNomineeSwitch;
    public int dobMonth;
    public LinearLayout nomineeLayout;
    public int dobDay;
    public AppCompatButton proceedButton;
    public LinearLayout minorLayout;
    public AppCompatButton cancelButton;
    public LinearLayout balanceLayout;
    public Spinner debitAccountSpinner;
    public LinearLayout amountWordsLayout;
    public Spinner nomineeAddressTypeSpinner;
    public TextView balanceLabel;
    public Spinner nomineeRelationSpinner;
    public TextView availableBalanceText;
    /**
     * Value sent as RENEW with validateService, "Y" or "N". The scheme listener sets it when a
     * scheme is chosen, forcing "N" for non-renewable schemes and for the Select entry, and
     * onRenewOptionChanged updates it when the closure radio group changes.
     */
    public String renewFlag = "N";
    /**
     * SERVICE_CODE argument read in onViewCreated. It travels in the ServiceCodeEvent posted from
     * the error dialog and in the PaymentResultEvent posted by showTransactionResult.
     */
    public String serviceCode = "";
    /**
     * Rows shown to the user, each a map with LABEL and VALUE and, for money rows, AMT set to "1".
     * buildConfirmationRows fills it for the step-1 confirmation sheet and
     * buildReceiptFromResponse replaces it for the final receipt; showTransactionResult passes
     * this list to PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> receiptRows = new ArrayList<>();
    /**
     * Per-scheme rules parsed from SCHEMELIST: amount limits and multiple, day and nominee flags,
     * renewal, payout and GL code. The scheme listener and validateAndRequest find the chosen
     * entry by comparing getCode with schemeCode, ignoring case.
     */
    public ArrayList<DepositScheme> depositSchemes = new ArrayList<>();
    public ArrayList<AddressType> addressTypes = new ArrayList<>();
    public ArrayList<NomineeRelation> nomineeRelations = new ArrayList<>();
    public ArrayList<Guardian> guardianRelations = new ArrayList<>();
    public ArrayList<HashMap<String, String>> countries = new ArrayList<>();
    public ArrayList<HashMap<String, String>> nomineeStates = new ArrayList<>();
    public ArrayList<HashMap<String, String>> guardianStates = new ArrayList<>();
    public ArrayList<HashMap<String, String>> nomineeCities = new ArrayList<>();
    public ArrayList<HashMap<String, String>> guardianCities = new ArrayList<>();
    /**
     * Backing list of the scheme spinner. Index 0 is a "Select" placeholder, followed by one item
     * for each SCHEMELIST entry that has NAME. The scheme listener reads the code at the selected
     * position, so position 1 maps to the first named scheme.
     */
    public ArrayList<SpinnerItem> schemeSpinnerItems = new ArrayList<>();
    /**
     * Set to each scheme item in turn while getAccDetailDeposit is parsed, so it ends on the last
     * one built; the user's choice is tracked by schemeCode instead.
     */
    public SpinnerItem selectedScheme = new SpinnerItem();
    /**
     * Quote fields copied from the getFdRoiDetails or getRdRoiDetails response (ROI, MATDATE,
     * MATURITY_AMT, DEP_AMT, INTEREST_AMT) through String.valueOf, so an absent key becomes the
     * text "null". The rate, maturity and interest values feed the confirmation and receipt rows.
     */
    public String interestRateText = "";
    public String maturityDateText = "";
    public String maturityAmountText = "";
    public String depositAmountValue = "";
    public String interestAmountText = "";
    /**
     * Payout text of the chosen scheme. It is shown in the read-only credit frequency input and as
     * the interest credit frequency row, and it is reset to empty when Select is chosen.
     */
    public String creditFrequency = "";
    /**
     * Either "NOMINEE" or "GUARDIAN", set by the country and state listeners just before they
     * request getStates or getCity. The response handlers read it when the response arrives to
     * decide which list to clear and fill and which spinner to rebuild. Whichever selection ran
     * last therefore decides where a response lands.
     */
    public String personType = "";
    /**
     * Holds the code of whichever state spinner, nominee or guardian, made a selection last.
     * addRequestParams sends it as STATE_CODE for getCity.
     */
    public String selectedStateCode = "";
    /**
     * Code of the scheme at the selected spinner position; empty for the Select placeholder or
     * before any choice. validateAndRequest stops when it is empty and otherwise leaves it to be
     * sent as SCHM_CODE.
     */
    public String schemeCode = "";
    /**
     * GL code of the matched scheme. validateAndRequest sets it only after all the amount checks
     * pass, and it is sent as SUBHEAD_CODE.
     */
    public String subheadCode = "";
    /**
     * Field index 4 of the selected account's "@@@"-separated entry, found in onAccountChanged and
     * sent as CUST_TYPE with getAccDetailDeposit and validateService.
     */
    public String customerType = "";
    /**
     * Codes looked up by name when a spinner entry is picked, with empty meaning nothing matched
     * yet. validateAndRequest checks the relation, country and state codes, and addRequestParams
     * sends these codes only while the matching nominee or minor switch is on.
     */
    public String nomineeAddressType = "";
    public String guardianAddressType = "";
    public String nomineeRelationCode = "";
    public String nomineeCityCode = "";
    public String guardianCityCode = "";
    public String guardianRelationCode = "";
    public String nomineeCountryCode = "";
    public String guardianCountryCode = "";
    public String nomineeStateCode = "";
    public String guardianStateCode = "";

    /**
     * Finishes the host activity, which discards the whole deposit form without sending any
     * request.
     */
    private void onCancelClicked(View v) {
        requireActivity().finish();
    }

    /**
     * Ignores checkedId and reads renewOption directly. Any change in the group sets "Y" when the
     * renew option is checked and "N" otherwise, including when neither option is checked.
     */
    private void onRenewOptionChanged(RadioGroup group, int checkedId) {
        if (renewOption.isChecked()) {
            renewFlag = "Y";
        } else {
            renewFlag = "N";
        }
    }

    /**
     * The scheme adapter is built here only if none exists yet; it is rebuilt from
     * schemeSpinnerItems each time account details load, so touches keep the current choice.
     * Returning true on the accepted ACTION_UP consumes it, so the text field itself does
     * not take the tap.
     */
    private boolean onDepositSchemeTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                depositSchemeSpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        if (depositSchemeSpinner.getAdapter() == null) {
            setupDepositSchemeSpinner();
        }
        return false;
    }

    /**
     * Formats the picked date as dd-MM-yyyy, shifting the zero-based month by one: day 5, month
     * index 0 and year Y become "05-01-Y". The raw values, with the month still zero-based, are
     * kept in dobYear, dobMonth and dobDay for isNomineeMinor.
     */
    private void onNomineeDobSet(DatePicker picker, int year, int month, int day) {
        String dayFormat = String.format("%02d", Integer.valueOf(day));
        String monFormat = String.format("%02d", Integer.valueOf(month + 1));
        dobYear = year;
        dobMonth = month;
        dobDay = day;
        nomineeDobInput.setText(dayFormat + "-" + monFormat + "-" + year);
    }

    /**
     * On a finger lift that isClickAllowed accepts, opens a date picker at today's date and
     * consumes the event so the field itself does not react. Any other event, a refused click or
     * an exception falls through to false, and the field then handles the touch normally.
     */
    private boolean onNomineeDobTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                Calendar cal = Calendar.getInstance();
                int yy = cal.get(Calendar.YEAR);
                int mm = cal.get(Calendar.MONTH);
                int dd = cal.get(Calendar.DAY_OF_MONTH);
                Date maxDate = cal.getTime();
                // allow dates of birth from up to 100 years back
                cal.add(Calendar.YEAR, -100);
                // The extra day moves the lower bound to the day after today's date a hundred
                // years back, so that exact date cannot be picked.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                Date minDate = cal.getTime();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        (picker, year, month, day) -> onNomineeDobSet(picker, year, month, day), yy, mm, dd);
                // Both bounds are epoch milliseconds. The upper bound is the current moment, so no
                // future date of birth can be chosen.
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                datePickerDialog.show();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Hides the soft keyboard as soon as the date field gains focus. The field has no key
     * listener, so typing would do nothing, and the picker is the only way to fill it. The method
     * can be static because it needs only the view's own context and window token.
     */
    public static void onNomineeDobFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows or hides the nominee block and the terms row together. Countries are requested only
     * when the block opens while the shared countries list is still empty; later toggles reuse
     * that list. Turning the switch off clears the typed nominee and guardian text but leaves the
     * stored codes, and addRequestParams sends blanks in their place while the switch is off.
     */
    private void onAddNomineeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            termsConditionLayout.setVisibility(View.VISIBLE);
            nomineeLayout.setVisibility(View.VISIBLE);
            if (countries.size() <= 0) {
                validateAndRequest("getCountry");
            }
        } else {
            termsConditionLayout.setVisibility(View.GONE);
            nomineeLayout.setVisibility(View.GONE);
            // If the minor switch was checked, unchecking it runs onMinorChanged, which also hides
            // the guardian block.
            minorSwitch.setChecked(false);
            // clear nominee and guardian inputs
            nomineeNameInput.setText("");
            nomineeAddressInput.setText("");
            nomineePincodeInput.setText("");
            nomineeDobInput.setText("");
            guardianNameInput.setText("");
            guardianAddressInput.setText("");
            guardianPincodeInput.setText("");
        }
    }

    /**
     * Opening the guardian block builds the guardian country spinner from the shared countries
     * list, which the getCountry request made for the nominee switch fills. An empty list gives an
     * empty spinner. Closing the block also clears the nominee date of birth, so validation asks
     * for it again before the next send.
     */
    private void onMinorChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            minorLayout.setVisibility(View.VISIBLE);
            setupGuardianCountrySpinner();
        } else {
            minorLayout.setVisibility(View.GONE);
            // clear nominee and guardian inputs
            nomineeDobInput.setText("");
            guardianNameInput.setText("");
            guardianAddressInput.setText("");
            guardianPincodeInput.setText("");
        }
    }

    /**
     * Only toggles the promo field's visibility; nothing else reads this switch.
     */
    private void onPromoChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            promoLayout.setVisibility(View.VISIBLE);
        } else {
            promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posting ServiceCodeEvent with this fragment's serviceCode ends the deposit flow after an
     * error.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Builds a dialog that cannot be cancelled, so back presses and outside taps are ignored, and
     * the OK button, which posts ServiceCodeEvent, is the only way out. When
     * AppState.blockScreenshots is set, FLAG_SECURE is applied to the dialog's own window, because
     * a dialog gets a window separate from the activity's.
     */
    private void showErrorDialog(String msg) {
        Dialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("OK", (dialog, which) -> onErrorDialogOk(dialog, which))
                .setCancelable(false)
                .show();
        if (AppState.blockScreenshots) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs on the UI thread after getAccDetailDeposit is parsed. It writes AvailBal through
     * formatAmount after a fixed prefix, and that label is where validateAndRequest takes the
     * balance from. All five lookup spinners are rebuilt from the newly parsed lists, and then the
     * relation, duration and amount inputs are emptied so that nothing entered for the previous
     * account carries over.
     */
    private void showBalanceAndResetFields(JSONObject response) {
        balanceLayout.setVisibility(View.VISIBLE);
        availableBalanceText.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(response.get("AvailBal"))));
        setupNomineeAddressTypeSpinner();
        setupGuardianAddressTypeSpinner();
        setupNomineeRelationSpinner();
        setupGuardianRelationSpinner();
        setupDepositSchemeSpinner();
        nomineeRelationInput.setText("");
        guardianRelationInput.setText("");
        monthsInput.setText("");
        daysInput.setText("");
        depositAmountInput.setText("");
    }

    /**
     * Rebuilds the nominee country spinner after getCountry fills countries, and empties the
     * country text. The guardian country spinner is not rebuilt here; it is built from the same
     * list when the minor switch is turned on.
     */
    private void refreshNomineeCountry() {
        setupNomineeCountrySpinner();
        nomineeCountryInput.setText("");
    }

    /**
     * Reads personType when this UI task runs, not when the response arrived, and rebuilds that
     * person's state spinner; any other value rebuilds nothing.
     */
    private void refreshNomineeOrGuardianStates() {
        if (personType.equalsIgnoreCase("NOMINEE")) {
            setupNomineeStateSpinner();
        } else if (personType.equalsIgnoreCase("GUARDIAN")) {
            setupGuardianStateSpinner();
        }
    }

    private void refreshNomineeCities() {
        setupNomineeCitySpinner();
    }

    private void refreshGuardianCities() {
        setupGuardianCitySpinner();
    }

    /**
     * Touch handling shared by the nominee and guardian picker fields: a finger lift that
     * isClickAllowed accepts opens the matching hidden spinner with performClick and consumes the
     * event. This variant records any exception to Crashlytics before falling through to false,
     * and the field then handles the touch itself.
     */
    private boolean onNomineeAddressTypeTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                nomineeAddressTypeSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Focus handling shared by the picker fields: gaining focus hides the soft keyboard, because
     * setupPickerFields removes the key listener and text arrives only from the spinner. A null
     * InputMethodManager is skipped.
     */
    public static void onNomineeAddressTypeFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the nominee relation list, which holds the NOMINEELIST entries parsed from
     * getAccDetailDeposit. Exceptions here are swallowed without being recorded.
     */
    private boolean onNomineeRelationTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                nomineeRelationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void onNomineeRelationFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The nominee country list stays empty until getCountry answers; that request is made when the
     * add-nominee switch is turned on while no countries are held.
     */
    private boolean onNomineeCountryTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                nomineeCountrySpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void onNomineeCountryFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The nominee state spinner stays empty until a country whose STATE_REQ is "1" is picked and
     * getStates answers.
     */
    private boolean onNomineeStateTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                nomineeStateSpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void onNomineeStateFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * City entries appear only after a state is picked and getCity answers for it. Each state pick
     * requests cities again.
     */
    private boolean onNomineeCityTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                nomineeCitySpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void onNomineeCityFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the guardian address type list, which is built from the same addressTypes as the
     * nominee list but has its own adapter and selection.
     */
    private boolean onGuardianAddressTypeTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                guardianAddressTypeSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void onGuardianAddressTypeFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the guardian relation list, which holds the GUARDLIST entries rather than the nominee
     * relations.
     */
    private boolean onGuardianRelationTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                guardianRelationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void onGuardianRelationFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The guardian country spinner gets its adapter when the minor switch is turned on, using the
     * countries list already fetched for the nominee.
     */
    private boolean onGuardianCountryTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                guardianCountrySpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void onGuardianCountryFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The guardian state list is fetched once, while guardianStates is still empty; later guardian
     * country picks reuse it.
     */
    private boolean onGuardianStateTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                guardianStateSpinner.performClick();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static void onGuardianStateFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The guardian city spinner is filled from guardianCities after getCity answers a guardian
     * state pick.
     */
    private boolean onGuardianCityTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                guardianCitySpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void onGuardianCityFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void onTermsClicked(View v) {}

    /**
     * Walks AppState.getServiceLinks() and opens the URL of the first entry whose SERVICE_CODE
     * equals "DEPOSIT_RATE" (matched case-sensitively) in openImageViewer, then returns. A null or
     * empty link list, or no matching entry, does nothing.
     */
    private void onDepositRatesClicked(View v) {
        if (AppState.getServiceLinks() != null && AppState.getServiceLinks().size() > 0) {
            for (Object item : AppState.getServiceLinks()) {
                JSONObject link = (JSONObject) item;
                if (link.get("SERVICE_CODE").equals("DEPOSIT_RATE")) {
                    openImageViewer(String.valueOf(link.get("URL")));
                    return;
                }
            }
        }
    }

    /**
     * Gated by isClickAllowed. The terms check applies only while the terms row is visible; the
     * scheme listener and the nominee switch control that row. The SCHEME_TYPE argument picks the
     * quote: "FD", in any case, asks getFdRoiDetails and any other value asks getRdRoiDetails.
     * Both go through validateAndRequest, so the form is checked before the quote is requested.
     */
    private void onProceedClicked(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (termsConditionLayout.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & condition to proceed");
                return;
            }
            if (getArguments().getString("SCHEME_TYPE").equalsIgnoreCase("FD")) {
                validateAndRequest("getFdRoiDetails");
            } else {
                validateAndRequest("getRdRoiDetails");
            }
        }
    }

    /**
     * Handles each service response by name, and a lapsed session stops everything first. Lists
     * are filled on the calling thread and the spinner rebuilds are posted with runOnUiThread. The
     * quote response chains straight into validateService, whose outcome depends on flowStep.
     */
    @Override
    public void onServiceResponse(String service, JSONObject jObj) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
        // Account details: an error reported by the base, or an errorMessage key in the body, ends
        // the screen with that message. Otherwise the guardian and nominee relations, the address
        // types and the schemes are all rebuilt from this response.
        if (service.equalsIgnoreCase("getAccDetailDeposit")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else if (jObj.containsKey("errorMessage")) {
                showFinishMessageOnUi(String.valueOf(jObj.get("errorMessage")));
            } else {
                // GUARDLIST is a "~"-separated list of "id@@@name" pairs:
                // "01@@@Father~02@@@Mother" yields two Guardian entries with ids 01 and 02.
                // values[1] is read directly, so each pair needs both parts. An absent key becomes
                // the text "null" through String.valueOf before it is split.
                String[] guardianArr = String.valueOf(jObj.get("GUARDLIST")).split("~");
                guardianRelations.clear();
                for (int ix = 0; ix < guardianArr.length; ix++) {
                    String[] values = guardianArr[ix].split("@@@");
                    Guardian attr = new Guardian();
                    attr.setId(values[0]);
                    attr.setName(values[1]);
                    guardianRelations.add(attr);
                }
                // NOMINEELIST uses the same "id@@@name" pairs joined by "~" and fills
                // nomineeRelations the same way.
                String[] nomineeArr = String.valueOf(jObj.get("NOMINEELIST")).split("~");
                nomineeRelations.clear();
                for (int ix = 0; ix < nomineeArr.length; ix++) {
                    String[] values = nomineeArr[ix].split("@@@");
                    NomineeRelation attr = new NomineeRelation();
                    attr.setId(values[0]);
                    attr.setName(values[1]);
                    nomineeRelations.add(attr);
                }
                addressTypes.clear();
                // addressTypeList is cast and iterated without a null check, so this response is
                // expected to carry it. addressCode becomes the id and addressDesc the displayed
                // name.
                for (Object item : (JSONArray) jObj.get("addressTypeList")) {
                    JSONObject object = (JSONObject) item;
                    AddressType addressType = new AddressType();
                    addressType.setId(String.valueOf(object.get("addressCode")));
                    addressType.setName(String.valueOf(object.get("addressDesc")));
                    addressTypes.add(addressType);
                }
                // The placeholder is added only when SCHEMELIST is non-empty. With no schemes the
                // spinner list stays empty, schemeCode stays empty, and once the earlier checks
                // pass validateAndRequest ends with "No schemes available!".
                schemeList = (JSONArray) jObj.get("SCHEMELIST");
                schemeSpinnerItems.clear();
                if (schemeList != null && schemeList.size() > 0) {
                    SpinnerItem selectScheme = new SpinnerItem();
                    selectScheme.setName("Select");
                    selectScheme.setDescription("");
                    selectScheme.setSelected(Boolean.FALSE);
                    schemeSpinnerItems.add(selectScheme);
                    for (Object item : schemeList) {
                        JSONObject scheme = (JSONObject) item;
                        selectedScheme = new SpinnerItem();
                        // Entries without NAME are left out of the spinner but still become
                        // DepositScheme records below. The listener matches on code, so the two
                        // lists do not have to line up by index.
                        if (scheme.containsKey("NAME")) {
                            selectedScheme.setName(scheme.get("NAME").toString());
                            selectedScheme.setDescription("");
                            selectedScheme.setSelected(Boolean.FALSE);
                            selectedScheme.setCode(scheme.get("CODE").toString());
                            schemeSpinnerItems.add(selectedScheme);
                        }
                    }
                }
                // SCHEMELIST is read a second time into rule records. String.valueOf turns any
                // absent key into "null", and validateAndRequest later parses MIN_AMT and MAX_AMT
                // with BigDecimal, which needs numeric text.
                JSONArray schemes = (JSONArray) jObj.get("SCHEMELIST");
                depositSchemes.clear();
                if (schemes != null && schemes.size() > 0) {
                    for (Object item : schemes) {
                        JSONObject jsonObj = (JSONObject) item;
                        DepositScheme depositScheme = new DepositScheme();
                        depositScheme.setCode(String.valueOf(jsonObj.get("CODE")));
                        depositScheme.setName(String.valueOf(jsonObj.get("NAME")));
                        depositScheme.setMinAmount(String.valueOf(jsonObj.get("MIN_AMT")));
                        depositScheme.setMaxAmount(String.valueOf(jsonObj.get("MAX_AMT")));
                        depositScheme.setMultiAmount(String.valueOf(jsonObj.get("MULTI_AMT")));
                        depositScheme.setMinMonths(String.valueOf(jsonObj.get("MIN_MONTHS")));
                        depositScheme.setMaxMonths(String.valueOf(jsonObj.get("MAX_MONTHS")));
                        depositScheme.setMinDays(String.valueOf(jsonObj.get("MIN_DAYS")));
                        depositScheme.setMaxDays(String.valueOf(jsonObj.get("MAX_DAYS")));
                        depositScheme.setAshFlag(String.valueOf(jsonObj.get("ASH_FLG")));
                        depositScheme.setPayout(String.valueOf(jsonObj.get("PAYOUT")));
                        depositScheme.setClosure(String.valueOf(jsonObj.get("CLOSURE")));
                        depositScheme.setCustType(String.valueOf(jsonObj.get("CUST_TYPE")));
                        depositScheme.setRenewal(String.valueOf(jsonObj.get("RENEWAL")));
                        depositScheme.setGlCode(String.valueOf(jsonObj.get("GL_CODE")));
                        depositScheme.setDaysRequired(String.valueOf(jsonObj.get("DAYS_REQ")));
                        depositScheme.setNomineeRequired(String.valueOf(jsonObj.get("NOM_REQ")));
                        depositSchemes.add(depositScheme);
                    }
                }
                // The balance and spinner updates are posted to the UI thread with this same
                // response object.
                getActivity().runOnUiThread(() ->
                        showBalanceAndResetFields(jObj)
                );
            }
        } else if (service.equalsIgnoreCase("getCountry")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                countries.clear();
                JSONArray countryList = (JSONArray) jObj.get("CNTRYLIST");
                if (countryList != null && countryList.size() > 0) {
                    for (Object entry : countryList) {
                        JSONObject object = (JSONObject) entry;
                        HashMap<String, String> item = new HashMap<>();
                        item.put("CODE", String.valueOf(object.get("CNTRY_CODE")));
                        item.put("NAME", String.valueOf(object.get("CNTRY_NAME")));
                        item.put("STATE_REQ", String.valueOf(object.get("STATE_CODE_REQD")));
                        countries.add(item);
                    }
                    getActivity().runOnUiThread(() ->
                            refreshNomineeCountry()
                    );
                }
            }
        } else if (service.equalsIgnoreCase("getStates")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Only the list of the current personType is cleared and filled. An empty
                // STATELIST clears that list without rebuilding its spinner.
                if (personType.equalsIgnoreCase("NOMINEE")) nomineeStates.clear();
                else if (personType.equalsIgnoreCase("GUARDIAN")) guardianStates.clear();
                JSONArray stateList = (JSONArray) jObj.get("STATELIST");
                if (stateList != null && stateList.size() > 0) {
                    for (Object entry : stateList) {
                        JSONObject object = (JSONObject) entry;
                        HashMap<String, String> item = new HashMap<>();
                        item.put("CODE", String.valueOf(object.get("STATE_CODE")));
                        item.put("NAME", String.valueOf(object.get("STATE_DESCN")));
                        if (personType.equalsIgnoreCase("NOMINEE")) {
                            nomineeStates.add(item);
                        } else if (personType.equalsIgnoreCase("GUARDIAN")) {
                            guardianStates.add(item);
                        }
                    }
                    getActivity().runOnUiThread(() ->
                            refreshNomineeOrGuardianStates()
                    );
                }
            }
        } else if (service.equalsIgnoreCase("getCity")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Uses the same routing as states: personType chooses nomineeCities or
                // guardianCities, and the matching city spinner is rebuilt on the UI thread only
                // when CITYLIST has entries.
                if (personType.equalsIgnoreCase("NOMINEE")) nomineeCities.clear();
                else if (personType.equalsIgnoreCase("GUARDIAN")) guardianCities.clear();
                JSONArray cityList = (JSONArray) jObj.get("CITYLIST");
                if (cityList != null && cityList.size() > 0) {
                    for (Object entry : cityList) {
                        JSONObject object = (JSONObject) entry;
                        HashMap<String, String> item = new HashMap<>();
                        item.put("CODE", String.valueOf(object.get("CITY_CODE")));
                        item.put("NAME", String.valueOf(object.get("CITY_DESCN")));
                        if (personType.equalsIgnoreCase("NOMINEE")) nomineeCities.add(item);
                        else if (personType.equalsIgnoreCase("GUARDIAN")) guardianCities.add(item);
                    }
                    if (personType.equalsIgnoreCase("NOMINEE")) {
                        getActivity().runOnUiThread(() ->
                                refreshNomineeCities()
                        );
                    } else if (personType.equalsIgnoreCase("GUARDIAN")) {
                        getActivity().runOnUiThread(() ->
                                refreshGuardianCities()
                        );
                    }
                }
            }
        } else if (service.equalsIgnoreCase("getFdRoiDetails") || service.equalsIgnoreCase("getRdRoiDetails")) {
            // A quote error is shown and the flow stops there. Otherwise the quote fields are
            // stored for the rows and validateService is requested at once, which runs the form
            // checks in validateAndRequest again before sending.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            } else {
                interestRateText = String.valueOf(jObj.get("ROI"));
                maturityDateText = String.valueOf(jObj.get("MATDATE"));
                maturityAmountText = String.valueOf(jObj.get("MATURITY_AMT"));
                depositAmountValue = String.valueOf(jObj.get("DEP_AMT"));
                interestAmountText = String.valueOf(jObj.get("INTEREST_AMT"));
                validateAndRequest("validateService");
            }
        } else if (service.equalsIgnoreCase("validateService")) {
            // Errors on validateService: before step "3" they are only shown. On step "3", an
            // error that isFinalResponse does not mark as final is shown as a confirm message, and
            // a final one leads to the result screen.
            if (hasError()) {
                if (!flowStep.equalsIgnoreCase("3")) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    if (!isFinalResponse()) {
                        if (flowStep.equalsIgnoreCase("3")) {
                            showConfirmMessageOnUi(getErrorMessage());
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        dismissActiveDialog();
                        // On a final-step error that still passes isFinalResponse, the result
                        // screen is shown with the server's responseCode. Without a responseCode
                        // it falls back to "F", which showTransactionResult titles as a failure.
                        // receiptRows at this point still hold the confirmation rows from step 1.
                        if (jObj.containsKey("responseCode")) {
                            showTransactionResult(String.valueOf(jObj.get("responseCode")), getErrorMessage());
                        } else {
                            showTransactionResult("F", getErrorMessage());
                        }
                    }
                }
            } else {
                // On step "1" the confirmation rows are built from the form and the quote, and the
                // sheet is shown with this response and service name. Step "2" is passed to
                // handleFrmNextStepTxnOnUi, and any other step is treated as the final answer.
                if (flowStep.equalsIgnoreCase("1")) {
                    buildConfirmationRows();
                    showConfirmSheetOnUi(receiptRows, jObj, false, false, service, "TRANSACTION");
                } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jObj, service);
                } else {
                    dismissActiveDialog();
                    // The final answer needs both TranDate and RefNo. Without either one, the
                    // request-failed dialog is shown, and its OK button posts ServiceCodeEvent.
                    if (jObj.containsKey("TranDate") && jObj.containsKey("RefNo")) {
                        String tranDate = String.valueOf(jObj.get("TranDate"));
                        // RefNo is split on " ~ ", and the part after it on "@@@". For "X ~ A@@@B"
                        // the receipt gets reference "B" while the result message gets the whole
                        // "A@@@B". With no " ~ ", both the reference row and the message are
                        // empty.
                        String[] refParts = String.valueOf(jObj.get("RefNo")).split(" ~ ");
                        String tranId = String.valueOf(jObj.get("Transaction ID"));
                        String[] refValues = refParts.length > 1 ? refParts[1].split("@@@") : new String[0];
                        // The receipt is built before showTransactionResult because the event
                        // posted there carries receiptRows as they stand at that moment.
                        buildReceiptFromResponse(tranDate, refValues.length > 1 ? refValues[1] : "", tranId, jObj);
                        if (refParts.length > 1) {
                            String refNo = refParts[1];
                            showTransactionResult(String.valueOf(jObj.get("responseCode")), refNo);
                        } else {
                            showTransactionResult(String.valueOf(jObj.get("responseCode")), "");
                        }
                    } else {
                        showErrorMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            }
        }
    }

    @Override
    public void handleOtpAction(String spinnerType) {}

    /**
     * Makes the guardian city field visible and lists guardianCities by name, flagging the first
     * item as selected.
     */
    public final void setupGuardianCitySpinner() {
        /*
         * guardian city spinner
         */
        guardianCityLayout.setVisibility(View.VISIBLE);
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> item : guardianCities) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        guardianCitySpinner.setAdapter(adapter);
        guardianCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                guardianCityInput.setText(selectedItem);
                // The code comes from the first city whose name matches the chosen text, compared
                // case-insensitively; when no name matches, guardianCityCode keeps its previous
                // value.
                for (HashMap<String, String> city : guardianCities) {
                    if (city.get("NAME").equalsIgnoreCase(String.valueOf(guardianCityInput.getText()))) {
                        guardianCityCode = city.get("CODE");
                        break;
                    }
                }
                // Re-marks the selection flags so that only the picked position is flagged, then
                // tells the adapter to redraw. The listener captured this same items list, so the
                // flags change on the list the adapter was built with.
                for (int ix = 0; ix < items.size(); ix++) {
                    if (position == ix) {
                        items.get(position).setSelected(Boolean.TRUE);
                    } else {
                        items.get(ix).setSelected(Boolean.FALSE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    @Override
    public void onAccountChanged(HashMap<String, String> accounts) {
        customerType = "";
        for (Map.Entry<String, String> entry : accounts.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))) {
                customerType = accounts.get(entry.getKey()).split("@@@")[4];
                break;
            }
        }
        validateAndRequest("getAccDetailDeposit");
    }

    /**
     * Built when the minor switch turns on, from the shared countries list, with the first entry
     * flagged as selected.
     */
    public final void setupGuardianCountrySpinner() {
        /*
         * guardian country spinner
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> item : countries) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        guardianCountrySpinner.setAdapter(adapter);
        guardianCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The view can be null when the spinner reports a selection before any row view
                // exists, and the whole update is skipped in that case.
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    guardianCountryInput.setText(selectedItem);
                    guardianCountryCode = "";
                    for (HashMap<String, String> country : countries) {
                        if (country.get("NAME").equalsIgnoreCase(selectedItem)) {
                            guardianCountryCode = country.get("CODE");
                            // STATE_REQ "1" shows the state field and limits the pincode to 6
                            // numeric characters. Any other value hides state and city, clears
                            // their text and codes, and allows up to 10 characters of free text.
                            // Only the first country with a matching name is used.
                            if (country.get("STATE_REQ").equalsIgnoreCase("1")) {
                                guardianStateLayout.setVisibility(View.VISIBLE);
                                // set the max lenth of Postal Code according to Country.
                                InputFilter[] filterArray = {new InputFilter.LengthFilter(6)};
                                guardianPincodeInput.setFilters(filterArray);
                                guardianPincodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                guardianStateInput.setText("");
                                guardianCityInput.setText("");
                                guardianStateCode = "";
                                guardianCityCode = "";
                                guardianStateLayout.setVisibility(View.GONE);
                                guardianCityLayout.setVisibility(View.GONE);
                                InputFilter[] filterArray = {new InputFilter.LengthFilter(10)};
                                guardianPincodeInput.setFilters(filterArray);
                                guardianPincodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            break;
                        }
                    }
                    // Set before the state request below so that its response is filed under the
                    // guardian.
                    personType = "GUARDIAN";
                    // States are fetched only while guardianStates is empty, the state field is
                    // visible and a country code was found. Otherwise, while the state field is
                    // visible, the spinner is rebuilt from the states already held.
                    if (guardianStates.size() == 0 && guardianStateLayout.getVisibility() == View.VISIBLE
                            && !guardianCountryCode.equalsIgnoreCase("")) {
                        validateAndRequest("getStates");
                    } else if (guardianStateLayout.getVisibility() == View.VISIBLE) {
                        setupGuardianStateSpinner();
                    }
                    for (int ix = 0; ix < items.size(); ix++) {
                        if (position == ix) {
                            items.get(position).setSelected(Boolean.TRUE);
                        } else {
                            items.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Each guardian state pick stores the code in both guardianStateCode and the shared
     * selectedStateCode, shows the city field, empties its text and requests getCity for that
     * state.
     */
    public final void setupGuardianStateSpinner() {
        /*
         * guardian state spinner
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> item : guardianStates) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        guardianStateSpinner.setAdapter(adapter);
        guardianStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    guardianStateInput.setText(selectedItem);
                    guardianStateCode = "";
                    for (HashMap<String, String> state : guardianStates) {
                        if (state.get("NAME").equalsIgnoreCase(selectedItem)) {
                            selectedStateCode = state.get("CODE");
                            guardianStateCode = state.get("CODE");
                            break;
                        }
                    }
                    personType = "GUARDIAN";
                    guardianCityLayout.setVisibility(View.VISIBLE);
                    guardianCityInput.setText("");
                    validateAndRequest("getCity");
                    for (int ix = 0; ix < items.size(); ix++) {
                        if (position == ix) {
                            items.get(position).setSelected(Boolean.TRUE);
                        } else {
                            items.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Works like the guardian city spinner but over nomineeCities, and sets nomineeCityCode from
     * the first name match.
     */
    public final void setupNomineeCitySpinner() {
        /*
         * nominee city spinner list
         */
        nomineeCityLayout.setVisibility(View.VISIBLE);
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> item : nomineeCities) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        nomineeCitySpinner.setAdapter(adapter);
        nomineeCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                nomineeCityInput.setText(selectedItem);
                for (HashMap<String, String> city : nomineeCities) {
                    if (city.get("NAME").equalsIgnoreCase(String.valueOf(nomineeCityInput.getText()))) {
                        nomineeCityCode = city.get("CODE");
                        break;
                    }
                }
                for (int ix = 0; ix < items.size(); ix++) {
                    if (position == ix) {
                        items.get(position).setSelected(Boolean.TRUE);
                    } else {
                        items.get(ix).setSelected(Boolean.FALSE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Lists countries for the nominee. Each pick resets nomineeCountryCode and then sets it from
     * the first matching name, so an unmatched name leaves it empty and validation asks for a
     * country.
     */
    public final void setupNomineeCountrySpinner() {
        /*
         * nominee country spinner list
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> item : countries) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        nomineeCountrySpinner.setAdapter(adapter);
        nomineeCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    nomineeCountryInput.setText(selectedItem);
                    nomineeCountryCode = "";
                    for (HashMap<String, String> country : countries) {
                        if (country.get("NAME").equalsIgnoreCase(selectedItem)) {
                            nomineeCountryCode = country.get("CODE");
                            if (country.get("STATE_REQ").equalsIgnoreCase("1")) {
                                nomineeStateLayout.setVisibility(View.VISIBLE);
                                // set the max lenth of Postal Code according to Country.
                                InputFilter[] filterArray = {new InputFilter.LengthFilter(6)};
                                nomineePincodeInput.setFilters(filterArray);
                                nomineePincodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                nomineeStateInput.setText("");
                                nomineeCityInput.setText("");
                                nomineeStateCode = "";
                                nomineeCityCode = "";
                                nomineeStateLayout.setVisibility(View.GONE);
                                nomineeCityLayout.setVisibility(View.GONE);
                                InputFilter[] filterArray = {new InputFilter.LengthFilter(10)};
                                nomineePincodeInput.setFilters(filterArray);
                                nomineePincodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            break;
                        }
                    }
                    // Set before any state request below so that its response fills nomineeStates.
                    // When nomineeStates already holds entries, nothing is requested and the state
                    // spinner keeps its current adapter.
                    personType = "NOMINEE";
                    if (nomineeStates.size() == 0 && nomineeStateLayout.getVisibility() == View.VISIBLE
                            && !nomineeCountryCode.equalsIgnoreCase("")) {
                        validateAndRequest("getStates");
                    }
                    for (int ix = 0; ix < items.size(); ix++) {
                        if (position == ix) {
                            items.get(position).setSelected(Boolean.TRUE);
                        } else {
                            items.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Built on the UI thread after getStates answers for the nominee, with the first state flagged
     * as selected.
     */
    public final void setupNomineeStateSpinner() {
        /*
         * nominee state spinner
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (HashMap<String, String> item : nomineeStates) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.get("NAME"));
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        nomineeStateSpinner.setAdapter(adapter);
        nomineeStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    nomineeStateInput.setText(selectedItem);
                    nomineeStateCode = "";
                    for (HashMap<String, String> state : nomineeStates) {
                        if (state.get("NAME").equalsIgnoreCase(selectedItem)) {
                            selectedStateCode = state.get("CODE");
                            nomineeStateCode = state.get("CODE");
                            break;
                        }
                    }
                    // Every state selection clears the city text and requests cities again.
                    // selectedStateCode, set above, is what addRequestParams sends for getCity.
                    personType = "NOMINEE";
                    nomineeCityLayout.setVisibility(View.VISIBLE);
                    nomineeCityInput.setText("");
                    validateAndRequest("getCity");
                    for (int ix = 0; ix < items.size(); ix++) {
                        if (position == ix) {
                            items.get(position).setSelected(Boolean.TRUE);
                        } else {
                            items.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Rebuilds receiptRows for the step-1 confirmation sheet from the form and the stored quote,
     * in display order: debit account, depositor name, scheme, amount, duration, rate, maturity
     * date and amount, interest, an optional closure type, credit frequency, then the nominee
     * part. The deposit amount has its formatting stripped, and the quote amounts are passed on as
     * received.
     */
    public final void buildConfirmationRows() {
        receiptRows.clear();
        HashMap<String, String> debitRow = new HashMap<>();
        debitRow.put("LABEL", getResources().getString(R.string.debit_account));
        debitRow.put("VALUE", String.valueOf(debitAccountInput.getText()));
        receiptRows.add(debitRow);
        HashMap<String, String> nameRow = new HashMap<>();
        nameRow.put("LABEL", getResources().getString(R.string.depositor_name));
        // The depositor name is taken from AppState, not from the form.
        nameRow.put("VALUE", AppState.getCustomerName());
        receiptRows.add(nameRow);
        HashMap<String, String> typeRow = new HashMap<>();
        typeRow.put("LABEL", getResources().getString(R.string.deposit_type));
        typeRow.put("VALUE", String.valueOf(depositSchemeInput.getText()));
        receiptRows.add(typeRow);
        HashMap<String, String> amountRow = new HashMap<>();
        amountRow.put("LABEL", getResources().getString(R.string.deposit_amount));
        amountRow.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountInput.getText())));
        amountRow.put("AMT", "1");
        receiptRows.add(amountRow);
        HashMap<String, String> durationRow = new HashMap<>();
        durationRow.put("LABEL", getResources().getString(R.string.duration));
        // The duration text depends on which of months and days is positive: months 12 and days 15
        // give "12 Months & 15 Days", days 45 with months empty or 0 give "45 Days", and months 6
        // with days empty or 0 give "6 Months". When both are zero, the row has a label and no
        // VALUE. Non-empty inputs go through Integer.parseInt, so they must hold digits.
        if (!String.valueOf(daysInput.getText()).equalsIgnoreCase("") && Integer.parseInt(String.valueOf(daysInput.getText())) > 0
                && !String.valueOf(monthsInput.getText()).equalsIgnoreCase("")
                && Integer.parseInt(String.valueOf(monthsInput.getText())) > 0) {
            durationRow.put("VALUE", monthsInput.getText() + " Months & " + daysInput.getText() + " Days");
        } else if (!String.valueOf(daysInput.getText()).equalsIgnoreCase("")
                && Integer.parseInt(String.valueOf(daysInput.getText())) > 0 && (String.valueOf(monthsInput.getText())
                .equalsIgnoreCase("") || Integer.parseInt(String.valueOf(monthsInput.getText())) == 0)) {
            durationRow.put("VALUE", daysInput.getText() + " Days");
        } else if ((String.valueOf(daysInput.getText()).equalsIgnoreCase("")
                || Integer.parseInt(String.valueOf(daysInput.getText())) == 0)
                && !String.valueOf(monthsInput.getText()).equalsIgnoreCase("")
                && Integer.parseInt(String.valueOf(monthsInput.getText())) > 0) {
            durationRow.put("VALUE", monthsInput.getText() + " Months");
        }
        receiptRows.add(durationRow);
        HashMap<String, String> rateRow = new HashMap<>();
        rateRow.put("LABEL", getResources().getString(R.string.interest_rate));
        rateRow.put("VALUE", interestRateText);
        receiptRows.add(rateRow);
        HashMap<String, String> maturityDateRow = new HashMap<>();
        maturityDateRow.put("LABEL", getResources().getString(R.string.maturity_date));
        maturityDateRow.put("VALUE", maturityDateText);
        receiptRows.add(maturityDateRow);
        HashMap<String, String> maturityAmountRow = new HashMap<>();
        maturityAmountRow.put("LABEL", getResources().getString(R.string.maturity_amount));
        maturityAmountRow.put("VALUE", maturityAmountText);
        maturityAmountRow.put("AMT", "1");
        receiptRows.add(maturityAmountRow);
        HashMap<String, String> interestRow = new HashMap<>();
        interestRow.put("LABEL", getResources().getString(R.string.interest_earned));
        interestRow.put("VALUE", interestAmountText);
        interestRow.put("AMT", "1");
        receiptRows.add(interestRow);
        // The closure row appears only for renewable schemes, whose closure radio group is
        // visible. It shows the renew text when renew is checked and the close-on-maturity text
        // otherwise.
        if (closureLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> closureRow = new HashMap<>();
            closureRow.put("LABEL", getResources().getString(R.string.closure_type));
            if (renewOption.isChecked()) {
                closureRow.put("VALUE", getResources().getString(R.string.lblrenewMyDeposit));
            } else {
                closureRow.put("VALUE", getResources().getString(R.string.lblcloseOnMaturity));
            }
            receiptRows.add(closureRow);
        }
        HashMap<String, String> frequencyRow = new HashMap<>();
        frequencyRow.put("LABEL", getResources().getString(R.string.interest_credit_frequency));
        frequencyRow.put("VALUE", creditFrequency);
        receiptRows.add(frequencyRow);
        // Nominee rows need the scheme to allow a nominee, which shows the section. With the
        // switch on, they hold the name, the relation, the DOB for minors, the address, the print
        // choice and the guardian details; with it off, a single "No" row is added.
        if (nomineeSectionLayout.getVisibility() == View.VISIBLE) {
            if (addNomineeSwitch.isChecked()) {
                HashMap<String, String> nomineeNameRow = new HashMap<>();
                nomineeNameRow.put("LABEL", getResources().getString(R.string.lblNomineeName));
                nomineeNameRow.put("VALUE", String.valueOf(nomineeNameInput.getText()));
                receiptRows.add(nomineeNameRow);
                HashMap<String, String> nomineeRelationRow = new HashMap<>();
                nomineeRelationRow.put("LABEL", getResources().getString(R.string.relation));
                nomineeRelationRow.put("VALUE", String.valueOf(nomineeRelationInput.getText()));
                receiptRows.add(nomineeRelationRow);
                if (minorSwitch.isChecked()) {
                    HashMap<String, String> dobRow = new HashMap<>();
                    dobRow.put("LABEL", getResources().getString(R.string.dob));
                    dobRow.put("VALUE", String.valueOf(nomineeDobInput.getText()));
                    receiptRows.add(dobRow);
                }
                HashMap<String, String> nomineeAddressRow = new HashMap<>();
                nomineeAddressRow.put("LABEL", getResources().getString(R.string.address));
                // Address parts are joined with newlines. City and state are included only while
                // the state field is visible, which follows the country's STATE_REQ.
                if (nomineeStateLayout.getVisibility() == View.VISIBLE) {
                    nomineeAddressRow.put("VALUE",
                            nomineeAddressInput.getText() + "\n" + nomineeCityInput.getText() + "\n" + nomineeStateInput.getText() + "\n"
                            + nomineeCountryInput.getText() + "\n" + nomineePincodeInput.getText());
                } else {
                    nomineeAddressRow.put("VALUE", nomineeAddressInput.getText() + "\n" + nomineeCountryInput.getText() + "\n" + nomineePincodeInput.getText());
                }
                receiptRows.add(nomineeAddressRow);
                HashMap<String, String> printNomineeRow = new HashMap<>();
                printNomineeRow.put("LABEL", getResources().getString(R.string.print_nominee_name));
                if (printNomineeNameSwitch.isChecked()) {
                    printNomineeRow.put("VALUE", "Yes");
                } else {
                    printNomineeRow.put("VALUE", "No");
                }
                receiptRows.add(printNomineeRow);
                if (minorSwitch.isChecked()) {
                    HashMap<String, String> guardianNameRow = new HashMap<>();
                    guardianNameRow.put("LABEL", getResources().getString(R.string.guardian_name1));
                    guardianNameRow.put("VALUE", String.valueOf(guardianNameInput.getText()));
                    receiptRows.add(guardianNameRow);
                    HashMap<String, String> guardianRelationRow = new HashMap<>();
                    guardianRelationRow.put("LABEL", getResources().getString(R.string.relation));
                    guardianRelationRow.put("VALUE", String.valueOf(guardianRelationInput.getText()));
                    receiptRows.add(guardianRelationRow);
                    HashMap<String, String> guardianAddressRow = new HashMap<>();
                    guardianAddressRow.put("LABEL", getResources().getString(R.string.address));
                    if (guardianStateLayout.getVisibility() == View.VISIBLE) {
                        guardianAddressRow.put("VALUE",
                                guardianAddressInput.getText() + "\n" + guardianCityInput.getText() + "\n" + guardianStateInput.getText() + "\n"
                                + guardianCountryInput.getText() + "\n" + guardianPincodeInput.getText());
                    } else {
                        guardianAddressRow.put("VALUE", guardianAddressInput.getText() + "\n" + guardianCountryInput.getText() + "\n" + guardianPincodeInput.getText());
                    }
                    receiptRows.add(guardianAddressRow);
                }
            } else {
                HashMap<String, String> nomineeRequiredRow = new HashMap<>();
                nomineeRequiredRow.put("LABEL", getResources().getString(R.string.nominee_req));
                nomineeRequiredRow.put("VALUE", "No");
                receiptRows.add(nomineeRequiredRow);
            }
        }
    }

    /**
     * Maps the status to a title, ignoring case: "S" is success and also sets
     * AppState.transactionCompleted, "P" is pending, and anything else, including the "F"
     * fallback, reads as a failure. The result is posted as a sticky event, so a subscriber that
     * registers afterwards still receives it.
     */
    public final void showTransactionResult(String status, String message) {
        String title;
        if (status.equalsIgnoreCase("S")) {
            AppState.transactionCompleted = true;
            title = "Successful!!";
        } else {
            title = status.equalsIgnoreCase("P") ? "Pending!" : "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, title, message, receiptRows, Boolean.FALSE, "", null));
    }

    // true when the given date of birth is less than 18 years ago
    public boolean isNomineeMinor(int year, int month, int day) {
        // GregorianCalendar takes a zero-based month and sets the time to midnight, while
        // adultLimit keeps the current time of day. On the 18th birthday the limit falls later
        // that same day, so the nominee is already an adult; one day earlier the DOB falls after
        // the limit and the result is true.
        GregorianCalendar dob = new GregorianCalendar(year, month, day);
        Calendar adultLimit = new GregorianCalendar();
        adultLimit.add(Calendar.YEAR, -18);
        if (adultLimit.before(dob)) {
            return true;
        }
        return false;
    }

    /**
     * Lists addressTypes for the guardian. The name lookup below has no break, so if two types
     * share a name the last one's id wins, and an unmatched name leaves guardianAddressType
     * unchanged.
     */
    public final void setupGuardianAddressTypeSpinner() {
        /*
         * Setup Spinner list for guardian address types
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (AddressType item : addressTypes) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.getName());
            spinnerItem.setDescription("");
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        guardianAddressTypeSpinner.setAdapter(adapter);
        guardianAddressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                guardianAddressTypeInput.setText(selectedItem);
                for (AddressType item : addressTypes) {
                    if (item.getName().equalsIgnoreCase(String.valueOf(guardianAddressTypeInput.getText()))) {
                        guardianAddressType = item.getId();
                    }
                }
                for (int ix = 0; ix < items.size(); ix++) {
                    if (position == ix) {
                        items.get(position).setSelected(Boolean.TRUE);
                    } else {
                        items.get(ix).setSelected(Boolean.FALSE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Rebuilds receiptRows for the final receipt from the response's display keys, adding a row
     * only when its key is present. The interest rate and deposit amount fall back to the stored
     * quote and the form when absent. The maturity amount and date come from the stored quote, and
     * the closure type and credit frequency come from the form.
     */
    public final void buildReceiptFromResponse(String tranDate, String refNumber, String tranId, JSONObject response) {
        receiptRows.clear();
        HashMap<String, String> accountRow = new HashMap<>();
        accountRow.put("LABEL", getResources().getString(R.string.lbldep_acc_no));
        // The deposit account row is added unconditionally, so an absent key shows the text
        // "null".
        accountRow.put("VALUE", String.valueOf(response.get("Deposit Account No")));
        receiptRows.add(accountRow);
        if (response.containsKey("Depositor Name")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.depositor_name));
            row.put("VALUE", String.valueOf(response.get("Depositor Name")));
            receiptRows.add(row);
        }
        if (response.containsKey("Account opening date")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.acc_open_date));
            row.put("VALUE", String.valueOf(response.get("Account opening date")));
            receiptRows.add(row);
        }
        if (response.containsKey("Scheme Description")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.scheme_description));
            row.put("VALUE", String.valueOf(response.get("Scheme Description")));
            receiptRows.add(row);
        }
        if (response.containsKey("Scheme")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.scheme));
            row.put("VALUE", String.valueOf(response.get("Scheme")));
            receiptRows.add(row);
        }
        if (response.containsKey("Deposit Name")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.deposit_type));
            row.put("VALUE", String.valueOf(response.get("Deposit Name")));
            receiptRows.add(row);
        }
        if (response.containsKey("Interest Rate")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.interest_rate));
            row.put("VALUE", String.valueOf(response.get("Interest Rate")));
            receiptRows.add(row);
        } else {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.interest_rate));
            row.put("VALUE", interestRateText);
            receiptRows.add(row);
        }
        if (response.containsKey("Deposit Amount")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.deposit_amount));
            row.put("VALUE", String.valueOf(response.get("Deposit Amount")));
            receiptRows.add(row);
        } else {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.deposit_amount));
            row.put("VALUE", stripAmountFormatting(String.valueOf(depositAmountInput.getText())));
            receiptRows.add(row);
        }
        HashMap<String, String> maturityAmountRow = new HashMap<>();
        maturityAmountRow.put("LABEL", getResources().getString(R.string.maturity_amount));
        maturityAmountRow.put("VALUE", maturityAmountText);
        maturityAmountRow.put("AMT", "1");
        receiptRows.add(maturityAmountRow);
        HashMap<String, String> maturityDateRow = new HashMap<>();
        maturityDateRow.put("LABEL", getResources().getString(R.string.maturity_date));
        maturityDateRow.put("VALUE", maturityDateText);
        receiptRows.add(maturityDateRow);
        if (closureLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> closureRow = new HashMap<>();
            closureRow.put("LABEL", getResources().getString(R.string.closure_type));
            if (renewOption.isChecked()) {
                closureRow.put("VALUE", getResources().getString(R.string.lblrenewMyDeposit));
            } else {
                closureRow.put("VALUE", getResources().getString(R.string.lblcloseOnMaturity));
            }
            receiptRows.add(closureRow);
        }
        HashMap<String, String> frequencyRow = new HashMap<>();
        frequencyRow.put("LABEL", getResources().getString(R.string.interest_credit_frequency));
        frequencyRow.put("VALUE", creditFrequency);
        receiptRows.add(frequencyRow);
        if (response.containsKey("Address 1")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.address1));
            row.put("VALUE", String.valueOf(response.get("Address 1")));
            receiptRows.add(row);
        }
        if (response.containsKey("Address 2")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.address2));
            row.put("VALUE", String.valueOf(response.get("Address 2")));
            receiptRows.add(row);
        }
        if (response.containsKey("City")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.city));
            row.put("VALUE", String.valueOf(response.get("City")));
            receiptRows.add(row);
        }
        // Nominee and minor rows need the nominee section to be visible. Inside it, detail rows
        // follow only when the flag value is "Y" or "Yes", in any case.
        if (nomineeSectionLayout.getVisibility() == View.VISIBLE) {
            if (response.containsKey("Nominee Required")) {
                HashMap<String, String> row = new HashMap<>();
                row.put("LABEL", getResources().getString(R.string.nominee_req));
                row.put("VALUE", String.valueOf(response.get("Nominee Required")));
                receiptRows.add(row);
                if (String.valueOf(response.get("Nominee Required")).equalsIgnoreCase("Y")
                        || String.valueOf(response.get("Nominee Required")).equalsIgnoreCase("Yes")) {
                    if (response.containsKey("Nominee Name")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.lblNomineeName));
                        detailRow.put("VALUE", String.valueOf(response.get("Nominee Name")));
                        receiptRows.add(detailRow);
                    }
                    if (response.containsKey("Nominee Relation")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.relation));
                        detailRow.put("VALUE", String.valueOf(response.get("Nominee Relation")));
                        receiptRows.add(detailRow);
                    }
                    if (response.containsKey("Nominee Address")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.nominee_add));
                        detailRow.put("VALUE", String.valueOf(response.get("Nominee Address")));
                        receiptRows.add(detailRow);
                    }
                }
            }
            // The print-choice row does not depend on Nominee Required and appears whenever its
            // key is present.
            if (response.containsKey("Nominee Name Print in Receipt")) {
                HashMap<String, String> row = new HashMap<>();
                row.put("LABEL", getResources().getString(R.string.nominee_in_rcpt));
                row.put("VALUE", String.valueOf(response.get("Nominee Name Print in Receipt")));
                receiptRows.add(row);
            }
            if (response.containsKey("Minor Flag")) {
                HashMap<String, String> row = new HashMap<>();
                row.put("LABEL", getResources().getString(R.string.minor_flg));
                row.put("VALUE", String.valueOf(response.get("Minor Flag")));
                receiptRows.add(row);
                if (String.valueOf(response.get("Minor Flag")).equalsIgnoreCase("Y")
                        || String.valueOf(response.get("Minor Flag")).equalsIgnoreCase("Yes")) {
                    if (response.containsKey("Minor DOB")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.minor_dob));
                        detailRow.put("VALUE", String.valueOf(response.get("Minor DOB")));
                        receiptRows.add(detailRow);
                    }
                    if (response.containsKey("Guardian Relation")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.guardian_relation));
                        detailRow.put("VALUE", String.valueOf(response.get("Guardian Relation")));
                        receiptRows.add(detailRow);
                    }
                    if (response.containsKey("Guardian Name")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.guardian_name1));
                        detailRow.put("VALUE", String.valueOf(response.get("Guardian Name")));
                        receiptRows.add(detailRow);
                    }
                    if (response.containsKey("Guardian Address")) {
                        HashMap<String, String> detailRow = new HashMap<>();
                        detailRow.put("LABEL", getResources().getString(R.string.guardian_add));
                        detailRow.put("VALUE", String.valueOf(response.get("Guardian Address")));
                        receiptRows.add(detailRow);
                    }
                }
            }
        }
        if (response.containsKey("Mode of Operation")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.mode_operation));
            row.put("VALUE", String.valueOf(response.get("Mode of Operation")));
            receiptRows.add(row);
        }
        // An empty refNumber, tranId or tranDate leaves out its row.
        if (!refNumber.equalsIgnoreCase("")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.reference_no));
            row.put("VALUE", refNumber);
            receiptRows.add(row);
        }
        if (!tranId.equalsIgnoreCase("")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.tran_id));
            row.put("VALUE", tranId);
            receiptRows.add(row);
        }
        if (!tranDate.equalsIgnoreCase("")) {
            HashMap<String, String> row = new HashMap<>();
            row.put("LABEL", getResources().getString(R.string.tran_date));
            row.put("VALUE", tranDate);
            receiptRows.add(row);
        }
    }

    /**
     * Lists guardianRelations. A duplicate name resolves to the last matching id, and no match
     * leaves guardianRelationCode empty, which validation rejects while the minor switch is on.
     */
    public final void setupGuardianRelationSpinner() {
        /*
         * set up the guardian relation spinner items
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (Guardian item : guardianRelations) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.getName());
            spinnerItem.setDescription("");
            spinnerItem.setSelected(Boolean.TRUE);
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        guardianRelationSpinner.setAdapter(adapter);
        guardianRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    guardianRelationInput.setText(selectedItem);
                    guardianRelationCode = "";
                    for (Guardian item : guardianRelations) {
                        if (item.getName().equalsIgnoreCase(selectedItem)) {
                            guardianRelationCode = item.getId();
                        }
                    }
                    for (int ix = 0; ix < items.size(); ix++) {
                        if (position == ix) {
                            items.get(position).setSelected(Boolean.TRUE);
                        } else {
                            items.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Posts the dialog to the UI thread, so it can be called from a response handler. Exceptions
     * are swallowed; if the fragment is detached, getActivity() returns null and nothing is shown.
     */
    public void showErrorMessage(String msg) {
        try {
            getActivity().runOnUiThread(() ->
                    showErrorDialog(msg)
            );
        } catch (Exception e) {}
    }

    /**
     * Nominee address type list. Validation checks only the displayed text, and nomineeAddressType
     * holds the id of the last name match.
     */
    public final void setupNomineeAddressTypeSpinner() {
        /*
         * Setup Spinner list for nominee address types
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (AddressType item : addressTypes) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.getName());
            spinnerItem.setDescription("");
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        nomineeAddressTypeSpinner.setAdapter(adapter);
        nomineeAddressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                nomineeAddressTypeInput.setText(selectedItem);
                for (AddressType item : addressTypes) {
                    if (item.getName().equalsIgnoreCase(String.valueOf(nomineeAddressTypeInput.getText()))) {
                        nomineeAddressType = item.getId();
                    }
                }
                for (int ix = 0; ix < items.size(); ix++) {
                    if (position == ix) {
                        items.get(position).setSelected(Boolean.TRUE);
                    } else {
                        items.get(ix).setSelected(Boolean.FALSE);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    public final void setupDepositSchemeSpinner() {
        // The adapter wraps the shared schemeSpinnerItems list itself, so the selected flags set
        // in the listener persist across the rebuilds triggered when account details load.
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, schemeSpinnerItems);
        depositSchemeSpinner.setAdapter(adapter);
        depositSchemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    depositSchemeInput.setText(selectedItem);
                    schemeCode = "";
                    // Walks the whole list so the picked position gets the flag and its code is
                    // read, while every other item is unflagged. For the Select placeholder,
                    // schemeCode is reset to empty further down.
                    for (int ix = 0; ix < schemeSpinnerItems.size(); ix++) {
                        if (position == ix) {
                            schemeCode = schemeSpinnerItems.get(position).getCode();
                            schemeSpinnerItems.get(position).setSelected(Boolean.TRUE);
                        } else {
                            schemeSpinnerItems.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Any real scheme reveals the amount, period and bottom layouts, then applies
                    // the rules of the first depositSchemes entry whose code matches. When no
                    // record matches, those layouts stay shown and the closure, nominee and
                    // frequency settings stay as they were.
                    if (!selectedItem.equals("Select")) {
                        depositAmountLayout.setVisibility(View.VISIBLE);
                        depositPeriodLabel.setVisibility(View.VISIBLE);
                        depositPeriodLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        for (DepositScheme item : depositSchemes) {
                            if (!item.getCode().equalsIgnoreCase(schemeCode)) {
                                continue;
                            }
                            // INVISIBLE hides the day field but keeps its space in the layout. Any
                            // text already typed there stays and is still sent as DAYS.
                            if (item.getDaysRequired().equalsIgnoreCase("N")) {
                                dayLayout.setVisibility(View.INVISIBLE);
                            } else {
                                dayLayout.setVisibility(View.VISIBLE);
                            }
                            // NOM_REQ "N" hides the nominee section and the terms row. The
                            // add-nominee switch keeps its state, and both row builders skip the
                            // nominee part because the section is hidden.
                            if (item.getNomineeRequired().equalsIgnoreCase("N")) {
                                nomineeSectionLayout.setVisibility(View.GONE);
                                termsConditionLayout.setVisibility(View.GONE);
                            } else {
                                nomineeSectionLayout.setVisibility(View.VISIBLE);
                                termsConditionLayout.setVisibility(View.VISIBLE);
                            }
                            // Choosing a renewable scheme sets renewFlag from the radio group,
                            // "N" only while close on maturity is checked. onRenewOptionChanged
                            // updates it when the checked option changes afterwards.
                            if (item.getRenewal().equalsIgnoreCase("Y")) {
                                closureLayout.setVisibility(View.VISIBLE);
                                renewFlag = closeOption.isChecked() ? "N" : "Y";
                            } else {
                                closureLayout.setVisibility(View.GONE);
                                renewFlag = "N";
                            }
                            // Every matched scheme shows the credit frequency field with its
                            // PAYOUT text, and the return stops the search at the first code
                            // match.
                            creditFrequencyLayout.setVisibility(View.VISIBLE);
                            creditFrequency = item.getPayout();
                            creditFrequencyInput.setText(creditFrequency);
                            return;
                        }
                        return;
                    }
                    // The Select placeholder hides everything below the scheme and resets the
                    // code, renew flag and frequency; validation then stops at the Select check.
                    depositAmountLayout.setVisibility(View.GONE);
                    depositPeriodLabel.setVisibility(View.GONE);
                    depositPeriodLayout.setVisibility(View.GONE);
                    nomineeSectionLayout.setVisibility(View.GONE);
                    termsConditionLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    closureLayout.setVisibility(View.GONE);
                    creditFrequencyLayout.setVisibility(View.GONE);
                    schemeCode = "";
                    renewFlag = "N";
                    creditFrequency = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Makes the dropdown 40 dp narrower than the screen: on a display 1080 pixels wide with
        // density 2.75 that is 1080 - 110 = 970 pixels. A failure is recorded and the default
        // width is kept.
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int popupWidth = (int) (metrics.widthPixels - metrics.density * 40.0F);
            depositSchemeSpinner.setDropDownWidth(popupWidth);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        setSpinnerPopupHeight(depositSchemeSpinner);
    }

    /**
     * Lists nomineeRelations. A pick resets nomineeRelationCode and sets it from the last entry
     * with that name, and validation rejects an empty code while a nominee is being added.
     */
    public final void setupNomineeRelationSpinner() {
        /*
         * Setup spinner list for nominee's relationship
         */
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (NomineeRelation item : nomineeRelations) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setName(item.getName());
            spinnerItem.setDescription("");
            if (items.size() == 0)
                spinnerItem.setSelected(Boolean.TRUE);
            else
                spinnerItem.setSelected(Boolean.FALSE);
            items.add(spinnerItem);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, items);
        nomineeRelationSpinner.setAdapter(adapter);
        nomineeRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    String selectedItem = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                    nomineeRelationInput.setText(selectedItem);
                    nomineeRelationCode = "";
                    for (NomineeRelation item : nomineeRelations) {
                        if (item.getName().equalsIgnoreCase(selectedItem)) {
                            nomineeRelationCode = item.getId();
                        }
                    }
                    for (int ix = 0; ix < items.size(); ix++) {
                        if (position == ix) {
                            items.get(position).setSelected(Boolean.TRUE);
                        } else {
                            items.get(ix).setSelected(Boolean.FALSE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Runs the form checks only for the two quote services and validateService;
     * getAccDetailDeposit and the lookup services go straight to requestService. Each failed check
     * shows one message, usually on the offending input, and returns without sending, so the first
     * failing check in this order is the one reported.
     */
    public final void validateAndRequest(String service) {
        if (service.equalsIgnoreCase("validateService") || service.equalsIgnoreCase("getFdRoiDetails")
                || service.equalsIgnoreCase("getRdRoiDetails")) {
            if (stripAmountFormatting(String.valueOf(depositAmountInput.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Deposit Amount Cannot be blank", depositAmountInput);
                return;
            }
            // An empty balance label, as before account details have loaded, is reported as
            // insufficient balance.
            if (availableBalanceText.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Insufficient Balance");
                return;
            }
            if (depositSchemeInput.getText().toString().equalsIgnoreCase("Select")) {
                showTextInputMessageOnUi("Please select Scheme Name", depositSchemeInput);
                return;
            }
            // At least one of months and days must be non-empty; a value of "0" passes this check.
            if (daysInput.getText().toString().equalsIgnoreCase("") && monthsInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please select duration", monthsInput);
                return;
            }
            if (addNomineeSwitch.isChecked()) {
                // Only spaces are removed before the blank test, so a name made of spaces alone is
                // rejected.
                if (nomineeNameInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee name cannot be blank", nomineeNameInput);
                    return;
                }
                if (nomineeRelationCode.equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please select Nominee relationship", nomineeRelationInput);
                    return;
                }
                if (nomineeAddressTypeInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please Select Nominee Address Type ", nomineeAddressTypeInput);
                    return;
                }
                if (nomineeAddressInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee address cannot be blank", nomineeAddressInput);
                    return;
                }
                if (nomineeCountryCode.equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please select Nominee country", nomineeCountryInput);
                    return;
                }
                // State and city are required only while the state field is visible, that is, for
                // a country whose STATE_REQ is "1".
                if (nomineeStateLayout.getVisibility() == View.VISIBLE && nomineeStateCode.equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Please select Nominee state", nomineeStateInput);
                    return;
                }
                if (nomineeStateLayout.getVisibility() == View.VISIBLE && nomineeCityInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee city cannot be blank", nomineeCityInput);
                    return;
                }
                // The pincode rules apply only when the country code is "IN", in any case: the
                // pincode must be non-blank, at least 6 characters long and not "000000". Other
                // countries accept any pincode, including none.
                if (nomineeCountryCode.equalsIgnoreCase("IN") && nomineePincodeInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee pincode cannot be blank", nomineePincodeInput);
                    return;
                }
                if (nomineeCountryCode.equalsIgnoreCase("IN") && (String.valueOf(nomineePincodeInput.getText()).length() < 6
                        || nomineePincodeInput.getText().toString().replace(" ", "").equalsIgnoreCase("000000"))) {
                    showTextInputMessageOnUi("Invalid Nominee pincode", nomineePincodeInput);
                    return;
                }
                // A DOB is required for every nominee, minor or not, because isNomineeMinor checks
                // it next. A minor nominee with the minor section closed is stopped with a prompt
                // to open that section.
                if (nomineeDobInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee Date of Birth cannot be blank", nomineeDobInput);
                    return;
                }
                if (isNomineeMinor(dobYear, dobMonth, dobDay) && minorLayout.getVisibility() == View.GONE) {
                    showTextInputMessageOnUi("Nominee age is less than 18 years Please select Nominee minor section and fill the details", nomineeDobInput);
                    return;
                }
                if (minorSwitch.isChecked()) {
                    if (guardianNameInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian name cannot be blank", guardianNameInput);
                        return;
                    }
                    if (guardianRelationCode.equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Please select Guardian relationship", guardianRelationInput);
                        return;
                    }
                    if (guardianAddressInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian address cannot be blank", guardianAddressInput);
                        return;
                    }
                    if (guardianCountryCode.equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Please select Guardian country", guardianCountryInput);
                        return;
                    }
                    if (guardianStateLayout.getVisibility() == View.VISIBLE && guardianStateCode.equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Please select Guardian state", guardianStateInput);
                        return;
                    }
                    if (guardianStateLayout.getVisibility() == View.VISIBLE && guardianCityInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian city cannot be blank", guardianCityInput);
                        return;
                    }
                    if (guardianCountryCode.equalsIgnoreCase("IN") && guardianPincodeInput.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                        showTextInputMessageOnUi("Guardian pincode cannot be blank", guardianPincodeInput);
                        return;
                    }
                    // The guardian pincode follows the same "IN" rules as the nominee's, and they
                    // apply only while the minor switch is on.
                    if (!String.valueOf(guardianPincodeInput.getText()).equalsIgnoreCase("") && guardianCountryCode.equalsIgnoreCase("IN")
                            && (String.valueOf(guardianPincodeInput.getText()).length() < 6
                            || guardianPincodeInput.getText().toString().replace(" ", "").equalsIgnoreCase("000000"))) {
                        showTextInputMessageOnUi("Invalid Guardian pincode", guardianPincodeInput);
                        return;
                    }
                }
            }
            // The amount limits come from the scheme whose code matches schemeCode. The amount and
            // the balance are parsed into BigDecimal, so both must reduce to numeric text.
            for (DepositScheme scheme : depositSchemes) {
                if (!scheme.getCode().equalsIgnoreCase(schemeCode)) {
                    continue;
                }
                BigDecimal minAmount = new BigDecimal(scheme.getMinAmount());
                BigDecimal maxAmount = new BigDecimal(scheme.getMaxAmount());
                BigDecimal amount = new BigDecimal(stripAmountFormatting(String.valueOf(depositAmountInput.getText())));
                // The balance is read back from the label text. stripAmountFormatting has to reduce the
                // displayed text, prefix included, to a plain number for BigDecimal to parse it.
                BigDecimal balance = new BigDecimal(stripAmountFormatting(String.valueOf(availableBalanceText.getText())).trim());
                // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so 1000.00 equals a
                // minimum of 1000. With MIN_AMT 1000, MAX_AMT 100000 and a balance of 5000, an
                // amount of 500 fails the minimum, while 6000 passes the limits and, if it meets
                // the multiple, then fails the balance check.
                if (amount.compareTo(minAmount) == -1) {
                    showTextInputMessageOnUi("Deposit Amount cannot be less than " + scheme.getMinAmount(), depositAmountInput);
                    return;
                }
                if (amount.compareTo(maxAmount) == 1) {
                    showTextInputMessageOnUi("Deposit Amount cannot be greater than " + scheme.getMaxAmount(), depositAmountInput);
                    return;
                }
                // isMultipleOf receives the stripped amount text and the scheme's MULTI_AMT text.
                if (!isMultipleOf(stripAmountFormatting(String.valueOf(depositAmountInput.getText())), scheme.getMultiAmount())) {
                    showTextInputMessageOnUi("Deposit Amount should be multiple of " + scheme.getMultiAmount(), depositAmountInput);
                    return;
                }
                if (amount.compareTo(balance) == 1) {
                    showTextInputMessageOnUi("Insufficient Balance ", depositAmountInput);
                    return;
                }
                // subheadCode is set only after every amount check passes, and the loop stops at
                // the first matching scheme.
                subheadCode = scheme.getGlCode();
                break;
            }
            // An empty schemeCode means no scheme with a code was chosen. It is checked after the
            // loop so that nothing is sent without one.
            if (schemeCode.equalsIgnoreCase("")) {
                showErrorOnUi("No schemes available!");
                return;
            }
        }
        // requestService sends the named service; addRequestParams supplies its parameters, and
        // onServiceResponse handles its answer.
        requestService(service);
    }

    /**
     * Turns the nominee and guardian lookup inputs into spinner triggers: removing the key
     * listener makes them read-only, a touch opens the matching spinner, and focus hides the
     * keyboard. Popup heights are set on those spinners here, while the scheme spinner gets its
     * height in setupDepositSchemeSpinner.
     */
    public final void setupPickerFields() {
        nomineeAddressTypeInput.setKeyListener(null);
        nomineeAddressTypeInput.setOnTouchListener((v, event) -> onNomineeAddressTypeTouch(v, event));
        nomineeAddressTypeInput.setOnFocusChangeListener((v, hasFocus) -> onNomineeAddressTypeFocus(v, hasFocus));
        nomineeRelationInput.setKeyListener(null);
        nomineeRelationInput.setOnTouchListener((v, event) -> onNomineeRelationTouch(v, event));
        nomineeRelationInput.setOnFocusChangeListener((v, hasFocus) -> onNomineeRelationFocus(v, hasFocus));
        nomineeCountryInput.setKeyListener(null);
        nomineeCountryInput.setOnTouchListener((v, event) -> onNomineeCountryTouch(v, event));
        nomineeCountryInput.setOnFocusChangeListener((v, hasFocus) -> onNomineeCountryFocus(v, hasFocus));
        nomineeStateInput.setKeyListener(null);
        nomineeStateInput.setOnTouchListener((v, event) -> onNomineeStateTouch(v, event));
        nomineeStateInput.setOnFocusChangeListener((v, hasFocus) -> onNomineeStateFocus(v, hasFocus));
        nomineeCityInput.setKeyListener(null);
        nomineeCityInput.setOnTouchListener((v, event) -> onNomineeCityTouch(v, event));
        nomineeCityInput.setOnFocusChangeListener((v, hasFocus) -> onNomineeCityFocus(v, hasFocus));
        guardianAddressTypeInput.setKeyListener(null);
        guardianAddressTypeInput.setOnTouchListener((v, event) -> onGuardianAddressTypeTouch(v, event));
        guardianAddressTypeInput.setOnFocusChangeListener((v, hasFocus) -> onGuardianAddressTypeFocus(v, hasFocus));
        guardianRelationInput.setKeyListener(null);
        guardianRelationInput.setOnTouchListener((v, event) -> onGuardianRelationTouch(v, event));
        guardianRelationInput.setOnFocusChangeListener((v, hasFocus) -> onGuardianRelationFocus(v, hasFocus));
        guardianCountryInput.setKeyListener(null);
        guardianCountryInput.setOnTouchListener((v, event) -> onGuardianCountryTouch(v, event));
        guardianCountryInput.setOnFocusChangeListener((v, hasFocus) -> onGuardianCountryFocus(v, hasFocus));
        guardianStateInput.setKeyListener(null);
        guardianStateInput.setOnTouchListener((v, event) -> onGuardianStateTouch(v, event));
        guardianStateInput.setOnFocusChangeListener((v, hasFocus) -> onGuardianStateFocus(v, hasFocus));
        guardianCityInput.setKeyListener(null);
        guardianCityInput.setOnTouchListener((v, event) -> onGuardianCityTouch(v, event));
        guardianCityInput.setOnFocusChangeListener((v, hasFocus) -> onGuardianCityFocus(v, hasFocus));
        setSpinnerPopupHeight(nomineeAddressTypeSpinner);
        setSpinnerPopupHeight(nomineeRelationSpinner);
        setSpinnerPopupHeight(guardianRelationSpinner);
        setSpinnerPopupHeight(nomineeCountrySpinner);
        setSpinnerPopupHeight(nomineeStateSpinner);
        setSpinnerPopupHeight(nomineeCitySpinner);
        setSpinnerPopupHeight(guardianCountrySpinner);
        setSpinnerPopupHeight(guardianStateSpinner);
        setSpinnerPopupHeight(guardianCitySpinner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_all_deposit, container, false);
    }

    /**
     * Binds the views, sets typefaces from AppState and wires the listeners. setupPickerFields
     * runs only after every picker input is bound, and the debit account spinner is set up last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serviceCode = getArguments().getString("SERVICE_CODE");
        Calendar calendar = Calendar.getInstance();
        // The fixed en-US locale keeps the date in Western digits whatever the device locale. The
        // title reads the fdtitle string followed by today's date as dd-MM-yyyy.
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setTypeface(AppState.headingTypeface);
        titleText.setText(getResources().getString(R.string.fdtitle) + " " + format.format(calendar.getTime()));
        depositPeriodLabel = (TextView) view.findViewById(R.id.depositperiod);
        depositPeriodLabel.setTypeface(AppState.headingTypeface);
        depositRatesLink = (TextView) view.findViewById(R.id.txtdepRates);
        depositRatesLink.setTypeface(AppState.regularTypeface);
        addNomineeLabel = (TextView) view.findViewById(R.id.addnominee);
        addNomineeLabel.setTypeface(AppState.headingTypeface);
        promoCodeLabel = (TextView) view.findViewById(R.id.promocode);
        promoCodeLabel.setTypeface(AppState.headingTypeface);
        termsConditionLayout = (RelativeLayout) view.findViewById(R.id.termsConditionLayout);
        termsConditionLayout.setVisibility(View.GONE);
        termsCheckBox = (CheckBox) view.findViewById(R.id.termsCondition);
        termsText = (TextView) view.findViewById(R.id.terms);
        termsText.setTypeface(AppState.termsTypeface);
        termsText.setTypeface(AppState.termsTypeface);
        termsText.setOnClickListener(v -> onTermsClicked(v));
        depositRatesLink.setOnClickListener(v -> onDepositRatesClicked(v));
        promoLayout = (TextInputLayout) view.findViewById(R.id.promo);
        promoLayout.setTypeface(AppState.regularTypeface);
        // The promo input gets an InputWatcher too, but the watcher acts only on the deposit
        // amount input's id, so typing a promo code changes nothing.
        TextInputEditText promoInput = (TextInputEditText) view.findViewById(R.id.edt_promo);
        promoCodeInput = promoInput;
        promoInput.addTextChangedListener(new InputWatcher(promoInput));
        promoNameText = (TextView) view.findViewById(R.id.promoName);
        depositAmountLayout = (TextInputLayout) view.findViewById(R.id.depositamount);
        depositAmountLayout.setTypeface(AppState.regularTypeface);
        monthInputLayout = (TextInputLayout) view.findViewById(R.id.month);
        monthInputLayout.setTypeface(AppState.regularTypeface);
        daysInputLayout = (TextInputLayout) view.findViewById(R.id.days);
        daysInputLayout.setTypeface(AppState.regularTypeface);
        creditFrequencyLayout = (TextInputLayout) view.findViewById(R.id.credit_frequency);
        creditFrequencyLayout.setTypeface(AppState.regularTypeface);
        debitAccountLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.regularTypeface);
        // Typing an amount updates the amount-in-words line through InputWatcher.
        TextInputEditText amountInput = (TextInputEditText) view.findViewById(R.id.edt_depositamount);
        depositAmountInput = amountInput;
        amountInput.addTextChangedListener(new InputWatcher(amountInput));
        monthsInput = (TextInputEditText) view.findViewById(R.id.edt_month);
        daysInput = (TextInputEditText) view.findViewById(R.id.edt_days);
        depositPeriodLayout = (LinearLayout) view.findViewById(R.id.depositPeriodlayout);
        creditFrequencyInput = (TextInputEditText) view.findViewById(R.id.edt_credit_frequency);
        // Read-only; its text comes from the chosen scheme's payout.
        creditFrequencyInput.setKeyListener(null);
        debitAccountInput = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);
        cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonTypeface);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
        monthLayout = (RelativeLayout) view.findViewById(R.id.monthLayout);
        dayLayout = (RelativeLayout) view.findViewById(R.id.dayLayout);
        monthKeyListener = monthsInput.getKeyListener();
        daysKeyListener = daysInput.getKeyListener();
        nomineeSectionLayout = (RelativeLayout) view.findViewById(R.id.nomineeLayoutChoose);
        nomineeNameLayout = (TextInputLayout) view.findViewById(R.id.nominee_name);
        nomineeRelationLayout = (TextInputLayout) view.findViewById(R.id.nominee_relation);
        nomineeAddressTypeLayout = (TextInputLayout) view.findViewById(R.id.nominee_addressType);
        nomineeAddressLayout = (TextInputLayout) view.findViewById(R.id.nominee_address);
        nomineeCountryLayout = (TextInputLayout) view.findViewById(R.id.nominee_country);
        nomineeStateLayout = (TextInputLayout) view.findViewById(R.id.nominee_state);
        nomineeCityLayout = (TextInputLayout) view.findViewById(R.id.nominee_city);
        nomineePincodeLayout = (TextInputLayout) view.findViewById(R.id.nominee_pincode);
        nomineeDobLayout = (TextInputLayout) view.findViewById(R.id.nominee_dob);
        guardianNameLayout = (TextInputLayout) view.findViewById(R.id.guardian_name);
        guardianRelationLayout = (TextInputLayout) view.findViewById(R.id.guardian_relation);
        guardianAddressTypeLayout = (TextInputLayout) view.findViewById(R.id.guardian_addressType);
        guardianCountryLayout = (TextInputLayout) view.findViewById(R.id.guardian_country);
        guardianStateLayout = (TextInputLayout) view.findViewById(R.id.guardian_state);
        guardianCityLayout = (TextInputLayout) view.findViewById(R.id.guardian_city);
        guardianPincodeLayout = (TextInputLayout) view.findViewById(R.id.guardian_pincode);
        minorSwitch = (Switch) view.findViewById(R.id.switch_minor);
        addNomineeSwitch = (Switch) view.findViewById(R.id.switch_addnominee);
        nomineeMinorLabel = (TextView) view.findViewById(R.id.nomineeminor);
        nomineeMinorLabel.setTypeface(AppState.regularTypeface);
        nomineeLayout = (LinearLayout) view.findViewById(R.id.nomineeLayout);
        minorLayout = (LinearLayout) view.findViewById(R.id.minorLayout);
        balanceLayout = (LinearLayout) view.findViewById(R.id.balanceLayout);
        amountWordsLayout = (LinearLayout) view.findViewById(R.id.amountWordsLayout);
        balanceLabel = (TextView) view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.labelTypeface);
        availableBalanceText = (TextView) view.findViewById(R.id.avlbalance);
        availableBalanceText.setTypeface(AppState.balanceTypeface);
        amountWordsLabel = (TextView) view.findViewById(R.id.lblamountWords);
        amountWordsLabel.setTypeface(AppState.headingTypeface);
        closureLayout = (RelativeLayout) view.findViewById(R.id.closureInstLayout);
        instructionGroup = (RadioGroup) view.findViewById(R.id.radioInstruction);
        renewOption = (RadioButton) view.findViewById(R.id.option1);
        renewOption.setTypeface(AppState.regularTypeface);
        closeOption = (RadioButton) view.findViewById(R.id.option2);
        closeOption.setTypeface(AppState.regularTypeface);
        // Radio changes update renewFlag directly. The scheme listener also sets it from the
        // current radio state whenever a renewable scheme is chosen.
        instructionGroup.setOnCheckedChangeListener((group, checkedId) -> onRenewOptionChanged(group, checkedId));
        nomineeNameLayout.setTypeface(AppState.regularTypeface);
        nomineeAddressLayout.setTypeface(AppState.regularTypeface);
        nomineeRelationLayout.setTypeface(AppState.regularTypeface);
        nomineeAddressTypeLayout.setTypeface(AppState.regularTypeface);
        nomineeCountryLayout.setTypeface(AppState.regularTypeface);
        nomineeStateLayout.setTypeface(AppState.regularTypeface);
        nomineeCityLayout.setTypeface(AppState.regularTypeface);
        nomineePincodeLayout.setTypeface(AppState.regularTypeface);
        nomineeDobLayout.setTypeface(AppState.regularTypeface);
        guardianNameLayout.setTypeface(AppState.regularTypeface);
        guardianRelationLayout.setTypeface(AppState.regularTypeface);
        guardianAddressTypeLayout.setTypeface(AppState.regularTypeface);
        guardianCountryLayout.setTypeface(AppState.regularTypeface);
        guardianStateLayout.setTypeface(AppState.regularTypeface);
        guardianCityLayout.setTypeface(AppState.regularTypeface);
        guardianPincodeLayout.setTypeface(AppState.regularTypeface);
        nomineeNameInput = (TextInputEditText) view.findViewById(R.id.edt_nomineename);
        nomineeAddressInput = (TextInputEditText) view.findViewById(R.id.edt_nomineeaddress);
        nomineeRelationInput = (TextInputEditText) view.findViewById(R.id.edt_nomrelation);
        nomineeAddressTypeInput = (TextInputEditText) view.findViewById(R.id.edt_nomaddressType);
        nomineeCountryInput = (TextInputEditText) view.findViewById(R.id.edt_nomineecountry);
        nomineeStateInput = (TextInputEditText) view.findViewById(R.id.edt_nomineestate);
        nomineeCityInput = (TextInputEditText) view.findViewById(R.id.edt_nominnecity);
        nomineePincodeInput = (TextInputEditText) view.findViewById(R.id.edt_nomineepincode);
        nomineeDobInput = (TextInputEditText) view.findViewById(R.id.edt_nomineedob);
        guardianNameInput = (TextInputEditText) view.findViewById(R.id.edt_guardianname);
        guardianRelationInput = (TextInputEditText) view.findViewById(R.id.edt_guardianrelation);
        guardianAddressTypeInput = (TextInputEditText) view.findViewById(R.id.edt_guardianaddressType);
        guardianAddressInput = (TextInputEditText) view.findViewById(R.id.edt_guardianaddress);
        guardianCountryInput = (TextInputEditText) view.findViewById(R.id.edt_guardiancountry);
        guardianStateInput = (TextInputEditText) view.findViewById(R.id.edt_guardianstate);
        guardianCityInput = (TextInputEditText) view.findViewById(R.id.edt_guardiancity);
        guardianPincodeInput = (TextInputEditText) view.findViewById(R.id.edt_guardianpincode);
        debitAccountSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
        nomineeRelationSpinner = (Spinner) view.findViewById(R.id.nom_relationSpinner);
        nomineeAddressTypeSpinner = (Spinner) view.findViewById(R.id.nom_addressTypeSpinner);
        nomineeCountrySpinner = (Spinner) view.findViewById(R.id.nom_countrySpinner);
        nomineeStateSpinner = (Spinner) view.findViewById(R.id.nom_stateSpinner);
        nomineeCitySpinner = (Spinner) view.findViewById(R.id.nom_citySpinner);
        guardianRelationSpinner = (Spinner) view.findViewById(R.id.guardian_relationSpinner);
        guardianAddressTypeSpinner = (Spinner) view.findViewById(R.id.guardian_addressTypeSpinner);
        guardianCountrySpinner = (Spinner) view.findViewById(R.id.guardian_CountrySPinner);
        guardianStateSpinner = (Spinner) view.findViewById(R.id.guardian_StateSPinner);
        guardianCitySpinner = (Spinner) view.findViewById(R.id.guardian_citySpinner);
        printNomineeNameLabel = (TextView) view.findViewById(R.id.printNomineeName);
        printNomineeNameLabel.setTypeface(AppState.regularTypeface);
        printNomineeNameSwitch = (Switch) view.findViewById(R.id.switch_printNomineeName);
        depositSchemeLayout = (TextInputLayout) view.findViewById(R.id.dep_scheme);
        depositSchemeLayout.setTypeface(AppState.regularTypeface);
        depositSchemeInput = (TextInputEditText) view.findViewById(R.id.edt_dep_scheme);
        depositSchemeSpinner = (Spinner) view.findViewById(R.id.dep_schemeSpinner);
        depositSchemeInput.setKeyListener(null);
        // The scheme input is read-only and opens the scheme spinner on touch; the DOB input opens
        // the date picker instead of a spinner.
        depositSchemeInput.setOnTouchListener((v, event) -> onDepositSchemeTouch(v, event));
        nomineeDobInput.setKeyListener(null);
        nomineeDobInput.setOnTouchListener((v, event) -> onNomineeDobTouch(v, event));
        nomineeDobInput.setOnFocusChangeListener((v, hasFocus) -> onNomineeDobFocus(v, hasFocus));
        addNomineeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAddNomineeChanged(buttonView, isChecked));
        minorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMinorChanged(buttonView, isChecked));
        promoSwitch = (Switch) view.findViewById(R.id.switch_promocode);
        promoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPromoChanged(buttonView, isChecked));
        proceedButton.setOnClickListener(v -> onProceedClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        setupPickerFields();
        debitAccountSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
        // SELECTED_ACC is passed on when present, and an empty string otherwise.
        String selectedAccount = getArguments().containsKey("SELECTED_ACC") ? getArguments().getString("SELECTED_ACC") : "";
        setupActiveAccountSpinner(debitAccountLayout, debitAccountInput, debitAccountSpinner, selectedAccount);
    }

    /**
     * Adds the parameters for each service to the given request and returns it.
     * getAccDetailDeposit carries the account, scheme type and customer type; getCity carries the
     * selected state code; validateService carries the whole application; the two quote services
     * carry amount, scheme and duration. Other names, such as getCountry and getStates, pass
     * through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String service, JSONObject request) {
        if (service.equalsIgnoreCase("getAccDetailDeposit")) {
            // Spaces are removed from the displayed account number before it is sent.
            request.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            request.put("SUB_TYPE", getArguments().getString("SCHEME_TYPE"));
            request.put("CUST_TYPE", customerType);
        } else if (!service.equalsIgnoreCase("getFdRoiDetails") && !service.equalsIgnoreCase("getRdRoiDetails")) {
            if (service.equalsIgnoreCase("getCity")) {
                request.put("STATE_CODE", selectedStateCode);
            } else if (service.equalsIgnoreCase("validateService")) {
                // SERVICE_CODE here is "FDOPEN" for an "FD" scheme type and "RDOPEN" otherwise,
                // apart from the serviceCode field taken from the arguments.
                if (getArguments().getString("SCHEME_TYPE").equalsIgnoreCase("FD")) {
                    request.put("SERVICE_CODE", "FDOPEN");
                } else {
                    request.put("SERVICE_CODE", "RDOPEN");
                }
                request.put("CUST_TYPE", customerType);
                request.put("ASH_FLG", "");
                request.put("FRM_KEY", getCollectionPayload());
                request.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
                request.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(depositAmountInput.getText())));
                request.put("SCHM_CODE", schemeCode);
                request.put("MONTHS", String.valueOf(monthsInput.getText()));
                request.put("DAYS", String.valueOf(daysInput.getText()));
                request.put("RENEW", renewFlag);
                // NOMINEE_PRINT follows the print switch even when no nominee is added.
                if (printNomineeNameSwitch.isChecked()) {
                    request.put("NOMINEE_PRINT", "Y");
                } else {
                    request.put("NOMINEE_PRINT", "N");
                }
                // With the nominee switch off, every nominee and guardian key is still sent, with
                // blank values and MINOR_FLAG "N", so each of the three branches sends the same
                // set of keys.
                if (addNomineeSwitch.isChecked()) {
                    request.put("NOMIN", "Y");
                    request.put("NOMINEE_NAME", String.valueOf(nomineeNameInput.getText()));
                    request.put("RELATIONSHIP", nomineeRelationCode);
                    request.put("NOMINEE_ADDR1", String.valueOf(nomineeAddressInput.getText()));
                    request.put("NOMINEE_ADDR2", "");
                    request.put("NOMINEE_ADDR3", "");
                    request.put("NOMINEE_CITY", nomineeCityCode);
                    request.put("NOMINEE_STATE", nomineeStateCode);
                    request.put("NOMINEE_COUNTRY", nomineeCountryCode);
                    request.put("NOMINEE_PINCODE", String.valueOf(nomineePincodeInput.getText()));
                    request.put("NOM_ADDRTYPE", nomineeAddressType);
                    if (minorSwitch.isChecked()) {
                        request.put("MINOR_FLAG", "Y");
                        // The minor DOB is sent as the displayed dd-MM-yyyy text.
                        request.put("MINOR_DOB", String.valueOf(nomineeDobInput.getText()));
                        request.put("GUARDIAN_NAME", String.valueOf(guardianNameInput.getText()));
                        request.put("G_RELATIONSHIP", guardianRelationCode);
                        request.put("GUARDIAN_ADDR1", String.valueOf(guardianAddressInput.getText()));
                        request.put("GUARDIAN_ADDR2", "");
                        request.put("GUARDIAN_ADDR3", "");
                        request.put("GUARDIAN_CITY", guardianCityCode);
                        request.put("GUARDIAN_STATE", guardianStateCode);
                        request.put("GUARDIAN_COUNTRY", guardianCountryCode);
                        request.put("GUARDIAN_PINCODE", String.valueOf(guardianPincodeInput.getText()));
                        request.put("GUARD_ADDRTYPE", guardianAddressType);
                    } else {
                        request.put("MINOR_FLAG", "N");
                        request.put("MINOR_DOB", "");
                        request.put("GUARDIAN_NAME", "");
                        request.put("G_RELATIONSHIP", "");
                        request.put("GUARDIAN_ADDR1", "");
                        request.put("GUARDIAN_ADDR2", "");
                        request.put("GUARDIAN_ADDR3", "");
                        request.put("GUARDIAN_CITY", "");
                        request.put("GUARDIAN_STATE", "");
                        request.put("GUARDIAN_COUNTRY", "");
                        request.put("GUARDIAN_PINCODE", "");
                        request.put("GUARD_ADDRTYPE", "");
                    }
                } else {
                    request.put("NOMIN", "N");
                    request.put("NOMINEE_NAME", "");
                    request.put("RELATIONSHIP", "");
                    request.put("NOMINEE_ADDR1", "");
                    request.put("NOMINEE_ADDR2", "");
                    request.put("NOMINEE_ADDR3", "");
                    request.put("NOMINEE_CITY", "");
                    request.put("NOMINEE_STATE", "");
                    request.put("NOMINEE_COUNTRY", "");
                    request.put("NOMINEE_PINCODE", "");
                    request.put("NOM_ADDRTYPE", "");
                    request.put("MINOR_FLAG", "N");
                    request.put("MINOR_DOB", "");
                    request.put("GUARDIAN_NAME", "");
                    request.put("G_RELATIONSHIP", "");
                    request.put("GUARDIAN_ADDR1", "");
                    request.put("GUARDIAN_ADDR2", "");
                    request.put("GUARDIAN_ADDR3", "");
                    request.put("GUARDIAN_CITY", "");
                    request.put("GUARDIAN_STATE", "");
                    request.put("GUARDIAN_COUNTRY", "");
                    request.put("GUARDIAN_PINCODE", "");
                    request.put("GUARD_ADDRTYPE", "");
                }
                // SUBHEAD_CODE is the GL code that validateAndRequest stored in this same pass,
                // and the repayment account is the debit account.
                request.put("SUBHEAD_CODE", subheadCode);
                request.put("REPAY_AC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
                request.put("PROMOCODE", "");
                request.put("REF_STAFF_ID", "");
                // CONFIRM_REQ carries the current flowStep. On step "3" the transaction PIN and
                // OTP are added and then blanked, so each value goes out in one request only.
                request.put("CONFIRM_REQ", flowStep);
                if (flowStep.equalsIgnoreCase("3")) {
                    request.put("TRAN_PIN", mpinValue);
                    request.put("OTP", otpValue);
                    otpValue = "";
                    mpinValue = "";
                }
            }
        } else {
            // Quote requests send months and days as "0" when empty, while validateService sends
            // the raw text. With months "12" and days empty, the quote asks for MONTHS 12 and DAYS
            // 0.
            request.put("DEP_AMT", stripAmountFormatting(String.valueOf(depositAmountInput.getText())));
            request.put("SCHM_CODE", schemeCode);
            if (!String.valueOf(monthsInput.getText()).equalsIgnoreCase("")) {
                request.put("MONTHS", String.valueOf(monthsInput.getText()));
            } else {
                request.put("MONTHS", "0");
            }
            if (!String.valueOf(daysInput.getText()).equalsIgnoreCase("")) {
                request.put("DAYS", String.valueOf(daysInput.getText()));
            } else {
                request.put("DAYS", "0");
            }
        }
        return request;
    }

    // shows the deposit amount in words while it is being typed
    public class InputWatcher implements TextWatcher {
        /**
         * The view this watcher is attached to. onTextChanged compares its id with the deposit
         * amount input, because one class serves both the amount and the promo inputs.
         */
        public View view;

        public InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Words are shown only when isSingleDecimal accepts the raw text and the stripped text
            // is neither empty nor a lone "."; typing "." alone hides the line. The update runs in
            // onTextChanged, so it follows each keystroke, and the stripped text is what
            // AmountInWords.toWords receives.
            if (view.getId() == R.id.edt_depositamount) {
                if (isSingleDecimal(String.valueOf(depositAmountInput.getText()))
                        && !stripAmountFormatting(String.valueOf(depositAmountInput.getText())).equalsIgnoreCase("")
                        && !stripAmountFormatting(String.valueOf(depositAmountInput.getText())).equalsIgnoreCase(".")) {
                    amountWordsLayout.setVisibility(View.VISIBLE);
                    String words = AmountInWords.toWords(stripAmountFormatting(String.valueOf(depositAmountInput.getText())));
                    amountWordsLabel.setText(words);
                    return;
                }
                amountWordsLayout.setVisibility(View.GONE);
                amountWordsLabel.setText("");
            }
        }
    }
}

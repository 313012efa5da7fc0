/*
 * Runs the screen for opening a PIS savings account, from loading the customer's details to
 * sending the final create request and reporting its result. onViewCreated starts a chain of
 * requests through submitAction: getCustBasicdtls leads to getPISEligibleAcnt, and each reply
 * arrives in onServiceResponse keyed by its service code, which fills shared lists and fields and
 * then rebuilds spinners on the UI thread. Read-only text fields open hidden spinners, and each
 * spinner selection writes both the visible text and a code field that addRequestParams later
 * sends. Country, state and city lookups for the nominee and guardian share one request path, and
 * relationType tells each reply which side it belongs to. The create request runs in steps tracked
 * by the inherited flowStep and ends with a result event posted on EventBus.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Fragment that plugs into BankingBaseFragment by overriding its hooks: onServiceResponse for
 * replies, addRequestParams for request bodies, populateAccountSpinner and onAccountChanged for
 * the debit account, and handleOtpAction for the edit step. Most state is kept in public fields
 * that the listeners and response branches below read and write.
 */
public class PisAccountOpenFragment extends BankingBaseFragment {
    /**
     * Rows for the confirm sheet and the result event, each a map with LABEL and VALUE and
     * sometimes HINT. buildFullReviewData and buildAccountReviewData clear and refill it, so it
     * only ever holds the most recent build.
     */
    public ArrayList<HashMap<String, String>> reviewItems = new ArrayList<>();
    public TextView screenTitleLabel;
    public CheckBox termsCheckBox;
    public NestedScrollView scrollView;
    public AppCompatButton updateButton, proceedButton;
    public Switch minorSwitch, promoSwitch, existingPisSwitch, addNomineeSwitch;
    public LinearLayout nomineeLayout, minorLayout, balanceLayout;
    public TextInputLayout promoLayout, brokerLayout, debitAcLayout;
    public TextInputEditText promoEdit, brokerEdit, debitAcEdit;
    public TextInputLayout nomineeNameLayout, nomineeAddressLayout, nomineeRelationLayout, nomineeCountryLayout, nomineeStateLayout, nomineeCityLayout, nomineePincodeLayout, nomineeDobLayout, guardianNameLayout, guardianRelationLayout, guardianCountryLayout, guardianStateLayout, guardianCityLayout, guardianPincodeLayout;
    public TextInputEditText nomineeNameEdit, nomineeAddressEdit, nomineeRelationEdit, nomineeCountryEdit, nomineeStateEdit, nomineeCityEdit, nomineePincodeEdit, nomineeDobEdit, guardianNameEdit, guardianRelationEdit, guardianAddressEdit, guardianCountryEdit, guardianStateEdit, guardianCityEdit, guardianPincodeEdit;
    public Spinner debitSpinner, brokerSpinner, nomineeRelationSpinner, nomineeCountrySpinner, nomineeStateSpinner, nomineeCitySpinner, guardianRelationSpinner, guardianCountrySpinner, guardianStateSpinner, guardianCitySpinner;
    /**
     * Searched by submitAction to fill brokerName and brokerMailId for the broker whose product
     * code, broker code and display name all match the current selection.
     */
    public ArrayList<DepositScheme> brokerEntries = new ArrayList<>();
    /**
     * Relation choices for the nominee, rebuilt from NOMINEELIST in the getPISEligibleAcnt reply;
     * the relation spinner shows the names and maps the chosen name back to its id.
     */
    public ArrayList<NomineeRelation> nomineeEntries = new ArrayList<>();
    /**
     * Relation choices for the guardian, rebuilt from GUARDLIST in the same reply as the nominee
     * relations.
     */
    public ArrayList<Guardian> guardianEntries = new ArrayList<>();
    /**
     * Country maps with CODE, NAME and STATE_REQ keys, shared by the nominee and guardian country
     * spinners. It is requested only when the nominee switch is turned on while the list is still
     * empty, so the guardian spinner relies on that earlier load.
     */
    public ArrayList<HashMap<String, String>> countries = new ArrayList<>();
    /**
     * State lists are kept per side because one getStates reply fills only the list chosen by
     * relationType.
     */
    public ArrayList<HashMap<String, String>> nomineeStates = new ArrayList<>();
    public ArrayList<HashMap<String, String>> guardianStates = new ArrayList<>();
    /**
     * City lists are kept per side for the same reason; each getCities reply replaces the list for
     * the side named in relationType.
     */
    public ArrayList<HashMap<String, String>> nomineeCities = new ArrayList<>();
    public ArrayList<HashMap<String, String>> guardianCities = new ArrayList<>();
    public ArrayList<RateGroup> accountRecords = new ArrayList<>();
    /**
     * Broker maps with brokerCode and brokerName keys, filled from brokerDtls on the UI thread
     * before the broker spinner is built.
     */
    public ArrayList<HashMap<String, String>> brokerList = new ArrayList<>();
    public TextView termsLabel, promoCodeLabel, addNomineeLabel, 
            existingPisLabel, emailView, emailLabel, balanceLabel, balanceView, nomineeMinorLabel;
    public String serviceCode = "";
    /**
     * Either "NOMINEE" or "GUARDIAN", set just before a getStates or getCities request; the reply
     * handler reads it to choose which list to fill and which spinner to rebuild, so it must still
     * hold the same value when the reply arrives.
     */
    public String relationType = "";
    /**
     * Code of the state last picked on either side; addRequestParams sends it as STATE_CODE for
     * getCities, so it is overwritten by each state selection.
     */
    public String stateCode = "";
    public String brokerName = "";
    public String brokerMailId = "";
    public String selectedAccountKey = "";
    public String brokerFilterCode = "";
    /**
     * Name, SOL id and SOL mail of the chosen debit account, split out of the "@@@"-joined account
     * value by onAccountChanged and sent with the create request.
     */
    public String accountName = "";
    public String accountSolId = "";
    public String accountSolMail = "";
    public String termsRef = "";
    public String nomineeRelationCode = "";
    public String guardianRelationCode = "";
    /**
     * Broker code of the selected broker, taken from the spinner item's value by position rather
     * than by name.
     */
    public String brokerCode = "";
    public String yesFlag = "Y",noFlag = "N";
    public String nomineeCountryCode = "",guardianCountryCode = "",nomineeStateCode = "",guardianStateCode = "" ,nomineeCityCode = "",guardianCityCode = "";
    public String customerEmail = "";
    /**
     * The four availability flags come from getPISEligibleAcnt, and the account flow only
     * continues when all four equal "Y"; the URLs are opened by the terms link and the KYC dialog
     * actions.
     */
    public String passportAvailable = "",panAvailable = "",visaAvailable = "",rftinAvailable = "",passportUrl = "",visaUrl = "",termsUrl = "",nomineeNote = "",guardianNote = "";
    /**
     * Set once the PisDialog is answered with OK; until then every debit account change shows that
     * dialog again.
     */
    public boolean isConfirmed;

    /**
     * Only an "OK" action, compared ignoring case, marks the confirmation and dismisses the
     * dialog; any other action leaves the dialog open and isConfirmed false.
     */
    private void onPisDialogResult(BaseDialogFragment dialog, String action) {
        if (action.equalsIgnoreCase("OK")) {
            isConfirmed = true;
            dialog.dismiss();
        }
    }

    /**
     * Turns a tap on the read-only broker field into opening brokerSpinner. Only ACTION_UP acts,
     * and only when isClickAllowed passes; returning true consumes that event, while the down
     * event and blocked taps return false. An exception is recorded to Crashlytics rather than
     * thrown.
     */
    private boolean onBrokerTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                brokerSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Hides the soft keyboard whenever the broker field gains focus, since the field has no key
     * listener and only serves as a picker; a null InputMethodManager is skipped.
     */
    public static void hideKeyboardForBroker(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Same tap-to-open pattern as the broker field, opening the nominee relation spinner.
     */
    private boolean onNomineeRelationTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                nomineeRelationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void hideKeyboardForNomineeRelation(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the nominee country spinner on a permitted ACTION_UP; any exception here is ignored
     * and the method returns false.
     */
    private boolean onNomineeCountryTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                nomineeCountrySpinner.performClick();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void hideKeyboardForNomineeCountry(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the nominee state spinner on a permitted ACTION_UP, with exceptions ignored.
     */
    private boolean onNomineeStateTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                nomineeStateSpinner.performClick();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void hideKeyboardForNomineeState(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the nominee city spinner on a permitted ACTION_UP, with exceptions ignored.
     */
    private boolean onNomineeCityTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                nomineeCitySpinner.performClick();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void hideKeyboardForNomineeCity(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the guardian relation spinner on a permitted ACTION_UP; exceptions are recorded to
     * Crashlytics.
     */
    private boolean onGuardianRelationTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                guardianRelationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void hideKeyboardForGuardianRelation(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the guardian country spinner on a permitted ACTION_UP, with exceptions ignored.
     */
    private boolean onGuardianCountryTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                guardianCountrySpinner.performClick();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void hideKeyboardForGuardianCountry(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the guardian state spinner on a permitted ACTION_UP, with exceptions ignored.
     */
    private boolean onGuardianStateTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                guardianStateSpinner.performClick();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void hideKeyboardForGuardianState(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the guardian city spinner on a permitted ACTION_UP, with exceptions ignored.
     */
    private boolean onGuardianCityTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                guardianCitySpinner.performClick();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void hideKeyboardForGuardianCity(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Static form of the tap-to-open handler that takes the spinner as a parameter;
     * populateAccountSpinner uses it so the debit account field can open whichever spinner it was
     * given.
     */
    public static boolean onSpinnerTouch2(Spinner spinner, View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                spinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static void hideKeyboardForAccountField(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * termsUrl is filled from tcURL in the getPISEligibleAcnt reply, so a tap before that reply
     * passes an empty string to openImageViewer.
     */
    private void onTermsClick(View v) {
        openImageViewer(termsUrl);
    }

    /**
     * Writes the picked date as dd-MM-yyyy, but only when isMinorBirthDate accepts it; otherwise
     * the field keeps its old text. DatePicker months are zero-based, so 1 is added: day 5 with
     * month index 2 becomes "05-03-" followed by the year.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (isMinorBirthDate(year, month, day)) {
            @SuppressLint("DefaultLocale") String date = String.format("%02d", day);
            @SuppressLint("DefaultLocale") String month1 = String.format("%02d", (month + 1));
            nomineeDobEdit.setText(date + "-" + month1 + "-" + year);
        }
    }

    /**
     * Opens a date picker that starts on today and limits choices to dates after the day exactly
     * 18 years back, up to today. The year, month and day are read and maxDate is taken before the
     * calendar is shifted, because the two add calls then move the same Calendar to the lower
     * bound: today minus 18 years, plus one day.
     */
    private boolean onDobTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                Calendar c = Calendar.getInstance();
                int tyear = c.get(Calendar.YEAR);
                int tmonth = c.get(Calendar.MONTH);
                int tday = c.get(Calendar.DAY_OF_MONTH);
                Date maxDate = c.getTime();
                c.add(Calendar.YEAR, -18);
                c.add(Calendar.DATE, 1);
                Date minDate = c.getTime();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> onDateSet(datePicker, year, month, day), tyear, tmonth, tday);
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                datePickerDialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Keeps the keyboard hidden when the date of birth field gains focus, since the field only
     * opens the picker.
     */
    public static void hideKeyboardForDob(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Turning the nominee switch on shows the nominee section and requests countries only when
     * none are loaded yet. Turning it off hides the section, unchecks the minor switch, which in
     * turn runs onMinorToggle, and clears the typed nominee and guardian text; codes picked from
     * spinners are left as they are, and addRequestParams sends blanks for them while the switch
     * is off.
     */
    private void onNomineeToggle(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            nomineeLayout.setVisibility(View.VISIBLE);
            if (countries.size() <= 0) {
                submitAction("getCountry");
            }
        } else {
            nomineeLayout.setVisibility(View.GONE);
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
     * Turning the minor switch on shows the guardian section and builds the guardian country
     * spinner from the countries already loaded for the nominee. Turning it off hides the section
     * and clears the date of birth and guardian text.
     */
    private void onMinorToggle(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            minorLayout.setVisibility(View.VISIBLE);
            populateGuardianCountrySpinner();
        } else {
            minorLayout.setVisibility(View.GONE);
            nomineeDobEdit.setText("");
            guardianNameEdit.setText("");
            guardianAddressEdit.setText("");
            guardianPincodeEdit.setText("");
        }
    }

    /**
     * Only toggles visibility; promoEdit keeps its text, and addRequestParams sends that text as
     * PROMOCODE either way.
     */
    private void onPromoToggle(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            promoLayout.setVisibility(View.VISIBLE);
        } else {
            promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens PostLanding in mail-update mode with request code CODE_90; onActivityResult handles
     * what comes back.
     */
    private void onUpdateEmailClick(View v) {
        if (isClickAllowed()) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "MAILUPDATE");
            intent.putExtra("TITLE", getResources().getString(R.string.updateemailtitle));
            startActivityForResult(intent, AppConstants.CODE_90);
        }
    }

    /**
     * Goes through submitAction, so the form checks there run before any request is sent.
     */
    private void onProceedClick(View v) {
        if (isClickAllowed()) {
            submitAction("createPISSBAccount");
        }
    }

    /**
     * Posts a sticky ServiceRequestEvent carrying this screen's service code; being sticky, it is
     * also delivered to subscribers that register after the post.
     */
    private void onAlertConfirmed(DialogInterface dialog, int which) {
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }

    /**
     * Shows a non-cancelable alert whose only button posts the service request event. When
     * AppState.secureScreen is set, FLAG_SECURE keeps the dialog window out of screenshots and
     * screen recordings. It touches views, so it must run on the UI thread; showErrorDialog
     * arranges that.
     */
    private void showAlert(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> onAlertConfirmed(dialog1, which))
                .setCancelable(false).show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Handles the KYC dialog's action strings, compared ignoring case. The passport and visa
     * actions open their document URL and then finish the activity; PAN finishes at once; RFTIN
     * opens PostLanding in FATCA mode with CODE_90 and leaves the screen running; BACK dismisses
     * the dialog and finishes.
     */
    private void onKycDialogResult(BaseDialogFragment dialog, String action) {
        if (action.equalsIgnoreCase("PAASPORT_URL")) {
            openImageViewer(passportUrl);
            getActivity().finish();
        } else if (action.equalsIgnoreCase("PAN")) {
            getActivity().finish();
        } else if (action.equalsIgnoreCase("VISA_URL")) {
            openImageViewer(visaUrl);
            getActivity().finish();
        } else if (action.equalsIgnoreCase("RFTIN")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FATCA");
            intent.putExtra("TITLE", getResources().getString(R.string.fatca_option));
            intent.putExtra("ACNT_NUMBER", "");
            startActivityForResult(intent, AppConstants.CODE_90);
        } else if (action.equalsIgnoreCase("BACK")) {
            dialog.dismiss();
            getActivity().finish();
        }
    }

    /**
     * Only the nominee country spinner is rebuilt here; the guardian country spinner is built when
     * the minor switch is turned on. The nominee country text is cleared after the spinner gets
     * its new adapter.
     */
    private void onCountriesLoaded() {
        populateNomineeCountrySpinner();
        nomineeCountryEdit.setText("");
    }

    /**
     * Routes a getStates reply to the nominee or guardian state spinner by relationType; any other
     * value rebuilds neither.
     */
    private void onStatesLoaded() {
        if (relationType.equalsIgnoreCase("NOMINEE")) {
            populateNomineeStateSpinner();
        } else if (relationType.equalsIgnoreCase("GUARDIAN")) {
            populateGuardianStateSpinner();
        }
    }

    private void onNomineeCitiesLoaded() {
        populateNomineeCitySpinner();
    }

    private void onGuardianCitiesLoaded() {
        populateGuardianCitySpinner();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_pis_account_open, container, false);
    }

    /**
     * Reads SERVICE_CODE from the arguments, which must be present, then binds every view, applies
     * typefaces and wires the switches, buttons and picker fields. The getCustBasicdtls request is
     * sent last, after all listeners are in place, because its reply and the requests chained
     * after it fill those views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serviceCode = getArguments().getString("SERVICE_CODE");
        screenTitleLabel = view.findViewById(R.id.lblscreen_title);
        screenTitleLabel.setTypeface(AppState.titleTypeface);
        existingPisLabel = view.findViewById(R.id.existingPis);
        existingPisLabel.setTypeface(AppState.titleTypeface);
        addNomineeLabel = view.findViewById(R.id.addnominee);
        addNomineeLabel.setTypeface(AppState.titleTypeface);
        promoCodeLabel = view.findViewById(R.id.promocode);
        promoCodeLabel.setTypeface(AppState.titleTypeface);
        termsCheckBox = view.findViewById(R.id.termsCondition);
        scrollView = view.findViewById(R.id.scrollVieww);
        termsLabel = view.findViewById(R.id.terms);
        termsLabel.setTypeface(AppState.linkTypeface);
        termsLabel.setTypeface(AppState.linkTypeface);
        termsLabel.setOnClickListener((v) -> onTermsClick(v));
        promoLayout = view.findViewById(R.id.promo);
        promoLayout.setTypeface(AppState.regularTypeface);
        promoEdit = view.findViewById(R.id.edt_promo);
        brokerLayout = view.findViewById(R.id.broker);
        brokerLayout.setTypeface(AppState.regularTypeface);
        debitAcLayout = view.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.regularTypeface);
        brokerEdit = view.findViewById(R.id.edt_broker);
        debitAcEdit = view.findViewById(R.id.edt_debitAc);
        updateButton = view.findViewById(R.id.btn_update);
        updateButton.setTypeface(AppState.buttonTypeface);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonTypeface);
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
        existingPisSwitch = view.findViewById(R.id.switch_existingPis);
        addNomineeSwitch = view.findViewById(R.id.switch_addnominee);
        nomineeMinorLabel = view.findViewById(R.id.nomineeminor);
        nomineeMinorLabel.setTypeface(AppState.regularTypeface);
        emailLabel = view.findViewById(R.id.lblemailID);
        emailLabel.setTypeface(AppState.regularTypeface);
        emailView = view.findViewById(R.id.txtemailID);
        emailView.setTypeface(AppState.regularTypeface);
        nomineeLayout = view.findViewById(R.id.nomineeLayout);
        minorLayout = view.findViewById(R.id.minorLayout);
        balanceLayout = view.findViewById(R.id.balanceLayout);
        balanceLabel = view.findViewById(R.id.lblavlbalance);
        balanceLabel.setTypeface(AppState.balanceLabelTypeface);
        balanceView = view.findViewById(R.id.avlbalance);
        balanceView.setTypeface(AppState.balanceTypeface);
        nomineeNameLayout.setTypeface(AppState.regularTypeface);
        nomineeAddressLayout.setTypeface(AppState.regularTypeface);
        nomineeRelationLayout.setTypeface(AppState.regularTypeface);
        nomineeCountryLayout.setTypeface(AppState.regularTypeface);
        nomineeStateLayout.setTypeface(AppState.regularTypeface);
        nomineeCityLayout.setTypeface(AppState.regularTypeface);
        nomineePincodeLayout.setTypeface(AppState.regularTypeface);
        nomineeDobLayout.setTypeface(AppState.regularTypeface);
        guardianNameLayout.setTypeface(AppState.regularTypeface);
        guardianRelationLayout.setTypeface(AppState.regularTypeface);
        guardianCountryLayout.setTypeface(AppState.regularTypeface);
        guardianStateLayout.setTypeface(AppState.regularTypeface);
        guardianCityLayout.setTypeface(AppState.regularTypeface);
        guardianPincodeLayout.setTypeface(AppState.regularTypeface);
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
        debitSpinner = view.findViewById(R.id.debitSpinner);
        brokerSpinner = view.findViewById(R.id.brokerSpinner);
        nomineeRelationSpinner = view.findViewById(R.id.nom_relationSpinner);
        nomineeCountrySpinner = view.findViewById(R.id.nom_countrySpinner);
        nomineeStateSpinner = view.findViewById(R.id.nom_stateSpinner);
        nomineeCitySpinner = view.findViewById(R.id.nom_citySpinner);
        guardianRelationSpinner = view.findViewById(R.id.guardian_relationSpinner);
        guardianCountrySpinner = view.findViewById(R.id.guardian_CountrySPinner);
        guardianStateSpinner = view.findViewById(R.id.guardian_StateSPinner);
        guardianCitySpinner = view.findViewById(R.id.guardian_citySpinner);
        // A null key listener makes the date field read-only, so a date can only arrive through
        // the picker.
        nomineeDobEdit.setKeyListener(null);
        nomineeDobEdit.setOnTouchListener((v, event) -> onDobTouch(v, event));
        nomineeDobEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForDob(v, hasFocus));
        // Method references route each switch change to its toggle handler; the promo switch is
        // looked up just before its listener is set.
        addNomineeSwitch.setOnCheckedChangeListener(this::onNomineeToggle);
        minorSwitch.setOnCheckedChangeListener(this::onMinorToggle);
        promoSwitch = view.findViewById(R.id.switch_promocode);
        promoSwitch.setOnCheckedChangeListener(this::onPromoToggle);
        // Checking the existing-account switch only shows a fixed message through
        // showFinishMessageOnUi; unchecking it does nothing.
        existingPisSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    showFinishMessageOnUi("Kindly contact NRI Service Centre to know more about PIS account transfer option. Contact +91 5550100000 or Email to nriservice@bank.example");
                }
            }
        });
        // The update-email button stays hidden until the customer's details (with the e-mail) are shown.
        updateButton.setVisibility(View.GONE);
        updateButton.setOnClickListener((v) -> onUpdateEmailClick(v));
        proceedButton.setOnClickListener((v) -> onProceedClick(v));
        // debitSpinner was already bound above, so this lookup returns the same view again.
        debitSpinner = view.findViewById(R.id.debitSpinner);
        bindFocusListeners();
        submitAction("getCustBasicdtls");
    }

    /**
     * Makes each nominee and guardian picker field read-only, opens its spinner on tap, hides the
     * keyboard on focus, and limits each spinner popup's height. The broker field is wired the
     * same way, and setSpinnerPopupHeight runs for the broker spinner later, when
     * populateBrokerSpinner builds it.
     */
    public final void bindFocusListeners() {
        brokerEdit.setKeyListener(null);
        brokerEdit.setOnTouchListener((v, event) -> onBrokerTouch(v, event));
        brokerEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForBroker(v, hasFocus));
        nomineeRelationEdit.setKeyListener(null);
        nomineeRelationEdit.setOnTouchListener((v, event) -> onNomineeRelationTouch(v, event));
        nomineeRelationEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForNomineeRelation(v, hasFocus));
        nomineeCountryEdit.setKeyListener(null);
        nomineeCountryEdit.setOnTouchListener((v, event) -> onNomineeCountryTouch(v, event));
        nomineeCountryEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForNomineeCountry(v, hasFocus));
        nomineeStateEdit.setKeyListener(null);
        nomineeStateEdit.setOnTouchListener((v, event) -> onNomineeStateTouch(v, event));
        nomineeStateEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForNomineeState(v, hasFocus));
        nomineeCityEdit.setKeyListener(null);
        nomineeCityEdit.setOnTouchListener((v, event) -> onNomineeCityTouch(v, event));
        nomineeCityEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForNomineeCity(v, hasFocus));
        guardianRelationEdit.setKeyListener(null);
        guardianRelationEdit.setOnTouchListener((v, event) -> onGuardianRelationTouch(v, event));
        guardianRelationEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForGuardianRelation(v, hasFocus));
        guardianCountryEdit.setKeyListener(null);
        guardianCountryEdit.setOnTouchListener((v, event) -> onGuardianCountryTouch(v, event));
        guardianCountryEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForGuardianCountry(v, hasFocus));
        guardianStateEdit.setKeyListener(null);
        guardianStateEdit.setOnTouchListener((v, event) -> onGuardianStateTouch(v, event));
        guardianStateEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForGuardianState(v, hasFocus));
        guardianCityEdit.setKeyListener(null);
        guardianCityEdit.setOnTouchListener((v, event) -> onGuardianCityTouch(v, event));
        guardianCityEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForGuardianCity(v, hasFocus));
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
     * An EDIT action from the base class's OTP flow shows the proceed button again so the form can
     * be resubmitted.
     */
    @Override
    public void handleOtpAction(String action) {
        if (action.equalsIgnoreCase("EDIT")) {
            proceedButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for every reply, keyed by service code. The session check comes first, and each
     * branch checks hasError before reading the body. View changes are posted with runOnUiThread,
     * while list fields are filled directly in this method.
     */
    @Override
    public void onServiceResponse(String servicecode, final JSONObject jsonObject) {
        if (!AppState.isSessionActive()) {
            showSessionExpiredOnUi();
            return;
        }
         if (servicecode.equalsIgnoreCase("getCustBasicdtls")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // A JSON null turns into the text "null" through String.valueOf, so that text is
                // rejected as well as a missing key, and customerEmail then stays empty.
                if (jsonObject.containsKey("CUST_EMAIL_ID") && !String.valueOf(jsonObject.get("CUST_EMAIL_ID")).equals("null")) {
                    customerEmail = String.valueOf(jsonObject.get("CUST_EMAIL_ID"));
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty email shows the not-available text, and the update button
                        // appears in either case so the customer can set or change the address.
                        if (customerEmail.equalsIgnoreCase("")) {
                            emailView.setText(getResources().getString(R.string.notavailable));
                        } else {
                            emailView.setText(customerEmail);
                        }
                        updateButton.setVisibility(View.VISIBLE);
                    }
                });
                // The eligible-account request is sent only after the basic details succeed, so
                // the two replies always arrive in this order.
                submitAction("getPISEligibleAcnt");
            }
        } else if (servicecode.equalsIgnoreCase("getPISEligibleAcnt")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                if (jsonObject.containsKey("passportAvailable")) {
                    passportAvailable = String.valueOf(jsonObject.get("passportAvailable"));
                }
                if (jsonObject.containsKey("panAvailable")) {
                    panAvailable = String.valueOf(jsonObject.get("panAvailable"));
                }
                if (jsonObject.containsKey("visaAvailable")) {
                    visaAvailable = String.valueOf(jsonObject.get("visaAvailable"));
                }
                if (jsonObject.containsKey("rftinAvailable")) {
                    rftinAvailable = String.valueOf(jsonObject.get("rftinAvailable"));
                }
                if (jsonObject.containsKey("passportURL")) {
                    passportUrl = String.valueOf(jsonObject.get("passportURL"));
                }
                if (jsonObject.containsKey("visaURL")) {
                    visaUrl = String.valueOf(jsonObject.get("visaURL"));
                }
                if (jsonObject.containsKey("tcURL")) {
                    termsUrl = String.valueOf(jsonObject.get("tcURL"));
                }
                // All four availability flags must equal "Y", ignoring case; if any is missing or
                // different, the KYC dialog is shown instead and no account, broker or relation
                // data is bound.
                if (passportAvailable.equalsIgnoreCase("Y") && panAvailable.equalsIgnoreCase("Y") && visaAvailable.equalsIgnoreCase("Y") && rftinAvailable.equalsIgnoreCase("Y")) {
                    // GUARDLIST holds entries split by "~", each an id and a name split by "@@@";
                    // "01@@@Father~02@@@Mother" gives two guardians with ids "01" and "02". Every
                    // entry must contain the separator, since index 1 is read without a check.
                    String guardians = (String.valueOf(jsonObject.get("GUARDLIST")));
                    String[] guardianList = (guardians).split("~");
                    guardianEntries.clear();
                    for (int i = 0; i < guardianList.length; i++) {
                        String guardData = guardianList[i];
                        String[] guardianDetail = guardData.split("@@@");
                        Guardian guardian = new Guardian();
                        guardian.setId(guardianDetail[0]);
                        guardian.setName(guardianDetail[1]);
                        guardianEntries.add(guardian);
                    }
                    // NOMINEELIST uses the same "~" and "@@@" format, filling nomineeEntries after
                    // it is cleared.
                    String nominees = (String.valueOf(jsonObject.get("NOMINEELIST")));
                    String[] nomineeList = (nominees).split("~");
                    nomineeEntries.clear();
                    for (int i = 0; i < nomineeList.length; i++) {
                        String nomData = nomineeList[i];
                        String[] nomineeDetail = nomData.split("@@@");
                        NomineeRelation nominee = new NomineeRelation();
                        nominee.setId(nomineeDetail[0]);
                        nominee.setName(nomineeDetail[1]);
                        nomineeEntries.add(nominee);
                    }
                    // The relation spinners, broker list and debit accounts are all set up in this
                    // one UI-thread block, and the relation text fields are cleared after their
                    // spinners get new adapters.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateNomineeRelationSpinner();
                            populateGuardianRelationSpinner();
                            nomineeRelationEdit.setText("");
                            guardianRelationEdit.setText("");
                            JSONArray response = (JSONArray) jsonObject.get("brokerDtls");
                            brokerList.clear();
                            if (response != null && response.size() > 0) {
                                for (Object object : response) {
                                    JSONObject brokerDetails = (JSONObject) object;
                                    HashMap<String, String> broker = new HashMap<>();
                                    broker.put("brokerCode", String.valueOf(brokerDetails.get("brokerCode")));
                                    broker.put("brokerName", String.valueOf(brokerDetails.get("brokerName")));
                                    brokerList.add(broker);
                                }
                            }
                            // With an empty brokerDtls array the broker spinner gets no adapter,
                            // so the broker field stays empty and submitAction stops with its
                            // broker message.
                            if (brokerList.size() > 0) {
                                populateBrokerSpinner();
                            }
                            // A SELECTED_ACC argument, when present, becomes the preferred debit
                            // account; otherwise populateAccountSpinner falls back as its own
                            // comment describes.
                            String defaultAccount = "";
                            if (getArguments().containsKey("SELECTED_ACC")) {
                                defaultAccount = getArguments().getString("SELECTED_ACC");
                            }
                            bindEligibleAccounts(debitAcLayout, debitAcEdit, debitSpinner, defaultAccount, jsonObject);
                        }
                    });
                } else {
                    // The dialog gets the four flags so it can show which documents are missing;
                    // it is not cancelable, so the customer must choose one of the actions handled
                    // by onKycDialogResult.
                    KycDialogFragment dialog = KycDialogFragment.newInstance();
                    final BaseDialogFragment dialogFragment = dialog;
                    Bundle isTransactional = new Bundle();
                    isTransactional.putString("passportAvailable", passportAvailable);
                    isTransactional.putString("panAvailable", panAvailable);
                    isTransactional.putString("visaAvailable", visaAvailable);
                    isTransactional.putString("rftinAvailable", rftinAvailable);
                    dialog.setArguments(isTransactional);
                    dialog.setListener(action -> onKycDialogResult(dialogFragment, action));
                    dialog.setCancelable(false);
                    dialog.show(getActivity().getSupportFragmentManager(), "KYCDIALOG");
                }
            }

        } else if (servicecode.equalsIgnoreCase("getCountry")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // The list is cleared first, so a failed or empty reply leaves no countries, and
                // the spinner is rebuilt only when the reply has at least one entry.
                countries.clear();
                JSONArray resultArray = (JSONArray) jsonObject.get("CNTRYLIST");
                if (resultArray != null && resultArray.size() > 0) {
                    for (Object countryEntry : resultArray) {
                        JSONObject country = (JSONObject) countryEntry;
                        HashMap<String, String> Countries = new HashMap<>();
                        Countries.put("CODE", String.valueOf(country.get("CNTRY_CODE")));
                        Countries.put("NAME", String.valueOf(country.get("CNTRY_NAME")));
                        Countries.put("STATE_REQ", String.valueOf(country.get("STATE_CODE_REQD")));
                        countries.add(Countries);
                    }
                    getActivity().runOnUiThread(() -> onCountriesLoaded());
                }
            }
        } else if (servicecode.equalsIgnoreCase("getStates")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                // Only the list for the side named by relationType is cleared and filled; the
                // other side's states stay as they were.
                if (relationType.equalsIgnoreCase("NOMINEE")) {
                    nomineeStates.clear();
                } else if (relationType.equalsIgnoreCase("GUARDIAN")) {
                    guardianStates.clear();
                }
                JSONArray resultArray = (JSONArray) jsonObject.get("STATELIST");
                if (resultArray != null && resultArray.size() > 0) {
                    for (Object stateEntry : resultArray) {
                        JSONObject state = (JSONObject) stateEntry;
                        HashMap<String, String> States = new HashMap<>();
                        States.put("CODE", String.valueOf(state.get("STATE_CODE")));
                        States.put("NAME", String.valueOf(state.get("STATE_DESCN")));
                        if (relationType.equalsIgnoreCase("NOMINEE")) {
                            nomineeStates.add(States);
                        } else if (relationType.equalsIgnoreCase("GUARDIAN")) {
                            guardianStates.add(States);
                        }
                    }
                    // onStatesLoaded reads relationType again on the UI thread, so it must not
                    // change between the request and this callback.
                    getActivity().runOnUiThread(() -> onStatesLoaded());
                }
            }
        } else if (servicecode.equalsIgnoreCase("getCities")) {
            if (hasError()) {
                showFinishMessageOnUi(getErrorMessage());
            } else {
                if (relationType.equalsIgnoreCase("NOMINEE")) {
                    nomineeCities.clear();
                } else if (relationType.equalsIgnoreCase("GUARDIAN")) {
                    guardianCities.clear();
                }
                // Cities follow the same per-side rule as states, and the city spinner is rebuilt
                // only for a non-empty reply.
                JSONArray resultArray = (JSONArray) jsonObject.get("CITYLIST");
                if (resultArray != null && resultArray.size() > 0) {
                    for (Object cityEntry : resultArray) {
                        JSONObject city = (JSONObject) cityEntry;
                        HashMap<String, String> Cities = new HashMap<>();
                        Cities.put("CODE", String.valueOf(city.get("CITY_CODE")));
                        Cities.put("NAME", String.valueOf(city.get("CITY_DESCN")));
                        if (relationType.equalsIgnoreCase("NOMINEE")) {
                            nomineeCities.add(Cities);
                        } else if (relationType.equalsIgnoreCase("GUARDIAN")) {
                            guardianCities.add(Cities);
                        }
                    }
                    if (relationType.equalsIgnoreCase("NOMINEE")) {
                        getActivity().runOnUiThread(() -> onNomineeCitiesLoaded());
                    } else if (relationType.equalsIgnoreCase("GUARDIAN")) {
                        getActivity().runOnUiThread(() -> onGuardianCitiesLoaded());
                    }
                }
            }
        } else if (servicecode.equalsIgnoreCase("createPISSBAccount")) {
             // A reply error containing either MPIN lock phrase, in any case, goes to the
             // blocked-MPIN screen. On step 3, a reply that isFinalResponse reports as final posts
             // a failed result using the reply's responseCode, or "F" when it has none; a reply
             // that is not final shows a confirm message; any other step shows the error.
             if (hasError()) {
                    if (jsonObject.containsKey("errorMessage") && (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else if (flowStep.equalsIgnoreCase("3")) {
                        if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            dismissActiveDialog();
                            buildAccountReviewData("");
                            if (jsonObject.containsKey("responseCode")) {
                                reportPaymentStatus(String.valueOf(jsonObject.get("responseCode")), getErrorMessage());
                            } else {
                                reportPaymentStatus("F", getErrorMessage());
                            }
                        }
                    } else {
                        showErrorOnUi(getErrorMessage());
                    }
                } else {
                    // On success, step 1 builds the full review and opens the confirm sheet, step
                    // 2 passes the reply to the base class's next-step handler, and any later step
                    // expects PISAccNum; without it an error alert is shown instead of a result.
                    if (flowStep.equalsIgnoreCase("1")) {
                    buildFullReviewData();
                      showConfirmSheetOnUi(reviewItems, jsonObject, false, false, servicecode,"TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(jsonObject, servicecode);
                    } else {
                    dismissActiveDialog();
                        if (jsonObject.containsKey("PISAccNum")) {
                        buildAccountReviewData(String.valueOf(jsonObject.get("PISAccNum")));
                        reportPaymentStatus(String.valueOf(jsonObject.get("responseCode")), String.valueOf(jsonObject.get("successMessage")));
                        } else {
                            showErrorDialog(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }
        } else if (servicecode.equalsIgnoreCase("generateFinTxnOtp")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
        }
    }

    /**
     * Fills the debit account spinner from a map whose keys are masked account numbers and whose
     * values are "@@@"-joined details. An empty map ends the screen with a message chosen by the
     * message argument; bindEligibleAccounts passes "Savings", which gets the general no-accounts
     * text.
     */
    @Override
    public void populateAccountSpinner(final TextInputLayout accountStatusLabel, final TextInputEditText debitAcEdit, final Spinner accountSelection, final HashMap<String, String> accounts, final String defaultAccount, String message) {
        setSpinnerPopupHeight(accountSelection);
        debitAcEdit.setKeyListener(null);
        debitAcEdit.setOnTouchListener((v, motionEvent) -> onSpinnerTouch2(accountSelection, v, motionEvent));
        debitAcEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardForAccountField(v, hasFocus));
        if (accounts.size() == 0) {
            if (message.equalsIgnoreCase("TDA")) {
                showFinishMessageOnUi("Deposit not account found!");
            } else {
                showFinishMessageOnUi("No accounts found!");
            }
        } else {
            // The default account is compared in masked form, because the account map keys are
            // masked numbers. It falls back first to AppState.getMpinHint() and then to
            // AppState.getDefaultAccountNumber(), each only when the previous choice is empty.
            String defaultKey = maskAccountNumber(defaultAccount);
            if (defaultKey.equalsIgnoreCase("") && AppState.getMpinHint() != null && !AppState.getMpinHint().equalsIgnoreCase("")) {
                defaultKey = maskAccountNumber(AppState.getMpinHint());
            } else if (defaultKey.equalsIgnoreCase("") && AppState.getDefaultAccountNumber() != null && !AppState.getDefaultAccountNumber().equalsIgnoreCase("")) {
                defaultKey = maskAccountNumber(AppState.getDefaultAccountNumber());
            }
            ArrayList<SpinnerItem> formList = new ArrayList<>();
            // When the default key is not among the map keys, the first loop adds nothing and the
            // second makes the first remaining account the checked one. HashMap iteration order is
            // unspecified, so the order of the other accounts can differ between runs.
            if (!defaultKey.equalsIgnoreCase("")) {
                // the default account goes first, the rest follow
                for (Map.Entry<String, String> entry : accounts.entrySet()) {
                    String hint = accounts.get(entry.getKey());
                    String[] data = hint.split("@@@");
                    if (defaultKey.equalsIgnoreCase(entry.getKey())) {
                        SpinnerItem questionObject = new SpinnerItem();
                        questionObject.setLabel(entry.getKey());
                        questionObject.setHint(data[0]);
                        if (formList.size() == 0) {
                            questionObject.setChecked(true);
                        } else {
                            questionObject.setChecked(false);
                        }
                        formList.add(questionObject);
                        break;
                    }
                }
                for (Map.Entry<String, String> entry : accounts.entrySet()) {
                    String hint = accounts.get(entry.getKey());
                    String[] data = hint.split("@@@");
                    if (!defaultKey.equalsIgnoreCase(entry.getKey())) {
                        SpinnerItem questionObject = new SpinnerItem();
                        questionObject.setLabel(entry.getKey());
                        questionObject.setHint(data[0]);
                        if (formList.size() == 0) {
                            questionObject.setChecked(true);
                        } else {
                            questionObject.setChecked(false);
                        }
                        formList.add(questionObject);
                    }
                }
            } else {
                for (Map.Entry<String, String> entry : accounts.entrySet()) {
                    String hint = accounts.get(entry.getKey());
                    String[] data = hint.split("@@@");
                    SpinnerItem questionObject = new SpinnerItem();
                    questionObject.setLabel(entry.getKey());
                    questionObject.setHint(data[0]);
                    if (formList.size() == 0) {
                        questionObject.setChecked(true);
                    } else {
                        questionObject.setChecked(false);
                    }
                    formList.add(questionObject);
                }
            }
            // Each item shows the masked number as its label and the account name, the first "@@@"
            // part, as its hint.
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
            accountSelection.setAdapter(adapter);
            accountSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null) {
                        String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                        String selectedAccountName = ((TextView) view.findViewById(R.id.tvHint)).getText().toString();
                        debitAcEdit.setText(selectedAccountNumber);
                        onAccountChanged(accounts);
                        for (int i = 0; i < formList.size(); i++) {
                            if (position == i) {
                                formList.get(position).setChecked(true);
                            } else {
                                formList.get(i).setChecked(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    public void bindEligibleAccounts(TextInputLayout accountStatusLabel, TextInputEditText debitAcEdit, Spinner accountSelection, String defaultAccount, JSONObject jsonObject) {
        final HashMap<String, String> accounts = new HashMap<>();
        if (jsonObject != null && jsonObject.containsKey("eligibleAccounts")) {
            JSONArray accountList = (JSONArray) jsonObject.get("eligibleAccounts");
            if (accountList != null && accountList.size() > 0) {
                for (Object value : accountList) {
                    JSONObject accountObject = (JSONObject) value;
                    accounts.put(maskAccountNumber(String.valueOf(accountObject.get("acnt_no"))), accountObject.get("acct_name") + "@@@" + accountObject.get("sol_id") + "@@@" + accountObject.get("sol_email"));
                }
            }
        }
        populateAccountSpinner(accountStatusLabel, debitAcEdit, accountSelection, accounts, defaultAccount, "Savings");
    }

    /**
     * Rebuilds the confirm rows in a fixed order: customer id, name, debit account, email and
     * broker, then the nominee name, relation, date of birth when a minor, and address when the
     * nominee switch is on, then the guardian rows when the minor switch is on. Follow-on rows
     * have an empty LABEL and use HINT to name the value.
     */
    public final void buildFullReviewData() {
        reviewItems.clear();
        HashMap<String, String> insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.customer_id));
        insufficientbalance.put("VALUE", AppState.getCustomerId());
        reviewItems.add(insufficientbalance);
        insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.cust_name));
        insufficientbalance.put("VALUE", AppState.getCustomerFullName());
        reviewItems.add(insufficientbalance);
        insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.pis_review_info1));
        insufficientbalance.put("VALUE", String.valueOf(debitAcEdit.getText()));
        reviewItems.add(insufficientbalance);
        insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.email_id));
        insufficientbalance.put("VALUE", String.valueOf(emailView.getText()));
        reviewItems.add(insufficientbalance);
        insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.pis_broker));
        insufficientbalance.put("VALUE", String.valueOf(brokerEdit.getText()));
        reviewItems.add(insufficientbalance);
        if (addNomineeSwitch.isChecked()) {
            insufficientbalance = new HashMap<>();
            insufficientbalance.put("LABEL", getResources().getString(R.string.nominee));
            insufficientbalance.put("VALUE", String.valueOf(nomineeNameEdit.getText()));
            insufficientbalance.put("HINT", getResources().getString(R.string.name));
            reviewItems.add(insufficientbalance);
            insufficientbalance = new HashMap<>();
            insufficientbalance.put("LABEL", "");
            insufficientbalance.put("VALUE", String.valueOf(nomineeRelationEdit.getText()));
            insufficientbalance.put("HINT", getResources().getString(R.string.relation));
            reviewItems.add(insufficientbalance);
            if (minorSwitch.isChecked()) {
                insufficientbalance = new HashMap<>();
                insufficientbalance.put("LABEL", "");
                insufficientbalance.put("VALUE", String.valueOf(nomineeDobEdit.getText()));
                insufficientbalance.put("HINT", getResources().getString(R.string.dob));
                reviewItems.add(insufficientbalance);
            }
            insufficientbalance = new HashMap<>();
            insufficientbalance.put("LABEL", "");
            // A visible state field means the country needs a state, so the address includes city
            // and state; otherwise only the address, country and pincode are joined, one per line.
            if (nomineeStateLayout.getVisibility() == View.VISIBLE) {
                insufficientbalance.put("VALUE", nomineeAddressEdit.getText() + "\n" + nomineeCityEdit.getText() + "\n" + nomineeStateEdit.getText() + "\n" + nomineeCountryEdit.getText() + "\n" + nomineePincodeEdit.getText());
            } else {
                insufficientbalance.put("VALUE", nomineeAddressEdit.getText() + "\n" + nomineeCountryEdit.getText() + "\n" + nomineePincodeEdit.getText());
            }
            insufficientbalance.put("HINT", getResources().getString(R.string.map_address));
            reviewItems.add(insufficientbalance);
            if (minorSwitch.isChecked()) {
                insufficientbalance = new HashMap<>();
                insufficientbalance.put("LABEL", getResources().getString(R.string.guardian));
                insufficientbalance.put("VALUE", String.valueOf(guardianNameEdit.getText()));
                insufficientbalance.put("HINT", getResources().getString(R.string.name));
                reviewItems.add(insufficientbalance);
                insufficientbalance = new HashMap<>();
                insufficientbalance.put("LABEL", "");
                insufficientbalance.put("VALUE", String.valueOf(guardianRelationEdit.getText()));
                insufficientbalance.put("HINT", getResources().getString(R.string.relation));
                reviewItems.add(insufficientbalance);
                insufficientbalance = new HashMap<>();
                insufficientbalance.put("LABEL", "");
                if (guardianStateLayout.getVisibility() == View.VISIBLE) {
                    insufficientbalance.put("VALUE", guardianAddressEdit.getText() + "\n" + guardianCityEdit.getText() + "\n" + guardianStateEdit.getText() + "\n" + guardianCountryEdit.getText() + "\n" + guardianPincodeEdit.getText());
                } else {
                    insufficientbalance.put("VALUE", guardianAddressEdit.getText() + "\n" + guardianCountryEdit.getText() + "\n" + guardianPincodeEdit.getText());
                }
                insufficientbalance.put("HINT", getResources().getString(R.string.map_address));
                reviewItems.add(insufficientbalance);
            }
        }
    }

    // true when the date lies within the last 18 years
    public boolean isMinorBirthDate(int year, int month, int day) {
        GregorianCalendar birthDate = new GregorianCalendar(year, month, day);
        Calendar limit = new GregorianCalendar();
        limit.add(Calendar.YEAR, -18);
        // The birth date is taken at midnight and the limit at the current time 18 years back, and
        // before is strict. So a date exactly 18 years ago today returns false, and the next day
        // returns true, which matches the picker's lower bound.
        return limit.before(birthDate);
    }

    /**
     * Shorter row set for the result screen. The error path passes "", which leaves out the
     * account number row, so the rows are debit account, email and broker.
     */
    public final void buildAccountReviewData(String accountNumber) {
        reviewItems.clear();
        HashMap<String, String> insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.pis_review_info1));
        insufficientbalance.put("VALUE", String.valueOf(debitAcEdit.getText()));
        reviewItems.add(insufficientbalance);
        if (!accountNumber.equalsIgnoreCase("")) {
            insufficientbalance = new HashMap<>();
            insufficientbalance.put("LABEL", getResources().getString(R.string.pis_account_number));
            insufficientbalance.put("VALUE", accountNumber);
            reviewItems.add(insufficientbalance);
        }
        insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.email_id));
        insufficientbalance.put("VALUE", String.valueOf(emailView.getText()));
        reviewItems.add(insufficientbalance);
        insufficientbalance = new HashMap<>();
        insufficientbalance.put("LABEL", getResources().getString(R.string.pis_broker));
        insufficientbalance.put("VALUE", String.valueOf(brokerEdit.getText()));
        reviewItems.add(insufficientbalance);
    }

    /**
     * "S" marks the transaction completed and gives a success text, "P" gives a pending text, and
     * any other code keeps the retry text. The analytics event is logged before the sticky result
     * event is posted with the current reviewItems.
     */
    public final void reportPaymentStatus(String responseCode, String responseMessage) {
        String ack = "Sorry Try Again!";
        if (responseCode.equalsIgnoreCase("S")) {
            AppState.transactionCompleted = true;
            ack = "Successful!!";
        } else if (responseCode.equalsIgnoreCase("P")) {
            ack = "Pending!";
        }
        logPaymentEvent(responseCode);
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, responseCode, ack, responseMessage, reviewItems, false, "PIS", null));
    }

    /**
     * Maps the response code to SUCCESS, PENDING or FAILED for the analytics event; a failure
     * while logging is recorded to Crashlytics so the result event is still posted.
     */
    public final void logPaymentEvent(String responseCode) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);
            if (responseCode.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (responseCode.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent("FOR_PAYMENT_REQUEST", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The first relation is marked checked. A selection maps the chosen name back to its id by
     * comparing names ignoring case, with no break, so when two relations share a name the last
     * one's id wins. The checked flags are then moved to the selected position.
     */
    public final void populateNomineeRelationSpinner() {
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (NomineeRelation Nominees : nomineeEntries) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(Nominees.getName());
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        nomineeRelationSpinner.setAdapter(adapter);
        nomineeRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                nomineeRelationEdit.setText(selectedAccountNumber);
                for (NomineeRelation nom : nomineeEntries) {
                    if (nom.getName().equalsIgnoreCase(selectedAccountNumber)) {
                        nomineeRelationCode = nom.getId();
                    }
                }
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same build and name-to-id lookup as the nominee relation spinner, writing
     * guardianRelationCode; with duplicate names the last matching id is kept.
     */
    public final void populateGuardianRelationSpinner() {
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (Guardian nominee : guardianEntries) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(nominee.getName());
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        guardianRelationSpinner.setAdapter(adapter);
        guardianRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                guardianRelationEdit.setText(selectedAccountNumber);
                for (Guardian nom : guardianEntries) {
                    if (nom.getName().equalsIgnoreCase(selectedAccountNumber)) {
                        guardianRelationCode = nom.getId();
                    }
                }
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Picking a country stores its code and applies its state rule. With STATE_REQ "1" the state
     * field is shown and the pincode is limited to 6 numeric characters; otherwise state and city
     * are cleared and hidden and the pincode takes up to 10 text characters. States are requested
     * only when none are loaded and the state field is visible, so an existing nominee state list
     * is kept as it is.
     */
    public final void populateNomineeCountrySpinner() {
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> Countries : countries) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(Countries.get("NAME"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        nomineeCountrySpinner.setAdapter(adapter);
        nomineeCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                nomineeCountryEdit.setText(selectedAccountNumber);
                for (HashMap<String, String> Countries : countries) {
                    if (Countries.get("NAME").equalsIgnoreCase(selectedAccountNumber)) {
                        nomineeCountryCode = Countries.get("CODE");
                        if (Countries.get("STATE_REQ").equalsIgnoreCase("1")) {
                            nomineeStateLayout.setVisibility(View.VISIBLE);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(6);
                            nomineePincodeEdit.setFilters(filterArray);
                            nomineePincodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            nomineeStateEdit.setText("");
                            nomineeCityEdit.setText("");
                            nomineeStateLayout.setVisibility(View.GONE);
                            nomineeCityLayout.setVisibility(View.GONE);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(10);
                            nomineePincodeEdit.setFilters(filterArray);
                            nomineePincodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        break;
                    }
                }
                // relationType is set before submitAction so the getStates reply fills the nominee
                // list.
                relationType = "NOMINEE";
                if (nomineeStates.size() == 0 && nomineeStateLayout.getVisibility() == View.VISIBLE) {
                    submitAction("getStates");
                }
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A state selection stores its code in both stateCode, for the city request, and
     * nomineeStateCode, for the create request. It then clears the city text and always asks for
     * cities, so each state change reloads the city list.
     */
    public final void populateNomineeStateSpinner() {
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> States : nomineeStates) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(States.get("NAME"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        nomineeStateSpinner.setAdapter(adapter);
        nomineeStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                nomineeStateEdit.setText(selectedAccountNumber);
                for (HashMap<String, String> States : nomineeStates) {
                    if (States.get("NAME").equalsIgnoreCase(selectedAccountNumber)) {
                        stateCode = States.get("CODE");
                        nomineeStateCode = States.get("CODE");
                        break;
                    }
                }
                relationType = "NOMINEE";
                nomineeCityEdit.setText("");
                submitAction("getCities");
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The city field becomes visible here, when the first city reply arrives, even if the
     * resulting list is empty.
     */
    public final void populateNomineeCitySpinner() {
        nomineeCityLayout.setVisibility(View.VISIBLE);
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> Cities : nomineeCities) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(Cities.get("NAME"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        nomineeCitySpinner.setAdapter(adapter);
        nomineeCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                nomineeCityEdit.setText(selectedAccountNumber);
                for (HashMap<String, String> Cities : nomineeCities) {
                    if (Cities.get("NAME").equalsIgnoreCase(selectedAccountNumber)) {
                        nomineeCityCode = Cities.get("CODE");
                        break;
                    }
                }
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Guardian version of the state spinner: a selection fills stateCode and guardianStateCode,
     * sets relationType to GUARDIAN, clears the city text and requests that state's cities.
     */
    public final void populateGuardianStateSpinner() {
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> States : guardianStates) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(States.get("NAME"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        guardianStateSpinner.setAdapter(adapter);
        guardianStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                guardianStateEdit.setText(selectedAccountNumber);
                for (HashMap<String, String> States : guardianStates) {
                    if (States.get("NAME").equalsIgnoreCase(selectedAccountNumber)) {
                        stateCode = States.get("CODE");
                        guardianStateCode = States.get("CODE");
                        break;
                    }
                }
                relationType = "GUARDIAN";
                guardianCityEdit.setText("");
                submitAction("getCities");
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Makes the guardian city field visible and lists the cities last loaded for the guardian; a
     * selection stores guardianCityCode by name.
     */
    public final void populateGuardianCitySpinner() {
        guardianCityLayout.setVisibility(View.VISIBLE);
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> Cities : guardianCities) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(Cities.get("NAME"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        guardianCitySpinner.setAdapter(adapter);
        guardianCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                guardianCityEdit.setText(selectedAccountNumber);
                for (HashMap<String, String> Cities : guardianCities) {
                    if (Cities.get("NAME").equalsIgnoreCase(selectedAccountNumber)) {
                        guardianCityCode = Cities.get("CODE");
                        break;
                    }
                }
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Guardian version of the country spinner with the same state and pincode rules. When guardian
     * states are already loaded, or the country needs no states, it rebuilds the state spinner
     * from the existing guardianStates list instead of sending a request.
     */
    public final void populateGuardianCountrySpinner() {
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> Countries : countries) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(Countries.get("NAME"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        guardianCountrySpinner.setAdapter(adapter);
        guardianCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                guardianCountryEdit.setText(selectedAccountNumber);
                for (HashMap<String, String> Countries : countries) {
                    if (Countries.get("NAME").equalsIgnoreCase(selectedAccountNumber)) {
                        guardianCountryCode = Countries.get("CODE");
                        if (Countries.get("STATE_REQ").equalsIgnoreCase("1")) {
                            guardianStateLayout.setVisibility(View.VISIBLE);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(6);
                            guardianPincodeEdit.setFilters(filterArray);
                            guardianPincodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            guardianStateEdit.setText("");
                            guardianCityEdit.setText("");
                            guardianStateLayout.setVisibility(View.GONE);
                            guardianCityLayout.setVisibility(View.GONE);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(10);
                            guardianPincodeEdit.setFilters(filterArray);
                            guardianPincodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        break;
                    }
                }
                relationType = "GUARDIAN";
                if (guardianStates.size() == 0 && guardianStateLayout.getVisibility() == View.VISIBLE) {
                    submitAction("getStates");
                } else {
                    populateGuardianStateSpinner();
                }
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Posts the alert to the UI thread; an exception here, such as when the fragment has no
     * activity, is recorded instead of thrown.
     */
    public void showErrorDialog(String errorMessage) {
        try {
            getActivity().runOnUiThread(() -> showAlert(errorMessage));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each broker item keeps its code as the item value, so a selection reads brokerCode from
     * formList by position and needs no name lookup.
     */
    public final void populateBrokerSpinner() {
        setSpinnerPopupHeight(brokerSpinner);
        ArrayList<SpinnerItem> formList = new ArrayList<>();
        for (HashMap<String, String> Brokers : brokerList) {
            SpinnerItem questionObject = new SpinnerItem();
            questionObject.setLabel(Brokers.get("brokerName"));
            questionObject.setValue(Brokers.get("brokerCode"));
            questionObject.setHint("");
            if (formList.size() == 0) {
                questionObject.setChecked(true);
            } else {
                questionObject.setChecked(false);
            }
            formList.add(questionObject);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, formList);
        brokerSpinner.setAdapter(adapter);
        brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedAccountNumber = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                brokerEdit.setText(selectedAccountNumber);
                brokerCode = formList.get(position).getValue();
                for (int i = 0; i < formList.size(); i++) {
                    if (position == i) {
                        formList.get(position).setChecked(true);
                    } else {
                        formList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only createPISSBAccount is checked; any other action goes straight to requestService. The
     * checks run in order and the first failure shows its message and returns: broker, then
     * nominee name and address, then the pincode rules, then the minor's date of birth and
     * guardian fields, and the terms box last. Pincode rules apply only when the country code is
     * "IN": not blank, at least 6 characters and not "000000", so "56001" fails on length.
     */
    public final void submitAction(String action) {
        if (action.equalsIgnoreCase("createPISSBAccount")) {
            if (brokerEdit.getText().toString().equalsIgnoreCase("")) {
                showErrorOnUi("Please select broker");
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
                if (nomineeCountryCode.equalsIgnoreCase("IN") && nomineePincodeEdit.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee pincode cannot be blank", nomineePincodeEdit);
                    return;
                }
                if (nomineeCountryCode.equalsIgnoreCase("IN") && (String.valueOf(nomineePincodeEdit.getText()).length() < 6 || nomineePincodeEdit.getText().toString().equalsIgnoreCase("000000"))) {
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
                    // A blank guardian pincode is checked only by the rule above, so the length
                    // and zero checks run only on a non-empty value.
                    if (!String.valueOf(guardianPincodeEdit.getText()).equalsIgnoreCase("")) {
                        if (guardianCountryCode.equalsIgnoreCase("IN") && (String.valueOf(guardianPincodeEdit.getText()).length() < 6 || guardianPincodeEdit.getText().toString().equalsIgnoreCase("000000"))) {
                            showTextInputMessageOnUi("Invalid Guardian pincode", guardianPincodeEdit);
                            return;
                        }
                    }
                }
            }
            // Looks up the broker's name and mail id; when no entry matches, both keep their
            // earlier values.
            for (DepositScheme scheme : brokerEntries) {
                if (scheme.getProductCode().equalsIgnoreCase(selectedAccountKey) && scheme.getBrokerCode().equalsIgnoreCase(brokerFilterCode) && scheme.getDisplayName().equalsIgnoreCase(String.valueOf(brokerEdit.getText()))) {
                    brokerName = scheme.getBroker();
                    brokerMailId = scheme.getBrokerMailId();
                    break;
                }
            }
            if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & conditions to proceed");
                return;
            }
        }
         requestService(action);
    }

    /**
     * Clears the account details, then finds the map entry whose key equals the debit field text
     * and splits its value into name, SOL id and SOL mail, in that order. If no key matches, all
     * four stay empty. Until the PisDialog has been answered with OK, each call opens it again.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accounts) {
        selectedAccountKey = "";
        accountSolId = "";
        accountName = "";
        accountSolMail = "";
        String debitAcNumber;
        for (Map.Entry<String, String> entry : accounts.entrySet()) {
            debitAcNumber = entry.getKey();
            if (!debitAcNumber.equalsIgnoreCase(String.valueOf(debitAcEdit.getText()))) {
                continue;
            }
            String accountDetails = accounts.get(debitAcNumber);
            String[] detail = accountDetails.split("@@@");
            accountSolMail = detail[2];
            accountName = detail[0];
            accountSolId = detail[1];
            break;
        }
        if (!isConfirmed) {
            PisDialog dialog = PisDialog.newInstance();
            final BaseDialogFragment dialogFragment = dialog;
            dialog.setListener(action -> onPisDialogResult(dialogFragment, action));
            dialog.setCancelable(false);
            dialog.show(getActivity().getSupportFragmentManager(), "PISDIALOG");
        }
    }

    /**
     * getCities gets only the shared stateCode. createPISSBAccount always sends the same set of
     * nominee and guardian keys, with empty strings where a switch is off, so the body's keys do
     * not depend on the switches. The account number has spaces removed before sending.
     */
    @Override
    public JSONObject addRequestParams(String action, JSONObject params) {
        if (action.equalsIgnoreCase("getCities")) {
            params.put("STATE_CODE", stateCode);
        } else if (action.equalsIgnoreCase("createPISSBAccount")) {
            params.put("SERVICE_CODE", serviceCode);
            params.put("FRM_KEY", getCollectionPayload());
            params.put("BROKER_CODE", brokerCode);
            params.put("ACCT_NAME", accountName);
            params.put("ACCT_NO", String.valueOf(debitAcEdit.getText()).replace(" ", ""));
            params.put("SOL_ID", accountSolId);
            params.put("SOL_MAILID", accountSolMail);
            if (addNomineeSwitch.isChecked()) {
                params.put("NOM_AVALIABLE_FLG", "Y");
                params.put("NOM_NAME", String.valueOf(nomineeNameEdit.getText()));
                params.put("NOM_REL_TYPE", nomineeRelationCode);
                params.put("NOM_ADDR1", String.valueOf(nomineeAddressEdit.getText()));
                params.put("NOM_ADDR2", "");
                params.put("NOM_ADDR3", "");
                params.put("NOM_CITY_CODE", nomineeCityCode);
                params.put("NOM_STATE_CODE", nomineeStateCode);
                params.put("NOM_COUNTRY_CODE", nomineeCountryCode);
                params.put("NOM_ZIP", String.valueOf(nomineePincodeEdit.getText()));
                if (minorSwitch.isChecked()) {
                    params.put("NOM_MINOR", "Y");
                    params.put("NOM_DOB", String.valueOf(nomineeDobEdit.getText()));
                    params.put("GUARD_NAME", String.valueOf(guardianNameEdit.getText()));
                    params.put("G_RELATIONSHIP", guardianRelationCode);
                    params.put("GUARD_ADDR1", String.valueOf(guardianAddressEdit.getText()));
                    params.put("GUARD_ADDR2", "");
                    params.put("GUARD_ADDR3", "");
                    params.put("GUARD_CITY", guardianCityCode);
                    params.put("GUARD_STATE", guardianStateCode);
                    params.put("GUARD_COUNTRY", guardianCountryCode);
                    params.put("GUARD_ZIP", String.valueOf(guardianPincodeEdit.getText()));
                } else {
                    params.put("NOM_MINOR", "N");
                    params.put("NOM_DOB", "");
                    params.put("GUARD_NAME", "");
                    params.put("G_RELATIONSHIP", "");
                    params.put("GUARD_ADDR1", "");
                    params.put("GUARD_ADDR2", "");
                    params.put("GUARD_ADDR3", "");
                    params.put("GUARD_CITY", "");
                    params.put("GUARD_STATE", "");
                    params.put("GUARD_COUNTRY", "");
                    params.put("GUARD_ZIP", "");
                }
            } else {
                params.put("NOM_AVALIABLE_FLG", "N");
                params.put("NOM_NAME", "");
                params.put("NOM_REL_TYPE", "");
                params.put("NOM_ADDR1", "");
                params.put("NOM_ADDR2", "");
                params.put("NOM_ADDR3", "");
                params.put("NOM_CITY_CODE", "");
                params.put("NOM_STATE_CODE", "");
                params.put("NOM_COUNTRY_CODE", "");
                params.put("NOM_ZIP", "");
                params.put("NOM_MINOR", "N");
                params.put("NOM_DOB", "");
                params.put("GUARD_NAME", "");
                params.put("G_RELATIONSHIP", "");
                params.put("GUARD_ADDR1", "");
                params.put("GUARD_ADDR2", "");
                params.put("GUARD_ADDR3", "");
                params.put("GUARD_CITY", "");
                params.put("GUARD_STATE", "");
                params.put("GUARD_COUNTRY", "");
                params.put("GUARD_ZIP", "");
            }
            params.put("PROMOCODE", String.valueOf(promoEdit.getText()));
            // CONFIRM_REQ carries the inherited flowStep, which tells the server which step of the
            // create flow this request is.
            params.put("CONFIRM_REQ", flowStep);
            // Only step 3 sends the PIN and OTP, and both inherited values are cleared right
            // after, so a later request does not carry them again.
            if (flowStep.equalsIgnoreCase("3")) {
                params.put("TRAN_PIN", mpinValue);
                params.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }
        }
        return params;
    }

    /**
     * Both the mail-update and FATCA screens use CODE_90. Only an OK result whose NEXT extra is
     * "HOME_LAND" is passed up to the activity, which then finishes; any other result leaves this
     * screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
            Intent intent = new Intent();
            intent.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

}

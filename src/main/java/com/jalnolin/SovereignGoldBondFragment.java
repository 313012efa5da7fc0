/*
 * Builds and submits a sovereign gold bond application. onCreateView reads tranche and customer
 * values from the arguments, turns AppState lists into country, state, relation and depository
 * choices, and wires read-only fields to hidden spinners. FieldTextWatcher recomputes the
 * investment amount from grams and drives the minor switch from the nominee date of birth;
 * choosing a debit account or a state fetches the balance or the cities. Each request passes
 * validateInputs before super.requestService, with addRequestParams filling the body.
 * onServiceResponse branches on service code and the flowStep field, filling detailRows for the
 * confirmation sheet or the receipt that publishResult posts.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Besides onCreateView, overrides five BankingBaseFragment hooks: onServiceResponse,
 * onAccountChanged, addRequestParams, handleOtpAction and setSpinnerPopupWidth. Of these,
 * onAccountChanged and handleOtpAction are left empty.
 */
public class SovereignGoldBondFragment extends BankingBaseFragment {

    /**
     * Filled from AppState.getHistoryReport() in onCreateView. The depository spinner copies the
     * chosen entry's demat flag and regex into dematRequirement and dematRegex, which isDematValid
     * and validateInputs then read.
     */
    public ArrayList<DematDepository> depositories;
    public ArrayList<NomineeRelation> nomineeRelations;
    /**
     * Receives the same NomineeRelation objects as nomineeRelations, added in the same loop, so
     * both relation spinners offer identical choices.
     */
    public ArrayList<NomineeRelation> guardianRelations;
    /**
     * Form state shared by listeners, request building and receipts. dematRequirement "0" hides
     * and skips the demat account. nomineeStateCode is sent as NOM_STATE, while stateExCode is
     * sent as STATE_CODE when fetching cities. totalSgbGramLimit and the TOTALGRAMS argument bound
     * the grams in validateInputs. transactionDate, referenceId and transactionId are refilled
     * from each final validateService response.
     */
    public String lastMessage, lastEmailValue, lastDematValue, nomineeStateCode, stateExCode, address1, address2, address3, custState, custPin, dematRequirement, dematRegex, dueDate, trancheNumber, nomineeRelationCode, guardianRelationCode, totalSgbGramLimit,serviceCode,transactionDate, referenceId,transactionId;
    public String countryCode;
    /**
     * Both are recomputed by FieldTextWatcher on every accepted grams edit; investmentAmount is
     * grams times ratePerGram before formatting.
     */
    public double ratePerGram, investmentAmount;
    public String lastStatus;

    /**
     * Country maps use the keys CODE, NAME and STATE_REQ. State maps use CODE, NAME and EXCODE.
     * City maps use CODE and NAME and are refilled from each getCities response.
     */
    public ArrayList<HashMap<String, String>> countries;
    public ArrayList<HashMap<String, String>> states;
    public ArrayList<HashMap<String, String>> cities;

    public TextInputLayout emailLayout, gramsLayout, dematAccountLayout, dematPrefixLayout, debitAccountLayout, nomineeNameLayout, nomineeAddressLayout, nomineeRelationLayout, nomineeCountryLayout, nomineeStateLayout, nomineeCityLayout, nomineePincodeLayout, guardianNameLayout, guardianRelationLayout, nomineeDobLayout;
    public TextInputEditText gramsInput, debitAccountInput, nomineeNameInput, nomineeRelationInput, nomineeAddressInput, nomineeCountryInput, nomineeStateInput, nomineeCityInput, nomineePincodeInput, nomineeDobInput, guardianNameInput, guardianRelationInput, depositoryInput;
    public CustomEditText emailInput, dematAccountInput, countryInput;

    public Spinner debitSpinner, depositorySpinner, nomineeRelationSpinner, nomineeCountrySpinner, nomineeStateSpinner, nomineeCitySpinner, guardianRelationSpinner, guardianCountrySpinner, guardianStateSpinner, guardianCitySpinner;

    public RadioGroup nomineeTypeGroup;
    public RadioButton nomineeYesOption, nomineeNoOption;
    public LinearLayout nomineeLayout, minorLayout, amountWordsLayout, balanceLayout;
    public Switch minorSwitch;
    public AppCompatButton submitButton;

    public TextView basicDetailsLabel, trancheDetailsLabel, debitAccountLabel, availableBalanceLabel, availableBalanceText, nomineeDetailsLabel, trancheDateLabel, nomineeRequiredLabel, ratePerGramLabel, investorIdLabel, investmentAmountLabel, panNumberLabel, panNumberText, trancheDateText, ratePerGramText, investorIdText, investmentAmountText, nomineeMinorText, amountWordsText, noRecordText;
    public NestedScrollView detailLayout;
    public MaterialCardView nomineeCard;
    public View rootView;

    /**
     * Every string starts empty rather than null, so the equalsIgnoreCase checks elsewhere can run
     * before any value arrives. An empty dematRequirement is not "0", so until a depository
     * selection sets it, validateInputs treats the demat account as required.
     */
    public SovereignGoldBondFragment() {
        lastMessage = "";

        depositories = new ArrayList<>();
        nomineeRelations = new ArrayList<>();
        guardianRelations = new ArrayList<>();
        countries = new ArrayList();
        states = new ArrayList();
        cities = new ArrayList();
        nomineeStateCode = "";
        lastEmailValue = "";
        lastDematValue = "";
        nomineeRelationCode = "";
        guardianRelationCode = "";
        countryCode = "";
        stateExCode = "";

        dueDate = "";
        trancheNumber = "";
        address1 = "";address2 = "";address3 = "";custState = "";custPin = "";

        dematRequirement = "";
        dematRegex = "";

        totalSgbGramLimit = "";

        // detailRows is declared further down beside publishResult. It must exist before either
        // row builder runs, because both start by clearing it.
        detailRows = new ArrayList<>();

        serviceCode = "";
        transactionDate ="";
        referenceId ="";
        transactionId ="";

        lastStatus ="";

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // getArguments() must not be null here. serviceCode keeps the fragment's own code, which
        // onErrorDialogConfirmed posts later. Inside onServiceResponse, the parameter of the same
        // name hides this field.
        Bundle args = getArguments();
        serviceCode = args.getString("SERVICE_CODE");
        rootView = inflater.inflate(R.layout.lc_sovereign_tab1, container, false);
        basicDetailsLabel = (TextView) rootView.findViewById(R.id.lblbasicDtls);basicDetailsLabel.setTypeface(AppState.headerTypeface);
        panNumberLabel = (TextView) rootView.findViewById(R.id.lblpanNumber);panNumberLabel.setTypeface(AppState.labelTypeface);
        detailLayout = (NestedScrollView) rootView.findViewById(R.id.detailLayout);        noRecordText = (TextView) rootView.findViewById(R.id.no_record);noRecordText.setTypeface(AppState.captionTypeface);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.email);emailLayout.setTypeface(AppState.labelTypeface);
        emailInput = (CustomEditText) rootView.findViewById(R.id.edt_email);
        // The grams watcher recomputes the amount and its words on each keystroke.
        gramsInput = (TextInputEditText) rootView.findViewById(R.id.edt_gram);gramsInput.addTextChangedListener(new FieldTextWatcher(gramsInput));
        dematAccountInput = (CustomEditText) rootView.findViewById(R.id.edt_dematAccount);
        // A null key listener makes the field display-only. The same is done for every
        // spinner-backed field, so their text arrives only from selections.
        countryInput = (CustomEditText) rootView.findViewById(R.id.country);countryInput.setKeyListener(null);
        trancheDetailsLabel = (TextView) rootView.findViewById(R.id.lbltranche_details);trancheDetailsLabel.setTypeface(AppState.headerTypeface);
        debitAccountLabel = (TextView) rootView.findViewById(R.id.lblchooseDebitAc);debitAccountLabel.setTypeface(AppState.captionTypeface);
        debitAccountInput = (TextInputEditText) rootView.findViewById(R.id.edt_debitAc);
        balanceLayout=(LinearLayout)rootView.findViewById(R.id.balanceLayout);
        availableBalanceLabel=(TextView) rootView.findViewById(R.id.lblavlbalance);availableBalanceLabel.setTypeface(AppState.balanceLabelTypeface);
        availableBalanceText=(TextView) rootView.findViewById(R.id.avlbalance);availableBalanceText.setTypeface(AppState.amountTypeface);
        depositoryInput = (TextInputEditText) rootView.findViewById(R.id.edt_depositoryName);
        nomineeDetailsLabel = (TextView) rootView.findViewById(R.id.lblnomineeDtls);nomineeDetailsLabel.setTypeface(AppState.headerTypeface);
        trancheDateLabel = (TextView) rootView.findViewById(R.id.lbltrancheDate);trancheDateLabel.setTypeface(AppState.labelTypeface);
        nomineeRequiredLabel = (TextView) rootView.findViewById(R.id.lblnomineeReq);nomineeRequiredLabel.setTypeface(AppState.labelTypeface);
        ratePerGramLabel = (TextView) rootView.findViewById(R.id.lblrateperGram);ratePerGramLabel.setTypeface(AppState.labelTypeface);
        // The investor ID and investment amount rows start hidden. The investor ID appears below
        // when its argument is non-empty, and the amount appears once a valid grams value is
        // typed.
        investorIdLabel = (TextView) rootView.findViewById(R.id.lblinvestorId);investorIdLabel.setTypeface(AppState.labelTypeface);investorIdLabel.setVisibility(View.GONE);
        investmentAmountLabel = (TextView) rootView.findViewById(R.id.lblinvestmentAmount);investmentAmountLabel.setTypeface(AppState.labelTypeface);investmentAmountLabel.setVisibility(View.GONE);
        panNumberText = (TextView) rootView.findViewById(R.id.txtpanNumber);
        trancheDateText = (TextView) rootView.findViewById(R.id.txttrancheDate);
        ratePerGramText = (TextView) rootView.findViewById(R.id.txtrateperGram);ratePerGramText.setTypeface(AppState.amountTypeface);
        investorIdText = (TextView) rootView.findViewById(R.id.txtinvestorId);investorIdText.setVisibility(View.GONE);
        investmentAmountText = (TextView) rootView.findViewById(R.id.txtinvestmentAmount);investmentAmountText.setVisibility(View.GONE);investmentAmountText.setTypeface(AppState.amountTypeface);
        gramsLayout = (TextInputLayout) rootView.findViewById(R.id.grams);gramsLayout.setTypeface(AppState.labelTypeface);
        dematAccountLayout = (TextInputLayout) rootView.findViewById(R.id.dematAccount);dematAccountLayout.setTypeface(AppState.labelTypeface);
        // The NSDL prefix field starts hidden and is shown only while NSDL is the selected
        // depository.
        dematPrefixLayout = (TextInputLayout) rootView.findViewById(R.id.lblCountry);dematPrefixLayout.setTypeface(AppState.labelTypeface);dematPrefixLayout.setVisibility(View.GONE);
        debitAccountLayout = (TextInputLayout) rootView.findViewById(R.id.debitAc);debitAccountLayout.setTypeface(AppState.labelTypeface);
        nomineeTypeGroup=(RadioGroup) rootView.findViewById(R.id.nominee_type);
        nomineeYesOption=(RadioButton) rootView.findViewById(R.id.option1);nomineeYesOption.setTypeface(AppState.labelTypeface);
        nomineeNoOption=(RadioButton) rootView.findViewById(R.id.option2);nomineeNoOption.setTypeface(AppState.labelTypeface);
        nomineeCard=(MaterialCardView) rootView.findViewById(R.id.nomineeCardLay);
        nomineeNameLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_name);
        nomineeRelationLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_relation);
        nomineeAddressLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_address);
        nomineeCountryLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_country);
        nomineeStateLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_state);
        nomineeCityLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_city);
        nomineePincodeLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_pincode);
        nomineeDobLayout = (TextInputLayout) rootView.findViewById(R.id.nominee_dob);
        guardianNameLayout = (TextInputLayout) rootView.findViewById(R.id.guardian_name);
        guardianRelationLayout = (TextInputLayout) rootView.findViewById(R.id.guardian_relation);
        minorSwitch=(Switch) rootView.findViewById(R.id.switch_minor);
        nomineeMinorText=(TextView) rootView.findViewById(R.id.nomineeminor);nomineeMinorText.setTypeface(AppState.labelTypeface);
        nomineeLayout=(LinearLayout) rootView.findViewById(R.id.nomineeLayout);
        // The guardian section starts hidden; onNomineeSwitchChanged shows it when the minor
        // switch turns on.
        minorLayout=(LinearLayout) rootView.findViewById(R.id.minorLayout);minorLayout.setVisibility(View.GONE);
        nomineeNameLayout.setTypeface(AppState.labelTypeface);nomineeAddressLayout.setTypeface(AppState.labelTypeface);nomineeRelationLayout.setTypeface(AppState.labelTypeface);nomineeCountryLayout.setTypeface(AppState.labelTypeface);nomineeStateLayout.setTypeface(AppState.labelTypeface);nomineeCityLayout.setTypeface(AppState.labelTypeface);nomineePincodeLayout.setTypeface(AppState.labelTypeface);nomineeDobLayout.setTypeface(AppState.labelTypeface);guardianNameLayout.setTypeface(AppState.labelTypeface);guardianRelationLayout.setTypeface(AppState.labelTypeface);
        nomineeNameInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomineename);
        nomineeAddressInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomineeaddress);
        nomineeRelationInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomrelation);
        nomineeCountryInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomineecountry);
        nomineeStateInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomineestate);
        nomineeCityInput = (TextInputEditText) rootView.findViewById(R.id.edt_nominnecity);
        nomineePincodeInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomineepincode);
        nomineeDobInput = (TextInputEditText) rootView.findViewById(R.id.edt_nomineedob);
        guardianNameInput = (TextInputEditText) rootView.findViewById(R.id.edt_guardianname);
        guardianRelationInput = (TextInputEditText) rootView.findViewById(R.id.edt_guardianrelation);

        depositorySpinner = (Spinner) rootView.findViewById(R.id.depositorySpinner);
        nomineeRelationSpinner = (Spinner) rootView.findViewById(R.id.nom_relationSpinner);
        nomineeCountrySpinner = (Spinner) rootView.findViewById(R.id.nom_countrySpinner);
        nomineeStateSpinner = (Spinner) rootView.findViewById(R.id.nom_stateSpinner);
        nomineeCitySpinner = (Spinner) rootView.findViewById(R.id.nom_citySpinner);
        guardianRelationSpinner = (Spinner) rootView.findViewById(R.id.guardian_relationSpinner);
        guardianCountrySpinner = (Spinner) rootView.findViewById(R.id.guardian_CountrySPinner);
        guardianStateSpinner = (Spinner) rootView.findViewById(R.id.guardian_StateSPinner);
        guardianCitySpinner = (Spinner) rootView.findViewById(R.id.guardian_citySpinner);

        amountWordsLayout=(LinearLayout) rootView.findViewById(R.id.amountWordsLayout);
        amountWordsText=(TextView) rootView.findViewById(R.id.lblamountWords);amountWordsText.setTypeface(AppState.captionTypeface);

        // The date of birth can only be set through the date picker. Its watcher then enables or
        // disables the minor switch and sets it to match.
        nomineeDobInput.setKeyListener(null);
        nomineeDobInput.addTextChangedListener(new FieldTextWatcher(nomineeDobInput));

        Bundle agsBundle=getArguments();


        // When the tranche is closed, only the TRANCH_CLOSED message is shown and all setup below
        // is skipped. In that case listeners, spinners and submitButton stay unset.
        if(getArguments().containsKey("TRANCH_CLOSED")) {
            detailLayout.setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText(getArguments().getString("TRANCH_CLOSED"));
        }
        else{
            detailLayout.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);

            trancheDateText.setText(getArguments().getString("TRANCHESTARTDATE"));
            // The rate is shown with a leading display prefix and passed through formatAmount.
            // Everywhere it is read back as a number, the text first goes through
            // stripAmountFormatting.
            ratePerGramText.setText("` " + BankingBaseFragment.formatAmount(getArguments().getString("ISSUEPRICEONLINE")));

            // dueDate and trancheNumber are never displayed; they are only sent as DUE_DATE and
            // TRANCHE in the validateService request.
            dueDate = getArguments().getString("TRANCHDUEDATE");
            trancheNumber = getArguments().getString("TRANCHNUMBER");
            investorIdText.setText(getArguments().getString("INVESTID"));

            // INVESTID is read from every open-tranche argument bundle, and an empty value hides
            // both investor ID views. The text is still sent as INVEST_ID.
            if(!getArguments().getString("INVESTID").equalsIgnoreCase("")) {
                investorIdLabel.setVisibility(View.VISIBLE);
                investorIdText.setVisibility(View.VISIBLE);
            }
            else{
                investorIdLabel.setVisibility(View.GONE);
                investorIdText.setVisibility(View.GONE);
            }

            // These customer address values are forwarded unchanged as APPL_ADD1 through
            // APPL_PINCODE.
            address1 = getArguments().getString("CUST_ADDR1");
            address2 = getArguments().getString("CUST_ADDR2");
            address3 = getArguments().getString("CUST_ADDR3");
            custState = getArguments().getString("CUST_STATE");
            custPin = getArguments().getString("CUST_PIN");

            // Parsed with Integer.parseInt when grams are validated, so it has to hold a whole
            // number.
            totalSgbGramLimit = getArguments().getString("TOTALSGBGRAMS");

            // PAN and email are prefilled only when both keys are present. Otherwise the email
            // must be typed and the PAN stays blank.
            if (agsBundle.containsKey("PAN_NUM") && agsBundle.containsKey("EMAIL_ID")){
                panNumberText.setText(agsBundle.getString("PAN_NUM"));

                emailInput.setText(agsBundle.getString("EMAIL_ID"));
            }
            // With neither option checked, the nominee card keeps its layout visibility.
            // validateInputs, addRequestParams and the row builders look only at nomineeYesOption.
            nomineeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (nomineeYesOption.isChecked()) {
                        nomineeCard.setVisibility(View.VISIBLE);
                    } else if (nomineeNoOption.isChecked()) {
                        nomineeCard.setVisibility(View.GONE);
                    }
                }
            });

            // The switch shows or hides the guardian section. Switching it off also clears the
            // guardian name, and the DOB while it is still a minor's.
            minorSwitch.setOnCheckedChangeListener((button, isSwitchOn) -> onNomineeSwitchChanged(button, isSwitchOn));

            // On touch-up the field opens a date picker. Gaining focus only hides the keyboard, so
            // no text entry appears.
            nomineeDobInput.setOnTouchListener((v, event) ->
                    onDobTouch(v, event));

            nomineeDobInput.setOnFocusChangeListener((v, hasFocus) ->
                    hideKeyboardForDob(v, hasFocus));

            submitButton = (AppCompatButton) rootView.findViewById(R.id.btn_submit);submitButton.setTypeface(AppState.labelTypeface);
            // A tap runs the validateService checks; nothing is sent unless every check passes.
            submitButton.setOnClickListener(v -> onSubmitClick(v));

            //Countries
            countries.clear();
            // String.valueOf turns a missing JSON key into the text "null". A country lacking
            // STATE_CODE_REQD therefore takes the no-state branch of the country spinner.
            if (AppState.getCountryList() != null && AppState.getCountryList().size() > 0) {
                Iterator<JSONObject> iterator = AppState.getCountryList().iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("CODE", String.valueOf(obj.get("CNTRY_CODE")));
                    map.put("NAME", String.valueOf(obj.get("CNTRY_NAME")));
                    map.put("STATE_REQ", String.valueOf(obj.get("STATE_CODE_REQD")));
                    countries.add(map);
                }
            }

            //relations
            nomineeRelations.clear();
            guardianRelations.clear();
            // Unlike the country loop, toString() on a missing nomineeCode or nomineeDesc throws a
            // NullPointerException out of onCreateView.
            if (AppState.getNomineeRelationList() != null && AppState.getNomineeRelationList().size() > 0) {
                Iterator<JSONObject> iterator = AppState.getNomineeRelationList().iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    NomineeRelation rel = new NomineeRelation();
                    rel.setCode(obj.get("nomineeCode").toString());
                    rel.setDescription(obj.get("nomineeDesc").toString());
                    nomineeRelations.add(rel);

                    // The same instance goes into both lists, so a change made through one list is
                    // seen through the other.
                    guardianRelations.add(rel);
                }
            }


            //depositories
            depositories.clear();
            // depositoryRegex is optional and defaults to empty, which isDematValid treats as
            // accepting any number. dematAcntReq and depositoryName must be present, or toString()
            // throws.
            if (AppState.getHistoryReport() != null && AppState.getHistoryReport().size() > 0) {
                Iterator<JSONObject> iterator = AppState.getHistoryReport().iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    DematDepository depository = new DematDepository();
                    depository.setDematRequired(obj.get("dematAcntReq").toString());
                    depository.setName(obj.get("depositoryName").toString());
                    if (obj.containsKey("depositoryRegex")) {
                        depository.setRegex(obj.get("depositoryRegex").toString());
                    } else {
                        depository.setRegex("");
                    }
                    depositories.add(depository);
                }
            }

            //states
            states.clear();
            // EXCODE is kept apart from CODE because the city lookup sends EXCODE, while the
            // nominee request sends CODE.
            if (AppState.getStatementsList() != null && AppState.getStatementsList().size() > 0) {
                Iterator<JSONObject> iterator = AppState.getStatementsList().iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("CODE", String.valueOf(obj.get("stateCode")));
                    map.put("NAME", String.valueOf(obj.get("stateDesc")));
                    map.put("EXCODE", String.valueOf(obj.get("exstateCode")));
                    states.add(map);
                }

            }

            // The lists above are filled before these builders run, because each builder reads its
            // list once to create its adapter items.
            setupDepositorySpinner();
            setupNomineeRelationSpinner();
            setupGuardianRelationSpinner();

            populateStateSpinner();

            // The relation and country fields start blank once the adapters are attached.
            nomineeRelationInput.setText("");
            guardianRelationInput.setText("");

            populateCountrySpinner();

            nomineeCountryInput.setText("");

            // Must be looked up before setupTouchListeners, which hands it to
            // setSpinnerPopupWidth.
            debitSpinner = (Spinner) rootView.findViewById(R.id.debitSpinner);

            setupTouchListeners();

            String selectedAcc = "";
            if (getArguments().containsKey("SELECTED_ACC")) {
                selectedAcc = getArguments().getString("SELECTED_ACC");

            }
            // The debit spinner is built last; selecting an account requests its balance.
            setupDebitAccountSpinner();
        }
        return rootView;
    }

    /**
     * Pairs each display-only field with its hidden spinner: touch-up opens the spinner, and
     * gaining focus hides the keyboard. It then sizes seven drop-downs through
     * setSpinnerPopupWidth.
     */
    public final void setupTouchListeners() {
        depositoryInput.setKeyListener(null);
        depositoryInput.setKeyListener(null);
        depositoryInput.setOnTouchListener((v, event) ->
                onDepositoryTouch(v, event));

        depositoryInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForDepository(v, hasFocus));


        nomineeRelationInput.setKeyListener(null);
        nomineeRelationInput.setOnTouchListener((v, event) ->
                onNomineeRelationTouch(v, event));

        nomineeRelationInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForNomineeRelation(v, hasFocus));

        nomineeCountryInput.setKeyListener(null);
        nomineeCountryInput.setOnTouchListener((v, event) ->
                onCountryTouch(v, event));

        nomineeCountryInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForCountry(v, hasFocus));


        nomineeStateInput.setKeyListener(null);
        nomineeStateInput.setOnTouchListener((v, event) ->
                onStateTouch(v, event));

        nomineeStateInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForStateInput(v, hasFocus));

        nomineeCityInput.setKeyListener(null);
        nomineeCityInput.setOnTouchListener((v, event) ->
                onCityTouch(v, event));

        nomineeCityInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForCityInput(v, hasFocus));


        guardianRelationInput.setKeyListener(null);
        guardianRelationInput.setOnTouchListener((v, event) ->
                onGuardianRelationTouch(v, event));

        guardianRelationInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForGuardianRelation(v, hasFocus));


        setSpinnerPopupWidth(debitSpinner);
        setSpinnerPopupWidth(nomineeRelationSpinner);
        setSpinnerPopupWidth(guardianRelationSpinner);

        setSpinnerPopupWidth(nomineeCountrySpinner);
        setSpinnerPopupWidth(nomineeStateSpinner);
        setSpinnerPopupWidth(nomineeCitySpinner);

        setSpinnerPopupWidth(depositorySpinner);
    }

    /**
     * Builds one item per guardian relation, with the first marked selected. A selection writes
     * the row text into the guardian relation field and stores the matching code. addRequestParams
     * sends that code as NOM_GUARD_RELATION when the minor switch is on.
     */
    public final void setupGuardianRelationSpinner() {

        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (NomineeRelation rel : guardianRelations) {
            SpinnerItem item = new SpinnerItem();
            item.setName(rel.getDescription());
            item.setDescription("");
            item.setSelected(true);
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        guardianRelationSpinner.setAdapter(adapter);

        guardianRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen text is read from the row view's tvSelect label, not from the list by
                // position.
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String accountName = tvTitle.getText().toString();
                getGuardianRelationInput().setText(accountName);
                // Matching is case-insensitive and does not stop at the first hit, so with
                // duplicate descriptions the last one's code is kept. With no match, the previous
                // code stays.
                for (NomineeRelation rel : getGuardianRelations()) {
                    if (rel.getDescription().equalsIgnoreCase(accountName)) {
                        setGuardianRelationCode(rel.getCode());
                    }
                }

                // The selected flags let the adapter mark the current row, and
                // notifyDataSetChanged redraws once they move. For example, choosing index 2 of
                // four clears 0, 1 and 3 and sets 2.
                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same pattern as the guardian spinner, storing nomineeRelationCode, which is sent as
     * NOM_RELATION when a nominee is chosen.
     */
    public final void setupNomineeRelationSpinner() {
        nomineeRelationInput.setKeyListener(null);
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (NomineeRelation relations : nomineeRelations) {
            SpinnerItem item = new SpinnerItem();
            item.setName(relations.getDescription());
            item.setDescription("");
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        nomineeRelationSpinner.setAdapter(adapter);

        nomineeRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String accountName = tvTitle.getText().toString();
                getNomineeRelationInput().setText(accountName);
                for (NomineeRelation relations : getNomineeRelations()) {
                    if (relations.getDescription().equalsIgnoreCase(accountName)) {
                        setNomineeRelationCode(relations.getCode());
                    }
                }

                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Acts only on ACTION_UP and only when isClickAllowed returns true. Returning true consumes
     * the touch; returning false leaves it to the field. Exceptions are recorded to Crashlytics
     * rather than rethrown.
     */
    private boolean onNomineeRelationTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                nomineeRelationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Each depository change clears the demat number and sets its allowed input. It also copies
     * the depository's demat flag and regex into dematRequirement and dematRegex.
     */
    public final void setupDepositorySpinner() {

        depositoryInput.setKeyListener(null);
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (DematDepository depository : depositories) {
            SpinnerItem item = new SpinnerItem();
            item.setName(depository.getName());
            item.setDescription("");
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        depositorySpinner.setAdapter(adapter);

        depositorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String accountName = tvTitle.getText().toString();
                getDepositoryInput().setText(accountName);

                // Rejects a whole insertion if any character is not a digit: returning "" discards
                // the insertion, returning null keeps it. Pasting "12a4" adds nothing, while
                // "1234" is kept.
                InputFilter lengthFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };

                // CDSL takes up to 16 digits. NSDL takes 14 because "IN" is prepended when sending
                // and validating, which makes 16 characters.
                InputFilter[] filterCdsl = new InputFilter[1];
                filterCdsl[0] = new InputFilter.LengthFilter(16);

                InputFilter[] filterNsdl = new InputFilter[1];
                filterNsdl[0] = new InputFilter.LengthFilter(14);

                // Depository names are compared case-insensitively, and the numeric input type and
                // filters are set only for CDSL and NSDL.
                if (accountName.equalsIgnoreCase("CDSL")) {
                    getDematPrefixLayout().setVisibility(View.GONE);
                    getDematInput().setText("");
                    getDematInput().setInputType(InputType.TYPE_CLASS_NUMBER);
                    getDematInput().setFilters(new InputFilter[]{lengthFilter, filterCdsl[0]});
                } else if (accountName.equalsIgnoreCase("NSDL")) {
                    getDematPrefixLayout().setVisibility(View.VISIBLE);
                    getDematInput().setText("");
                    getDematInput().setInputType(InputType.TYPE_CLASS_NUMBER);
                    getDematInput().setFilters(new InputFilter[]{lengthFilter, filterNsdl[0]});
                } else {
                    getDematPrefixLayout().setVisibility(View.GONE);
                    getDematInput().setText("");
                }

                // Without a name match, dematRequirement and dematRegex keep their previous
                // values.
                for (DematDepository depository : getDepositories()) {
                    if (depository.getName().equalsIgnoreCase(accountName)) {

                        dematRequirement = depository.getDematRequired();
                        dematRegex = depository.getRegex();
                    }
                }
                // "0" hides the demat field. validateInputs and both row builders also skip the
                // demat account for "0".
                if (dematRequirement.equalsIgnoreCase("0")) {
                    getDematAccountLayout().setVisibility(View.GONE);
                } else {
                    getDematAccountLayout().setVisibility(View.VISIBLE);
                }

                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Lists only FRMAC accounts that have both AC_NO_FORMATTED and SCHEME_TYPE, use scheme SBA,
     * CAA or CCA, and have a DC_FLG that is absent or "C". A missing FRMAC key or an empty array
     * gives an empty spinner.
     */
    public final void setupDebitAccountSpinner() {
        debitAccountInput.setKeyListener(null);
        debitAccountInput.setOnTouchListener((v, event) ->
                onDebitTouch(v, event));

        debitAccountInput.setOnFocusChangeListener((v, hasFocus) ->
                hideKeyboardForDebitAccount(v, hasFocus));

        ArrayList<SpinnerItem> list = new ArrayList<>();
        AbstractMap settingMap = AppState.setSettings.getSettingsMap();
        if (settingMap != null && settingMap.containsKey("FRMAC")) {
            JSONArray accountList = (JSONArray) settingMap.get("FRMAC");
            if (accountList != null && accountList.size() > 0) {
                Iterator<JSONObject> iterator = accountList.iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    if (obj.containsKey("AC_NO_FORMATTED") && obj.containsKey("SCHEME_TYPE")) {
                        if (obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                                || obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                                || obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")) {
                            if (!obj.containsKey("DC_FLG") || obj.get("DC_FLG").toString().equalsIgnoreCase("C")) {
                                SpinnerItem item = new SpinnerItem();
                                // The spinner shows maskAccountNumber's form of the number, and
                                // SCHEME_DESC becomes the row hint, or "null" when absent.
                                item.setName(maskAccountNumber(String.valueOf(obj.get("AC_NO_FORMATTED"))));
                                item.setDescription(String.valueOf(obj.get("SCHEME_DESC")));
                                if (list.size() == 0) {
                                    item.setSelected(true);
                                } else {
                                    item.setSelected(false);
                                }
                                list.add(item);
                            }
                        }
                    }
                }
            }
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        debitSpinner.setAdapter(adapter);

        debitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String accountNumber = tvTitle.getText().toString();
                TextView tvHint = (TextView) view.findViewById(R.id.tvHint);
                String accountHint = tvHint.getText().toString();
                // The shown number and hint are set before the balance request, because
                // addRequestParams reads ACC_NUM from this field with spaces removed.
                getDebitAccountInput().setText(accountNumber);
                getDebitAccountLayout().setHint(accountHint);
                requestService("getAccountBalance");

                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Handles a finished request. The session is checked first, then the method branches on the
     * service code. Any exception inside is recorded to Crashlytics and ends handling silently.
     */
    @Override
    public void onServiceResponse(String serviceCode, JSONObject result) {
        try {

            // An expired session stops processing before any service code is examined.
            if (!AppState.isSessionActive()) {
                showSessionExpiredOnUi();
                return;
            }
            if (serviceCode.equalsIgnoreCase("getAccountBalance")) {
                // Balance errors go through showErrorOnUi. A good balance response is shown
                // through runOnUiThread.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(() -> showAccountBalance(result));
                }
            } else if (serviceCode.equalsIgnoreCase("getCities")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // Cities are cleared on every good response, but the spinner is rebuilt only
                    // when CITYLIST has entries, so an empty list leaves the old spinner items.
                    cities.clear();
                    JSONArray statesArray = (JSONArray) result.get("CITYLIST");
                    if (statesArray != null && statesArray.size() > 0) {
                        Iterator<JSONObject> iterator = statesArray.iterator();
                        while (iterator.hasNext()) {
                            JSONObject obj = iterator.next();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("CODE", String.valueOf(obj.get("CITY_CODE")));
                            map.put("NAME", String.valueOf(obj.get("CITY_DESCN")));
                            cities.add(map);
                        }
                        getActivity().runOnUiThread(() ->
                                populateCitySpinner());
                    }
                }
            } else if (serviceCode.equalsIgnoreCase("validateService")) {

                // Error path by flowStep. Outside step 3, the error is simply shown. At step 3, a
                // non-final response asks for confirmation, while a final one is turned into
                // receipt rows and a published result.
                if (hasError()) {
                    // A blocked or locked MPIN is detected by upper-casing errorMessage and
                    // searching for either phrase. It takes priority over every flowStep check.
                    if (result.containsKey("errorMessage") && (String.valueOf(result.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(result.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();

                    } else if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                            return;
                        }
                        // Reached only for a final step 3 response, so the active dialog closes
                        // before the receipt is built.
                        dismissActiveDialog();

                        if (result.containsKey("responseCode")) {
                            transactionDate = "";
                            referenceId = "";
                            transactionId = "";
                            String errorMsg = "";
                            if(result.containsKey("TranDate")) {
                                transactionDate = String.valueOf(result.get("TranDate"));
                            }
                            // For a pending code, RefNo is split on " ~ " and the remainder on
                            // "@@@". For example, "R1 ~ Queued@@@T9" gives referenceId "R1",
                            // message "Queued" and transactionId "T9". Without "@@@", the
                            // transaction ID stays empty. A RefNo with no " ~ " throws
                            // ArrayIndexOutOfBoundsException, which the outer catch records.
                            if (String.valueOf(result.get("responseCode")).equalsIgnoreCase("P")) {
                                if(result.containsKey("RefNo")) {
                                    String RefNoRes=String.valueOf(result.get("RefNo"));
                                    String[] response=RefNoRes.split(" ~ ");
                                    referenceId=response[0];
                                    String[] response2=response[1].split("@@@");
                                    errorMsg=response2[0];
                                    if(response2.length>1){
                                        transactionId=response2[1];
                                    }
                                }
                            }
                            else{
                                // Non-pending codes take their message from getErrorMessage, and
                                // the reference and transaction IDs stay empty.
                                errorMsg = getErrorMessage();
                            }

                            // Receipt rows must be built before publishResult, which hands
                            // detailRows to the result event.
                            buildReceiptDetails(transactionDate,referenceId,transactionId,String.valueOf(result.get("responseCode")));
                            publishResult(String.valueOf(result.get("responseCode")), errorMsg);
                        }
                        else{
                            // Without a responseCode, the outcome is reported as failed ("F") with
                            // the error message, keeping TranDate if present.
                            transactionDate = "";
                            referenceId = "";
                            transactionId = "";
                            if(result.containsKey("TranDate")) {
                                transactionDate = String.valueOf(result.get("TranDate"));
                            }
                            buildReceiptDetails(transactionDate,transactionId,referenceId,"F");
                            publishResult("F", getErrorMessage());
                        }
                    }

                } else if (flowStep.equalsIgnoreCase("1")) {

                    // On step 1 success, the confirmation rows are rebuilt from the current form
                    // and shown in the confirmation sheet along with the response.
                    buildConfirmationDetails();
                    showConfirmSheetOnUi(detailRows, result, false, false, serviceCode, "TRANSACTION");
                }
                else if (flowStep.equalsIgnoreCase("2")) {
                    handleFrmNextStepTxnOnUi(result, serviceCode);
                }
                else {
                    dismissActiveDialog();
                    if (result.containsKey("TranDate") && result.containsKey("RefNo")) {
                        transactionDate = String.valueOf(result.get("TranDate"));
                        String[] response=String.valueOf(result.get("RefNo")).split(" ~ ");
                        referenceId=response[0];
                        String[] response2=response[1].split("@@@");
                        if(response2.length>1){
                            transactionId=response2[1];
                        }
                        buildReceiptDetails(transactionDate,referenceId,transactionId,String.valueOf(result.get("responseCode")));
                        publishResult(String.valueOf(result.get("responseCode")), response2[0]);
                    }
                    else{
                        showErrorMessage(AppConstants.MSG_REQUEST_FAILED);
                    }
                }
            } else if (serviceCode.equalsIgnoreCase("generateFinTxnOtp")) {
                // For the OTP request, only failures are acted on here.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }

        } catch (Exception e) {
            // Any exception in handling, including a malformed RefNo split, is recorded and no
            // result is published.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
    }

    /**
     * Adds fields to postData according to the service code and returns the same object; any other
     * code passes through unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject postData) {
        if (serviceCode.equalsIgnoreCase("getAccountBalance")) {
            postData.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (serviceCode.equalsIgnoreCase("getCities")) {
            postData.put("STATE_CODE", stateExCode);
        } else if (serviceCode.equalsIgnoreCase("validateService")) {
            Bundle agsBundle = getArguments();
            postData.put("ACNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            // Amounts are taken from the displayed text with formatting stripped, so the amount
            // sent is the one the user saw.
            postData.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(investmentAmountText.getText())));
            postData.put("OPEN_DATE", String.valueOf(trancheDateText.getText()));
            postData.put("DUE_DATE", dueDate);
            postData.put("GRAMS", String.valueOf(gramsInput.getText()));
            postData.put("APPL_NAME", AppState.getApplicantName());
            // The DOB argument must have at least 10 characters. Only the first 10 are sent, and a
            // shorter value throws StringIndexOutOfBoundsException.
            postData.put("APPL_DOB", agsBundle.getString("DOB").substring(0, 10));
            postData.put("APPL_GENDER", agsBundle.getString("GENDER"));
            postData.put("APPL_CATEG", agsBundle.getString("CATEGORY"));
            postData.put("PAN", String.valueOf(panNumberText.getText()));
            postData.put("APPL_EMAIL", String.valueOf(emailInput.getText()));
            postData.put("APPL_ADD1", address1);
            postData.put("APPL_ADD2", address2);
            postData.put("APPL_ADD3", address3);
            postData.put("APPL_STATE", custState);
            postData.put("APPL_PINCODE", custPin);
            postData.put("APPL_MOBILE", AppState.getUserId());
            postData.put("PERGRAM_AMT", stripAmountFormatting(String.valueOf(ratePerGramText.getText())));
            postData.put("DP_NAME", String.valueOf(depositoryInput.getText()));
            // For NSDL, the typed 14 digits get the "IN" prefix, so "12345678901234" becomes
            // "IN12345678901234". Other depositories send the number as typed.
            if (String.valueOf(depositoryInput.getText()).equalsIgnoreCase("NSDL")) {
                postData.put("DP_ID", "IN" + dematAccountInput.getText());
            } else {
                postData.put("DP_ID", String.valueOf(dematAccountInput.getText()));
            }
            postData.put("INVEST_ID", String.valueOf(investorIdText.getText()));
            postData.put("TRANCHE", trancheNumber);

            // The nominee's city name goes in NOM_ADD2 and NOM_ADD3 is left empty. Guardian fields
            // are filled only when the minor switch is on.
            if (nomineeYesOption.isChecked()) {
                postData.put("NOM_NAME", String.valueOf(nomineeNameInput.getText()));
                postData.put("NOM_RELATION", nomineeRelationCode);
                postData.put("NOM_DOB", String.valueOf(nomineeDobInput.getText()));
                postData.put("NOM_ADD1", String.valueOf(nomineeAddressInput.getText()));
                postData.put("NOM_ADD2", String.valueOf(nomineeCityInput.getText()));
                postData.put("NOM_ADD3", "");
                postData.put("NOM_STATE", nomineeStateCode);
                postData.put("NOM_PINCODE", String.valueOf(nomineePincodeInput.getText()));
                if (minorSwitch.isChecked()) {
                    postData.put("NOM_GUARD", String.valueOf(guardianNameInput.getText()));
                    postData.put("NOM_GUARD_RELATION", guardianRelationCode);
                }
                else{
                    postData.put("NOM_GUARD", "");
                    postData.put("NOM_GUARD_RELATION", "");
                }
            }
            else {
                // Without a nominee, every nominee key is still sent, with an empty value.
                postData.put("NOM_NAME", "");
                postData.put("NOM_RELATION", "");
                postData.put("NOM_DOB", "");
                postData.put("NOM_ADD1", "");
                postData.put("NOM_ADD2", "");
                postData.put("NOM_ADD3", "");
                postData.put("NOM_STATE", "");
                postData.put("NOM_PINCODE", "");
                postData.put("NOM_GUARD", "");
                postData.put("NOM_GUARD_RELATION", "");
            }
            // CONFIRM_REQ carries the current flow step, which is also the step onServiceResponse
            // uses to interpret the reply.
            postData.put("CONFIRM_REQ", flowStep);
            postData.put("SERVICE_CODE", "SOVGOLDBOND");
            // Only step 3 carries the MPIN and OTP. Both are cleared right after being added, so a
            // later request cannot resend them.
            if (flowStep.equalsIgnoreCase("3")) {
                postData.put("TRAN_PIN", mpinValue);
                postData.put("OTP", otpValue);
                mpinValue = "";
                otpValue = "";
            }

        }
        return postData;
    }

    /**
     * Shows the dialog through runOnUiThread. A failure here, such as a missing activity, is
     * recorded instead of thrown.
     */
    public void showErrorMessage(String message) {
        try {
            getActivity().runOnUiThread(() ->
                    showErrorDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * The dialog cannot be dismissed without pressing OK.
     */
    private void showErrorDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, id) ->
                        onErrorDialogConfirmed(dialog1, id))
                .setCancelable(false)
                .show();

        // FLAG_SECURE is applied to this dialog's window only when AppState.secureScreen is set.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Posts the fragment's own service code from its arguments as a sticky ServiceCodeEvent, not
     * the code of the request that failed.
     */
    private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
        EventBus eventBus = EventBus.getDefault();
        eventBus.postSticky(new ServiceCodeEvent(serviceCode));
    }

    @Override
    public void handleOtpAction(String action) {
    }

    /**
     * Reveals the balance row. validateInputs treats empty balance text as insufficient balance
     * and compares the amount against this text.
     */
    private void showAccountBalance(JSONObject result) {
        balanceLayout.setVisibility(View.VISIBLE);
        availableBalanceText.setText(" ` " + BankingBaseFragment.formatAmount(String.valueOf(result.get("AvailBal"))));
    }

    /**
     * Shows the city field and lists the fetched city names, with the first marked selected. Only
     * the city name is kept, and it is sent later as NOM_ADD2.
     */
    public final void populateCitySpinner() {
        nomineeCityLayout.setVisibility(View.VISIBLE);
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (HashMap<String, String> city : cities) {
            SpinnerItem item = new SpinnerItem();
            item.setName(city.get("NAME"));
            item.setDescription("");
            item.setSelected(true);
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        nomineeCitySpinner.setAdapter(adapter);

        nomineeCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String accountName = tvTitle.getText().toString();
                getNomineeCityInput().setText(accountName);

                for (HashMap<String, String> city : getCities()) {
                    if (city.get("NAME").equalsIgnoreCase(accountName)) {
                        break;
                    }
                }

                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Lists countries with the first marked selected. A selection stores the country's CODE, and
     * validateInputs applies the six-digit pincode rule only when that code is "IN".
     */
    public final void populateCountrySpinner() {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (HashMap<String, String> country : countries) {
            SpinnerItem item = new SpinnerItem();
            item.setName(country.get("NAME"));
            item.setDescription("");
            item.setSelected(true);
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        nomineeCountrySpinner.setAdapter(adapter);

        nomineeCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String countryName = tvTitle.getText().toString();
                getNomineeCountryInput().setText(countryName);

                // The loop stops at the first case-insensitive name match. With no match,
                // countryCode and the pincode rules stay as they were.
                for (HashMap<String, String> country : getCountries()) {
                    if (!country.get("NAME").equalsIgnoreCase(countryName)) {
                        continue;
                    }
                    setCountryCode(country.get("CODE"));
                    // countries that need a state take a 6 digit numeric pincode
                    if (country.get("STATE_REQ").equalsIgnoreCase("1")) {
                        getNomineeStateLayout().setVisibility(View.VISIBLE);
                        getNomineePincodeInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        getNomineePincodeInput().setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        // Countries without states clear and hide both state and city, and allow
                        // up to 10 characters of any text for the pincode.
                        getNomineeStateInput().setText("");
                        getNomineeCityInput().setText("");
                        getNomineeStateLayout().setVisibility(View.GONE);
                        getNomineeCityLayout().setVisibility(View.GONE);
                        getNomineePincodeInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        getNomineePincodeInput().setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    break;
                }

                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Lists states with the first marked selected. A selection stores both state codes, clears the
     * city, and requests the city list for the new state.
     */
    public final void populateStateSpinner() {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (HashMap<String, String> state : states) {
            SpinnerItem item = new SpinnerItem();
            item.setName(state.get("NAME"));
            item.setDescription("");
            item.setSelected(true);
            if (list.size() == 0) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            list.add(item);
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, list);
        nomineeStateSpinner.setAdapter(adapter);

        nomineeStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tvSelect);
                String stateName = tvTitle.getText().toString();
                getNomineeStateInput().setText(stateName);

                for (HashMap<String, String> state : getStates()) {
                    if (state.get("NAME").equalsIgnoreCase(stateName)) {
                        setNomineeStateCode(state.get("CODE"));
                        setStateExCode(state.get("EXCODE"));
                        break;
                    }
                }
                // The city is cleared because it belonged to the previous state; the new list
                // arrives through onServiceResponse.
                getNomineeCityInput().setText("");
                // getCities sends stateExCode, so the code must be set above before this request.
                requestService("getCities");

                for (int index = 0; index < list.size(); index++) {
                    if (i == index) {
                        list.get(i).setSelected(true);
                    } else {
                        list.get(index).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Every requestService call from this class goes through validateInputs, which calls
     * super.requestService only after its checks pass.
     */
    public void requestService(String serviceCode) {
        validateInputs(serviceCode);
    }

    /**
     * Each touch handler below follows onNomineeRelationTouch. On ACTION_UP, when isClickAllowed
     * returns true, it opens its spinner or picker and consumes the touch.
     */
    private boolean onDepositoryTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                depositorySpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean onDebitTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                debitSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean onGuardianRelationTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                guardianRelationSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private boolean onCityTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                nomineeCitySpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean onStateTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                nomineeStateSpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean onCountryTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                nomineeCountrySpinner.performClick();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The picker opens on today's date and cannot go past it, so only past or current dates can be
     * chosen.
     */
    private boolean onDobTouch(View v, MotionEvent event) {
        try {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isClickAllowed()) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                Date currentDate = cal.getTime();

                cal.add(Calendar.YEAR, -18);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                Date minDate = cal.getTime();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        (view, yearNew, monthOfYear, dayOfMonth) ->
                                onDateSet(view, yearNew, monthOfYear, dayOfMonth), year, month, day);

                // The maximum date is now, taken before the calendar is moved back.
                datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());

                datePickerDialog.show();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * DatePicker months start at 0, hence the +1, and day and month are zero-padded. Day 5 in
     * month index 2 gives "05-03-" followed by the year, matching the dd-MM-yyyy pattern that
     * isNomineeMinor parses.
     */
    private void onDateSet(DatePicker view, int yearNew, int monthOfYear, int dayOfMonth) {
        String day = String.format("%02d", dayOfMonth);
        String month = String.format("%02d", monthOfYear + 1);
        nomineeDobInput.setText(day + "-" + month + "-" + yearNew);
    }

    /**
     * Returns true when the date of birth is on or after the moment exactly 18 years before now.
     * The parsed date falls at midnight, so on the 18th birthday it lies before that moment and
     * the nominee counts as an adult. An empty field returns false.
     */
    public boolean isNomineeMinor() {
        if (!String.valueOf(nomineeDobInput.getText()).equalsIgnoreCase("")) {
            DateFormat selectedFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date selectedDate = null, minDate = null;
            try {
                selectedDate = selectedFormat.parse(String.valueOf(nomineeDobInput.getText()).trim());
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -18);
                minDate = cal.getTime();

            } catch (ParseException e) {
            }

            if( selectedDate.after(minDate) || selectedDate.equals(minDate))
                return true;
        }

        return false;
    }

    /**
     * Only getAccountBalance and validateService have checks; any other code goes straight to
     * super.requestService. The first failing check shows its message, usually on the related
     * field, and returns without sending.
     */
    public final void validateInputs(String serviceCode) {
        Bundle agsBundle = getArguments();
        if (serviceCode.equalsIgnoreCase("getAccountBalance")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Account", debitAccountInput);
                return;
            }
        } else if (serviceCode.equalsIgnoreCase("validateService")) {

            // The email is checked for presence first and then with EmailValidator.
            if (emailInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter your Email Address", emailInput);
                return;
            } else if (!new EmailValidator().isValid(String.valueOf(emailInput.getText()))) {
                showTextInputMessageOnUi("Invalid Email Address", emailInput);
                return;
            } else if (gramsInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter grams to be applied", gramsInput);
                return;
            } else if (gramsInput.getText().toString().equalsIgnoreCase("0")) {
                showTextInputMessageOnUi("Grams cannot be zero", gramsInput);
                return;
            } else if (Double.valueOf(gramsInput.getText().toString()) < 1) {
                // "0" is caught by its text above. Other values such as "0.0" or "0.5" parse below
                // 1 and fail here.
                showTextInputMessageOnUi("Minimum 1 Grams should be applied", gramsInput);
                return;
            } else if ((Double.valueOf(gramsInput.getText().toString()) + Integer.valueOf(agsBundle.getString("TOTALGRAMS"))) > Integer.parseInt(totalSgbGramLimit)) {
                // Adds the new grams to the grams already held from TOTALGRAMS and compares the
                // sum with the limit. With a limit of 4000 and 3998 held, 2 grams reach exactly
                // 4000 and pass, while 3 grams give 4001 and fail.
                showTextInputMessageOnUi("Total Grams limit exceeded", gramsInput);
                return;
            } else if (availableBalanceText.getText().toString().equalsIgnoreCase("")) {
                // Empty balance text means no balance has been shown yet, so the request is
                // refused.
                showErrorOnUi("Insufficient Balance");
                return;
            } else if (!dematRequirement.equalsIgnoreCase("0") && dematAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Demat Account", dematAccountInput);
                return;
            } else if (!dematRequirement.equalsIgnoreCase("0") && !isDematValid()) {
                // Skipped when dematRequirement is "0"; otherwise isDematValid applies the
                // depository regex.
                showTextInputMessageOnUi("Entered demat account number is invalid. Please enter the correct demat account number", dematAccountInput);
                return;
            } else if (nomineeYesOption.isChecked()) {
                // Nominee checks run in this order: date of birth, name, address, pincode, the
                // Indian pincode rule, then the guardian name when the date or the switch marks a
                // minor.
                if (nomineeDobInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee Date of Birth cannot be blank", nomineeDobInput);
                    return;
                } else if (nomineeNameInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee name cannot be blank", nomineeNameInput);
                    return;
                } else if (nomineeAddressInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee address cannot be blank", nomineeAddressInput);
                    return;
                } else if (nomineePincodeInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Nominee Pincode cannot be blank", nomineePincodeInput);
                    return;
                } else if (countryCode.equalsIgnoreCase("IN") && (String.valueOf(nomineePincodeInput.getText()).length() < 6 || nomineePincodeInput.getText().toString().equalsIgnoreCase("000000"))) {
                    // For country code "IN", a pincode shorter than 6 characters or equal to
                    // "000000" is rejected. The country spinner's filter already caps it at 6
                    // digits.
                    showTextInputMessageOnUi("Invalid Nominee pincode", nomineePincodeInput);
                    return;
                } else if (isNomineeMinor() && guardianNameInput.getText().toString().equalsIgnoreCase("")) {
                    showErrorOnUi("Please enter guardian details");
                    return;
                } else if (minorSwitch.isChecked() && guardianNameInput.getText().toString().equalsIgnoreCase("")) {
                    showTextInputMessageOnUi("Guardian name cannot be blank", guardianNameInput);
                    return;
                }
            }
            // Reached whether or not the nominee option is checked. compareTo returning 1 means
            // the amount is strictly greater than the balance, so an amount equal to the
            // balance passes. Both sides are parsed from display text with formatting
            // stripped.
            if (new BigDecimal(stripAmountFormatting(String.valueOf(investmentAmountText.getText()))).compareTo(new BigDecimal(stripAmountFormatting(String.valueOf(availableBalanceText.getText())).trim())) == 1) {
                showTextInputMessageOnUi("Insufficient Balance ", gramsInput);
                return;
            }

        }
        // Reached only when no check returned early.
        super.requestService(serviceCode);
    }

    /**
     * Each hideKeyboardFor method below hides the soft keyboard when its field gains focus and
     * skips a missing InputMethodManager; all eight behave alike.
     */
    public static void hideKeyboardForDepository(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForDebitAccount(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForNomineeRelation(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForGuardianRelation(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForCountry(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForStateInput(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForCityInput(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboardForDob(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Service.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * Private accessors used by the anonymous listeners and FieldTextWatcher; each setter returns
     * the value it stored.
     */
    private ArrayList<DematDepository> getDepositories() {
        return depositories;
    }

    private TextInputLayout getDematAccountLayout() {
        return dematAccountLayout;
    }

    private TextInputEditText getNomineeRelationInput() {
        return nomineeRelationInput;
    }

    private ArrayList<NomineeRelation> getNomineeRelations() {
        return nomineeRelations;
    }

    private String setNomineeRelationCode(String code) {
        this.nomineeRelationCode = code;
        return nomineeRelationCode;
    }

    private ArrayList<NomineeRelation> getGuardianRelations() {
        return guardianRelations;
    }

    private String setGuardianRelationCode(String code) {
        this.guardianRelationCode = code;
        return guardianRelationCode;
    }

    private TextInputEditText getGuardianRelationInput() {
        return guardianRelationInput;
    }

    private TextInputEditText getNomineeCountryInput() {
        return nomineeCountryInput;
    }

    private ArrayList<HashMap<String, String>> getCountries() {
        return countries;
    }

    private String setCountryCode(String code) {
        this.countryCode = code;
        return countryCode;
    }

    private TextInputLayout getNomineeStateLayout() {
        return nomineeStateLayout;
    }

    private TextInputEditText getNomineePincodeInput() {
        return nomineePincodeInput;
    }

    private TextInputEditText getNomineeStateInput() {
        return nomineeStateInput;
    }

    private TextInputEditText getNomineeCityInput() {
        return nomineeCityInput;
    }

    private TextInputLayout getNomineeCityLayout() {
        return nomineeCityLayout;
    }

    private ArrayList<HashMap<String, String>> getStates() {
        return states;
    }

    private String setNomineeStateCode(String code) {
        this.nomineeStateCode = code;
        return nomineeStateCode;
    }

    private String setStateExCode(String code) {
        this.stateExCode = code;
        return stateExCode;
    }

    private ArrayList<HashMap<String, String>> getCities() {
        return cities;
    }

    private TextInputEditText getGramsInput() {
        return gramsInput;
    }

    private double getRatePerGram() {
        return ratePerGram;
    }

    private double setRatePerGram(double ratePerGram) {
        this.ratePerGram = ratePerGram;
        return this.ratePerGram;
    }

    private TextView getRatePerGramText() {
        return ratePerGramText;
    }

    private double getInvestmentAmount() {
        return investmentAmount;
    }

    private double setInvestmentAmount(double investmentAmount) {
        this.investmentAmount = investmentAmount;
        return investmentAmount;
    }

    private TextView getInvestmentAmountText() {
        return investmentAmountText;
    }

    private TextView getInvestmentAmountLabel() {
        return investmentAmountLabel;
    }

    private LinearLayout getAmountWordsLayout() {
        return amountWordsLayout;
    }

    private TextView getAmountWordsText() {
        return amountWordsText;
    }

    private TextInputEditText getNomineeDobInput() {
        return nomineeDobInput;
    }

    private Switch getMinorSwitch() {
        return minorSwitch;
    }

    private TextInputEditText getDebitAccountInput() {
        return debitAccountInput;
    }

    private TextInputLayout getDebitAccountLayout() {
        return debitAccountLayout;
    }

    private TextInputEditText getDepositoryInput() {
        return depositoryInput;
    }

    private TextInputLayout getDematPrefixLayout() {
        return dematPrefixLayout;
    }

    private CustomEditText getDematInput() {
        return dematAccountInput;
    }

    /**
     * The drop-down width is the screen width minus 64dp in pixels. At 1080 pixels and density
     * 2.75, that is 1080 − 176 = 904. setSpinnerPopupHeight runs even if sizing the width failed.
     */
    @Override
    public void setSpinnerPopupWidth(final Spinner spinner) {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthPx = metrics.widthPixels - (4 * 16 * metrics.density);
            int width = (int) widthPx;
            spinner.setDropDownWidth(width);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        setSpinnerPopupHeight(spinner);
    }

    /**
     * Marks the transaction as completed and updated in AppState. It maps S to a success title, P
     * to pending and anything else to a retry title, then logs analytics. The event is posted
     * sticky, so a subscriber that registers later still receives it.
     */
    public final void publishResult(String status, String msg) {
        AppState.transactionCompleted = true;
        AppState.transactionUpdated = true;
        String transStatus = "";
        if (status.equalsIgnoreCase("S")) {
            transStatus = "Successful!!";
        } else if (status.equalsIgnoreCase("P")) {
            transStatus = "Pending!";
        } else {
            transStatus = "Sorry Try Again!";
        }

        logSovereignBondEvent(status);

        // detailRows is handed to the event, so the receipt rows for this status must be built
        // before this call.
        PaymentResultEvent event = new PaymentResultEvent("SOVGOLDBOND", status, transStatus, msg, detailRows, Boolean.FALSE, "#@#", null);
        EventBus eventBus = EventBus.getDefault();
        eventBus.postSticky(event);
    }
    /**
     * Shared by both row builders. Each clears it first, so it holds confirmation rows after step
     * 1 and receipt rows after a final response.
     */
    public ArrayList<HashMap<String, String>> detailRows;

    /**
     * Each row is a map with LABEL and VALUE, plus HINT for a caption and AMT "1" for amount
     * values. Rows with an empty LABEL continue the nominee or guardian entry above them.
     */
    public final void buildConfirmationDetails() {
        detailRows.clear();
        HashMap<String, String> item;

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.pan_number));
        item.put("VALUE", String.valueOf(panNumberText.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.email_id));
        item.put("VALUE", String.valueOf(emailInput.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.tranche_open_daate));
        item.put("VALUE", String.valueOf(trancheDateText.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.from));
        item.put("VALUE", String.valueOf(debitAccountInput.getText()));
        item.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.grams));
        // Grams get a "g" suffix, so "2.5" shows as "2.5g".
        item.put("VALUE", gramsInput.getText()+"g");
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.depository_name));
        item.put("VALUE", String.valueOf(depositoryInput.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.gold_rate));
        item.put("VALUE", stripAmountFormatting(String.valueOf(ratePerGramText.getText())));
        item.put("AMT", "1");
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.amount_invested));
        item.put("VALUE", stripAmountFormatting(String.valueOf(investmentAmountText.getText())));
        item.put("AMT", "1");
        detailRows.add(item);

        if(!dematRequirement.equalsIgnoreCase("0")){
            item = new HashMap<>();
            item.put("LABEL", getResources().getString(R.string.demat_accountnum));
            if(String.valueOf(depositoryInput.getText()).equalsIgnoreCase("NSDL")){
                item.put("VALUE", "IN"+String.valueOf(dematAccountInput.getText()));
            }
            else{
                item.put("VALUE", String.valueOf(dematAccountInput.getText()));
            }
            detailRows.add(item);
        }

        if(nomineeYesOption.isChecked()){
            item = new HashMap<>();
            item.put("LABEL", getResources().getString(R.string.nominee));
            item.put("VALUE", String.valueOf(nomineeNameInput.getText()));
            item.put("HINT", getResources().getString(R.string.name));
            detailRows.add(item);

            item = new HashMap<>();
            item.put("LABEL", "");
            item.put("VALUE", String.valueOf(nomineeRelationInput.getText()));
            item.put("HINT", getResources().getString(R.string.relation));
            detailRows.add(item);

            // The date of birth row appears only for a minor nominee.
            if(minorSwitch.isChecked()) {
                item = new HashMap<>();
                item.put("LABEL", "");
                item.put("VALUE", String.valueOf(nomineeDobInput.getText()));
                item.put("HINT", getResources().getString(R.string.dob));
                detailRows.add(item);
            }

            item = new HashMap<>();
            item.put("LABEL", "");
            // With the state field visible, the address has five lines: address, city, state,
            // country and pincode. Otherwise it has three: address, country and pincode.
            if(nomineeStateLayout.getVisibility()==View.VISIBLE) {
                item.put("VALUE", nomineeAddressInput.getText() + "\n" + nomineeCityInput.getText() + "\n" + nomineeStateInput.getText() + "\n" + nomineeCountryInput.getText() + "\n" + nomineePincodeInput.getText());
            }
            else {
                item.put("VALUE", nomineeAddressInput.getText()+"\n" + nomineeCountryInput.getText() + "\n" + nomineePincodeInput.getText());
            }
            item.put("HINT", getResources().getString(R.string.map_address)) ;
            detailRows.add(item);

            if(minorSwitch.isChecked()) {
                item = new HashMap<>();
                item.put("LABEL", getResources().getString(R.string.guardian));
                item.put("VALUE", String.valueOf(guardianNameInput.getText()));
                item.put("HINT", getResources().getString(R.string.name));
                detailRows.add(item);

                item = new HashMap<>();
                item.put("LABEL", "");
                item.put("VALUE", String.valueOf(guardianRelationInput.getText()));
                item.put("HINT", getResources().getString(R.string.relation));
                detailRows.add(item);
            }
        }
    }

    /**
     * Repeats the confirmation rows, then adds the transaction date on the amount row and the
     * transaction and reference IDs when non-empty. A final status row maps S, P and any other
     * code to successful, pending or failed.
     */
    public final void buildReceiptDetails(String txnDate,String refNo, String txnId,String status) {
        detailRows.clear();
        HashMap<String, String> item;

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.pan_number));
        item.put("VALUE", String.valueOf(panNumberText.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.email_id));
        item.put("VALUE", String.valueOf(emailInput.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.tranche_open_daate));
        item.put("VALUE", String.valueOf(trancheDateText.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.from));
        item.put("VALUE", String.valueOf(debitAccountInput.getText()));
        item.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.grams));
        item.put("VALUE", gramsInput.getText()+"g");
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.depository_name));
        item.put("VALUE", String.valueOf(depositoryInput.getText()));
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.gold_rate));
        item.put("VALUE", stripAmountFormatting(String.valueOf(ratePerGramText.getText())));
        item.put("AMT", "1");
        detailRows.add(item);

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.amount_invested));
        item.put("VALUE", stripAmountFormatting(String.valueOf(investmentAmountText.getText())));
        item.put("AMT", "1");
        // DTL attaches the transaction date to the amount row only when one was received.
        if (!txnDate.equalsIgnoreCase("")) {
            item.put("DTL", txnDate);
        }
        detailRows.add(item);

        if(!dematRequirement.equalsIgnoreCase("0")){
            item = new HashMap<>();
            item.put("LABEL", getResources().getString(R.string.demat_accountnum));
            if(String.valueOf(depositoryInput.getText()).equalsIgnoreCase("NSDL")){
                item.put("VALUE", "IN"+String.valueOf(dematAccountInput.getText()));
            }
            else{
                item.put("VALUE", String.valueOf(dematAccountInput.getText()));
            }
            detailRows.add(item);
        }



        if(nomineeYesOption.isChecked()){
            item = new HashMap<>();
            item.put("LABEL", getResources().getString(R.string.nominee));
            item.put("VALUE", String.valueOf(nomineeNameInput.getText()));
            item.put("HINT", getResources().getString(R.string.name));
            detailRows.add(item);

            item = new HashMap<>();
            item.put("LABEL", "");
            item.put("VALUE", String.valueOf(nomineeRelationInput.getText()));
            item.put("HINT", getResources().getString(R.string.relation));
            detailRows.add(item);

            if(minorSwitch.isChecked()) {
                item = new HashMap<>();
                item.put("LABEL", "");
                item.put("VALUE", String.valueOf(nomineeDobInput.getText()));
                item.put("HINT", getResources().getString(R.string.dob));
                detailRows.add(item);
            }

            item = new HashMap<>();
            item.put("LABEL", "");
            if(nomineeStateLayout.getVisibility()==View.VISIBLE) {
                item.put("VALUE", nomineeAddressInput.getText() + "\n" + nomineeCityInput.getText() + "\n" + nomineeStateInput.getText() + "\n" + nomineeCountryInput.getText() + "\n" + nomineePincodeInput.getText());
            }
            else {
                item.put("VALUE", nomineeAddressInput.getText()+"\n" + nomineeCountryInput.getText() + "\n" + nomineePincodeInput.getText());
            }
            item.put("HINT", getResources().getString(R.string.address));
            detailRows.add(item);

            if(minorSwitch.isChecked()) {
                item = new HashMap<>();
                item.put("LABEL", getResources().getString(R.string.guardian));
                item.put("VALUE", String.valueOf(guardianNameInput.getText()));
                item.put("HINT", "Name");
                detailRows.add(item);

                item = new HashMap<>();
                item.put("LABEL", "");
                item.put("VALUE", String.valueOf(guardianRelationInput.getText()));
                item.put("HINT", getResources().getString(R.string.relation));
                detailRows.add(item);
            }
        }

        if (!txnId.equalsIgnoreCase("")) {
            item = new HashMap<>();
            item.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            item.put("VALUE", txnId);
            detailRows.add(item);
        }

        if (!refNo.equalsIgnoreCase("")) {
            item = new HashMap<>();
            item.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            item.put("VALUE",refNo);
            detailRows.add(item);

        }

        item = new HashMap<>();
        item.put("LABEL", getResources().getString(R.string.transaction_status));
        if (status.equalsIgnoreCase("S")) {
            item.put("VALUE", getResources().getString(R.string.successful));
        } else if (status.equalsIgnoreCase("P")) {
            item.put("VALUE", getResources().getString(R.string.pending));
        } else {
            item.put("VALUE", getResources().getString(R.string.failed));
        }
        detailRows.add(item);
    }

    /**
     * One watcher class serves both the grams field and the date of birth field, choosing its
     * behaviour by the ID of the view it was built with.
     */
    public class FieldTextWatcher implements TextWatcher {
        public View view;

        public FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.edt_nomineedob:
                    // This watcher and onNomineeSwitchChanged feed each other. Unchecking the
                    // switch from here runs onNomineeSwitchChanged, which keeps this adult date.
                    // Unchecking it by hand over a minor date clears the field, which re-enters
                    // this watcher, and the empty-text check makes it do nothing. The listener
                    // only fires when the checked state actually changes.
                    if (!String.valueOf(getNomineeDobInput().getText()).equalsIgnoreCase("")) {
                        if (isNomineeMinor()) {
                            getMinorSwitch().setEnabled(true);
                            getMinorSwitch().setChecked(true);
                        } else {
                            getMinorSwitch().setEnabled(false);
                            getMinorSwitch().setChecked(false);
                        }
                    }

                    break;
                case R.id.edt_gram:
                    // Recomputes only for text that isSingleDecimal accepts, other than "" or ".".
                    // With a stripped rate of 6000 and "2.5" grams, the amount is 15000.0, which
                    // the "###.##" format renders as "15000"; 1234.567 would become "1234.57". Any
                    // other text hides the amount row and words.
                    if (isSingleDecimal(String.valueOf(getGramsInput().getText())) && !String.valueOf(getGramsInput().getText()).equalsIgnoreCase("") && !String.valueOf(getGramsInput().getText()).equalsIgnoreCase(".")) {
                        NumberFormat formatter = new DecimalFormat("###.##");
                        setRatePerGram(Double.valueOf(stripAmountFormatting(String.valueOf(getRatePerGramText().getText()))));
                        setInvestmentAmount(Double.valueOf(getGramsInput().getText().toString()) * getRatePerGram());
                        getInvestmentAmountText().setText("` " + BankingBaseFragment.formatAmount(String.valueOf(formatter.format(getInvestmentAmount()))));
                        getInvestmentAmountLabel().setVisibility(View.VISIBLE);
                        getInvestmentAmountText().setVisibility(View.VISIBLE);

                        getAmountWordsLayout().setVisibility(View.VISIBLE);
                        // The words are built from the displayed amount with its formatting
                        // stripped, so they match what is shown.
                        String points = AmountInWords.toWords(stripAmountFormatting(String.valueOf(getInvestmentAmountText().getText())));
                        getAmountWordsText().setText(points);
                    } else {
                        getInvestmentAmountLabel().setVisibility(View.GONE);
                        getInvestmentAmountText().setVisibility(View.GONE);
                        getAmountWordsLayout().setVisibility(View.GONE);
                        getAmountWordsText().setText("");
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Switching off hides the guardian section and clears the guardian name, so none is sent for
     * an adult nominee. The DOB is cleared only while it still makes the nominee a minor.
     */
    private void onNomineeSwitchChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            minorLayout.setVisibility(View.VISIBLE);
        } else {
            minorLayout.setVisibility(View.GONE);
            if (isNomineeMinor()) {
                nomineeDobInput.setText("");
            }
            guardianNameInput.setText("");
        }
    }

    /**
     * Validation and sending start only when isClickAllowed returns true.
     */
    private void onSubmitClick(View v) {
        if (isClickAllowed()) {
            validateInputs("validateService");
        }
    }

    /**
     * For the "NSDL" depository "IN" is prepended before matching. The whole string must match
     * dematRegex; an empty dematRegex (the depository has none) accepts any number. A pattern that
     * fails to compile leaves the result false.
     */
    public boolean isDematValid() {
        boolean valid = false;
        try {
            String finalDemat = dematAccountInput.getText().toString();
            if(String.valueOf(depositoryInput.getText()).equalsIgnoreCase("NSDL")) {
                finalDemat = "IN" + dematAccountInput.getText().toString();
            }

            Pattern regex = Pattern.compile(dematRegex);//regex for demat
            Matcher matcher = regex.matcher(finalDemat);
            if (dematRegex.isEmpty() || matcher.matches()) {
                valid = true;
            }

        }
        catch (Exception ex){
        }
        return valid;
    }

    /**
     * Logs a SOVGOLDBOND analytics event with STATUS SUCCESS, PENDING or FAILED, mapped from S, P
     * or anything else. A logging failure is recorded and does not stop publishResult from posting
     * its event.
     */
    public final void logSovereignBondEvent(String status) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", "SOVGOLDBOND");
            if (status.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (status.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent("SOVGOLDBOND", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}

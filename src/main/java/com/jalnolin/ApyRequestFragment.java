/*
 * Runs a form on which a customer enrols in a pension scheme and pays the contribution from a
 * debit account. It prefills details from the fragment arguments and from server replies, and it
 * collects answers on marital status, nominee, tax, FATCA and PRAN. Every server call goes through
 * validateInput, which checks fields and then calls the base requestService. addRequestParams
 * fills in the parameters for that call, and onServiceResponse handles each reply by its type
 * string. The replies chain in a fixed order: notice, then account setup, balance, customer
 * details, contribution, and terms. The final validateService call moves through the base flowStep
 * stages 1 to 3 and ends by posting a sticky PaymentResultEvent.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Every view is a public field, and so is the string state sent to the server. The radio listeners
 * write the flag fields (marriedFlag, taxFlag and so on), and addRequestParams reads those flags.
 * buildPreviewRows and buildResultRows ask the radios directly instead, so the flags and the
 * summary rows agree only while each listener has run for the current selection.
 */
@SuppressWarnings("Convert2Lambda")
public class ApyRequestFragment extends BankingBaseFragment {

    // UI labels
    public TextView screenTitle, maritalStatusLabel, beneficiaryLabel, taxLabel, fatcaLabel, slbLabel,
            pensionLabel, contributionLabel, minorStatusLabel, lblAvailableBalance, availableBalance,
            amountWordsLabel, termsView;

    /**
     * Both start hidden in the layout. balanceLayout becomes visible in showBalance after a
     * successful getAccountBalance reply. amountWordsLayout is shown only when the CheckApyAmt
     * reply passes the amount-in-words check.
     */
    public LinearLayout balanceLayout, amountWordsLayout;

    // Input layouts
    public TextInputLayout debitAccountLayout, customerNameLayout, mobileNumberLayout, mailIdLayout,
            panNumberLayout, aadhaarLayout, spouseNameLayout, contributionAmountLayout,
            nomineeNameLayout, nomineeRelationLayout, nomineeDobLayout, guardianNameLayout, pranLayout;

    // Spinners
    public Spinner debitSpinner, nomineeRelationSpinner;

    // Input fields
    public TextInputEditText debitAccountInput, customerNameInput, mobileNumberInput, mailIdInput,
            panNumberInput, aadhaarInput, spouseNameInput, contributionAmountInput,
            nomineeNameInput, relationInput, nomineeDobInput, guardianNameInput, pranInput;

    // Radio groups
    public RadioGroup maritalStatusGroup, beneficiaryGroup, taxGroup, fatcaGroup, slbGroup,
            pensionGroup, contributionGroup, minorGroup;

    // Radio buttons
    public RadioButton marriedRadio, notMarriedRadio, beneficiaryRadio, nonBeneficiaryRadio,
            taxYesRadio, taxNoRadio, fatcaYesRadio, fatcaNoRadio, slbYesRadio, slbNoRadio,
            pen1Radio, pen2Radio, pen3Radio, pen4Radio, pen5Radio,
            monthlyRadio, quarterlyRadio, yearlyRadio, minorRadio, notMinorRadio;

    /**
     * Stays hidden until a getTermsAndCondDtls reply arrives. It is hidden again whenever the
     * pension amount or the frequency changes, so new terms are fetched after each recalculation.
     */
    public RelativeLayout termsConditionLayout;

    /**
     * Must be checked before validateInput lets a validateService request through. The check runs
     * after all field checks and before the balance comparison.
     */
    public CheckBox termsCheckBox;

    /**
     * Only one of the two is meant to be visible at a time. A CheckApyAmt reply hides calculate
     * and shows proceed. Any change to the pension or frequency radios reverses this, so the user
     * must recalculate before proceeding.
     */
    public AppCompatButton calculateButton, proceedButton;

    // State
    public String aadhaarNumber = "", solId = "", title = "", finacleName = "", subscriberName = "",
            gender = "", dob = "", state = "", country = "", pincode = "",
            micr = "", ifsc = "", address = "", city = "",
            hintText = "", termsText = "", transactionDate = "", transactionId = "", referenceId = "", extraReference = "";

    /**
     * Flag defaults are sent unchanged if the user never touches the matching radio group.
     * frequency uses C for monthly, Q for quarterly and H otherwise. liteFlag is S or N. penAmount
     * starts at 1000 to match the first pension radio.
     */
    public String serviceCode = "", accountType = "", penAmount = "1000", pensionValue = "",
            frequency = "C", marriedFlag = "Y", nomineeFlag = "N", socialFlag = "Y", taxFlag = "Y", fatcaFlag = "Y", liteFlag = "S", selectedRelationCode = "";

    /**
     * Holds nominee relations parsed from AppState.getNomineeRelations in onViewCreated. The
     * spinner shows descriptions only, so this list maps the chosen description back to
     * selectedRelationCode.
     */
    public ArrayList<NomineeRelation> nomineeList = new ArrayList<>();

    /**
     * Shared buffer of label/value rows. buildPreviewRows and buildResultRows each clear it and
     * refill it. It is passed by reference to showConfirmSheetOnUi and PaymentResultEvent, so a
     * later rebuild replaces what those receivers see.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passes false for attachToRoot so the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.lc_apyrequest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // serviceCode identifies this service in the terms and validateService requests, in the
        // analytics events and in the EventBus events.
        serviceCode = getArguments().getString("SERVICE_CODE");
        screenTitle = view.findViewById(R.id.lblscreen_title);
        maritalStatusLabel = view.findViewById(R.id.lblmaritalStatus);
        beneficiaryLabel = view.findViewById(R.id.lblbeneficiary);
        taxLabel = view.findViewById(R.id.lbltax);
        fatcaLabel = view.findViewById(R.id.lblfatca);
        slbLabel = view.findViewById(R.id.lblslb);
        pensionLabel = view.findViewById(R.id.lblpension);
        contributionLabel = view.findViewById(R.id.lblcontribution);
        minorStatusLabel = view.findViewById(R.id.lblminorStatus);
        screenTitle.setTypeface(AppState.typeface);
        maritalStatusLabel.setTypeface(AppState.typeface);
        beneficiaryLabel.setTypeface(AppState.typeface);
        taxLabel.setTypeface(AppState.typeface);
        fatcaLabel.setTypeface(AppState.typeface);
        slbLabel.setTypeface(AppState.typeface);
        pensionLabel.setTypeface(AppState.typeface);
        contributionLabel.setTypeface(AppState.typeface);
        minorStatusLabel.setTypeface(AppState.typeface);

        balanceLayout = view.findViewById(R.id.balanceLayout);
        amountWordsLayout = view.findViewById(R.id.amountWordsLayout);
        lblAvailableBalance = view.findViewById(R.id.lblavlbalance);
        lblAvailableBalance.setTypeface(AppState.balanceLabelTypeface);
        availableBalance = view.findViewById(R.id.avlbalance);
        availableBalance.setTypeface(AppState.typefaceMedium);
        amountWordsLabel = view.findViewById(R.id.lblamountWords);
        amountWordsLabel.setTypeface(AppState.typeface);

        debitAccountLayout = view.findViewById(R.id.debitAc);
        debitAccountLayout.setTypeface(AppState.typefaceNormal);
        customerNameLayout = view.findViewById(R.id.customer_name);
        customerNameLayout.setTypeface(AppState.typefaceNormal);
        mobileNumberLayout = view.findViewById(R.id.mobile_number);
        mobileNumberLayout.setTypeface(AppState.typefaceNormal);
        mailIdLayout = view.findViewById(R.id.mail_id);
        mailIdLayout.setTypeface(AppState.typefaceNormal);
        // The mail, PAN and Aadhaar fields start hidden. The getApyDtl reply shows each one only
        // when the matching value in the reply is non-empty.
        mailIdLayout.setVisibility(View.GONE);
        panNumberLayout = view.findViewById(R.id.pan_number);
        panNumberLayout.setTypeface(AppState.typefaceNormal);
        panNumberLayout.setVisibility(View.GONE);
        aadhaarLayout = view.findViewById(R.id.aadhaar);
        aadhaarLayout.setTypeface(AppState.typefaceNormal);
        aadhaarLayout.setVisibility(View.GONE);
        spouseNameLayout = view.findViewById(R.id.spouse_name);
        spouseNameLayout.setTypeface(AppState.typefaceNormal);
        contributionAmountLayout = view.findViewById(R.id.lblcontributionAmount);
        contributionAmountLayout.setTypeface(AppState.typefaceNormal);
        // Hidden until a CheckApyAmt reply supplies the contribution amount. Pension or frequency
        // changes hide it again.
        contributionAmountLayout.setVisibility(View.GONE);
        nomineeNameLayout = view.findViewById(R.id.nominee_name);
        nomineeNameLayout.setTypeface(AppState.typefaceNormal);
        nomineeRelationLayout = view.findViewById(R.id.nominee_relation);
        nomineeRelationLayout.setTypeface(AppState.typefaceNormal);
        nomineeDobLayout = view.findViewById(R.id.nominee_dob);
        nomineeDobLayout.setTypeface(AppState.typefaceNormal);
        guardianNameLayout = view.findViewById(R.id.guardian_name);
        guardianNameLayout.setTypeface(AppState.typefaceNormal);
        pranLayout = view.findViewById(R.id.pran_num);
        pranLayout.setTypeface(AppState.typefaceNormal);
        // Nominee DOB and guardian name are needed only for a minor nominee. The minor radio
        // listener shows both fields and validateInput then requires both.
        nomineeDobLayout.setVisibility(View.GONE);
        guardianNameLayout.setVisibility(View.GONE);

        debitAccountInput = view.findViewById(R.id.edt_debitAc);
        customerNameInput = view.findViewById(R.id.edt_customername);
        // A null key listener stops keyboard editing. These values come only from arguments or
        // server replies, so the user cannot alter what is sent.
        customerNameInput.setKeyListener(null);
        mobileNumberInput = view.findViewById(R.id.edt_mobileNumber);
        mobileNumberInput.setKeyListener(null);
        mailIdInput = view.findViewById(R.id.edt_mailId);
        mailIdInput.setKeyListener(null);
        panNumberInput = view.findViewById(R.id.edt_panNumber);
        panNumberInput.setKeyListener(null);
        aadhaarInput = view.findViewById(R.id.edt_aadhaar);
        aadhaarInput.setKeyListener(null);
        spouseNameInput = view.findViewById(R.id.edt_spousename);
        contributionAmountInput = view.findViewById(R.id.edt_contAmount);
        contributionAmountInput.setTypeface(AppState.typefaceMedium);
        contributionAmountInput.setKeyListener(null);
        nomineeNameInput = view.findViewById(R.id.edt_nomineename);
        relationInput = view.findViewById(R.id.edt_nomrelation);
        nomineeDobInput = view.findViewById(R.id.edt_nomineedob);
        // The DOB can only be set through the date picker opened by onDobTouched, which keeps the
        // dd-MM-yyyy format and the age range it enforces.
        nomineeDobInput.setKeyListener(null);
        guardianNameInput = view.findViewById(R.id.edt_guardianname);
        pranInput = view.findViewById(R.id.edt_pran);

        maritalStatusGroup = view.findViewById(R.id.marital_status);
        beneficiaryGroup = view.findViewById(R.id.benef_status);
        taxGroup = view.findViewById(R.id.tax_status);
        fatcaGroup = view.findViewById(R.id.fatca_status);
        slbGroup = view.findViewById(R.id.slb_status);
        pensionGroup = view.findViewById(R.id.pension_amount);
        contributionGroup = view.findViewById(R.id.contribution_status);
        minorGroup = view.findViewById(R.id.minor_status);

        marriedRadio = view.findViewById(R.id.married);
        marriedRadio.setTypeface(AppState.typefaceNormal);
        notMarriedRadio = view.findViewById(R.id.notmarried);
        notMarriedRadio.setTypeface(AppState.typefaceNormal);
        beneficiaryRadio = view.findViewById(R.id.beneficiary);
        beneficiaryRadio.setTypeface(AppState.typefaceNormal);
        nonBeneficiaryRadio = view.findViewById(R.id.nonbeneficiary);
        nonBeneficiaryRadio.setTypeface(AppState.typefaceNormal);
        taxYesRadio = view.findViewById(R.id.taxyes);
        taxYesRadio.setTypeface(AppState.typefaceNormal);
        taxNoRadio = view.findViewById(R.id.taxno);
        taxNoRadio.setTypeface(AppState.typefaceNormal);
        fatcaYesRadio = view.findViewById(R.id.fatcayes);
        fatcaYesRadio.setTypeface(AppState.typefaceNormal);
        fatcaNoRadio = view.findViewById(R.id.fatcano);
        fatcaNoRadio.setTypeface(AppState.typefaceNormal);
        slbYesRadio = view.findViewById(R.id.slbyes);
        slbYesRadio.setTypeface(AppState.typefaceNormal);
        slbNoRadio = view.findViewById(R.id.slbano);
        slbNoRadio.setTypeface(AppState.typefaceNormal);
        pen1Radio = view.findViewById(R.id.pen1);
        pen1Radio.setTypeface(AppState.typefaceNormal);
        pen2Radio = view.findViewById(R.id.pen2);
        pen2Radio.setTypeface(AppState.typefaceNormal);
        pen3Radio = view.findViewById(R.id.pen3);
        pen3Radio.setTypeface(AppState.typefaceNormal);
        pen4Radio = view.findViewById(R.id.pen4);
        pen4Radio.setTypeface(AppState.typefaceNormal);
        pen5Radio = view.findViewById(R.id.pen5);
        pen5Radio.setTypeface(AppState.typefaceNormal);
        monthlyRadio = view.findViewById(R.id.monthly);
        monthlyRadio.setTypeface(AppState.typefaceNormal);
        quarterlyRadio = view.findViewById(R.id.quarterly);
        quarterlyRadio.setTypeface(AppState.typefaceNormal);
        yearlyRadio = view.findViewById(R.id.yearly);
        yearlyRadio.setTypeface(AppState.typefaceNormal);
        minorRadio = view.findViewById(R.id.minor);
        minorRadio.setTypeface(AppState.typefaceNormal);
        notMinorRadio = view.findViewById(R.id.notminor);
        notMinorRadio.setTypeface(AppState.typefaceNormal);

        termsConditionLayout = view.findViewById(R.id.termsConditionLayout);
        // The terms block starts hidden because its text comes from the getTermsAndCondDtls reply,
        // which is requested only after a contribution is calculated.
        termsConditionLayout.setVisibility(View.GONE);
        termsCheckBox = view.findViewById(R.id.termsCondition);
        termsView = view.findViewById(R.id.terms);
        termsView.setTypeface(AppState.typefaceNormal);

        calculateButton = view.findViewById(R.id.btn_calculate);
        calculateButton.setTypeface(AppState.typefaceBold);
        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.typefaceBold);
        // Proceed stays hidden until the first successful CheckApyAmt reply, so validateService
        // cannot be reached without a calculated contribution amount.
        proceedButton.setVisibility(View.GONE);

        //setup values
        customerNameInput.setText(getArguments().getString("CUST_NAME"));
        // Name and mobile come from the fragment arguments CUST_NAME and CUST_MOBILE_NUM. Both
        // fields are read-only, and their text is echoed into the preview and result rows.
        mobileNumberInput.setText(getArguments().getString("CUST_MOBILE_NUM"));

        // The touch listener opens the date picker. The focus listener closes the soft keyboard,
        // since this field takes no typed input.
        nomineeDobInput.setOnTouchListener((vw, mEvt) -> onDobTouched(vw, mEvt));
        nomineeDobInput.setOnFocusChangeListener((vw, focused) -> hideKeyboardOnFocus(vw, focused));

        maritalStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The spouse name is cleared on every change. Switching to not married therefore
                // sends an empty SPOUSENAME and drops the spouse row from the summaries.
                spouseNameInput.setText("");
                if (marriedRadio.isChecked()) {
                    marriedFlag = "Y";
                    spouseNameLayout.setVisibility(View.VISIBLE);
                } else {
                    marriedFlag = "N";
                    spouseNameLayout.setVisibility(View.GONE);
                }
            }
        });
        minorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Both nominee fields are cleared on every change, so a DOB or guardian entered
                // for a minor is never sent after switching to an adult nominee.
                guardianNameInput.setText("");
                nomineeDobInput.setText("");
                if (minorRadio.isChecked()) {
                    nomineeFlag = "Y";
                    nomineeDobLayout.setVisibility(View.VISIBLE);
                    guardianNameLayout.setVisibility(View.VISIBLE);
                } else {
                    nomineeFlag = "N";
                    nomineeDobLayout.setVisibility(View.GONE);
                    guardianNameLayout.setVisibility(View.GONE);
                }
            }
        });
        beneficiaryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // socialFlag is sent as SOCIAL_FLAG. The preview shows the same answer under the
                // apy1 label.
                if (beneficiaryRadio.isChecked()) {
                    socialFlag = "Y";
                } else {
                    socialFlag = "N";
                }
            }
        });
        taxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (taxYesRadio.isChecked()) {
                    taxFlag = "Y";
                } else {
                    taxFlag = "N";
                }
            }
        });
        fatcaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (fatcaYesRadio.isChecked()) {
                    fatcaFlag = "Y";
                } else {
                    fatcaFlag = "N";
                }
            }
        });
        slbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Clearing the PRAN on each change means the PRAN rules in validateInput apply
                // afresh when the S option is picked again. With N selected, PRAN goes out empty.
                pranInput.setText("");
                if (slbYesRadio.isChecked()) {
                    liteFlag = "S";
                    pranLayout.setVisibility(View.VISIBLE);
                } else {
                    liteFlag = "N";
                    pranLayout.setVisibility(View.GONE);
                }
            }
        });
        pensionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any change to the pension amount voids the earlier calculation. The amount,
                // words and terms are hidden, and calculate replaces proceed, so a new CheckApyAmt
                // must run before submitting.
                contributionAmountLayout.setVisibility(View.GONE);
                amountWordsLayout.setVisibility(View.GONE);
                termsConditionLayout.setVisibility(View.GONE);
                calculateButton.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.GONE);

                // Each radio maps to a fixed string amount. The else branch gives 5000 for pen5,
                // and also for any state in which none of pen1 to pen4 is checked.
                if (pen1Radio.isChecked()) {
                    penAmount = "1000";
                } else if (pen2Radio.isChecked()) {
                    penAmount = "2000";
                } else if (pen3Radio.isChecked()) {
                    penAmount = "3000";
                } else if (pen4Radio.isChecked()) {
                    penAmount = "4000";
                } else {
                    penAmount = "5000";
                }
            }
        });
        contributionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Same reset as the pension group: a new frequency changes the contribution, so
                // the earlier amount and terms are hidden until recalculated.
                contributionAmountLayout.setVisibility(View.GONE);
                amountWordsLayout.setVisibility(View.GONE);
                termsConditionLayout.setVisibility(View.GONE);
                calculateButton.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.GONE);

                // C, Q and H are the codes sent as FREQUENCY and CONFREQ. The row builders turn C
                // into the monthly label, Q into quarterly, and anything else into the yearly
                // label.
                if (monthlyRadio.isChecked()) {
                    frequency = "C";
                } else if (quarterlyRadio.isChecked()) {
                    frequency = "Q";
                } else {
                    frequency = "H";
                }
            }
        });

        // Calculate only asks for the contribution. Proceed starts the submission and its
        // validation.
        calculateButton.setOnClickListener(v -> onCalculateClicked(v));
        proceedButton.setOnClickListener(v -> onProceedClicked(v));

        nomineeRelationSpinner = view.findViewById(R.id.nom_relationSpinner);
        // Clearing first stops a recreated view from appending a second copy of each relation.
        nomineeList.clear();

        // If the relation source is null or empty, the spinner has no items and relationInput
        // stays blank. validateInput then blocks submission with the nominee relation message.
        if (AppState.getNomineeRelations() != null && AppState.getNomineeRelations().size() > 0) {
            for (Object item : AppState.getNomineeRelations()) {
                JSONObject nom = (JSONObject) item;
                NomineeRelation nomineeRelation = new NomineeRelation();
                // Each source entry must be a JSONObject with nomineeCode and nomineeDesc. A
                // missing key makes get return null, and toString then throws.
                nomineeRelation.setCode(nom.get("nomineeCode").toString());
                nomineeRelation.setDescription(nom.get("nomineeDesc").toString());
                nomineeList.add(nomineeRelation);
            }
        }
        setupNomineeSpinner();
        relationInput.setKeyListener(null);
        // relationInput is read-only. A tap on it opens the hidden spinner through
        // onRelationTouched, and the spinner's selection writes the text back.
        relationInput.setOnTouchListener((vw, mEvt) -> onRelationTouched(vw, mEvt));
        // Sets the spinner's popup width through the base helper.
        setSpinnerPopupWidth(nomineeRelationSpinner);

        debitSpinner = view.findViewById(R.id.debitSpinner);
        // This notice starts the setup chain. Its OK button calls onConfirmed, which sets up the
        // debit account spinner, so the account and balance calls run only after the user
        // acknowledges it.
        showNotice("Any citizen who is or has been an income-tax payer is not eligible to join APY");
    }

    /**
     * Builds SpinnerItem rows from nomineeList and keeps the checked flag on each row in step with
     * the selected position. The listener copies the chosen description into relationInput and its
     * code into selectedRelationCode.
     */
    public final void setupNomineeSpinner() {

        relationInput.setKeyListener(null);

        // Build the spinner items from the nominee relation list
        ArrayList<SpinnerItem> spinnerValues = new ArrayList<>();
        for (NomineeRelation nominee : nomineeList) {
            SpinnerItem spnrItem = new SpinnerItem();
            spnrItem.setName(nominee.getDescription());
            spnrItem.setDetail("");
            // Only the first item starts checked. This matches the spinner's default position of 0
            // before the user picks anything.
            if (spinnerValues.size() == 0) {
                spnrItem.setChecked(true);
            } else {
                spnrItem.setChecked(false);
            }

            //Populating the Model objects
            spinnerValues.add(spnrItem);
        }
        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerValues);
        nomineeRelationSpinner.setAdapter(adapter);
        nomineeRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View vw, int position, long l) {
                // get the label name from the spinner selected item
                final TextView textView = vw.findViewById(R.id.tvSelect);
                // The label is read from the tvSelect view of the selected row, not from
                // nomineeList by position, so it is always exactly what the adapter displayed.
                String selected = textView.getText().toString();
                relationInput.setText(selected);
                // Descriptions are matched ignoring case, and the loop does not stop at the first
                // match. If two relations share a description, the last one's code is kept.
                for (NomineeRelation nom : nomineeList) {
                    if (nom.getDescription().equalsIgnoreCase(selected)) {
                        selectedRelationCode = nom.getCode();
                    }
                }
                // Every row's checked flag is reset so that exactly one row, the selected
                // position, is marked. notifyDataSetChanged then redraws the ticks.
                for (int i = 0; i < spinnerValues.size(); i++) {
                    if (position == i) {
                        spinnerValues.get(position).setChecked(true);
                    } else {
                        spinnerValues.get(i).setChecked(false);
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
     * "input_method" is the input method system service name. The keyboard is hidden only when the
     * view gains focus, and the call does nothing if the service lookup returns null.
     */
    public static void hideKeyboardOnFocus(View view, boolean focused) {
        if (focused) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * No fields are checked here. validateInput passes CheckApyAmt straight to requestService, and
     * the request uses only AGE, penAmount and frequency.
     */
    private void onCalculateClicked(View view) {
        validateInput("CheckApyAmt");
    }

    /**
     * The start event is logged before validation runs, so it is recorded even when a field check
     * stops the request.
     */
    private void onProceedClicked(View view) {
        logApyStart();
        validateInput("validateService");
    }

    /**
     * Returns true only on ACTION_UP when isClickAllowed permits it, which consumes the touch and
     * opens the spinner. Every other event returns false and gets default handling. Exceptions are
     * sent to Crashlytics, not thrown.
     */
    private boolean onRelationTouched(View vw, MotionEvent mEvt) {

        try {
            if (mEvt.getAction() == MotionEvent.ACTION_UP) {

                if (BankingBaseFragment.isClickAllowed()) {
                    nomineeRelationSpinner.performClick();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * Opens a DatePickerDialog that starts on today and is bounded so a minor nominee's birth date
     * falls within the last 18 years. The choice is written as dd-MM-yyyy. On ACTION_UP it returns
     * true to consume the touch; otherwise it returns false.
     */
    private boolean onDobTouched(View vw, MotionEvent mEvt) {

        try {
            if (mEvt.getAction() == MotionEvent.ACTION_UP) {
                if (BankingBaseFragment.isClickAllowed()) {
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    // Today
                    Date dateToday = c.getTime();

                    // Earliest selectable date, so that the nominee is under 18
                    c.add(Calendar.YEAR, -18);
                    // Going back 18 years and then forward one day makes the earliest date one day
                    // after the 18th-birthday cutoff. If today is day D of month M in year Y, the
                    // earliest date is day D+1 of month M in year Y-18.
                    c.add(Calendar.DATE, 1);
                    Date dateOfBirth = c.getTime();

                    final DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> {
                        // monthOfYear is zero-based, hence the +1. Picking day 5 of month index 0
                        // in year Y gives "05-01-Y".
                        final String dayOfMonthStr = String.format("%02d", dayOfMonth);
                        final String monthOfYearStr = String.format("%02d", monthOfYear + 1);
                        nomineeDobInput.setText(dayOfMonthStr + "-" + monthOfYearStr + "-" + year);
                    }, mYear, mMonth, mDay);

                    // The picker allows only dates between the computed lower bound and today,
                    // both included.
                    dialog.getDatePicker().setMinDate(dateOfBirth.getTime());
                    dialog.getDatePicker().setMaxDate(dateToday.getTime());
                    dialog.show();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * Reached only from the notice's OK button. Without a SELECTED_ACC argument, an empty account
     * number is passed, and setupCcaAccountSpinner receives no preset account.
     */
    private void onConfirmed(DialogInterface dialog, int which) {
        final String accountNumber = getArguments().containsKey("SELECTED_ACC") ? getArguments().getString("SELECTED_ACC") : "";
        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, accountNumber);
    }

    private void onErrorDismissed(DialogInterface dialog, int which) {
        // Posts a sticky ServiceCodeEvent for this serviceCode on the EventBus whenever the alert
        // from showAlert is dismissed.
        EventBus.getDefault().postSticky(new ServiceCodeEvent(serviceCode));
    }

    /**
     * Dispatches on the request type. UI work goes through runOnUiThread because this callback can
     * arrive off the main thread. If the session is no longer valid, every reply is dropped in
     * favour of the session expired message.
     */
    @Override
    public void onServiceResponse(String type, JSONObject response) {
        if (AppState.isSessionValid()) {
            if (type.equalsIgnoreCase("getAccountBalance")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // A successful balance reply shows the balance and then requests getApyDtl.
                    // Customer details are therefore fetched only after the balance is known.
                    getActivity().runOnUiThread(() -> showBalance(response));
                }
            } else if (type.equalsIgnoreCase("getApyDtl")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a missing AADHAAR key into "null", which is
                            // non-empty. In that case the masked branch below runs on that text.
                            aadhaarNumber = String.valueOf(response.get("AADHAAR"));
                            if (!aadhaarNumber.equalsIgnoreCase("")) {
                                aadhaarLayout.setVisibility(View.VISIBLE);
                                // Only the characters at index 10 and 11 are shown. For a
                                // 12-character number this is its last two digits, after the fixed
                                // mask.
                                aadhaarInput.setText("XXXX XXXX XX" + aadhaarNumber.substring(10, 12));
                            }
                            if (!String.valueOf(response.get("PANNO")).equalsIgnoreCase("")) {
                                panNumberLayout.setVisibility(View.VISIBLE);
                                panNumberInput.setText(String.valueOf(response.get("PANNO")));
                            }
                            // The EMAIL key in the reply decides whether the field is shown. The
                            // text shown comes from the CUST_EMAIL_ID argument, not from the
                            // reply.
                            if (!String.valueOf(response.get("EMAIL")).equalsIgnoreCase("")) {
                                mailIdLayout.setVisibility(View.VISIBLE);
                                mailIdInput.setText(getArguments().getString("CUST_EMAIL_ID"));
                            }

                            // These values come from getApyDtl and are kept only to be sent back
                            // in validateService. CUSTNAME fills both finacleName and
                            // subscriberName.
                            solId = String.valueOf(response.get("SOLID"));
                            title = String.valueOf(response.get("CUSTTITLE"));
                            finacleName = String.valueOf(response.get("CUSTNAME"));
                            subscriberName = String.valueOf(response.get("CUSTNAME"));
                            gender = String.valueOf(response.get("GENDER"));
                            dob = String.valueOf(response.get("DOB"));
                            state = String.valueOf(response.get("STATE"));
                            country = String.valueOf(response.get("COUNTRY"));
                            pincode = String.valueOf(response.get("PINCODE"));
                            micr = String.valueOf(response.get("MICR"));
                            ifsc = String.valueOf(response.get("IFSC"));
                            address = String.valueOf(response.get("ADDRESS"));
                            city = String.valueOf(response.get("CITY"));
                        }
                    });
                }
            } else if (type.equalsIgnoreCase("CheckApyAmt")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // PENAMT from the reply is shown in the pension amount row. The
                            // pension choice sent in requests stays penAmount, so the two can
                            // differ if the server returns another figure.
                            pensionValue = String.valueOf(response.get("PENAMT"));
                            contributionAmountInput.setText("` " + String.valueOf(response.get("CONTAMT")));
                            contributionAmountLayout.setVisibility(View.VISIBLE);
                            proceedButton.setVisibility(View.VISIBLE);
                            calculateButton.setVisibility(View.GONE);
                            // Words are shown only when isSingleDecimal accepts the text and its
                            // stripped value is neither empty nor ".". Otherwise the words row is
                            // hidden and cleared, so old words never stay next to a new amount.
                            if (isSingleDecimal(String.valueOf(contributionAmountInput.getText())) && !stripAmountFormatting(String.valueOf(contributionAmountInput.getText())).equalsIgnoreCase("") && !stripAmountFormatting(String.valueOf(contributionAmountInput.getText())).equalsIgnoreCase(".")) {
                                amountWordsLayout.setVisibility(View.VISIBLE);
                                final String decimal = AmountInWords.toWords(stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
                                amountWordsLabel.setText(decimal);
                            } else {
                                amountWordsLayout.setVisibility(View.GONE);
                                amountWordsLabel.setText("");
                            }
                        }
                    });
                    // The terms request is sent from the response thread right after the UI update
                    // is queued, so it may go out before that update has run on the UI thread.
                    validateInput("getTermsAndCondDtls");
                }
            } else if (type.equalsIgnoreCase("getTermsAndCondDtls")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // hint is shown beside the checkbox. hint2 is stored in termsText and
                            // appears only as the TERMS row at the end of the preview.
                            hintText = String.valueOf(response.get("hint"));
                            termsText = String.valueOf(response.get("hint2"));
                            termsConditionLayout.setVisibility(View.VISIBLE);
                            termsView.setText(hintText);
                        }
                    });
                }
            } else if (type.equalsIgnoreCase("validateService")) {
                if (hasError()) {
                    // The MPIN lock check takes priority over the flowStep checks. The
                    // errorMessage text is upper-cased, so the phrases are matched regardless of
                    // case.
                    if (response.containsKey("errorMessage") && (String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED")
                            || String.valueOf(response.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else if (!flowStep.equalsIgnoreCase("3")) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // In stage 3, a reply that is not final shows the message as a
                        // confirmation, which keeps the transaction flow open instead of ending
                        // it.
                        if (!isFinalResponse()) {
                            if (flowStep.equalsIgnoreCase("3")) {
                                showConfirmMessageOnUi(getErrorMessage());
                            } else {
                                showErrorOnUi(getErrorMessage());
                            }
                        } else {
                            // A final stage 3 error closes the open dialog and always ends in
                            // buildResultRows and finishTransaction. Only the status differs: it
                            // comes from responseCode, or is F when that key is missing.
                            dismissActiveDialog();
                            if (response.containsKey("responseCode")) {
                                transactionDate = "";
                                transactionId = "";
                                String otherDetails = "";
                                referenceId = "";
                                if (response.containsKey("TranDate")) {
                                    transactionDate = String.valueOf(response.get("TranDate"));
                                }
                                // For status P, RefNo is read as "TXN ~ DETAIL@@@REF". Example:
                                // "T1 ~ D1@@@R1" gives transactionId T1, otherDetails D1 and
                                // referenceId R1. Without @@@, referenceId stays empty.
                                if (String.valueOf(response.get("responseCode")).equalsIgnoreCase("P")) {
                                    if (response.containsKey("RefNo")) {
                                        // RefNo: "<transaction id> ~ <details>@@@<reference id>"
                                        final String[] txnDetails = String.valueOf(response.get("RefNo")).split(" ~ ");
                                        transactionId = txnDetails[0];
                                        final String[] otherTxnIds = txnDetails[1].split("@@@");
                                        otherDetails = otherTxnIds[0];
                                        if (otherTxnIds.length > 1) {
                                            referenceId = otherTxnIds[1];
                                        }
                                    }
                                } else {
                                    // For other statuses, RefNo is read as "DETAIL@@@TXN@@@REF".
                                    // Example: "D1@@@T1@@@R1" gives otherDetails D1, transactionId
                                    // T1 and referenceId R1. A RefNo with no @@@ leaves all three
                                    // empty.
                                    if (response.containsKey("RefNo")) {
                                        final String[] txnDetails = String.valueOf(response.get("RefNo")).split("@@@");
                                        if (txnDetails.length > 1) {
                                            otherDetails = txnDetails[0];
                                            transactionId = txnDetails[1];
                                            referenceId = txnDetails[2];
                                        }
                                    }
                                }

                                // The rows must be rebuilt before finishTransaction, because the
                                // event it posts carries detailRows. An empty otherDetail here
                                // means no PRAN row on error results.
                                buildResultRows(transactionDate, referenceId, transactionId, String.valueOf(response.get("responseCode")), "");
                                finishTransaction(String.valueOf(response.get("responseCode")), otherDetails);
                            } else {
                                transactionDate = "";
                                transactionId = "";
                                referenceId = "";
                                if (response.containsKey("TranDate")) {
                                    transactionDate = String.valueOf(response.get("TranDate"));
                                }

                                buildResultRows(transactionDate, referenceId, transactionId, "F", "");
                                finishTransaction("F", getErrorMessage());
                            }
                        }
                    }
                } else {
                    // Stage 1 success shows a preview sheet built from the current form. Stage 2
                    // is handed to the base handler.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildPreviewRows();
                        showConfirmSheetOnUi(detailRows, response, true, false, type, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(response, type);

                    } else {
                        dismissActiveDialog();
                        // A final success needs both TranDate and RefNo. RefNo is read as "TXN ~
                        // DETAIL@@@REF@@@EXTRA". Example: "T1 ~ D1@@@R1@@@P1" gives transactionId
                        // T1, otherDetails D1, referenceId R1 and extraReference P1, and P1 then
                        // appears as the PRAN row of the result.
                        if (response.containsKey("TranDate") && response.containsKey("RefNo")) {
                            transactionDate = String.valueOf(response.get("TranDate"));
                            final String[] txnDetails = String.valueOf(response.get("RefNo")).split(" ~ ");
                            transactionId = txnDetails[0];
                            String otherDetails;
                            final String[] otherTxnIds = txnDetails[1].split("@@@");
                            if (otherTxnIds.length > 1) {
                                referenceId = otherTxnIds[1];
                                extraReference = otherTxnIds[2];
                            }
                            otherDetails = otherTxnIds[0];

                            buildResultRows(transactionDate, referenceId, transactionId, String.valueOf(response.get("responseCode")), extraReference);
                            finishTransaction(String.valueOf(response.get("responseCode")), otherDetails);
                        } else {
                            // If either key is missing, no result event is posted.
                            // showErrorMessage shows an alert instead, and its OK posts a
                            // ServiceCodeEvent.
                            showErrorMessage(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("generateFinTxnOtp")) {
                // Only errors are handled for OTP generation. A successful reply needs no action
                // here.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    /**
     * Fills detailRows with the summary for the stage 1 confirmation sheet. Optional rows for
     * mail, Aadhaar, PAN, spouse, minor details and PRAN are added only when their field or radio
     * applies, and a final TERMS-only row carries termsText.
     */
    public final void buildPreviewRows() {

        detailRows.clear();
        HashMap<String, String> detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.from));
        detailRow.put("VALUE", String.valueOf(debitAccountInput.getText()));
        detailRow.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.tran_amount));
        // The AMT key marks a row whose value is an amount. Here it holds the contribution with
        // display formatting stripped.
        detailRow.put("VALUE", stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
        detailRow.put("AMT", "1");
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.solutation));
        detailRow.put("VALUE", title);
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.cust_name));
        detailRow.put("VALUE", String.valueOf(customerNameInput.getText()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.dob));
        detailRow.put("VALUE", dob);
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.age));
        // Age comes from the AGE fragment argument, the same value sent in CheckApyAmt.
        detailRow.put("VALUE", getArguments().getString("AGE"));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.mobile_number));
        detailRow.put("VALUE", String.valueOf(mobileNumberInput.getText()));
        detailRows.add(detailRow);

        // Mail and PAN rows are added only when their fields have text. Those fields are filled
        // only when the getApyDtl reply carried a value.
        if (!String.valueOf(mailIdInput.getText()).equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.email_id));
            detailRow.put("VALUE", String.valueOf(mailIdInput.getText()));
            detailRows.add(detailRow);
        }

        // aadhaarNumber is tested, not the masked field, and the same last-two-character mask is
        // rebuilt for the row.
        if (!aadhaarNumber.equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.aadhaar));
            detailRow.put("VALUE", "XXXX XXXX XX" + aadhaarNumber.substring(10, 12));
            detailRows.add(detailRow);
        }

        if (!String.valueOf(panNumberInput.getText()).equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.pan));
            detailRow.put("VALUE", String.valueOf(panNumberInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.marital_status));
        if (marriedRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.married));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.not_married));
        }
        detailRows.add(detailRow);

        if (marriedRadio.isChecked()) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.spouse_name));
            detailRow.put("VALUE", String.valueOf(spouseNameInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.nominee));
        detailRow.put("VALUE", String.valueOf(nomineeNameInput.getText()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.relation));
        detailRow.put("VALUE", String.valueOf(relationInput.getText()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.minor));
        if (minorRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        if (minorRadio.isChecked()) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.nominee_date));
            detailRow.put("VALUE", String.valueOf(nomineeDobInput.getText()));
            detailRows.add(detailRow);

            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.guardian));
            detailRow.put("VALUE", String.valueOf(guardianNameInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy1));
        if (beneficiaryRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy2));
        if (taxYesRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy3));
        if (fatcaYesRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy4));
        if (slbYesRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        // The PRAN row follows the S option of the slb group. It is shown in the preview only,
        // while the result rows take a PRAN from the server's reply instead.
        if (slbYesRadio.isChecked()) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.pran_number));
            detailRow.put("VALUE", String.valueOf(pranInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy5));
        if (frequency.equalsIgnoreCase("C")) {
            detailRow.put("VALUE", getResources().getString(R.string.monthly));
        } else if (frequency.equalsIgnoreCase("Q")) {
            detailRow.put("VALUE", getResources().getString(R.string.quarterly));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.yearly));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.contribution_amount));
        detailRow.put("VALUE", stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
        detailRow.put("AMT", "1");
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.pension_amount));
        detailRow.put("VALUE", pensionValue);
        detailRow.put("AMT", "1");
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        // The TERMS row has no LABEL or VALUE, so it relies on its own key to be told apart from
        // the label/value rows.
        detailRow.put("TERMS", termsText);
        detailRows.add(detailRow);
    }

    /**
     * Rebuilds detailRows for the final result. It lists the same form answers as the preview plus
     * transaction details, but has no PRAN input row and no TERMS row. An otherDetail value goes
     * first, labelled as the PRAN number.
     */
    public final void buildResultRows(String transactionDate, String referenceId, String transactionId, String status, String otherDetail) {
        detailRows.clear();
        HashMap<String, String> detailRow;

        // Only the success path passes a non-empty otherDetail, namely extraReference. Pending and
        // failure results omit this row.
        if (!otherDetail.equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.pran_number));
            detailRow.put("VALUE", otherDetail);
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.from));
        detailRow.put("VALUE", String.valueOf(debitAccountInput.getText()));
        detailRow.put("HINT", String.valueOf(debitAccountLayout.getHint()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.tran_amount));
        detailRow.put("VALUE", stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
        detailRow.put("AMT", "1");
        // The transaction date goes under DTL on the amount row, not as a row of its own, and only
        // when it is non-empty.
        if (!transactionDate.equalsIgnoreCase("")) {
            detailRow.put("DTL", transactionDate);
        }
        detailRows.add(detailRow);

        // Transaction and reference rows are added only when non-empty. A failed result with no
        // RefNo shows neither.
        if (!transactionId.equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.transaction_id) + ":");
            detailRow.put("VALUE", transactionId);
            detailRows.add(detailRow);
        }
        if (!referenceId.equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.reference_id) + ":");
            detailRow.put("VALUE", referenceId);
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.transaction_status));
        // S gives the successful label and P gives pending. Any other code, including the F used
        // when responseCode is missing, shows failed.
        if (status.equalsIgnoreCase("S")) {
            detailRow.put("VALUE", getResources().getString(R.string.successful));
        } else if (status.equalsIgnoreCase("P")) {
            detailRow.put("VALUE", getResources().getString(R.string.pending));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.failed));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.solutation));
        detailRow.put("VALUE", title);
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.cust_name));
        detailRow.put("VALUE", String.valueOf(customerNameInput.getText()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.dob));
        detailRow.put("VALUE", dob);
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.age));
        detailRow.put("VALUE", getArguments().getString("AGE"));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.mobile_number));
        detailRow.put("VALUE", String.valueOf(mobileNumberInput.getText()));
        detailRows.add(detailRow);

        if (!String.valueOf(mailIdInput.getText()).equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.email_id));
            detailRow.put("VALUE", String.valueOf(mailIdInput.getText()));
            detailRows.add(detailRow);
        }

        if (!aadhaarNumber.equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.aadhaar));
            detailRow.put("VALUE", "XXXX XXXX XX" + aadhaarNumber.substring(10, 12));
            detailRows.add(detailRow);
        }

        if (!String.valueOf(panNumberInput.getText()).equalsIgnoreCase("")) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.pan));
            detailRow.put("VALUE", String.valueOf(panNumberInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.marital_status));
        if (marriedRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.married));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.not_married));
        }
        detailRows.add(detailRow);

        if (marriedRadio.isChecked()) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.spouse_name));
            detailRow.put("VALUE", String.valueOf(spouseNameInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.nominee));
        detailRow.put("VALUE", String.valueOf(nomineeNameInput.getText()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.relation));
        detailRow.put("VALUE", String.valueOf(relationInput.getText()));
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.minor));
        if (minorRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        if (minorRadio.isChecked()) {
            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.nominee_date));
            detailRow.put("VALUE", String.valueOf(nomineeDobInput.getText()));
            detailRows.add(detailRow);

            detailRow = new HashMap<>();
            detailRow.put("LABEL", getResources().getString(R.string.guardian));
            detailRow.put("VALUE", String.valueOf(guardianNameInput.getText()));
            detailRows.add(detailRow);
        }

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy1));
        if (beneficiaryRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy2));
        if (taxYesRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy3));
        if (fatcaYesRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy4));
        if (slbYesRadio.isChecked()) {
            detailRow.put("VALUE", getResources().getString(R.string.yes));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.no));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.apy5));
        if (frequency.equalsIgnoreCase("C")) {
            detailRow.put("VALUE", getResources().getString(R.string.monthly));
        } else if (frequency.equalsIgnoreCase("Q")) {
            detailRow.put("VALUE", getResources().getString(R.string.quarterly));
        } else {
            detailRow.put("VALUE", getResources().getString(R.string.yearly));
        }
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.contribution_amount));
        detailRow.put("VALUE", stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
        detailRow.put("AMT", "1");
        detailRows.add(detailRow);

        detailRow = new HashMap<>();
        detailRow.put("LABEL", getResources().getString(R.string.pension_amount));
        detailRow.put("VALUE", pensionValue);
        detailRow.put("AMT", "1");
        detailRows.add(detailRow);
    }

    /**
     * Looks up the selected debit account in the map by case-insensitive key and takes field 7 of
     * its "@@@"-separated value as accountType. It then requests the balance. If no key matches,
     * accountType stays empty, and the balance request still goes out.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> accountsMap) {
        accountType = "";
        for (Map.Entry<String, String> entry : accountsMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(String.valueOf(debitAccountInput.getText()))) {
                // The value must have at least eight "@@@"-separated parts. For
                // "a@@@b@@@c@@@d@@@e@@@f@@@g@@@SB", accountType becomes SB.
                accountType = accountsMap.get(entry.getKey()).split("@@@")[7];
                break;
            }
        }
        validateInput("getAccountBalance");
    }

    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Runs field checks only for getAccountBalance and validateService. Every other type,
     * including CheckApyAmt, getApyDtl and getTermsAndCondDtls, goes straight to requestService. A
     * failed check shows its message and returns without sending anything.
     */
    public final void validateInput(String actionType) {
        /* validate the input values */
        if (actionType.equalsIgnoreCase("getAccountBalance")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            }
        } else if (actionType.equalsIgnoreCase("validateService")) {
            if (debitAccountInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Debit Account", debitAccountInput);
                return;
            } else if (marriedRadio.isChecked() && spouseNameInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Spouse Name", spouseNameInput);
                return;
            } else if (nomineeNameInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Nominee Name", nomineeNameInput);
                return;
            } else if (relationInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Select Nominee Relation with the Nominee", relationInput);
                return;
            } else if (minorRadio.isChecked() && nomineeDobInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter Nominee Date of birth", nomineeDobInput);
                return;
            } else if (minorRadio.isChecked() && guardianNameInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the Guardian Name", guardianNameInput);
                return;
            } else if (slbYesRadio.isChecked() && pranInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Please Enter the PRAN", pranInput);
                return;
            } else if (slbYesRadio.isChecked() && pranInput.getText().length() < 12) {
                showTextInputMessageOnUi("Please Enter 12 digit PRAN", pranInput);
                return;
            } else if (slbYesRadio.isChecked() && !pranInput.getText().toString().startsWith("5")) {
                showTextInputMessageOnUi("The entered Swavalamban PRAN is not eligible for APY", pranInput);
                return;
            } else if (!termsCheckBox.isChecked()) {
                showErrorOnUi("Please accept the terms & conditions to proceed");
                return;
            } else {
                // Compare the account balance with the Payable Amount
                final int result = (new BigDecimal(stripAmountFormatting(String.valueOf(contributionAmountInput.getText())))).compareTo(new BigDecimal(stripAmountFormatting(String.valueOf(availableBalance.getText())).trim()));
                if (result == 1) {
                    showErrorOnUi("Insufficient Balance ");
                    return;
                }
            }
        }

        requestService(actionType);
    }

    /**
     * Adds request-specific fields to the base params object, keyed by the same type string passed
     * to validateInput. Account numbers go out with spaces removed. An unmatched type returns
     * params unchanged.
     */
    @Override
    public JSONObject addRequestParams(String requestUrl, JSONObject params) {


        if (requestUrl.equalsIgnoreCase("getAccountBalance")) {
            params.put("ACC_NUM", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (requestUrl.equalsIgnoreCase("getApyDtl")) {
            params.put("ACCOUNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (requestUrl.equalsIgnoreCase("FetchApy")) {
            params.put("ACCOUNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
        } else if (requestUrl.equalsIgnoreCase("CheckApyAmt")) {
            // The contribution is worked out from AGE (a fragment argument), penAmount and
            // frequency, so changing either radio requires a new request.
            params.put("AGE", getArguments().getString("AGE"));
            params.put("PENAMT", penAmount);
            params.put("FREQUENCY", frequency);
        } else if (requestUrl.equalsIgnoreCase("getTermsAndCondDtls")) {
            params.put("SERVICE_CODE", serviceCode);
        } else if (requestUrl.equalsIgnoreCase("validateService")) {
            params.put("SERVICE_CODE", serviceCode);
            params.put("DEBIT_ACCOUNT_NUMBER", String.valueOf(debitAccountInput.getText()).replace(" ", ""));
            // PRAN, spouse name, nominee DOB and guardian are sent even when empty, because their
            // clearing listeners blank them when not applicable. NOMREL carries the relation
            // description text, not selectedRelationCode.
            params.put("PRAN", String.valueOf(pranInput.getText()));
            params.put("ADHAR", aadhaarNumber);
            params.put("MARRIED_FLAG", marriedFlag);
            params.put("SPOUSENAME", String.valueOf(spouseNameInput.getText()));
            params.put("ACCOUNT_TYPE", accountType);
            params.put("LITE_FLAG", liteFlag);
            params.put("SOCIAL_FLAG", socialFlag);
            params.put("CONSTAMT", stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
            params.put("TAX_FLAG", taxFlag);
            params.put("FATCA_FLAG", fatcaFlag);
            params.put("NOMNAME", String.valueOf(nomineeNameInput.getText()));
            params.put("NOM_DOB", String.valueOf(nomineeDobInput.getText()));
            params.put("NOMREL", String.valueOf(relationInput.getText()));
            params.put("NOMFLAG", nomineeFlag);
            params.put("GUA_NAME", String.valueOf(guardianNameInput.getText()));
            // HOMESL and SOLID are both set from the solId in the getApyDtl reply.
            params.put("HOMESL", solId);
            params.put("PAN", String.valueOf(panNumberInput.getText()));
            params.put("SOLID", solId);
            params.put("CONFREQ", frequency);
            params.put("PENAMT", penAmount);
            params.put("TITLE", title);
            params.put("FINACLE_NAME", finacleName);
            params.put("SUBSCRIBER_NAME", subscriberName);
            params.put("GENDER", gender);
            params.put("DOB", dob);
            params.put("STATE", state);
            params.put("COUNTRY", country);
            params.put("PINCODE", pincode);
            params.put("MICR", micr);
            params.put("IFSC_CODE", ifsc);
            params.put("ADDRESS", address);
            params.put("CITY", city);
            params.put("TRAN_AMOUNT", stripAmountFormatting(String.valueOf(contributionAmountInput.getText())));
            // CONFIRM_REQ tells the server which stage this request belongs to, the same flowStep
            // that onServiceResponse branches on.
            params.put("CONFIRM_REQ", flowStep);

            // PIN and OTP are added only in stage 3 and then cleared from the base fields, so a
            // later request carries them only if they are entered again.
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
     * Marks accounts and balances for reload, logs analytics, and posts the status, message and
     * detailRows as a sticky EventBus event. A pending status is logged through logApyError, the same as a
     * failure.
     */
    public final void finishTransaction(String txnStatus, String otherDetails) {

        AppState.reloadAccounts = true;
        AppState.reloadBalances = true;

        String message = "";

        // Only S and P are treated as distinct. Any other status, including F, gets the retry
        // message.
        if (txnStatus.equalsIgnoreCase("S")) {
            message = "Successful!!";
            logApySuccess(otherDetails);
        } else if (txnStatus.equalsIgnoreCase("P")) {
            message = "Pending!";
            logApyError(otherDetails);
        } else {
            message = "Sorry " + "Try Again!";
            logApyError(otherDetails);
        }

        logServiceEvent(txnStatus);
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, txnStatus, message, otherDetails, detailRows, false, "#@#", null));
    }

    /**
     * Must run on the UI thread. It shows AvailBal after formatAmount and then starts the
     * getApyDtl request, which makes the balance reply a precondition for loading customer
     * details.
     */
    private void showBalance(final JSONObject response) {

        balanceLayout.setVisibility(View.VISIBLE);
        availableBalance.setText(" ` " + formatAmount(String.valueOf(response.get("AvailBal"))));
        validateInput("getApyDtl");
    }

    private void showAlert(String message) {

        // The dialog cannot be cancelled, so OK is the only way to close it. That guarantees
        // onErrorDismissed posts its event.
        final Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> onErrorDismissed(dialog1, which))
                .setCancelable(false)
                .show();
        // With AppState.secureScreen set, FLAG_SECURE blocks screenshots and screen recording of
        // the dialog window.
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showErrorMessage(final String message) {
        try {
            // Used when a final success reply lacks TranDate or RefNo. Any exception from
            // getActivity or the UI post goes to Crashlytics instead of propagating.
            getActivity().runOnUiThread(() -> showAlert(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void logApyStart() {
        try {
            Bundle bundle = new Bundle();
            // The start event carries an empty bundle. Unlike the other events, its name is fixed
            // and does not use serviceCode.
            analytics.logEvent("APY_START", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses serviceCode as the event name, with the message under APY_ERROR. finishTransaction
     * calls it for both pending and failed results.
     */
    public final void logApyError(final String message) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);
            bundle.putString("APY_ERROR", message);
            analytics.logEvent(serviceCode, bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The accountNumber parameter receives otherDetails from finishTransaction and is logged under
     * APY_SUCCESS. The pension and contribution values are read from the form when this method is
     * called.
     */
    public final void logApySuccess(final String accountNumber) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);
            bundle.putString("APY_SUCCESS", accountNumber);
            bundle.putString("PENSION_AMOUNT", pensionValue);
            bundle.putString("CONTRIBUTION", String.valueOf(contributionAmountInput.getText()));
            bundle.putString("FREQUENCY", frequency);
            analytics.logEvent(serviceCode, bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Maps the status the same way as buildResultRows: S is SUCCESS, P is PENDING, and everything
     * else is FAILED. The event is named by serviceCode.
     */
    public final void logServiceEvent(final String status) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_CODE", serviceCode);

            if (status.equalsIgnoreCase("S")) {
                bundle.putString("STATUS", "SUCCESS");
            } else if (status.equalsIgnoreCase("P")) {
                bundle.putString("STATUS", "PENDING");
            } else {
                bundle.putString("STATUS", "FAILED");
            }
            analytics.logEvent(serviceCode, bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showNotice(final String message) {

        try {
            // The notice is skipped when the activity is missing or finishing. In that case
            // onConfirmed never runs, and the debit account spinner is never set up.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> showConfirmDialog(message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showConfirmDialog(String message) {
        // Not cancellable, so the only way out is OK, which calls onConfirmed. Account setup
        // therefore always waits for the user to accept the eligibility notice.
        final Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog1, which) -> onConfirmed(dialog1, which))
                .setCancelable(false)
                .show();
        if (AppState.secureScreen) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}

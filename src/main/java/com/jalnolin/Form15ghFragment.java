/*
 * Drives a multi-step form screen that fetches financial years, loads customer and income details
 * for the chosen year, collects income inputs and submits them through a confirm flow. Data moves
 * in a fixed order. The getFinYearForm15 response fills the year spinner, and selecting a year
 * sends viewForm15GH. That response fills the labels, the employment status list and the income
 * string, and submitForm15GH reads them back in addRequestParams. The shared fields
 * assessmentYear, previousYear, age, refNum and incomeDetails carry values from responses into
 * later requests. On submit, flowStep decides the stage: 1 shows a summary sheet, 2 hands off to
 * the base handler, and 3 sends PIN and OTP and posts the result via EventBus.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
/**
 * Screen logic lives on top of BankingBaseFragment, which supplies requestService, flowStep,
 * mpinValue, otpValue and the UI helper calls used here.
 */
public class Form15ghFragment extends BankingBaseFragment {

    /**
     * Assigned in onCreateView; every other method dereferences it and so must run after the view
     * exists.
     */
    public Form15ghBinding binding = null;
    /**
     * Comes from the SERVICE_CODE argument and is stamped on every PaymentResultEvent and
     * ServiceRequestEvent this screen posts.
     */
    public String serviceCode = "";
    /**
     * Rebuilt from the YearList response; the fin-year listener scans it by label to recover
     * assessmentYear and previousYear.
     */
    public ArrayList<FinYearEntry> finYearEntries = new ArrayList<>();
    /**
     * Holds raw elements of EMP_STATUS_ARY; each element's toString becomes a spinner row.
     */
    public ArrayList<Object> empStatusList = new ArrayList<>();
    /**
     * Four locally generated year labels for the act year spinner, cleared and refilled on each
     * switch-on.
     */
    public ArrayList<String> finYearLabels = new ArrayList<>();
    /**
     * Stays empty until a financial year is selected; sent with both viewForm15GH and
     * submitForm15GH.
     */
    public String assessmentYear = "";
    public String previousYear = "";
    /**
     * Taken from the view response and echoed back unchanged on submit.
     */
    public String age = "";
    public String refNum = "";
    /**
     * Income records joined by "@@", each record's fields joined by "|", built in
     * bindCustomerDetails and sent as DETAILS_OF_INCOME.
     */
    public String incomeDetails = "";
    /**
     * Label/value rows for the confirm sheet, also attached to the final PaymentResultEvent.
     */
    public ArrayList<HashMap<String, String>> summaryList = new ArrayList<>();

    public Form15ghFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.lc_form15gh, container, false);
        // Lets the binding observe LiveData with this fragment's lifecycle.
        binding.setLifecycleOwner(this);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Precondition: the fragment must be created with an arguments Bundle holding
        // SERVICE_CODE, otherwise getArguments() is null here.
        serviceCode = getArguments().getString("SERVICE_CODE");

        // apply custom fonts
        binding.tvFinYearLabel.setTypeface(AppState.regularTypeface);
        binding.tvAssesseeNameLabel.setTypeface(AppState.regularTypeface);
        binding.tvAssesseeName.setTypeface(AppState.regularTypeface);
        binding.tvPanLabel.setTypeface(AppState.regularTypeface);
        binding.tvPan.setTypeface(AppState.regularTypeface);
        binding.tvCustStatusLabel.setTypeface(AppState.regularTypeface);
        binding.tvCustStatus.setTypeface(AppState.regularTypeface);
        binding.tvDobLabel.setTypeface(AppState.regularTypeface);
        binding.tvDob.setTypeface(AppState.regularTypeface);
        binding.tvCustTypeLabel.setTypeface(AppState.regularTypeface);
        binding.tvCustType.setTypeface(AppState.regularTypeface);
        binding.tvEstimatedIncomeLabel.setTypeface(AppState.regularTypeface);
        // Only this value field gets a different typeface; bindCustomerDetails prefixes its text
        // with a backtick glyph.
        binding.tvEstimatedIncome.setTypeface(AppState.rupeeTypeface);
        binding.tvAddressLabel.setTypeface(AppState.regularTypeface);
        binding.tvAddress.setTypeface(AppState.regularTypeface);
        binding.tvAddressLine3Label.setTypeface(AppState.regularTypeface);
        binding.tvAddressLine3.setTypeface(AppState.regularTypeface);
        binding.tvAgeLabel.setTypeface(AppState.regularTypeface);
        binding.tvAge.setTypeface(AppState.regularTypeface);
        binding.tvCountryLabel.setTypeface(AppState.regularTypeface);
        binding.tvCountry.setTypeface(AppState.regularTypeface);
        binding.tvStateLabel.setTypeface(AppState.regularTypeface);
        binding.tvState.setTypeface(AppState.regularTypeface);
        binding.tvPinCodeLabel.setTypeface(AppState.regularTypeface);
        binding.tvPinCode.setTypeface(AppState.regularTypeface);
        binding.tvEmailLabel.setTypeface(AppState.regularTypeface);
        binding.tvEmail.setTypeface(AppState.regularTypeface);
        binding.tvMobileLabel.setTypeface(AppState.regularTypeface);
        binding.tvMobile.setTypeface(AppState.regularTypeface);
        binding.tilDebitAccount.setTypeface(AppState.regularTypeface);
        binding.tvIncomeDetailsHeader.setTypeface(AppState.regularTypeface);
        binding.tvIncomeDetails.setTypeface(AppState.regularTypeface);
        binding.tvEmpStatusLabel.setTypeface(AppState.regularTypeface);
        binding.tvEstimatedIncomeInputLabel.setTypeface(AppState.regularTypeface);
        binding.tvAct1961Label.setTypeface(AppState.regularTypeface);
        binding.tilAct1961Year.setTypeface(AppState.regularTypeface);
        binding.tvOtherIncomeLabel.setTypeface(AppState.regularTypeface);
        binding.tvFormsFiledLabel.setTypeface(AppState.regularTypeface);
        binding.tvAggregateAmountLabel.setTypeface(AppState.regularTypeface);
        binding.tvTermsLabel.setTypeface(AppState.regularTypeface);
        binding.btnViewDetails.setTypeface(AppState.buttonTypeface);
        binding.btnCancel.setTypeface(AppState.buttonTypeface);
        binding.btnSubmit.setTypeface(AppState.buttonTypeface);
        binding.cbTerms.setTypeface(AppState.regularTypeface);
        // A null key listener makes the field non-editable, so its value can only come from the
        // view response.
        binding.etEstimatedIncome.setKeyListener(null);
        // Each button handler is a method reference whose body is gated by isClickAllowed.
        binding.btnViewDetails.setOnClickListener(this::openForm15Details);
        binding.btnCancel.setOnClickListener(this::closeScreen);
        binding.btnSubmit.setOnClickListener(this::submitForm);

        // Starts the chain: this response builds the year spinner, and the spinner's first
        // selection in turn triggers viewForm15GH. Non-submit tasks skip all field validation.
        validateAndSubmit("getFinYearForm15");

        setupListeners();
        // Each time the switch turns on, the year field is shown and its spinner rebuilt,
        // resetting the selection to the first label; turning it off only hides the field.
        binding.swAct1961.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    binding.tilAct1961Year.setVisibility(View.VISIBLE);
                    loadAct1961Years();
                }
                else {
                    binding.tilAct1961Year.setVisibility(View.GONE);
                }
            }
        });

        // etDebitAccount, which submit validation requires to be non-empty and which is sent as
        // ACNT_NUMBER, is tied to this account spinner.
        setupCcaAccountSpinner(binding.tilDebitAccount, binding.etDebitAccount, binding.spDebitAccount, "");

    }

    /**
     * Opens PostLanding as a separate activity, selecting its content by the OPEN extra; this
     * screen stays on the back stack.
     */
    private void openForm15Details(View view) {
        if (isClickAllowed()) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN","FORM15FG_DTLS");
            intent.putExtra("TITLE",getResources().getString(R.string.form15gh_dtls));
            startActivity(intent);
        }
    };

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    private void closeScreen(View view) {
        if (isClickAllowed()) {
            getActivity().finish();
        }
    };

    /**
     * Submission always goes through validateAndSubmit, so the field checks run before any
     * request.
     */
    private void submitForm(View view) {
        if (isClickAllowed()) {
            validateAndSubmit("submitForm15GH");
        }
    };

    /**
     * Sizes the dropdown to the screen width minus 42dp. For example, 1080px wide at density 3
     * gives 1080 - 126 = 954px. A failure is recorded and the popup height is still applied.
     */
    public void setupSpinner(Spinner sp) {
        try{
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            float density = dm.density;
            int popupWidth = (int) (width - (42 * density));
            sp.setDropDownWidth(popupWidth);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        setSpinnerPopupHeight(sp);
    }

    /**
     * The year spinner uses the base class width helper, while the other three use setupSpinner
     * above.
     */
    public void setupListeners() {
        setSpinnerPopupWidth(binding.spFinYear);
        setupSpinner(binding.spDebitAccount);
        setupSpinner(binding.spAct1961Year);
        setupSpinner(binding.spEmpStatus);

        // Each of these edit texts is a read-only face for a spinner: touches open the spinner and
        // focus hides the keyboard.
        binding.etFinYear.setKeyListener(null);
        // The touch is consumed only on ACTION_UP when a click is allowed; otherwise false leaves
        // the event to default handling.
        binding.etFinYear.setOnTouchListener((v, event) -> {
            try{
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(isClickAllowed()) {
                        binding.spFinYear.performClick();
                        return true;
                    }
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });

        // The field can take focus without a key listener, so the soft keyboard is hidden
        // explicitly when it gains focus.
        binding.etFinYear.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        binding.etAct1961Year.setKeyListener(null);
        // Same touch-to-spinner pattern as the year field, opening the act year spinner.
        binding.etAct1961Year.setOnTouchListener((v, event) -> {
            try{
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(isClickAllowed()) {
                        binding.spAct1961Year.performClick();
                        return true;
                    }
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });

        binding.etAct1961Year.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        binding.etEmpStatus.setKeyListener(null);
        // Same pattern, opening the employment status spinner.
        binding.etEmpStatus.setOnTouchListener((v, event) -> {
            try{
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(isClickAllowed()) {
                        binding.spEmpStatus.performClick();
                        return true;
                    }
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });

        binding.etEmpStatus.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Builds the year adapter with only the first item marked selected. Spinner reports its
     * initial selection to the listener once laid out, so the first year's details load without a
     * user tap. An empty list yields no rows and no view request.
     */
    public final void buildFinYearSpinner() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        for (FinYearEntry f : finYearEntries) {
            SpinnerItem s = new SpinnerItem();
            s.setText(f.getFinYear());
            s.setSubText("");
            // True only for the first entry, since the list grows by one per loop.
            if (spinnerItems.size() == 0) {
                s.setSelected(true);
            } else {
                s.setSelected(false);
            }
            spinnerItems.add(s);
        }

        SpinnerItemAdapter sAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
        binding.spFinYear.setAdapter(sAdapter);

        binding.spFinYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the label from the chosen row's tvSelect view, not from finYearEntries,
                // then mirrors it into the visible field.
                String strName = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                binding.etFinYear.setText(strName);

                // Matches case-insensitively by label with no break, so with duplicate labels the
                // last match wins; with no match the previous year values stay.
                for (FinYearEntry f : finYearEntries) {
                    if (f.getFinYear().toString().equalsIgnoreCase(String.valueOf(binding.etFinYear.getText()))) {
                        assessmentYear = f.getAssessmentYear();
                        previousYear = f.getPreviousYear();
                    }
                }

                // Keeps exactly one item flagged selected, then notifyDataSetChanged refreshes the
                // row highlighting.
                for (int i = 0; i < spinnerItems.size(); i++) {
                    if (position == i) {
                        spinnerItems.get(position).setSelected(true);
                    } else {
                        spinnerItems.get(i).setSelected(false);
                    }
                }
                // Every year selection re-requests the form, refreshing customer details, income
                // records and employment statuses.
                validateAndSubmit("viewForm15GH");
                sAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Labels count back from the current calendar year. For a year Y they read "(Y-1)-Y",
     * "(Y-2)-(Y-1)", "(Y-3)-(Y-2)" and "(Y-4)-(Y-3)", with the newest first and preselected.
     */
    public final void loadAct1961Years(){
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        // Cleared first so repeated switch toggles do not stack up extra labels.
        finYearLabels.clear();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 4; i++) {
            finYearLabels.add(String.valueOf((year - 1) + "-" + year));
            year = year - 1;
        }

        for(int i=0;i<finYearLabels.size();i++){
            SpinnerItem s = new SpinnerItem();
            s.setText(finYearLabels.get(i));
            s.setSubText("");
            if (spinnerItems.size() == 0) {
                s.setSelected(true);
            } else {
                s.setSelected(false);
            }
            spinnerItems.add(s);
        }

        SpinnerItemAdapter sAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
        binding.spAct1961Year.setAdapter(sAdapter);

        // Selecting an act year only updates the field; it is read at submit time and sends no
        // request.
        binding.spAct1961Year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String strName = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                binding.etAct1961Year.setText(strName);
                for (int i = 0; i < spinnerItems.size(); i++) {
                    if (position == i) {
                        spinnerItems.get(position).setSelected(true);
                    } else {
                        spinnerItems.get(i).setSelected(false);
                    }
                }
                sAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * A null or empty status list gives an empty adapter, so no selection callback fills
     * etEmpStatus from it.
     */
    public final void buildEmpStatusSpinner() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

        if(empStatusList!=null && empStatusList.size()>0){
            for(int i=0;i<empStatusList.size();i++){
                SpinnerItem s = new SpinnerItem();
                // Raw JSON elements are turned into text with toString, so string elements appear
                // as-is.
                s.setText(empStatusList.get(i).toString());
                s.setSubText("");
                if (spinnerItems.size() == 0) {
                    s.setSelected(true);
                } else {
                    s.setSelected(false);
                }
                spinnerItems.add(s);
            }
        }

        SpinnerItemAdapter sAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, spinnerItems);
        binding.spEmpStatus.setAdapter(sAdapter);

        binding.spEmpStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Copies the chosen label into the read-only field that validation and
                // ACT-independent params read as EMP_STATUS.
                String strName = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                binding.etEmpStatus.setText(strName);
                for (int i = 0; i < spinnerItems.size(); i++) {
                    if (position == i) {
                        spinnerItems.get(position).setSelected(true);
                    } else {
                        spinnerItems.get(i).setSelected(false);
                    }
                }
                sAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Intentionally empty; account changes need no extra handling on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> selectedAcnt) {

    }

    /**
     * Empty; OTP actions are not acted on by this screen.
     */
    @Override
    public void handleOtpAction(String action) {

    }

    /**
     * Rebuilt from the current field values on each call, in a fixed order: account, name, year,
     * status, aggregate amount.
     */
    public final void buildSummaryList(){
        summaryList.clear();
        HashMap<String,String> map0 = new HashMap<>();
        map0.put("LABEL",getResources().getString(R.string.account_number));
        map0.put("VALUE",String.valueOf(binding.etDebitAccount.getText()));
        summaryList.add(map0);

        HashMap<String,String> map1 = new HashMap<>();
        map1.put("LABEL",getResources().getString(R.string.name_of_assesse));
        map1.put("VALUE",String.valueOf(binding.tvAssesseeName.getText()));
        summaryList.add(map1);

        HashMap<String,String> map2 = new HashMap<>();
        map2.put("LABEL",getResources().getString(R.string.financial_year));
        map2.put("VALUE",String.valueOf(binding.etFinYear.getText()));
        summaryList.add(map2);

        HashMap<String,String> map3 = new HashMap<>();
        map3.put("LABEL",getResources().getString(R.string.emp_status));
        map3.put("VALUE",String.valueOf(binding.etEmpStatus.getText()));
        summaryList.add(map3);

        // The last row holds the aggregate amount with formatting stripped, and the extra AMT flag
        // set to "1".
        HashMap map = new HashMap();
        map.put("LABEL",getResources().getString(R.string.aggregate_income_amount)+":");
        map.put("VALUE",stripAmountFormatting(String.valueOf(binding.etAggregateAmount.getText())));
        map.put("AMT","1");
        summaryList.add(map);
    }

    /**
     * Dispatches by task name after a session check; UI changes are posted through runOnUiThread.
     */
    @Override
    public void onServiceResponse(String taskName, JSONObject jsonObject) {
        if (AppState.isSessionValid()) {
            if (taskName.equalsIgnoreCase("getFinYearForm15")) {//Get Financial Year List
                if (hasError()) {
                    // A year-list failure is shown as a finishing message, since no further step
                    // can run without years.
                    showFinishMessageOnUi(getErrorMessage());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Entries and the field are cleared before parsing so a reload
                                // never duplicates years; any exception is swallowed and then the
                                // spinner is not rebuilt.
                                finYearEntries.clear();
                                binding.etFinYear.setText("");
                                JSONArray yearList = (JSONArray) jsonObject.get("YearList");
                                if (yearList != null && yearList.size() > 0) {
                                    for (Object dtls : yearList) {
                                        JSONObject details = (JSONObject) dtls;
                                        FinYearEntry fyear = new FinYearEntry();
                                        fyear.setFinYear(String.valueOf(details.get("FIN_YEAR")));
                                        fyear.setAssessmentYear(String.valueOf(details.get("ASSESSMNT_YEAR")));
                                        // The key PREVIOUR_YEAR is spelled exactly as the request
                                        // key in addRequestParams and must stay identical to both.
                                        fyear.setPreviousYear(String.valueOf(details.get("PREVIOUR_YEAR")));
                                        finYearEntries.add(fyear);
                                    }
                                }
                                buildFinYearSpinner();
                            } catch (Exception e) {
                                //Do Nothing
                            }
                        }
                    });
                }
            } else if (taskName.equalsIgnoreCase("viewForm15GH")) {//View Form
                // On error the details block is hidden so details from an earlier year are not
                // left on screen.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.llFormDetails.setVisibility(View.GONE);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Already on the UI thread here, so this inner call runs at once and
                            // the block becomes visible before the details are bound.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    binding.llFormDetails.setVisibility(View.VISIBLE);
                                }
                            });
                            bindCustomerDetails(jsonObject);
                        }
                    });
                }
            } else if (taskName.equalsIgnoreCase("submitForm15GH")) {//Submit Form
                if (hasError()) {
                    // MPIN block messages are matched by uppercasing the text, so the check
                    // ignores the server's casing.
                    if (jsonObject.containsKey("errorMessage") && (String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN HAS BEEN BLOCKED") || String.valueOf(jsonObject.get("errorMessage")).toUpperCase().contains("MPIN IS LOCKED"))) {
                        showMpinBlockedOnUi();
                    } else {
                        // Before the final step, errors are shown as plain messages.
                        if (!flowStep.equalsIgnoreCase("3")) {
                            showErrorOnUi(getErrorMessage());
                        } else {
                            // At step 3 a non-final error becomes a confirm message; a final error
                            // becomes a transaction result.
                            if (!isFinalResponse()) {
                                if (flowStep.equalsIgnoreCase("3")) {
                                    showConfirmMessageOnUi(getErrorMessage());
                                } else {
                                    showErrorOnUi(getErrorMessage());
                                }
                            } else {
                                // A final error is mapped to a result: "P" with RefNo shows the
                                // reference, any other code passes through with the error text,
                                // and a missing responseCode is treated as "F".
                                dismissActiveDialog();
                                if (jsonObject.containsKey("responseCode")) {
                                    if (String.valueOf(jsonObject.get("responseCode")).equalsIgnoreCase("P")) {
                                        if (jsonObject.containsKey("RefNo")) {
                                            String refNum = String.valueOf(jsonObject.get("RefNo"));
                                            showTransactionResult(String.valueOf(jsonObject.get("responseCode")), "Reference No :" + refNum);
                                        } else {
                                            showTransactionResult(String.valueOf(jsonObject.get("responseCode")), getErrorMessage());
                                        }
                                    } else {
                                        showTransactionResult(String.valueOf(jsonObject.get("responseCode")), getErrorMessage());
                                    }
                                } else {
                                    showTransactionResult("F", getErrorMessage());
                                }
                            }
                        }
                    }
                } else {
                    // On success, flowStep selects the stage: "1" builds the summary and shows the
                    // confirm sheet, "2" goes to the base next-step handler, and any other value
                    // is the final response.
                    if (flowStep.equalsIgnoreCase("1")) {
                        buildSummaryList();
                        showConfirmSheetOnUi(summaryList, jsonObject, false, false, taskName, "TRANSACTION");
                    } else if (flowStep.equalsIgnoreCase("2")) {
                        handleFrmNextStepTxnOnUi(jsonObject, taskName);
                    } else {
                        dismissActiveDialog();
                        // Without successMessage the generic failure dialog is shown; its OK
                        // button posts a ServiceRequestEvent.
                        if (jsonObject.containsKey("successMessage")) {
                            String msg = String.valueOf(jsonObject.get("successMessage"));
                            showTransactionResult(String.valueOf(jsonObject.get("responseCode")), msg);
                        } else {
                            showMessage(AppConstants.MSG_REQUEST_FAILED);
                        }
                    }
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }

    /**
     * Only submitForm15GH is validated; checks run in screen order and the first failure marks its
     * field and returns without a request.
     */
    public final void validateAndSubmit(String taskName){
        if(taskName.equalsIgnoreCase("submitForm15GH")){
            if(binding.etDebitAccount.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Select Debit Account",binding.etDebitAccount);
                return;
            }
            if(binding.etEmpStatus.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Select Employment Status",binding.etEmpStatus);
                return;
            }
            if(binding.etEstimatedIncome.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Enter Estimated Income of the P.Y",binding.etEstimatedIncome);
                return;
            }
            if(binding.etOtherIncome.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Enter Estimated Other Income",binding.etOtherIncome);
                return;
            }
            if(binding.etFormsFiled.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Enter Number of Forms filed",binding.etFormsFiled);
                return;
            }
            if(binding.etAggregateAmount.getText().toString().equalsIgnoreCase("")){
                showTextInputMessageOnUi("Please Enter Aggregate amount of income in form",binding.etAggregateAmount);
                return;
            }
            if(!binding.cbTerms.isChecked()){
                showErrorOnUi("Please accept the terms & condition to proceed");
                return;
            }

            // Amount fields are stripped of display formatting before being parsed, and are
            // compared as BigDecimal.
            BigDecimal otherIncome = new BigDecimal(stripAmountFormatting(String.valueOf(binding.etOtherIncome.getText())));
            BigDecimal aggrIncome = new BigDecimal(stripAmountFormatting(String.valueOf(binding.etAggregateAmount.getText())));

            // compareTo(...) < 1 means the value is at most zero. For example, "0.00" compares as
            // 0 and is rejected, and negatives are rejected too.
            if (otherIncome.compareTo(BigDecimal.ZERO) < 1) {
                showTextInputMessageOnUi("Estimated Other Income cannot be zero",binding.etOtherIncome);
                return;
            }

            if (aggrIncome.compareTo(BigDecimal.ZERO) < 1) {
                showTextInputMessageOnUi("Aggregate amount of income cannot be zero",binding.etAggregateAmount);
                return;
            }

        }
        requestService(taskName);
    }

    /**
     * Each label gets String.valueOf of its response value, so a missing key shows the text
     * "null".
     */
    public void bindCustomerDetails(JSONObject jsonObject){
        binding.tvAssesseeName.setText(String.valueOf(jsonObject.get("CUST_NAME")));
        binding.tvPan.setText(String.valueOf(jsonObject.get("PAN")));
        binding.tvCustStatus.setText(String.valueOf(jsonObject.get("CUST_STATUS")));
        binding.tvDob.setText(String.valueOf(jsonObject.get("CUSTOMER_DOB")));
        binding.tvCustType.setText(String.valueOf(jsonObject.get("CUSTOMER_TYPE")));
        // The backtick prefix is drawn with the typeface set for this field in onViewCreated.
        binding.tvEstimatedIncome.setText("` "+String.valueOf(jsonObject.get("ESTIMATE_INCOME")));
        binding.tvAddress.setText(String.valueOf(jsonObject.get("ADDRESS_LINE1"))+"\n"+String.valueOf(jsonObject.get("ADDRESS_LINE2")));
        binding.tvAddressLine3.setText(String.valueOf(jsonObject.get("ADDRESS_LINE3")));
        binding.tvAge.setText(String.valueOf(jsonObject.get("AGE")));
        binding.tvCountry.setText(String.valueOf(jsonObject.get("COUNTRY")));
        binding.tvState.setText(String.valueOf(jsonObject.get("STATE_NAME")));
        binding.tvPinCode.setText(String.valueOf(jsonObject.get("PIN_CODE")));
        binding.tvEmail.setText(String.valueOf(jsonObject.get("EMAIL_ID")));
        binding.tvMobile.setText(String.valueOf(jsonObject.get("MOBILE_NUMBER")));
        // The same estimate also fills the read-only input field, which submit sends as
        // ESTIMATE_INCOME.
        binding.etEstimatedIncome.setText(String.valueOf(jsonObject.get("ESTIMATE_INCOME")));
        age = String.valueOf(jsonObject.get("AGE"));
        refNum = String.valueOf(jsonObject.get("REF_NUM"));

        // The raw Form15List is stored in shared AppState before being parsed below.
        AppState.setForm15List((JSONArray) jsonObject.get("Form15List"));
        // Reset so each view response rebuilds the string from scratch rather than appending to
        // the last year's records.
        incomeDetails = "";
        JSONArray formDtls = (JSONArray) jsonObject.get("Form15List");
        if (formDtls != null && formDtls.size() > 0) {
            for (Object details : formDtls) {
                JSONObject dtls = (JSONObject) details;
                AccountInfo2 racnt = new AccountInfo2();
                racnt.setAccountNumber(String.valueOf(dtls.get("AcntNumber")));
                racnt.setAccountType(String.valueOf(dtls.get("AcntType")));
                racnt.setInterestAmount(String.valueOf(dtls.get("InterestAmount")));
                racnt.setTaxDeduct(String.valueOf(dtls.get("TaxDeduct")));
                // The first record starts the string and later ones are joined with "@@". For
                // example, records A/10/1/SB and B/20/2/FD give "A|10|1|SB@@B|20|2|FD".
                if(incomeDetails.equalsIgnoreCase("")) {
                    incomeDetails = dtls.get("AcntNumber") + "|" + dtls.get("InterestAmount") + "|" + dtls.get("TaxDeduct") + "|" + dtls.get("AcntType");
                }
                else {
                    incomeDetails = incomeDetails+"@@"+dtls.get("AcntNumber")+"|"+dtls.get("InterestAmount")+"|"+dtls.get("TaxDeduct")+"|"+dtls.get("AcntType");
                }
            }
        }

        // Statuses are replaced on each view response, and the spinner is rebuilt from the new
        // list.
        empStatusList.clear();

        JSONArray list = (JSONArray) jsonObject.get("EMP_STATUS_ARY");
        if (list != null && list.size() > 0) {
            for(int i=0;i<list.size();i++){
                empStatusList.add(list.get(i));
            }
        }
        buildEmpStatusSpinner();
    }

    @Override
    public JSONObject addRequestParams(String taskName, JSONObject param) {
        if(taskName.equalsIgnoreCase("viewForm15GH")) {
            param.put("ASSESSMNT_YEAR",assessmentYear);
            param.put("FIN_YEAR",String.valueOf(binding.etFinYear.getText()));
            param.put("PREVIOUR_YEAR",previousYear);
        }
        else if(taskName.equalsIgnoreCase("submitForm15GH")) {
            // With the switch on, the flag is "Y" plus the chosen year label; otherwise it is "N"
            // with an empty year.
            if(binding.swAct1961.isChecked()){
                param.put("ACT_1961_FLAG","Y");
                param.put("ACT_1961_YEAR",String.valueOf(binding.etAct1961Year.getText()));
            }else {
                param.put("ACT_1961_FLAG","N");
                param.put("ACT_1961_YEAR","");
            }
            param.put("ESTIMATE_INCOME",stripAmountFormatting(String.valueOf(binding.etEstimatedIncome.getText())));
            // Sums aggregate and other income as doubles and sends Double's text form. For
            // example, 150000 + 2500 gives "152500.0".
            param.put("EST_TOT_INCOME_COL16",String.valueOf(Double.valueOf(Double.parseDouble(stripAmountFormatting(String.valueOf(binding.etAggregateAmount.getText()))) + Double.parseDouble(stripAmountFormatting(String.valueOf(binding.etOtherIncome.getText()))))));
            param.put("OTH_DTS_FILLED",stripAmountFormatting(String.valueOf(binding.etOtherIncome.getText())));
            param.put("TOT_NO_FORM15_FILED",String.valueOf(binding.etFormsFiled.getText()));
            param.put("AGGREGATE_AMOUNT",stripAmountFormatting(String.valueOf(binding.etAggregateAmount.getText())));
            param.put("DETAILS_OF_INCOME",incomeDetails);
            // Spaces are removed from the displayed account number before sending.
            param.put("ACNT_NUMBER",String.valueOf(binding.etDebitAccount.getText()).replace(" ",""));
            param.put("AGE",age);
            param.put("FIN_YEAR",String.valueOf(binding.etFinYear.getText()));
            param.put("ASSESSMNT_YEAR",assessmentYear);
            param.put("PREVIOUR_YEAR",previousYear);
            param.put("PAN",String.valueOf(binding.tvPan.getText()));
            param.put("REF_NUM",refNum);
            param.put("EMP_STATUS",String.valueOf(binding.etEmpStatus.getText()));
            // Sends the current flowStep so each request states which stage of the confirm flow it
            // belongs to.
            param.put("CONFIRM_REQ",this.flowStep);

            // PIN and OTP go only with step 3 and are cleared right after, so later requests never
            // resend them.
            if(flowStep.equalsIgnoreCase("3")) {
                param.put("TRAN_PIN",this.mpinValue);
                param.put("OTP",this.otpValue);

                this.mpinValue = "";
                this.otpValue = "";
            }
        }
        return param;
    }

    /**
     * Maps "S" to success and sets AppState.txnSucceeded, maps "P" to pending, and maps anything
     * else to failure. The result goes out as a sticky event, so a subscriber that registers later
     * still receives it.
     */
    public final void showTransactionResult(String status, String message) {
        String creditImage = "";
        if (status.equalsIgnoreCase("S")) {
            AppState.txnSucceeded = true;
            creditImage = "Successful!!";
        } else if(status.equalsIgnoreCase("P")) {
            creditImage = "Pending!";
        } else {
            creditImage = "Sorry Try Again!";
        }
        EventBus.getDefault().postSticky(new PaymentResultEvent(serviceCode, status, creditImage, message, summaryList, false, "", null));
    }

    private void showMessageDialog(String message){
        // Uses the base class context field with the app's alert dialog theme; the dialog cannot
        // be cancelled, so only OK closes it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme);
        Dialog dialog = builder.setTitle(getResources().getString(R.string.app_name))
        .setMessage(message)
        .setPositiveButton("OK", (dialog1, i) -> {onMessageDialogOk(dialog1, i);})
        .setCancelable(false)
        .show();

        // FLAG_SECURE keeps the dialog out of screenshots and recent-apps previews when secure
        // screen mode is on.
        if(AppState.secureScreenEnabled) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Dialog creation is posted to the UI thread, and any exception, such as a detached activity,
     * is recorded instead of thrown.
     */
    public void showMessage(@NonNull String message){
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Pressing OK posts a sticky ServiceRequestEvent carrying this screen's service code.
     */
    private void onMessageDialogOk(DialogInterface dialog, int which){
        EventBus.getDefault().postSticky(new ServiceRequestEvent(serviceCode));
    }
}

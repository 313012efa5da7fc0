/*
 * Shows a form for raising a financial-transaction complaint, where the user picks a debit account
 * from a spinner and a transaction date from a date picker. Touching the date field opens a picker
 * limited to the last three years. The chosen day is written back to the field as dd-MM-yyyy text.
 * Submitting checks that a date is present and calls requestService with "getODRFinancialTxn";
 * addRequestParams adds the account and date to that request, and onServiceResponse handles its
 * reply. A successful reply is stored in AppState and opens PostLanding for the next step.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ComplaintsTab1Fragment extends BankingBaseFragment {
    public String accountNumber = "";
    public TextView debitAccountLabel;
    public TextInputEditText debitAccountInput;
    public TextInputLayout debitAccountLayout;
    public TextInputEditText tranDateInput;
    public TextInputLayout tranDateLayout;
    public AppCompatButton submitButton;
    public View rootView;

    /**
     * DatePicker months are zero-based, so the code adds 1 to the month. Example: day 5 of month
     * index 0 gives "05-01-" followed by the year. A day that fails the three-year check leaves
     * the field unchanged.
     */
    private void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        if (this.isDateWithinThreeYears(year, month, dayOfMonth)) {
            String day = String.format("%02d", dayOfMonth);
            String monthText = String.format("%02d", month + 1);
            this.tranDateInput.setText(day + "-" + monthText + "-" + year);
        }

    }

    private boolean onTouchDateField(View touchedView, MotionEvent event) {
        try {
            // Returning true consumes the touch, so the field opens the picker instead of a text
            // cursor.
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()) {
                // Today's year, month and day preselect the picker. After that, c is moved back in
                // time to set the lower bound.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                Date dateToday = c.getTime();
                // Three years back plus one day matches isDateWithinThreeYears, which rejects the
                // day exactly three years ago.
                c.add(Calendar.YEAR, -3);
                c.add(Calendar.DATE, 1);
                Date dateBefore3yrs = c.getTime();
                DatePickerDialog dialog = new DatePickerDialog(this.getActivity(), (picker, selectedYear, monthOfYear, dayOfMonth) -> {
                    this.onDateSet(picker, selectedYear, monthOfYear, dayOfMonth);
                }, year, month, day);
                dialog.getDatePicker().setMinDate(dateBefore3yrs.getTime());
                dialog.getDatePicker().setMaxDate(dateToday.getTime());
                dialog.show();
                return true;
            }
        } catch (Exception exception) {
            // Any failure while building the dialog is recorded, and the touch is not consumed.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return false;
    }

    /**
     * Dates are entered through the picker, so the soft keyboard is hidden whenever the field
     * gains focus. Losing focus does nothing.
     */
    public static void hideKeyboardOnFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    private void onSubmitClicked(View view) {
        if (isClickAllowed())
            submitRequest("getODRFinancialTxn");
    }

    /**
     * Compares midnight of the chosen day with the current moment three years ago, and requires
     * the chosen day to be strictly later. Example: the same calendar day three years back is
     * midnight, which is earlier than that moment, so it fails; the next day passes. No upper
     * bound is checked here; the picker's max date limits that.
     */
    public boolean isDateWithinThreeYears(int year, int month, int dayOfMonth) {
        GregorianCalendar date = new GregorianCalendar(year, month, dayOfMonth);
        Calendar today = new GregorianCalendar();
        today.add(Calendar.YEAR, -3);
        if (today.before(date)) {
            return true;
        }
        return false;
    }

    public final void submitRequest(String requestName) {
        // Only the date is checked before the request. An empty date shows a message on the field
        // and sends nothing.
        if (this.tranDateInput.getText().toString().equalsIgnoreCase("")) {
            this.showTextInputMessageOnUi("Please Select transaction Date", this.tranDateInput);
        } else {
            this.requestService(requestName);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because setMenuVisibility looks up the spinner through it.
        this.rootView = inflater.inflate(com.jalnolin.jkbmpay.R.layout.lc_complaints_tab1, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.debitAccountLabel = (TextView) view.findViewById(R.id.lblchooseDebitAc);
        this.debitAccountLabel.setTypeface(AppState.mediumFont);
        this.debitAccountInput = (TextInputEditText) view.findViewById(R.id.edt_debitAc);
        this.debitAccountLayout = (TextInputLayout) view.findViewById(R.id.debitAc);
        this.debitAccountLayout.setTypeface(AppState.regularFont);
        this.tranDateLayout = (TextInputLayout) view.findViewById(R.id.tran_date);
        this.tranDateLayout.setTypeface(AppState.regularFont);
        this.tranDateInput = (TextInputEditText) view.findViewById(R.id.edt_tran_date);
        this.submitButton = (AppCompatButton) view.findViewById(R.id.btn_submit);
        this.submitButton.setTypeface(AppState.regularFont);
        this.tranDateInput.setOnTouchListener((v, event) -> {
            return this.onTouchDateField(v, event);
        });
        this.tranDateInput.setOnFocusChangeListener((v, hasFocus) -> {
            hideKeyboardOnFocusChange(v, hasFocus);
        });
        this.submitButton.setOnClickListener((v) -> {
            onSubmitClicked(v);
        });

        Spinner debitSpinner = (Spinner) view.findViewById(R.id.debitSpinner);
        String preselectedAccount = "";
        // getArguments() must be non-null here. Without "SELECTED_ACC", the spinner gets an empty
        // preselection.
        if (this.getArguments().containsKey("SELECTED_ACC")) {
            preselectedAccount = this.getArguments().getString("SELECTED_ACC");
        }

        setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, preselectedAccount);
        setSpinnerPopupWidth(debitSpinner);
    }

    /**
     * Rebuilds the account spinner each time the tab becomes visible, the same way onViewCreated
     * does. The context check skips the work while no context is attached.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && this.getContext() != null) {
            Spinner debitSpinner = (Spinner) this.rootView.findViewById(R.id.debitSpinner);
            String preselectedAccount = "";
            if (this.getArguments().containsKey("SELECTED_ACC")) {
                preselectedAccount = this.getArguments().getString("SELECTED_ACC");
            }

            setupCcaAccountSpinner(debitAccountLayout, debitAccountInput, debitSpinner, preselectedAccount);
            setSpinnerPopupWidth(debitSpinner);
        }
    }

    @Override
    public JSONObject addRequestParams(String requestName, JSONObject request) {
        if (requestName.equals("getODRFinancialTxn")) {
            // Spaces are stripped from the account number, so "1234 5678" is sent as "12345678".
            // The date is sent as the dd-MM-yyyy text from the field.
            request.put("ACNT_NUMBER", String.valueOf(this.debitAccountInput.getText()).replace(" ", ""));
            request.put("TXN_DATE", String.valueOf(this.tranDateInput.getText()));
        }

        return request;
    }

    @Override
    public void onServiceResponse(String requestName, JSONObject response) {
        try {
            // If the session is logged out, handling stops before the reply is read.
            if (!AppState.isLoggedIn()) {
                this.showSessionExpiredOnUi();
                return;
            }

            if (requestName.equals("getODRFinancialTxn")) {
                if (this.hasError()) {
                    this.showErrorOnUi(this.getErrorMessage());
                } else {
                    // A missing key stores null. A value that is not a JSONArray throws, the catch
                    // below records it, and the screen change is skipped.
                    AppState.setTransactionDetails((JSONArray) response.get("TxnDtls"));
                    AppState.setRemarksDetails((JSONArray) response.get("RemarksDtls"));
                    // noteText is replaced only when "notes" is present. Otherwise the previous
                    // value stays.
                    if (response.containsKey("notes")) {
                        AppState.noteText = String.valueOf(response.get("notes"));
                    }

                    // The same space-free account number used in the request is passed on.
                    // "number" becomes the string "null" when absent, because String.valueOf is
                    // used.
                    Intent intent = new Intent(this.getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "ODRFINANCIAL");
                    intent.putExtra("TITLE", this.getResources().getString(R.string.financial_grievance));
                    intent.putExtra("ACNT_NUMBER", String.valueOf(this.debitAccountInput.getText()).replace(" ", ""));
                    intent.putExtra("CONTACT_NUM", String.valueOf(response.get("number")));
                    // Started for a result with ODR_FINANCIAL_REQUEST, so the result comes back to
                    // this fragment's onActivityResult.
                    this.startActivityForResult(intent, AppConstants.ODR_FINANCIAL_REQUEST);
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Account changes and OTP actions need no handling on this tab.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {
    }

    @Override
    public void handleOtpAction(String action) {
    }
}

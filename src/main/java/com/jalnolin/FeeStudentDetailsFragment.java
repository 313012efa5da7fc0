/*
 * Collects a student's identification for fee payment, checks it with a service call, and then
 * opens the student dashboard. The LOGINVAL argument decides which of the ID, date-of-birth and
 * mobile fields are visible. validateAndContinue stops at the first blank visible field; otherwise
 * it calls requestService, and addRequestParams supplies the field values for the
 * "validateStudDTLS" request. On success, onServiceResponse stores the returned academic years in
 * AppState and starts PostLanding with request code AppConstants.CODE_90. onActivityResult then
 * finishes the host activity, passing a "NEXT" destination back only when it is one of two
 * accepted values.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The view fields are looked up once in onViewCreated and read again by validation and
 * addRequestParams; loginValue keeps the LOGINVAL argument so the same mode that chose the visible
 * fields is sent as LOGIN_VAL.
 */
@SuppressWarnings("deprecation")
public class FeeStudentDetailsFragment extends BankingBaseFragment implements ServiceCallback {

    public CustomEditText studentIdInput;
    public CustomEditText dobInput;
    public CustomEditText mobileInput;

    public TextInputLayout studentIdLayout;
    public TextInputLayout dobLayout;
    public TextInputLayout mobileLayout;

    public AppCompatButton cancelButton;
    public AppCompatButton proceedButton;

    public ImageView logoView;

    public String loginValue = "";


    // DatePicker call back function
    private void onDateSet(DatePicker view, int year, int month, int day) {

        String paddedDay = String.format("%02d", day);

        // The picker reports months from zero, as Calendar does, so one is added; both parts are
        // zero-padded, so day 7 in month index 0 becomes "07" and "01".
        String paddedMonth = String.format("%02d", month + 1);

        // The text is always day-month-year with dashes, and it is sent unchanged as DOB in
        // addRequestParams.
        dobInput.setText(paddedDay + "-" + paddedMonth + "-" + year);

    }


    // captured date field touches
    private boolean onDateFieldTouch(int year, int month, int day, View view, MotionEvent event) {
        try {
            // The picker opens only on ACTION_UP, so one tap gives one dialog, and only when
            // BankingBaseFragment.isClickAllowed() permits it. Returning true consumes the touch;
            // any other action, or an exception while building the dialog, returns false and
            // leaves normal touch handling to the field.
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                // year, month and day are captured in onViewCreated, so the dialog always starts
                // on that day rather than on a date already chosen.
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        this::onDateSet, year, month, day);
                // The latest selectable date is the moment the dialog is built, so a future birth
                // date cannot be picked.
                datePicker.getDatePicker().setMaxDate(new Date().getTime());
                datePicker.show();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    // On Editbox focus loss, hide the keyboard
    public static void hideKeyboardOnFocusLost4(View v, boolean hasFocus) {
        // Hides the soft keyboard for the window of the view that just lost focus; the null check
        // covers getSystemService returning no manager.
        if (!hasFocus) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
            }
        }
    }


    // On Editbox focus gain, hide the keyboard
    public static void hideKeyboardOnFocusGained(View v, boolean hasFocus) {
        // Hides the keyboard as soon as the view gains focus; it is attached to the date field,
        // whose text comes only from the picker.
        if (hasFocus) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
            }
        }
    }


    // cancel button click handler
    private void onCancelClicked(View view) {
        // Ends the host activity without calling setResult, so its caller sees the default
        // cancelled result.
        getActivity().finish();
    }


    // proceed button click handler
    private void onProceedClicked(View view) {

        // The method name is matched case-insensitively in validateAndContinue, addRequestParams
        // and onServiceResponse, so all three must use the same string.
        validateAndContinue("validateStudDTLS");

    }


    @Override
    public void onServiceResponse(String method, JSONObject o) {
        // An inactive session shows the session-expired message whatever method answered.
        if (AppState.isSessionActive()) {
            if (method.equalsIgnoreCase("validateStudDTLS")) {
                // hasError and getErrorMessage report on the last request from the base class; on
                // error the user stays on this screen to correct the input.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // The academic-year list is cast straight from the response and kept in shared
                    // AppState rather than put in the intent.
                    AppState.setAcademicYears((JSONArray) o.get("acadYearDtls"));
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "FEE_STUDENT_DASHBOARD");
                    intent.putExtra("TITLE", getResources().getString(R.string.student_dashboard));
                    // The dashboard gets the organisation code from this fragment's arguments and
                    // the student ID as typed; the DOB and mobile values are not forwarded.
                    intent.putExtra("ORG_CD", getArguments().getString("ORG_CODE"));
                    intent.putExtra("STUD_ID", String.valueOf(studentIdInput.getText()));
                    // CODE_90 is what onActivityResult checks to recognise the dashboard's result.
                    startActivityForResult(intent, AppConstants.CODE_90);
                }
            }
        } else {
            showSessionExpiredOnUi();
        }
    }


    // validates the visible fields before sending the request
    public final void validateAndContinue(String method) {
        if (method.equalsIgnoreCase("validateStudDTLS")) {
            // Fields are checked in the order ID, DOB, mobile, and each only while its layout is
            // visible; the first blank one gets the message and no request is sent.
            if (studentIdLayout.getVisibility() == View.VISIBLE && studentIdInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Student ID cannot be blank", studentIdInput);
            } else if (dobLayout.getVisibility() == View.VISIBLE && dobInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Student DOB cannot be blank", dobInput);
            } else if (mobileLayout.getVisibility() == View.VISIBLE && mobileInput.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Student Mobile Number cannot be blank", mobileInput);
            } else {
                requestService(method);

            }
        } else {
            // Any other method name is sent without validation.
            requestService(method);
        }
    }


    /**
     * These overrides are required by the base class or by ServiceCallback; this screen has no
     * OTP, account-selection or action handling, so they stay empty.
     */
    @Override
    public void handleOtpAction(String flag) {
    }


    @Override
    public void onAccountChanged(HashMap<String, String> selMap) {
    }


    @Override
    public void onAction(String flag, String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result other than RESULT_OK, leaves this screen open.
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {

            // Only HOME_LAND or FUND_LAND, matched ignoring case, is relayed to the caller with
            // RESULT_OK; any other OK result just finishes the activity with no result set.
            if (data != null && data.hasExtra("NEXT") &&
                    (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") ||
                            data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND"))) {
                Intent result = new Intent();
                result.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_fee_student_details, container, false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // gets current date

        final Calendar calendar = Calendar.getInstance();

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // The logo starts hidden and is shown only when AppState.rawBytes holds at least one byte.
        logoView = view.findViewById(R.id.img1);
        logoView.setVisibility(View.GONE);

        studentIdInput = view.findViewById(R.id.edt_studentid);
        studentIdLayout = view.findViewById(R.id.studentid);
        studentIdLayout.setTypeface(AppState.labelFont);
        studentIdInput.setTypeface(AppState.valueFont);


        dobInput = view.findViewById(R.id.edt_studentDob);
        dobLayout = view.findViewById(R.id.studentDob);
        dobLayout.setTypeface(AppState.labelFont);
        dobInput.setTypeface(AppState.valueFont);

        mobileInput = view.findViewById(R.id.edt_studentMblNo);
        mobileLayout = view.findViewById(R.id.studentMblNo);
        mobileLayout.setTypeface(AppState.labelFont);
        mobileInput.setTypeface(AppState.valueFont);

        byte[] bytes = AppState.rawBytes;
        if (bytes != null && bytes.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(bitmap);
        }


        // Mode values ignore case: N, O and NA ask for the ID only, D adds date of birth, M adds
        // mobile number, and B shows all three. Any other value leaves the visibilities as the
        // layout declares them, and validation follows whatever ends up visible.
        loginValue = getArguments().getString("LOGINVAL");

        if (loginValue.equalsIgnoreCase("N") || loginValue.equalsIgnoreCase("O") || loginValue.equalsIgnoreCase("NA")) {
            studentIdLayout.setVisibility(View.VISIBLE);
            dobLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
        } else if (loginValue.equalsIgnoreCase("D")) {
            studentIdLayout.setVisibility(View.VISIBLE);
            dobLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        } else if (loginValue.equalsIgnoreCase("M")) {
            studentIdLayout.setVisibility(View.VISIBLE);
            dobLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
        } else if (loginValue.equalsIgnoreCase("B")) {
            studentIdLayout.setVisibility(View.VISIBLE);
            dobLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.VISIBLE);
        }


        // With no key listener the date field cannot be typed into, so its text is set only by
        // onDateSet.
        dobInput.setKeyListener(null);
        dobInput.setOnTouchListener((v, event) -> onDateFieldTouch(year, month, day, v, event));


        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.buttonFont);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setTypeface(AppState.buttonFont);


        // set focus change listener on editboxes
        studentIdInput.setOnFocusChangeListener(
                (v, hasFocus) -> hideKeyboardOnFocusLost4(v, hasFocus));

        // The student ID field hides the keyboard when it loses focus, while the date field hides
        // it when it gains focus, because the date field only takes picker input; the mobile field
        // gets no focus listener.
        dobInput.setOnFocusChangeListener(
                (v, hasFocus) -> hideKeyboardOnFocusGained(v, hasFocus));


        // set click listeners on buttons
        cancelButton.setOnClickListener(this::onCancelClicked);
        proceedButton.setOnClickListener(this::onProceedClicked);


    }


    // set input parameters for requests
    @SuppressWarnings("unchecked")
    @Override
    public JSONObject addRequestParams(String method, JSONObject params) {

        // All three values are sent whatever fields are visible, so a hidden field goes as its
        // current text, normally empty.
        if (method.equalsIgnoreCase("validateStudDTLS")) {
            params.put("ORG_CD", getArguments().getString("ORG_CODE"));
            params.put("LOGIN_VAL", loginValue);
            params.put("STUD_ID", String.valueOf(studentIdInput.getText()));
            params.put("DOB", String.valueOf(dobInput.getText()));
            params.put("MOB_NUMBER", String.valueOf(mobileInput.getText()));

        }

        // The same params object is returned, and entries are added only for validateStudDTLS.
        return params;
    }
}

/*
 * Collects a father's name, PAN number, PAN application date and two income amounts, and submits
 * them under the service id submitForm60 once the user agrees to terms. onViewCreated binds the
 * views and wires the listeners. The proceed button validates the fields and the income sum, then
 * opens a non-cancelable terms dialog whose AGREE result calls submitForm, which re-checks the
 * mandatory fields before requestService. addRequestParams fills the request for that id, and
 * onServiceResponse reports the outcome. Each income field has a watcher that shows or hides an
 * amount-in-words row as the text changes, and the date field is filled only through a date
 * picker.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class FormSixtyFragment extends BankingBaseFragment {
    /**
     * The view fields are bound in onViewCreated and stay null until that call.
     */
    public AppCompatButton cancelButton;
    public CustomEditText fatherNameEdit;
    public TextInputLayout fatherNameLayout;
    public LinearLayout form60Layout;
    public String serviceCode = "";
    public ArrayList<HashMap<String, String>> records = new ArrayList<>();
    public TextInputEditText agriIncomeEdit;
    public LinearLayout agriWordsLayout;
    public TextView agriWordsView;
    public CustomEditText panDateEdit;
    public CustomEditText panNumEdit;
    public TextInputEditText nonAgriIncomeEdit;
    public LinearLayout nonAgriWordsLayout;
    public TextView nonAgriWordsView;
    public TextInputLayout panDateLayout;
    public TextInputLayout panNumLayout;
    public TextInputLayout agriIncomeLayout;
    public TextInputLayout nonAgriIncomeLayout;
    public AppCompatButton proceedButton;
    public TextView title;
    public TextView titleForm;
    /**
     * Loaded from the formsmastertc string resource and handed to the terms dialog under the key
     * termsAndCondition.
     */
    public String termsText = "";
    /**
     * Both flags are recomputed on proceed only when both income texts are non-empty; otherwise
     * they keep their previous values.
     */
    public boolean isIncExceedLimit = false;
    public boolean isIncNotPositive = false;

    /**
     * Inflates lc_form60_master without attaching it, since the fragment framework adds the
     * returned view to its container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_form60_master, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, because the SERVICE_CODE lookup is not guarded.
        this.serviceCode = getArguments().getString("SERVICE_CODE");
        this.termsText = getActivity().getResources().getString(R.string.formsmastertc);
        this.title = (TextView) view.findViewById(R.id.lblscreen_title);
        this.title.setTypeface(AppState.typefaceText);
        this.form60Layout = (LinearLayout) view.findViewById(R.id.form60Layout);
        this.fatherNameLayout = (TextInputLayout) view.findViewById(R.id.father_name);
        this.fatherNameLayout.setTypeface(AppState.fieldTypeface);
        this.panNumLayout = (TextInputLayout) view.findViewById(R.id.pan_num);
        this.panNumLayout.setTypeface(AppState.fieldTypeface);
        this.panDateLayout = (TextInputLayout) view.findViewById(R.id.pan_date);
        this.panDateLayout.setTypeface(AppState.fieldTypeface);
        this.agriIncomeLayout = (TextInputLayout) view.findViewById(R.id.agri_inc);
        this.agriIncomeLayout.setTypeface(AppState.fieldTypeface);
        this.nonAgriIncomeLayout = (TextInputLayout) view.findViewById(R.id.non_agri_inc);
        this.nonAgriIncomeLayout.setTypeface(AppState.fieldTypeface);
        this.fatherNameEdit = (CustomEditText) view.findViewById(R.id.edt_father_name);
        this.panNumEdit = (CustomEditText) view.findViewById(R.id.edt_pan_num);
        this.panDateEdit = (CustomEditText) view.findViewById(R.id.edt_pan_date);
        // The date is only picked from the dialog, never typed
        this.panDateEdit.setKeyListener(null);
        this.agriIncomeEdit = (TextInputEditText) view.findViewById(R.id.edt_agri_inc);
        // Each income field gets its own watcher that holds that field's view, which the watcher
        // later matches by id.
        this.agriIncomeEdit.addTextChangedListener(new AmountTextWatcher(this.agriIncomeEdit));
        this.nonAgriIncomeEdit = (TextInputEditText) view.findViewById(R.id.edt_non_agri_inc);
        this.nonAgriIncomeEdit.addTextChangedListener(new AmountTextWatcher(this.nonAgriIncomeEdit));
        this.proceedButton = (AppCompatButton) view.findViewById(R.id.btn_proceedform);
        this.proceedButton.setTypeface(AppState.fieldTypeface);
        this.cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        this.cancelButton.setTypeface(AppState.fieldTypeface);
        this.cancelButton.setOnClickListener(v -> onCancelClicked(v));
        this.proceedButton.setOnClickListener(v -> onProceedClicked(v));
        // A touch, not a click, opens the picker; onPanDateTouch returns true only when it shows
        // the dialog, so other touches get the default handling.
        this.panDateEdit.setOnTouchListener((v, event) -> onPanDateTouch(v, event));
        // Hides any soft keyboard as the date field gains focus, in line with the removed key
        // listener.
        this.panDateEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocus(v, hasFocus));
        this.titleForm = (TextView) view.findViewById(R.id.formtitle);
        this.titleForm.setTypeface(AppState.typefaceText);
        this.agriWordsLayout = (LinearLayout) view.findViewById(R.id.amountWordsLayoutagri);
        this.agriWordsView = (TextView) view.findViewById(R.id.lblamountWordsagri);
        this.agriWordsView.setTypeface(AppState.amountWordsTypeface);
        this.nonAgriWordsLayout = (LinearLayout) view.findViewById(R.id.amountWordsLayoutnonagri);
        this.nonAgriWordsView = (TextView) view.findViewById(R.id.lblamountWordsnonagri);
        this.nonAgriWordsView.setTypeface(AppState.amountWordsTypeface);
    }

    /**
     * isClickAllowed gates each button handler; cancel finishes the whole activity rather than
     * only this fragment.
     */
    private void onCancelClicked(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            getActivity().finish();
        }
    }

    /**
     * Works in two stages: it parses both incomes and sets the limit and sign flags, then it
     * checks the fields in a fixed order and shows only the first failure. Only when every check
     * passes does it open the terms dialog, and that dialog's result goes to onConfirmResult.
     */
    private void onProceedClicked(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            if (!String.valueOf(this.agriIncomeEdit.getText()).isEmpty() && !String.valueOf(this.nonAgriIncomeEdit.getText()).isEmpty()) {
                // BigDecimal keeps the decimals exact, and compareTo ignores scale, so 100000.50
                // plus 149999.50 gives 250000.00, which compares equal to the limit and passes.
                BigDecimal agriInc = new BigDecimal(stripAmountFormatting(String.valueOf(this.agriIncomeEdit.getText())).trim());
                BigDecimal nonAgriInc = new BigDecimal(stripAmountFormatting(String.valueOf(this.nonAgriIncomeEdit.getText())).trim());
                // The upper bound is inclusive: a sum of 250000 passes, while 250000.01 or 250001
                // sets isIncExceedLimit.
                BigDecimal limit = new BigDecimal(250000);
                BigDecimal zero = new BigDecimal(0);
                BigDecimal sum = agriInc.add(nonAgriInc);
                // The sum must lie between 1 and 2,50,000
                int result = sum.compareTo(limit);
                if (result <= 0) {
                    this.isIncExceedLimit = false;
                } else {
                    this.isIncExceedLimit = true;
                }
                // compareTo returns 1 only for a sum above zero, so a sum of 0 or 0.00 sets
                // isIncNotPositive.
                int sign = sum.compareTo(zero);
                if (sign == 1) {
                    this.isIncNotPositive = false;
                } else {
                    this.isIncNotPositive = true;
                }
            }
            // The father's name is checked first, then each income, then the limit flag and the
            // sign flag. The PAN number and the date are not checked.
            if (this.fatherNameEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Father's name cannot be blank", this.fatherNameEdit);
            } else if (stripAmountFormatting(String.valueOf(this.agriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated agriculture income  is mandatory", this.agriIncomeEdit);
            } else if (stripAmountFormatting(String.valueOf(this.nonAgriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated non-agriculture income  is mandatory", this.nonAgriIncomeEdit);
            } else if (this.isIncExceedLimit) {
                showErrorOnUi("Sum of estimated incomes can not exceed Rs.2,50,000/-");
            } else if (this.isIncNotPositive) {
                showErrorOnUi("Sum of estimated incomes should be greater than Rs.0/-");
            } else {
                TermsDialogFragment termsFragment = TermsDialogFragment.newInstance();
                Bundle bun = new Bundle();
                bun.putString("termsAndCondition", this.termsText);
                termsFragment.setArguments(bun);
                termsFragment.setListener(action -> onConfirmResult(termsFragment, action));
                termsFragment.setCancelable(false);
                termsFragment.show(getActivity().getSupportFragmentManager(), "CHEQUE");
            }
        }
    }

    /**
     * DISAGREE only dismisses the dialog, AGREE submits without dismissing it here, and any other
     * action does nothing. Both comparisons ignore case.
     */
    private void onConfirmResult(BaseDialogFragment termsFragment, String action) {
        if (action.equalsIgnoreCase("DISAGREE")) {
            termsFragment.dismiss();
        } else if (action.equalsIgnoreCase("AGREE")) {
            submitForm("submitForm60");
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceId, JSONObject request) {
        if (serviceId.equalsIgnoreCase("submitForm60")) {
            request.put("FATHER_NAME", stripAmountFormatting(String.valueOf(this.fatherNameEdit.getText())));
            request.put("PAN", String.valueOf(this.panNumEdit.getText()));
            request.put("PAN_APPL_DATE", String.valueOf(this.panDateEdit.getText()));
            request.put("AGRI_INCOME", stripAmountFormatting(String.valueOf(this.agriIncomeEdit.getText())));
            request.put("NON_AGRI_INCOME", stripAmountFormatting(String.valueOf(this.nonAgriIncomeEdit.getText())));
        }
        return request;
    }

    /**
     * Repeats only the three mandatory checks, not the limit and sign flags, and returns without a
     * request on the first failure. Ids other than submitForm60 skip the checks and go straight to
     * requestService.
     */
    public final void submitForm(String id) {
        if (id.equalsIgnoreCase("submitForm60")) {
            if (this.fatherNameEdit.getText().toString().equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Father's name cannot be blank", this.fatherNameEdit);
                return;
            } else if (stripAmountFormatting(String.valueOf(this.agriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated agriculture income  is mandatory", this.agriIncomeEdit);
                return;
            } else if (stripAmountFormatting(String.valueOf(this.nonAgriIncomeEdit.getText())).equalsIgnoreCase("")) {
                showTextInputMessageOnUi("Estimated non-agriculture income  is mandatory", this.nonAgriIncomeEdit);
                return;
            }
        }
        requestService(id);
    }

    @Override
    public void onServiceResponse(String id, JSONObject response) {
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (id.equalsIgnoreCase("submitForm60")) {
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
                return;
            }
            showFinishMessageOnUi(getActivity().getResources().getString(R.string.formsmastersubmit));
        }
    }

    /**
     * Empty, because this screen acts on neither the OTP event nor the account-change event.
     */
    @Override
    public void handleOtpAction(String otpValue) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> hashMap) {
    }

    /**
     * An inner class, so it can reach the fragment's fields. Only onTextChanged does any work: it
     * dispatches on the watched view's id to refresh the matching words row.
     */
    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View view) {
            this.view = view;
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Chooses the field pair by id; a view with any other id changes nothing.
            int viewId = this.view.getId();
            if (viewId == R.id.edt_agri_inc) {
                // Words appear only for a single-decimal value that is neither empty nor a lone
                // "."; otherwise the words row is hidden and cleared.
                if (FormSixtyFragment.this.isSingleDecimal(String.valueOf(FormSixtyFragment.this.agriIncomeEdit.getText())) && !FormSixtyFragment.this.stripAmountFormatting(String.valueOf(FormSixtyFragment.this.agriIncomeEdit.getText())).equalsIgnoreCase("") && !FormSixtyFragment.this.stripAmountFormatting(String.valueOf(FormSixtyFragment.this.agriIncomeEdit.getText())).equalsIgnoreCase(".")) {
                    FormSixtyFragment.this.agriWordsLayout.setVisibility(View.VISIBLE);
                    // Converts the same stripped text that passed the checks into words.
                    FormSixtyFragment.this.agriWordsView.setText(AmountInWords.toWords(FormSixtyFragment.this.stripAmountFormatting(String.valueOf(FormSixtyFragment.this.agriIncomeEdit.getText()))));
                    return;
                }
                FormSixtyFragment.this.agriWordsLayout.setVisibility(View.GONE);
                FormSixtyFragment.this.agriWordsView.setText("");
            } else if (viewId == R.id.edt_non_agri_inc) {
                // Applies the same rule as the agriculture branch to the non-agriculture field and
                // its own words row.
                if (FormSixtyFragment.this.isSingleDecimal(String.valueOf(FormSixtyFragment.this.nonAgriIncomeEdit.getText())) && !FormSixtyFragment.this.stripAmountFormatting(String.valueOf(FormSixtyFragment.this.nonAgriIncomeEdit.getText())).equalsIgnoreCase("") && !FormSixtyFragment.this.stripAmountFormatting(String.valueOf(FormSixtyFragment.this.nonAgriIncomeEdit.getText())).equalsIgnoreCase(".")) {
                    FormSixtyFragment.this.nonAgriWordsLayout.setVisibility(View.VISIBLE);
                    FormSixtyFragment.this.nonAgriWordsView.setText(AmountInWords.toWords(FormSixtyFragment.this.stripAmountFormatting(String.valueOf(FormSixtyFragment.this.nonAgriIncomeEdit.getText()))));
                    return;
                }
                FormSixtyFragment.this.nonAgriWordsLayout.setVisibility(View.GONE);
                FormSixtyFragment.this.nonAgriWordsView.setText("");
            }
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Action 1 is MotionEvent.ACTION_UP, so the picker opens on release, once per tap. Any
     * exception is recorded to Crashlytics and the touch is reported as not handled.
     */
    private boolean onPanDateTouch(View view, MotionEvent event) {
        try {
            if (event.getAction() == 1 && BankingBaseFragment.isClickAllowed()) {
                Calendar calendar = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is
                // zero-based, and onDateSet adds one to it.
                int currentYear = calendar.get(1);
                int currentMonth = calendar.get(2);
                int currentDay = calendar.get(5);
                calendar.getTime();
                Date date = calendar.getTime();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> FormSixtyFragment.this.onDateSet(datePicker, year, month, dayOfMonth), currentYear, currentMonth, currentDay);
                // The maximum is the current instant, so the picker opens on today and a future
                // date cannot be chosen.
                dialog.getDatePicker().setMaxDate(date.getTime());
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Zero-pads the day and the month and adds 1 to the zero-based month: dayOfMonth 5 and
     * monthOfYear 2 become "05-03-" followed by the year.
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String day = String.format("%02d", dayOfMonth);
        String month = String.format("%02d", monthOfYear + 1);
        this.panDateEdit.setText(day + "-" + month + "-" + year);
    }

    /**
     * Static because it uses only the given view. On gaining focus it hides the soft keyboard for
     * that view's window; on losing focus it does nothing.
     */
    public static void hideKeyboardOnFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            // The null check skips hiding when the input method service is unavailable.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}

/*
 * Collects a schedule start date, a payment frequency and a number of payments in a bottom sheet,
 * then hands them to a ScheduleListener. The date and frequency fields ignore typing; a tap on the
 * date field opens a DatePickerDialog whose earliest day is tomorrow, and a tap on the frequency
 * field opens the frequency spinner, whose choice is copied into the field. Submit checks the
 * three fields in a fixed order and shows an alert for the first problem; cancel reports "CANCEL"
 * with empty strings. Field taps and button taps all pass through one static 500 ms debounce in
 * isClickAllowed.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Must be set, through setListener or directly, before either button is tapped, because
     * onClick calls it without a null check.
     */
    public ScheduleListener listener;

    public TextView scheduleTitle;
    public TextInputLayout dateLayout;
    public TextInputLayout frequencyLayout;
    public TextInputLayout paymentsLayout;
    public TextInputEditText dateInput;
    public TextInputEditText frequencyInput;
    public TextInputEditText paymentsInput;
    public Spinner frequencySpinner;

    /**
     * Static, so one timestamp is shared by every instance and every caller of isClickAllowed; it
     * holds the elapsedRealtime of the last accepted tap, and its starting value of 0 lets the
     * first tap through.
     */
    public static long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_schedule_payment, container, false);
        scheduleTitle = (TextView) view.findViewById(R.id.schedulePay);
        scheduleTitle.setTypeface(AppState.typefaceText);
        dateLayout = (TextInputLayout) view.findViewById(R.id.scheduleDate);
        dateLayout.setTypeface(AppState.boldTypeface);
        frequencyLayout = (TextInputLayout) view.findViewById(R.id.scheduleFrequency);
        frequencyLayout.setTypeface(AppState.boldTypeface);
        paymentsLayout = (TextInputLayout) view.findViewById(R.id.scheduleNoofPay);
        paymentsLayout.setTypeface(AppState.boldTypeface);
        dateInput = (TextInputEditText) view.findViewById(R.id.edt_scheduleDate);
        frequencyInput = (TextInputEditText) view.findViewById(R.id.edt_scheduleFrequency);
        paymentsInput = (TextInputEditText) view.findViewById(R.id.edt_scheduleNoofPay);
        AppCompatButton cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(AppState.mediumTypeface);
        AppCompatButton submitButton = (AppCompatButton) view.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.mediumTypeface);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The year, month and day are read before the one-day add, so the picker opens on today
        // while its minimum is tomorrow; Calendar.add rolls over month and year, so 31 December
        // gives 1 January of the next year.
        final Calendar calendar = Calendar.getInstance();
        final int calendarYear = calendar.get(Calendar.YEAR);
        final int calendarMonth = calendar.get(Calendar.MONTH);
        final int calendarDay = calendar.get(Calendar.DATE);
        calendar.add(Calendar.DATE, 1);
        final Date minDate = calendar.getTime();
        // With no key listener the field cannot be typed into, so its only source is the date
        // picker; the frequency field is handled the same way.
        dateInput.setKeyListener(null);
        dateInput.setOnTouchListener((v, event) -> onDateFieldTouch(calendarYear, calendarMonth, calendarDay, minDate, v, event));
        frequencyInput.setKeyListener(null);
        frequencyInput.setOnTouchListener((v, event) -> onFrequencyTouch(v, event));
        // This assigns frequencySpinner, which onFrequencyTouch reads only after a touch, and so
        // only after this call has run.
        setupFrequencySpinner(view);
        return view;
    }

    /**
     * DatePicker months are zero-based, so one is added and both parts are padded to two digits;
     * day 5 with month index 2 gives "05-03-" followed by the year.
     */
    private void onDateSet(DatePicker datePicker, int yearPicker, int monthPicker, int dayPicker) {
        String dayString = String.format("%02d", dayPicker);
        String monthString = String.format("%02d", (monthPicker + 1));
        dateInput.setText(dayString + "-" + monthString + "-" + yearPicker);

    }

    /**
     * Acts only on ACTION_UP, so each tap opens at most one picker, and returns true to consume
     * that event. ACTION_DOWN, a debounced tap or a thrown exception returns false, which leaves
     * the event to the field; the exception is recorded to Crashlytics.
     */
    private boolean onDateFieldTouch(int yearPicker, int monthPicker, int dayPicker, Date minDate, View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    DatePickerDialog datePicker = new DatePickerDialog(
                            getActivity(),
                            (datePicker1, yearSel, monthSel, daySel) -> onDateSet(datePicker1, yearSel, monthSel, daySel),
                            yearPicker, monthPicker, dayPicker);
                    // The minimum is tomorrow's time in milliseconds, so today and earlier days
                    // cannot be picked.
                    datePicker.getDatePicker().setMinDate(minDate.getTime());
                    datePicker.show();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Uses the same ACTION_UP, debounce and Crashlytics pattern as the date field, but opens the
     * spinner's dropdown through performClick instead of a dialog.
     */
    private boolean onFrequencyTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    frequencySpinner.performClick();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Builds six fixed options with only DAILY checked; the adapter holds this same list, so
     * setChecked changes show once notifyDataSetChanged runs.
     */
    public final void setupFrequencySpinner(View view) {
        final ArrayList<SpinnerItem> frequencyList = new ArrayList<>();
        SpinnerItem item = new SpinnerItem();
        item.setLabel("DAILY");
        item.setSubLabel("");
        item.setChecked(true);
        frequencyList.add(item);
        SpinnerItem item1 = new SpinnerItem();
        item1.setLabel("WEEKLY");
        item1.setSubLabel("");
        item1.setChecked(false);
        frequencyList.add(item1);
        SpinnerItem item2 = new SpinnerItem();
        item2.setLabel("MONTHLY");
        item2.setSubLabel("");
        item2.setChecked(false);
        frequencyList.add(item2);
        SpinnerItem item3 = new SpinnerItem();
        item3.setLabel("QUARTERLY");
        item3.setSubLabel("");
        item3.setChecked(false);
        frequencyList.add(item3);
        SpinnerItem item4 = new SpinnerItem();
        item4.setLabel("HALF YEARLY");
        item4.setSubLabel("");
        item4.setChecked(false);
        frequencyList.add(item4);
        SpinnerItem item5 = new SpinnerItem();
        item5.setLabel("YEARLY");
        item5.setSubLabel("");
        item5.setChecked(false);
        frequencyList.add(item5);
        final SpinnerItemAdapter frequencyAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, frequencyList);
        frequencySpinner = (Spinner) view.findViewById(R.id.simpleSpinner);
        frequencySpinner.setAdapter(frequencyAdapter);

        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text comes from the tvSelect view of the selected row, so the field receives
                // whatever label SpinnerItemAdapter rendered, not a value taken from
                // frequencyList.
                String optionSelected = ((TextView) view.findViewById(R.id.tvSelect)).getText().toString();
                frequencyInput.setText(optionSelected);
                // Checks the selected position and clears all the others, so exactly one item
                // stays checked.
                for (int index = 0; index < frequencyList.size(); index++) {
                    if (position == index) {
                        frequencyList.get(position).setChecked(true);
                    } else {
                        frequencyList.get(index).setChecked(false);
                    }
                }
                frequencyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rejects a tap that comes less than 500 ms after the last accepted one, and only accepted
     * taps move the timestamp. With taps at 1000, 1300 and 1600 ms, the first is accepted, the
     * second is dropped (300 ms), and the third is accepted (600 ms). Field touches and buttons
     * share the timestamp, so a submit within 500 ms of a date-field tap is ignored.
     */
    public static boolean isClickAllowed() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onClick(View button) {
        if (isClickAllowed()) {
            switch (button.getId()) {
                case R.id.btn_cancel:
                    listener.onScheduleAction("CANCEL", "", "", "");
                    break;
                case R.id.btn_submit:
                    // Validation runs in this order: date, frequency, payments blank, payments not
                    // positive. The first failure shows its alert and returns, so the listener is
                    // not called.
                    if (String.valueOf(dateInput.getText()).equalsIgnoreCase("")) {
                        showError("Please Select Schedule Start Date");
                        return;
                    }
                    if (String.valueOf(frequencyInput.getText()).equalsIgnoreCase("")) {
                        showError("Please Select Schedule Frequency");
                        return;
                    }
                    if (String.valueOf(paymentsInput.getText()).equalsIgnoreCase("")) {
                        showError("Please Enter Number of Payments");
                        return;
                    }
                    // "3" passes, while "0" or any negative value is rejected.
                    if (Integer.parseInt(String.valueOf(paymentsInput.getText())) <= 0) {
                        showError("Number of Payments cannot be zero");
                        return;
                    }
                    // Passes the raw field texts: the date as dd-MM-yyyy, the frequency label and
                    // the payments count as a string; control then falls into default, which only
                    // breaks.
                    listener.onScheduleAction("SUBMIT", String.valueOf(dateInput.getText()), String.valueOf(frequencyInput.getText()), String.valueOf(paymentsInput.getText()));
                default:
                    break;
            }
        }
    }

    /**
     * Moves the alert onto the UI thread; if getActivity() returns null, the resulting exception
     * is recorded to Crashlytics instead of propagating.
     */
    public void showError(String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showAlert(message);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The OK handler does nothing beyond the dialog's own dismissal on a positive-button press.
     */
    public static void onDialogOk(DialogInterface dialog, int which) {
    }

    private void showAlert(String message) {
        // Not cancelable, so back or an outside tap cannot close it; only OK does.
        Dialog tapToBankAlert = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onDialogOk(dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE is applied to the window after show(), keeping the alert out of screenshots
        // and recordings while secureDialogs is set.
        if (AppState.secureDialogs) {
            tapToBankAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * Action is "CANCEL" with three empty strings, or "SUBMIT" with the validated date, frequency
     * and payment count.
     */
    public interface ScheduleListener {
        void onScheduleAction(String action, String date, String frequency, String payments);
    }
}

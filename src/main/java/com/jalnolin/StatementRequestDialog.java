/*
 * Bottom-sheet form that collects a from date, an upto date and a transaction type, then reports
 * them to a listener. onCreateView inflates the layout, fills a default range from 30 days back to
 * today, and makes the three fields read-only so that touching them opens date pickers or the type
 * spinner. The pickers keep from no later than the moment the view was created and bound upto
 * between from and a computed maximum; setToDate also rejects an upto earlier than from. Both
 * buttons check that all three fields are filled and then send the texts with a tag per button. A
 * static 500 ms debounce gates every touch and click.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatementRequestDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public TextView txt_title;

    public StatementRequestListener listener;

    /**
     * Months are zero-based as in Calendar and DatePickerDialog; these fields give each picker its
     * starting date.
     */
    public int fromYear, fromMonth, fromDay;
    public int currentYear, currentMonth, currentDay;
    public int toYear, toMonth, toDay;

    public Spinner tranTypeSpinner;
    public TextInputLayout fromDateLayout, uptoDateLayout, tranTypeLayout;
    public TextInputEditText fromDateEdit, uptoDateEdit, tranTypeEdit;


    @Override
    public void setCancelable(boolean cancelable) {
        // Ignores the argument and always passes true, so callers cannot make the sheet
        // non-cancelable.
        super.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_request_stmt_dialog, container, false);

        txt_title = view.findViewById(R.id.requestStmt);
        txt_title.setTypeface(AppState.boldFont);

        fromDateLayout = view.findViewById(R.id.fromDate);
        fromDateLayout.setTypeface(AppState.regularFont);
        uptoDateLayout = view.findViewById(R.id.uptoDate);
        uptoDateLayout.setTypeface(AppState.regularFont);
        tranTypeLayout = view.findViewById(R.id.tranType);
        tranTypeLayout.setTypeface(AppState.regularFont);

        fromDateEdit = view.findViewById(R.id.edt_fromDate);
        uptoDateEdit = view.findViewById(R.id.edt_uptoDate);

        // Today's date, used for the upto defaults and for the year and month tests in
        // showToDatePicker.
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DATE);

        toYear = currentYear;
        toMonth = currentMonth;
        toDay = currentDay;

        // Captured once, so the from picker's maximum stays at this instant even if the sheet
        // stays open past midnight.
        Date curDate = Calendar.getInstance().getTime();
        try {
            Calendar to = Calendar.getInstance();

            // The US locale keeps the digits ASCII, so showToDatePicker and setToDate can parse
            // the same text back with the same pattern.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
            uptoDateEdit.setText(dateFormat.format(to.getTime()));

            // Calendar.add rolls across month and year boundaries, so the from fields hold the
            // date exactly 30 days earlier.
            to.add(Calendar.DATE, -30);

            fromDateEdit.setText(dateFormat.format(to.getTime()));
            fromYear = to.get(Calendar.YEAR);
            fromMonth = to.get(Calendar.MONTH);
            fromDay = to.get(Calendar.DATE);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        tranTypeEdit = view.findViewById(R.id.edt_tranType);
        tranTypeSpinner = view.findViewById(R.id.tranTypeSpinner);

        AppCompatButton btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setTypeface(AppState.boldFont);
        AppCompatButton btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setTypeface(AppState.boldFont);

        btn_cancel.setOnClickListener(this);
        // The button with id btn_cancel is relabelled with the email_statement string; in onClick
        // it submits with the STATEMENT tag.
        btn_cancel.setText(getResources().getString(R.string.email_statement));
        btn_submit.setOnClickListener(this);


        //set date by click and also set date range
        fromDateEdit.setKeyListener(null);
        // Returning true on ACTION_UP consumes the touch; with the key listener removed, the text
        // changes only through the picker.
        fromDateEdit.setOnTouchListener((v, event) -> showFromDatePicker(curDate,v,event));

        uptoDateEdit.setKeyListener(null);
        uptoDateEdit.setOnTouchListener((v, event) -> showToDatePicker(v,event));


        tranTypeEdit.setKeyListener(null);
        tranTypeEdit.setOnTouchListener((v, event) -> showTranTypeSpinner(v,event));


        setupTranTypeSpinner(view);    //set transaction types

        return view;
    }

    private boolean showFromDatePicker(Date curDate, View v, MotionEvent event) {
        try {

            // Only the finger-up event opens the picker; down and move events fall through and
            // return false.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isClickAllowed()) {
                    return false;
                }
                DatePickerDialog dpd = new DatePickerDialog(getActivity(),(view, year, month, dayOfMonth) -> setFromDate(view, year, month, dayOfMonth), fromYear, fromMonth, fromDay);
                // The maximum is curDate, so from can never lie after the moment the sheet was
                // opened.
                dpd.getDatePicker().setMaxDate(curDate.getTime());
                dpd.show();
                return true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private void setFromDate(DatePicker view, int year, int month, int dayOfMonth) {
        String day = String.format(Locale.US, "%02d", dayOfMonth);
        // Calendar months are zero-based, so month 0 is shown as 01.
        String mon = String.format(Locale.US, "%02d", (month + 1));
        fromDateEdit.setText(day + "-" + mon + "-" + year);
        // Clears upto so that the user must pick it again against the new from; onClick refuses an
        // empty upto.
        uptoDateEdit.setText("");

        fromYear = year;
        fromMonth = month;
        fromDay = dayOfMonth;
    }

    private boolean showTranTypeSpinner(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isClickAllowed()) {
                    return false;
                }
                // Opens the spinner's dropdown; the listener in setupTranTypeSpinner copies the
                // choice back into tranTypeEdit.
                tranTypeSpinner.performClick();
                return true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * The picker's minimum is the from date. Its maximum is now when from is in the current year
     * or in the previous year with a month not earlier than the current month. Otherwise it is one
     * year after from.
     * With the current month March, a from date in January of an earlier year gives a maximum
     * exactly one year after from.
     */
    private boolean showToDatePicker(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isClickAllowed()) {
                    return false;
                }

                // For Date Range
                Date startDate = null;
                Date endDate;

                @SuppressLint("SimpleDateFormat")
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Calendar c = Calendar.getInstance();
                // If from is empty or cannot be parsed, parse throws, the catch records the
                // exception and no picker appears.
                c.setTime(dateFormat.parse(String.valueOf(fromDateEdit.getText())));
                int sMonth = c.get(Calendar.MONTH);
                startDate = c.getTime();


                // fromYear is set together with the from text, so it matches the year parsed here.
                if (fromYear == currentYear) {
                    endDate = Calendar.getInstance().getTime();
                } else if (fromYear == currentYear - 1 && sMonth >= currentMonth) {
                    // One year after a from that is last year with a month at or after the current
                    // one would reach about today or later, so the maximum is capped at now. With
                    // the current month June (5), from in last August (7) caps at now, while from
                    // in last April (3) gives April of this year.
                    endDate = Calendar.getInstance().getTime();
                } else {
                    // c still holds from, so this is exactly one year after it; Calendar turns 29
                    // February into 28 February in a non-leap year.
                    c.add(Calendar.YEAR, 1);
                    endDate = c.getTime();
                }

                // Opens at the last chosen upto date, which setToDate records even when it rejects
                // that choice.
                DatePickerDialog dpd = new DatePickerDialog(getActivity(),(view, year, month, dayOfMonth) -> setToDate(view, year, month, dayOfMonth), toYear, toMonth, toDay);
                dpd.getDatePicker().setMinDate(startDate.getTime());
                dpd.getDatePicker().setMaxDate(endDate.getTime());
                dpd.show();
                return true;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private void setToDate(DatePicker view, int year, int month, int dayOfMonth) {
        String day = String.format(Locale.US, "%02d", dayOfMonth);
        String mon = String.format(Locale.US, "%02d", (month + 1));
        // Stored before the order check, so a rejected date still becomes the next picker's
        // starting date.
        toYear = year;
        toMonth = month;
        toDay = dayOfMonth;

        // With an empty from, the date is shown without any order check.
        if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
            uptoDateEdit.setText(day + "-" + mon + "-" + year);
        } else {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));

                // If either parse fails, the catch below leaves upto unchanged and shows no
                // message.
                Date fDate = df.parse(String.valueOf(fromDateEdit.getText()));;
                // Built without padding, for example day 5 of month index 2 gives "5-3-" plus the
                // year; SimpleDateFormat's numeric fields still parse single digits.
                Date uDate = df.parse(dayOfMonth + "-" + (month + 1) + "-" + year);

                // Argument order is upto first, then from.
                if (isDateOrderValid(uDate, fDate)) {
                    uptoDateEdit.setText(day + "-" + mon + "-" + year);
                } else {
                    Toast.makeText(getActivity(), "Upto Date cannot be less than From Date", Toast.LENGTH_SHORT).show();
                }
            } catch (ParseException e) {
                // nothing
            }
        }
    }

    /**
     * Returns false only when from is at least one whole day after upto; integer division
     * truncates, so a gap of less than 24 hours counts as valid. Example: from one day after upto
     * gives diff 86,400,000 ms, diffDays 1, and false; equal dates give 0 and true.
     */
    public Boolean isDateOrderValid(Date uptoDate, Date fromDate) {
        long diff = fromDate.getTime() - uptoDate.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        if (diffDays > 0) {
            return false;

        } else {
            return true;
        }
    }



  /**
   * Builds three items with BOTH preselected; every value is empty, so only the displayed names
   * reach tranTypeEdit.
   */
  @SuppressLint("ClickableViewAccessibility")
        public final void setupTranTypeSpinner(View v) {
    ArrayList<SpinnerItem> tranItems = new ArrayList<>();
    SpinnerItem spinnerItemObj = new SpinnerItem();
    spinnerItemObj.setName("BOTH");
    spinnerItemObj.setValue("");
    spinnerItemObj.setSelected(true);
    tranItems.add(spinnerItemObj);

    spinnerItemObj = new SpinnerItem();
    spinnerItemObj.setName("DEBIT");
    spinnerItemObj.setValue("");
    spinnerItemObj.setSelected(false);
    tranItems.add(spinnerItemObj);

    spinnerItemObj = new SpinnerItem();
    spinnerItemObj.setName("CREDIT");
    spinnerItemObj.setValue("");
    spinnerItemObj.setSelected(false);
    tranItems.add(spinnerItemObj);

    final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, tranItems);
    tranTypeSpinner.setAdapter(adapter);

    tranTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

            // Reads the label from the item view's tvSelect; tranTypeEdit holds this text, and
            // onClick checks that it is not empty.
            String selectedItemText = ((TextView) itemView.findViewById(R.id.tvSelect)).getText().toString();
            getTranTypeEdit(StatementRequestDialog.this).setText(selectedItemText);

            // Marks only the chosen position as selected, then notifies the adapter so the rows
            // redraw with the new flags.
            for (int i = 0; i < tranItems.size(); i++) {
                if (position == i) {
                    tranItems.get(position).setSelected(true);
                } else {
                    tranItems.get(i).setSelected(false);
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
      * Static accessor that the anonymous listener above uses to reach tranTypeEdit.
      */
     public static TextInputEditText getTranTypeEdit(StatementRequestDialog statementRequestDialog) {
        return statementRequestDialog.tranTypeEdit;
    }
    @Override
    public void onClick(View v) {
        // Shares the debounce with the touch handlers, so a click within 500 ms of opening a
        // picker or the spinner is dropped.
        if (!isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            // Checking stops at the first empty field. On success the listener gets the STATEMENT
            // tag and the three texts; setListener must have been called first, because listener
            // is used without a null check.
            case R.id.btn_cancel:
                if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
                    showError("Please From Date");
                } else if (String.valueOf(uptoDateEdit.getText()).equalsIgnoreCase("")) {
                    showError("Please Select Upto Date");
                } else if (String.valueOf(tranTypeEdit.getText()).equalsIgnoreCase("")) {
                    showError("Please Select Transaction Type");
                } else {
                    listener.onSubmit("STATEMENT", String.valueOf(fromDateEdit.getText()), String.valueOf(uptoDateEdit.getText()), String.valueOf(tranTypeEdit.getText()));
                }
                break;
            // Same checks as btn_cancel, but reports the SUBMIT tag.
            case R.id.btn_submit:
                if (String.valueOf(fromDateEdit.getText()).equalsIgnoreCase("")) {
                    showError("Please From Date");
                } else if (String.valueOf(uptoDateEdit.getText()).equalsIgnoreCase("")) {
                    showError("Please Select Upto Date");
                } else if (String.valueOf(tranTypeEdit.getText()).equalsIgnoreCase("")) {
                    showError("Please Select Transaction Type");
                } else {
                    listener.onSubmit("SUBMIT", String.valueOf(fromDateEdit.getText()), String.valueOf(uptoDateEdit.getText()), String.valueOf(tranTypeEdit.getText()));
                }
                break;
        }
    }

    public void setListener(StatementRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tag sent by onClick, the from and upto texts in dd-MM-yyyy form, and the type
     * label.
     */
    public interface StatementRequestListener {
        void onSubmit(String type, String fromDate, String toDate, String tranType);
    }

    private void showAlert(String message) {
        // Not cancelable, so only OK closes it; OK's handler is empty, and the button's own
        // dismissal closes the alert.
        MaterialAlertDialogBuilder al = new MaterialAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onAlertOk(dialog, which))
                .setCancelable(false);
        // show() builds, displays and returns the dialog, so its window exists when the flag below
        // is set.
        Dialog alertDialog = al.show();
        // When AppState.secureScreen is set, FLAG_SECURE keeps the alert out of screenshots and
        // the recent-apps preview.
        if (AppState.secureScreen) {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

    }


    public static void onAlertOk(DialogInterface dialog, int which) {

    }

    public void showError(String message) {
        try {
            // Posts showAlert to the UI thread; if the fragment is detached, getActivity returns
            // null and the exception is recorded rather than thrown.
            getActivity().runOnUiThread(() -> showAlert(message));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Static, so the 500 ms window is shared by every instance of this dialog.
     */
    public static long lastClickTime = 0L; // Keeps track of the last click time
    /**
     * Example: an allowed click at elapsed 1000 ms sets lastClickTime to 1000; a click at 1300
     * (gap 300) is refused without updating it, so one at 1550 (gap 550) passes.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            // Clicks are too frequent, so we'll block it
            return false;
        }
        // Update the last click time to the current time
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }


}

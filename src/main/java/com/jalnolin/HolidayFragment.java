/*
 * Shows holidays for a chosen state on a calendar and in a list below it, reading them from the
 * local HOLIDAY table through DatabaseHelper. Once the view is ready a state picker opens, and
 * choosing a state fills the read-only state field and calls the calendar's dismissDropdown. The
 * calendar's date-selected listener queries the selected month, marks each holiday on the calendar
 * and refreshes the list through HolidayAdapter. Only months in the current year are queried;
 * other years clear the list and show an error. The service callbacks from the base fragment are
 * left empty.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class HolidayFragment extends BankingBaseFragment {

    public CalendarView calendarView;
    public TextView dateLabel, descriptionLabel;
    public HolidayAdapter holidayAdapter;
    public RecyclerView recyclerView;
    /**
     * HolidayAdapter holds this same list instance. loadHolidays and the date listener therefore
     * change it in place and notify the adapter rather than replacing it.
     */
    public ArrayList<HolidayItem> holidays= new ArrayList<>();
    public Calendar calendar;
    /**
     * Captured once in onViewCreated, and the year check in the date listener compares against it.
     * A fragment left open across a new year keeps the year it started in.
     */
    public Date currentDate;
    public DatabaseHelper dbHelper;
    /**
     * Reused by both queries: showStatePicker stores state names here and loadHolidays stores
     * holiday rows, each overwriting the other.
     */
    public ArrayList<ContentValues> holidayRows;
    public TextInputEditText stateInput;
    public LinearLayoutManager layoutManager;
    /**
     * Index of the state last tapped in the picker. It starts at 0, so the first state is
     * preselected, and the OK button applies whatever index it holds.
     */
    public int selectedStateIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_holiday, container, false);
    }

    @Override
    public void onViewCreated(final View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        calendar = Calendar.getInstance();

        currentDate = calendar.getTime();

        dbHelper = new DatabaseHelper(getActivity());

        stateInput = v.findViewById(R.id.edt_state);
        recyclerView = v.findViewById(R.id.recycleView);

        calendarView = v.findViewById(R.id.calendar_view);
        dateLabel = v.findViewById(R.id.lblDate);
        dateLabel.setTypeface(AppState.labelTypeface);

        descriptionLabel = v.findViewById(R.id.lblDescription);
        descriptionLabel.setTypeface(AppState.labelTypeface);

        // With no key listener the field cannot be typed into. Its value comes only from the
        // picker opened by the touch listener below.
        stateInput.setKeyListener(null);

        stateInput.setOnTouchListener((view, event) -> {

            try {
                // Acting only on ACTION_UP opens the picker once per tap rather than on every
                // touch event, and only when isClickAllowed returns true. Returning true consumes
                // that event.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (isClickAllowed()) {
                        showStatePicker(v);
                        return true;
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        });

        stateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Hides the soft keyboard whenever the field gains focus, because nothing is typed
                // into it.
                if (hasFocus) {
                    final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });


        calendarView.setCurrentDate(Calendar.getInstance(Locale.getDefault()));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        holidayAdapter = new HolidayAdapter(holidays);
        recyclerView.setAdapter(holidayAdapter);


        calendarView.setDateTypeface(AppState.dataTypeface);
        // Builds a numeric yyyyMMdd range covering the whole month of the tapped date. For a day
        // in a 30-day month, fordate is its yyyyMM text, so the range runs from fordate+"01" to
        // fordate+"30".
        calendarView.setOnDateSelectedListener(date -> {

            Calendar se = Calendar.getInstance();
            se.setTime(date);

            int firstDate = se.getActualMinimum(Calendar.DATE);
            int endDate = se.getActualMaximum(Calendar.DATE);
            DateFormat dateFormat = new SimpleDateFormat("yyyyMM",new Locale("en", "US"));

            String fordate = dateFormat.format(se.getTime());
            DateFormat dateFormatY = new SimpleDateFormat("yyyy",new Locale("en", "US"));
            String givendate = dateFormatY.format(se.getTime());
            String systemdate = dateFormatY.format(currentDate.getTime());
            int givendateYear = Integer.parseInt(givendate);
            int systemdateYear = Integer.parseInt(systemdate);
            if (givendateYear==systemdateYear){
                // The "0" pads the month's minimum day, 1, to two digits. endDate is always 28 to
                // 31, so it needs no padding.
                loadHolidays(fordate + "0" + firstDate, fordate + endDate);
            }else {
                // Clearing the shared list and notifying the adapter empties the list view before
                // the error is shown.
                holidays.clear();
                holidayAdapter.notifyDataSetChanged();
                showErrorOnUi("Only Current Year Holiday List Available");
            }
        });

        // Opens the picker immediately. If no named states exist, it loads the current month
        // instead.
        showStatePicker(v);

    }

    @Override
    public void onServiceResponse(String tag, JSONObject response) {}

    @Override
    public void handleOtpAction(String message) {}

    @Override
    public void onAccountChanged(HashMap<String, String> result) {}

    /**
     * Reads rows whose STATE_NAME equals the state field's text or is empty, so rows with an empty
     * STATE_NAME apply to every state. It keeps rows with HOL_DATE cast to a number between the
     * two bounds inclusive. Both bounds must be yyyyMMdd digit strings because they are placed
     * into the query as bare numbers. It then rebuilds the shared list, marks each date on the
     * calendar and notifies the adapter.
     */
    public void loadHolidays(String firstDate, String endDate) {
        try {

            dbHelper.open();
            // Doubling single quotes keeps a state name that contains an apostrophe inside its SQL
            // string literal.
            holidayRows = dbHelper.queryRows("HOLIDAY", "(STATE_NAME ='"+String.valueOf(stateInput.getText()).replace("'", "''")+"' OR STATE_NAME ='') AND CAST(HOL_DATE AS NUMBER) >= " + firstDate +" AND CAST(HOL_DATE AS NUMBER) <=" + endDate, "HOL_DATE");
            dbHelper.close();

            holidays.clear();
            for (int i = 0; i < holidayRows.size(); i++) {
                String holidayDate = holidayRows.get(i).getAsString("HOL_DATE");
                // The date is parsed only to mark it on the calendar. The list item keeps the raw
                // yyyyMMdd string, which the adapter formats for display.
                Date hd = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US")).parse(holidayDate);
                calendarView.markHoliday(hd);

                HolidayItem item = new HolidayItem();

                item.setSerialNo(holidayRows.get(i).getAsString("HOL_SL"));
                item.setDate(holidayRows.get(i).getAsString("HOL_DATE"));
                item.setDescription(holidayRows.get(i).getAsString("HOL_DESCN"));
                item.setGlobal(holidayRows.get(i).getAsString("HOL_GLOBAL"));
                item.setKey(holidayRows.get(i).getAsString("HOL_KEY"));
                item.setStateName(holidayRows.get(i).getAsString("STATE_NAME"));

                holidays.add(item);
            }
            holidayAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Loads the distinct non-empty state names in name order and shows them in a single-choice
     * dialog. If there are none, it loads the current month with the field's current text. With an
     * empty field, that text matches only rows whose STATE_NAME is empty.
     */
    public void showStatePicker(View view) {

        try {

            dbHelper.open();
            holidayRows = dbHelper.rawQuery("SELECT DISTINCT(STATE_NAME) FROM HOLIDAY WHERE STATE_NAME <>''  ORDER BY STATE_NAME");
            dbHelper.close();

            if (holidayRows.size() > 0) {
                List<String> states = new ArrayList<String>();
                for (int i = 0; i < holidayRows.size(); i++) {
                    states.add(holidayRows.get(i).getAsString("STATE_NAME"));
                }
                final CharSequence[] stateList = states.toArray(new CharSequence[states.size()]);
                // setCancelable(false) stops the back key and outside touches from closing the
                // dialog, so the user must pick a state, press OK or press CANCEL.
                Dialog dialog = new MaterialAlertDialogBuilder(this.context, R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.select_state))
                        .setNegativeButton("CANCEL", (dialog1, which) -> {
                            // CANCEL finishes the whole activity only while the state field is
                            // still empty. Once a state is set, it just closes the dialog and
                            // keeps that state.
                            if ((String.valueOf(stateInput.getText())).equalsIgnoreCase("")) {
                                getActivity().finish();
                            }
                        })
                        .setPositiveButton("OK", (dialog1, which) -> {
                            // Tapping an item already applies it and closes the dialog. OK
                            // therefore applies the stored index, which is the preselected or
                            // previously chosen state.
                            String name = String.valueOf(stateList[selectedStateIndex]);
                            stateInput.setText(name);
                            calendarView.dismissDropdown(view);
                            dialog1.dismiss();
                        })
                        .setSingleChoiceItems(stateList, selectedStateIndex, (dialog1, which) -> {
                            // The index is kept so the next opening preselects this state. The
                            // calendar's dismissDropdown reloads the shown month for it.
                            selectedStateIndex = which;
                            String state = String.valueOf(stateList[which]);
                            stateInput.setText(state);
                            calendarView.dismissDropdown(view);
                            dialog1.dismiss();
                        })
                        .setCancelable(false)
                        .show();

                if (AppState.secureScreen) {
                    // FLAG_SECURE keeps the dialog window out of screenshots and screen recordings
                    // when the app-wide secureScreen setting is on.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                // Same month range as the date listener, computed for today's month.
                Calendar se = Calendar.getInstance();

                int firstDate = se.getActualMinimum(Calendar.DATE);
                int endDate = se.getActualMaximum(Calendar.DATE);

                DateFormat dateFormat = new SimpleDateFormat("yyyyMM",new Locale("en", "US"));
                String fordate = dateFormat.format(se.getTime());
                loadHolidays(fordate + "0" + firstDate, fordate + endDate);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public JSONObject addRequestParams(String tag, JSONObject request) {
        return request;
    }

    /**
     * Binds each HolidayItem to a row showing its description and its date rewritten from yyyyMMdd
     * to dd-MM-yyyy. It keeps the caller's list, so changes made there appear after a notify call.
     */
    public static class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.HolidayViewHolder> {

        public final List<HolidayItem> items;

        public HolidayAdapter(List<HolidayItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final HolidayViewHolder holder, final int position) {
            holder.dateView.setTypeface(AppState.dataTypeface);
            holder.descriptionView.setTypeface(AppState.dataTypeface);
            holder.descriptionView.setText(items.get(position).getDescription());

            DateFormat outputFormat;
            String date = "";
            try {
                DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US"));
                outputFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));

                // A null or unparseable date is caught, and the date view is set to blank while
                // the description still shows. A parsed date is written day first with dashes.
                Date holyDate = inputFormat.parse(items.get(position).getDate());

                date = outputFormat.format(holyDate);

                holder.dateView.setText(date);

            } catch (Exception e) {
                holder.dateView.setText("");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        @Override
        public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_holiday_sub, parent, false);

            return new HolidayViewHolder(view);
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        public static class HolidayViewHolder extends RecyclerView.ViewHolder {

            public TextView dateView, descriptionView;

            public HolidayViewHolder(View pv) {
                super(pv);

                dateView = pv.findViewById(R.id.holyDate);
                descriptionView = pv.findViewById(R.id.holyDesc);
            }
        }
    }

}

/*
 * Collects a transaction filter (a date range, one category, one status and an optional debit
 * account) in a bottom sheet and reports it to a FilterListener on submit or cancel. onCreateView
 * wires the views and seeds the dates to the last 30 days, then overrides them with any dates
 * given to the constructor. It then builds the status and category chip lists and fills the
 * account spinner from the "FRMAC" array in AppState settings. Chip taps travel through the two
 * adapters to onAction on this sheet, which updates the chosen code and the flags the adapters
 * draw from. One static timestamp in canClick throttles every tap, picker, spinner and chip across
 * the sheet.
 */
package com.jalnolin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import androidx.core.content.ContextCompat;

public class TransactionFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener, ServiceCallback {

    public RecyclerView statusRecycler;
    public RecyclerView categoryRecycler;
    public LinearLayoutManager statusLayoutManager;
    public LinearLayoutManager categoryLayoutManager;
    /**
     * Three rows built by loadStatusOptions; StatusAdapter holds this same list, so onAction
     * changes flags here and only needs to notify the adapter.
     */
    public ArrayList<SerializableRecord> statusOptions = new ArrayList<>();
    /**
     * Nine rows built by loadCategoryOptions and shared with CategoryAdapter the same way as
     * statusOptions.
     */
    public ArrayList<CategoryOption> categoryOptions = new ArrayList<>();
    public StatusAdapter statusAdapter;
    public CategoryAdapter categoryAdapter;
    public FilterListener filterListener;
    /**
     * Set to this sheet in onCreateView and handed to both adapters, so every chip tap comes back
     * to onAction.
     */
    public ServiceCallback listener;
    /**
     * Code of the chosen category row; an empty string is the "ALL" row and is submitted as is.
     */
    public String selectedCategory = "";
    /**
     * First value of the chosen status row; an empty string is the "BOTH" row.
     */
    public String selectedStatus = "";
    public TextView categoryLabel;
    public TextView statusLabel;
    public TextView periodLabel;
    public TextView requestFilterLabel;
    public TextInputLayout debitAcLayout;
    public TextInputEditText debitAcEdit;
    /**
     * dd-MM-yyyy strings; empty means onCreateView keeps its 30-day default, otherwise the text
     * and picker fields are taken from it. Overwritten with the field text on submit.
     */
    public String fromDate = "";
    public String uptoDate = "";
    /**
     * Title of the chosen spinner row, used to restore the spinner selection; empty for "All
     * Account".
     */
    public String selectedAccount = "";
    public TextInputLayout fromDateLayout;
    public TextInputLayout uptoDateLayout;
    public TextInputEditText fromDateEdit;
    public TextInputEditText uptoDateEdit;
    public Spinner debitSpinner;
    public ArrayList<SpinnerItem> accountOptions = new ArrayList<>();
    /**
     * Static, so one value is shared by every sheet instance and by both static adapters; holds
     * the elapsedRealtime of the last accepted tap.
     */
    public static long mLastClickTime;
    /**
     * Calendar-style values (month 0-based) that seed the from-date picker; kept in step with the
     * from text whenever it is set.
     */
    public int fromYear, fromMonth, fromDay;
    /**
     * Today's date, read once when the view is created; the upto picker uses currentYear and
     * currentMonth to pick its upper limit.
     */
    public int currentYear, currentMonth, currentDay;
    /**
     * Seed the upto picker; they start at today and change on every pick, even one later rejected.
     */
    public int uptoYear, uptoMonth, uptoDay;

    @Override
    public void setCancelable(boolean cancelable) {
        // Ignores the argument and always passes true, so no caller can make this sheet
        // non-cancelable.
        super.setCancelable(true);
    }

    /**
     * Empty strings select every default: 30-day range, "ALL" category, "BOTH" status and "All
     * Account". A fragment also needs a public no-argument constructor for the framework to
     * recreate it.
     */
    public TransactionFilterSheet() {
        this("", "", "", "", "");
    }

    /**
     * Passing back the last submitted values reopens the sheet with the same filter shown.
     */
    public TransactionFilterSheet(String fromDate, String uptoDate, String selectedCategory, String selectedStatus, String selectedAccount) {
        this.fromDate = fromDate;
        this.uptoDate = uptoDate;
        this.selectedCategory = selectedCategory;
        this.selectedStatus = selectedStatus;
        this.selectedAccount = selectedAccount;
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because a DialogFragment style has to be set before its dialog is
        // created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lc_mirror_tran_filter, container, false);
        // Must be set before the adapters are built below, since they keep this reference for chip
        // taps.
        listener = this;
        debitAcLayout = rootView.findViewById(R.id.debitAc);
        debitAcLayout.setTypeface(AppState.textTypeface);
        debitAcEdit = rootView.findViewById(R.id.edt_debitAc);
        debitSpinner = rootView.findViewById(R.id.debitSpinner);
        categoryLabel = rootView.findViewById(R.id.lblcategory);
        categoryLabel.setTypeface(AppState.typefaceText);
        statusLabel = rootView.findViewById(R.id.lblstatus);
        statusLabel.setTypeface(AppState.typefaceText);
        periodLabel = rootView.findViewById(R.id.lblperiod);
        periodLabel.setTypeface(AppState.typefaceText);
        requestFilterLabel = rootView.findViewById(R.id.requestFilter);
        requestFilterLabel.setTypeface(AppState.typefaceText);
        fromDateLayout = rootView.findViewById(R.id.fromDate);
        fromDateLayout.setTypeface(AppState.textTypeface);
        uptoDateLayout = rootView.findViewById(R.id.uptoDate);
        uptoDateLayout.setTypeface(AppState.textTypeface);
        fromDateEdit = rootView.findViewById(R.id.edt_fromDate);
        uptoDateEdit = rootView.findViewById(R.id.edt_uptoDate);
        // today's date fills both the "current" fields and the initial upto picker fields, so the
        // upto picker first opens on today.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        uptoDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        uptoMonth= currentMonth;
        uptoYear = currentYear;
        // Captured once, so the from picker's maximum stays at the moment the view was built for
        // as long as the sheet is open.
        final Date today = Calendar.getInstance().getTime();
        try {
            // Default range: upto is today, and from is 30 days earlier through Calendar.add,
            // which rolls back across month and year ends; the from picker fields are taken from
            // the same shifted Calendar so picker and text agree.
            Calendar ct = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
            uptoDateEdit.setText(sdf.format(ct.getTime()));
            ct.add(Calendar.DAY_OF_MONTH, -30);
            fromDateEdit.setText(sdf.format(ct.getTime()));

            fromYear = ct.get(Calendar.YEAR);
            fromMonth= ct.get(Calendar.MONTH);
            fromDay= ct.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        AppCompatButton btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(AppState.buttonTypeface);
        AppCompatButton btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setTypeface(AppState.buttonTypeface);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // A null key listener stops typing, so the only way to change the date is the picker
        // opened on touch.
        fromDateEdit.setKeyListener(null);
        // Only an ACTION_UP that passes canClick opens the picker and consumes the event; any
        // other event returns false and keeps default touch handling.
        fromDateEdit.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (canClick()) {
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                            // The picker month is 0-based: picking the third month gives month 2,
                            // so the text shows "03" and fromMonth is set back to 2.
                            String mdayOfMonth = String.format("%02d", dayOfMonth);
                            month = month + 1;
                            String mmonth = String.format("%02d", month);
                            fromDateEdit.setText(mdayOfMonth + "-" + mmonth + "-" + year);
                            // Clearing the upto date makes the user choose it again after the from
                            // date moves, and submit refuses while it is empty.
                            uptoDateEdit.setText("");
                            fromYear = year;
                            fromMonth = month -1;
                            fromDay = dayOfMonth;
                        }, fromYear, fromMonth,fromDay);
                        // The from date cannot pass today.
                        dialog.getDatePicker().setMaxDate(today.getTime());
                        dialog.show();
                        return true;
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return false;
        });
        uptoDateEdit.setKeyListener(null);
        uptoDateEdit.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (canClick()) {
                        // Bounds for this picker come from the from text. An empty or unparsable
                        // from field makes parse throw, so the picker does not open and the
                        // exception is recorded below.
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        c.setTime(sdf.parse(String.valueOf(fromDateEdit.getText())));
                        // This local shadows the fromMonth field and is read from the parsed text;
                        // fromYear in the next test is still the field.
                        int fromMonth = c.get(Calendar.MONTH);
                        Date fromDate = c.getTime();
                        Date uptoDate;
                        // The upper limit is today when the from year is the current year, or when
                        // from's month index is not below the current one; otherwise it is the
                        // from date plus one year. With current month index 5 and a from date in
                        // an earlier year at index 2, the limit is from plus one year; at index 7
                        // it is today.
                        if (fromYear == currentYear) {
                            uptoDate = Calendar.getInstance().getTime();
                        } else {
                            if (fromMonth >= currentMonth) {
                                uptoDate = Calendar.getInstance().getTime();
                            }
                            else {
                                c.add(Calendar.YEAR, 1);
                                uptoDate = c.getTime();
                            }
                        }
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
                            String mdayOfMonth = String.format("%02d", dayOfMonth);
                            String mmonth = String.format("%02d", month + 1);
                            // The picker fields are stored before the check below, so a rejected
                            // pick still seeds the next opening of the picker.
                            uptoYear = year;
                            uptoMonth = month;
                            uptoDay = dayOfMonth;
                            // With no from date the picked day is accepted without comparison.
                            if(String.valueOf(fromDateEdit.getText()).equalsIgnoreCase( "")) {
                                uptoDateEdit.setText(mdayOfMonth + "-" + mmonth + "-" + year);
                            } else {
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                                    Date d1 = dateFormat.parse(String.valueOf(fromDateEdit.getText()));
                                    // Built from unpadded numbers such as "5-3-2024";
                                    // SimpleDateFormat's numeric fields still parse these under
                                    // the padded pattern.
                                    Date d2 = dateFormat.parse(dayOfMonth + "-" + (month + 1) + "-" + year);
                                    // True unless the from date lies at least one whole day after
                                    // the picked day; see isNotBeforeDate.
                                    Boolean value = isNotBeforeDate(d2, d1);
                                    if(value) {
                                        uptoDateEdit.setText(mdayOfMonth + "-" + mmonth + "-" + year);
                                    } else {
                                        Toast.makeText(getActivity(), "Upto Date cannot be less than From Date", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (ParseException e) {

                                }
                            }

                        }, uptoYear, uptoMonth, uptoDay);
                        // The picker cannot go below the from date or above the limit computed
                        // above.
                        dialog.getDatePicker().setMinDate(fromDate.getTime());
                        dialog.getDatePicker().setMaxDate(uptoDate.getTime());
                        dialog.show();
                        return true;
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return false;
        });
        // Built before the adapters and after the constructor, so the initial highlights follow
        // the selectedStatus and selectedCategory passed in.
        loadStatusOptions();
        loadCategoryOptions();
        statusRecycler = rootView.findViewById(R.id.statusRecycleView);
        statusLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        statusRecycler.setLayoutManager(statusLayoutManager);
        statusAdapter = new StatusAdapter(statusOptions, listener, getActivity());
        statusRecycler.setAdapter(statusAdapter);
        categoryRecycler = rootView.findViewById(R.id.catRecycleView);
        categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(categoryOptions, listener, getActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        // Dates from the constructor replace the 30-day defaults. If one does not parse, its text
        // is still shown but the picker fields keep their default values.
        if(!fromDate.equalsIgnoreCase( "")) {
            fromDateEdit.setText(fromDate);
            try {
                Calendar fc = Calendar.getInstance();
                fc.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(fromDate));
                fromYear = fc.get(Calendar.YEAR);
                fromMonth = fc.get(Calendar.MONTH);
                fromDay = fc.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if(!uptoDate.equalsIgnoreCase( "")) {
            uptoDateEdit.setText(uptoDate);
            try {
                Calendar uc = Calendar.getInstance();
                uc.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(uptoDate));
                uptoYear = uc.get(Calendar.YEAR);
                uptoMonth = uc.get(Calendar.MONTH);
                uptoDay = uc.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Runs last, once debitSpinner has been found; it builds the spinner rows and reselects
        // selectedAccount.
        loadAccounts(debitAcLayout, debitAcEdit, debitSpinner, selectedAccount);
        return rootView;
    }

    // Ignores clicks that follow the previous accepted one within 500 ms.
    public static boolean canClick() {
        // Timer example: taps at 1000 ms and 1300 ms give true then false, and the rejected tap
        // does not move mLastClickTime, so a tap at 1600 ms passes again.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return false;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    public Boolean isNotBeforeDate(Date beforeDate, Date afterDate) {
        // Gap from beforeDate to afterDate in milliseconds, integer-divided by 86,400,000, so only
        // a whole day or more counts. afterDate one full day later gives 1 and false; the same
        // day, less than a day apart, or afterDate earlier all give 0 or less and true.
        long diff = afterDate.getTime() - beforeDate.getTime();
        long days = diff / (24 * 60 * 60 * 1000);
        if(days > 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onAction(String action, String result) {
        // "SUB_CLICK" comes from CategoryAdapter and "SUB_STATUS" from StatusAdapter; other
        // actions are ignored. Each branch stores the code, then marks every row whose code
        // matches case-insensitively and clears the rest, so a code matching nothing leaves no
        // chip highlighted.
        if (action.equalsIgnoreCase("SUB_CLICK")) {
            selectedCategory = result;
            for (int i=0; i< categoryOptions.size(); i++) {
                if(categoryOptions.get(i).getCode().equalsIgnoreCase(result))
                    categoryOptions.get(i).setSelected(true);
                else
                    categoryOptions.get(i).setSelected(false);
            }
            categoryAdapter.notifyDataSetChanged();
        } else if (action.equalsIgnoreCase("SUB_STATUS")) {
            selectedStatus = result;
            // The "BOTH" row's first value is empty, so an empty result selects it.
            for (int i=0; i< statusOptions.size(); i++) {
                if(statusOptions.get(i).getFirst().equalsIgnoreCase(result))
                    statusOptions.get(i).setFlag(true);
                else
                    statusOptions.get(i).setFlag(false);
            }
            statusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // While no filterListener is set, for example after the sheet is recreated, a tap only
        // closes the sheet. Cancel reports empty strings for every filter.
        if (filterListener == null) {
            dismiss();
        } else if (canClick()) {
            // One canClick gate covers both buttons, so a quick double tap reports only once.
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // Cancel reports and leaves closing the sheet to the listener, since nothing
                    // here dismisses it.
                    filterListener.onFilterSubmit("CANCEL", "", "", "", "", "");
                    break;
                case R.id.btn_submit:
                    // From is checked before upto, so one alert at a time names the first missing
                    // date.
                    if(String.valueOf(fromDateEdit.getText()).equalsIgnoreCase( "")) {
                        showMessage("Please From Date");
                    }
                    else if(String.valueOf(uptoDateEdit.getText()).equalsIgnoreCase( "")) {
                        showMessage("Please Select Upto Date");
                    } else {
                        fromDate = String.valueOf(fromDateEdit.getText());
                        uptoDate = String.valueOf(uptoDateEdit.getText());
                        // "All Account", or an empty field before any row is chosen, is sent as an
                        // empty account; any other text is sent as the account.
                        selectedAccount = "";
                        if(!String.valueOf(debitAcEdit.getText()).equalsIgnoreCase("All Account"))
                            selectedAccount = String.valueOf(debitAcEdit.getText());
                        // The fields now hold the values just submitted, and the sheet stays open
                        // until the listener closes it.
                        filterListener.onFilterSubmit("SUBMIT", fromDate, uptoDate, selectedCategory, selectedStatus, selectedAccount);
                    }
                    break;
            }
        }
    }

    /**
     * action is "CANCEL" with empty strings or "SUBMIT" with dates as dd-MM-yyyy and the stored
     * category, status and account codes.
     */
    public interface FilterListener {
        void onFilterSubmit(String action, String from, String upto, String category, String status, String account);
    }

    public void loadStatusOptions() {
        // Each row keeps the value sent in first and the label StatusAdapter shows in second; a
        // row is flagged when its first value matches selectedStatus case-insensitively, so an
        // unmatched value flags none. Rows are appended, not replaced.
        SerializableRecord sr = new SerializableRecord();
        sr.setFirst("");
        sr.setSecond("BOTH");
        if(selectedStatus.equalsIgnoreCase("")) {
            sr.setFlag(true);
        } else {
            sr.setFlag(false);
        }
        statusOptions.add(sr);
        sr = new SerializableRecord();
        sr.setFirst("Successful");
        sr.setSecond("SUCCESS");
        if(selectedStatus.equalsIgnoreCase("Successful")) {
            sr.setFlag(true);
        } else {
            sr.setFlag(false);
        }
        statusOptions.add(sr);
        sr = new SerializableRecord();
        sr.setFirst("Failed");
        sr.setSecond("FAILED");
        if(selectedStatus.equalsIgnoreCase("Failed")) {
            sr.setFlag(true);
        } else {
            sr.setFlag(false);
        }
        statusOptions.add(sr);
    }

    public void loadCategoryOptions() {
        // Each row's code is what onAction stores and submit reports, while its label is only
        // displayed; the row whose code matches selectedCategory case-insensitively starts
        // selected.
        CategoryOption option = new CategoryOption();
        option.setCode("");
        option.setLabel("ALL");
        if(selectedCategory.equalsIgnoreCase("")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("IMPS");
        option.setLabel("IMPS");
        if(selectedCategory.equalsIgnoreCase("IMPS")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("NEFT");
        option.setLabel("NEFT");
        if(selectedCategory.equalsIgnoreCase("NEFT")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("RTGS");
        option.setLabel("RTGS");
        if(selectedCategory.equalsIgnoreCase("RTGS")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("TPA");
        option.setLabel("WITHIN BANK");
        if(selectedCategory.equalsIgnoreCase("TPA")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("OWN");
        option.setLabel("OWN ACCOUNT");
        if(selectedCategory.equalsIgnoreCase("OWN")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("INSTAPAY");
        option.setLabel("Recharge & Bills");
        if(selectedCategory.equalsIgnoreCase("INSTAPAY")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("FASTAGPAY");
        option.setLabel("FasTag");
        if(selectedCategory.equalsIgnoreCase("FASTAGPAY")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
        option = new CategoryOption();
        option.setCode("MVISA");
        option.setLabel("Bharat QR");
        if(selectedCategory.equalsIgnoreCase("MVISA")) {
            option.setSelected(true);
        } else {
            option.setSelected(false);
        }
        categoryOptions.add(option);
    }

    public void configureSpinner(Spinner spinner) {
        try {
            // Drop-down width is the screen width less 32 dp: 1080 px at density 2.75 loses 88 px
            // and gives 992 px. Any exception is recorded and the popup is still styled below.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            float density = metrics.density;
            int newWidth = (int) (width - (32 * density));
            spinner.setDropDownWidth(newWidth);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        styleSpinnerPopup(spinner);
    }

    // Reaches the spinner's private popup to set its height and background.
    public void styleSpinnerPopup(Spinner spinner) {
        // If the private field is missing, or does not hold a ListPopupWindow, the error is
        // swallowed and the spinner keeps its default popup; the height 150 is in pixels.
        try {
            final Class<?> spinnerClass = Spinner.class;
            Field popupField = spinnerClass.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) popupField.get(spinner);
            popup.setHeight(150);
            popup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.spinner_roundcorner));
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException ex) {
        }
    }

    public void loadAccounts(final TextInputLayout debitAcLayout, final TextInputEditText targetView, final Spinner targetSpinner, final String selectedAS) {
        // Becomes a HashMap from spaced account number to a "@@@"-joined string of that account's
        // fields; a repeated account number keeps the last entry.
        Map map = new HashMap();
        JSONArray accounts;
        AbstractMap<String, JSONArray> objSetting = AppState.setSettings.getValues();
        // Missing settings, a missing "FRMAC" key or an empty array leave the map empty, and
        // setupAccountSpinner then adds no rows.
        if(objSetting!= null && objSetting.containsKey("FRMAC")) {
            accounts = objSetting.get("FRMAC");
            if(accounts != null && accounts.size() > 0) {
                Iterator<JSONObject> iterator = accounts.iterator();
                while (iterator.hasNext()) {
                    JSONObject tmpAc = iterator.next();
                    // A row needs both keys and one of the four listed scheme types; when DC_FLG
                    // is present it must also be "C", and when it is absent the row is kept.
                    if(tmpAc.containsKey("AC_NO_FORMATTED") && tmpAc.containsKey("SCHEME_TYPE")) {
                        if ((tmpAc.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                                || tmpAc.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                                || tmpAc.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")
                                || tmpAc.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {
                            if(tmpAc.containsKey("DC_FLG")) {
                                if (tmpAc.get("DC_FLG").toString().equalsIgnoreCase("C"))
                                    map.put(formatAccountNumber(String.valueOf(tmpAc.get("AC_NO_FORMATTED"))), tmpAc.get("SCHEME_DESC") + "@@@" + tmpAc.get("AVLBAL") + "@@@" + tmpAc.get("SOL_ID") + "@@@" + tmpAc.get("ACNAME") + "@@@" + tmpAc.get("CUST_TYPE") + "@@@" + tmpAc.get("SCHEME_CODE") + "@@@" + tmpAc.get("IS_NRE"));
                            }
                            else
                                map.put(formatAccountNumber(String.valueOf(tmpAc.get("AC_NO_FORMATTED"))), tmpAc.get("SCHEME_DESC") + "@@@" + tmpAc.get("AVLBAL") + "@@@" + tmpAc.get("SOL_ID") + "@@@" + tmpAc.get("ACNAME") + "@@@" + tmpAc.get("CUST_TYPE") + "@@@" + tmpAc.get("SCHEME_CODE") + "@@@" + tmpAc.get("IS_NRE"));
                        }
                    }
                }
            }
        }
        // The map was created as a HashMap, so this cast holds.
        setupAccountSpinner(debitAcLayout, targetView, targetSpinner, (HashMap<String, String>) map, selectedAS);
        // Restores the earlier choice by comparing each row's name with selectedAS
        // case-insensitively; with no match the spinner stays on its first row.
        if(!selectedAS.equalsIgnoreCase("") && accountOptions.size() > 0) {
            for(int i=0; i< accountOptions.size(); i++) {
                if (accountOptions.get(i).getName().equalsIgnoreCase(selectedAS)) {
                    targetSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    // Inserts a space after every four characters except at the end.
    public static String formatAccountNumber(String actno) {
        // Every run of four characters that is not at the end gets a trailing space:
        // "123456789012" becomes "1234 5678 9012" and "12345" becomes "1234 5". A null argument
        // throws inside, is recorded, and returns "".
        String str = "";
        try {
            str = actno.replaceAll("....(?!$)", "$0 ");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return  str;
    }

    public void setupAccountSpinner(final TextInputLayout debitLayout, final TextInputEditText targetView, final Spinner targetSpinner, HashMap<String, String> tranAccountList, String selAS) {
        // The text field stands in for the spinner: it cannot be typed into, a touch opens the
        // spinner, and gaining focus hides the keyboard.
        configureSpinner((Spinner) targetSpinner);
        targetView.setKeyListener(null);
        targetView.setOnTouchListener((v, event) -> onSpinnerTouch(targetSpinner, v, event));
        targetView.setOnFocusChangeListener((v, hasFocus) -> hideKeyboard(v, hasFocus));
        // With an empty account map, accountOptions is left as it was and no adapter or listener
        // is set. Otherwise row 0 is always "All Account", followed by the accounts in the
        // HashMap's unspecified order.
        if (tranAccountList.size() > 0) {
            accountOptions.clear();
            SpinnerItem item = new SpinnerItem();
            item.setTitle("All Account");
            item.setSubtitle("");
            if (selAS.equalsIgnoreCase(""))
                item.setSelected(true);
            else
                item.setSelected(false);
            accountOptions.add(item);
            for (Map.Entry<String,String> entry : tranAccountList.entrySet()) {
                Map.Entry pair = (Map.Entry)entry;
                String data = tranAccountList.get(pair.getKey());
                // Only the first part, the scheme description, is used here as the subtitle.
                String[] accountData = data.split("@@@");
                item = new SpinnerItem();
                item.setTitle(((String) pair.getKey()));
                item.setSubtitle(accountData[0]);
                if(selAS.equalsIgnoreCase(((String) pair.getKey())))
                    item.setSelected(true);
                else
                    item.setSelected(false);
                accountOptions.add(item);
            }
            SpinnerItemAdapter acAdapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, accountOptions);
            targetSpinner.setAdapter(acAdapter);
            targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                    // The text and the hint shown on the layout come from the selected row's
                    // item, not its view, which is null when the spinner restores its selection
                    // before layout, as after the sheet is recreated.
                    String selectedText = accountOptions.get(i).getName();
                    String selectedAS = accountOptions.get(i).getDescription();
                    targetView.setText(selectedText);
                    debitLayout.setHint(selectedAS);
                    // Flags exactly the chosen row so the adapter can mark it, then redraws.
                    for (int k = 0; k < accountOptions.size(); k++) {
                        if(i == k) {
                            accountOptions.get(i).setSelected(true);
                        } else {
                            accountOptions.get(k).setSelected(false);
                        }
                    }
                    acAdapter.notifyDataSetChanged();
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapter) {
                }
            });
        }
    }

    public static boolean onSpinnerTouch(final Spinner targetSpinner, final View v, final MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (canClick()) {
                    targetSpinner.performClick();
                    return true;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    public static void hideKeyboard(final View v, final boolean hasFocus) {
        // Only on gaining focus, since the field takes no typing and the keyboard would serve no
        // purpose.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing; the OK button of an alert dialog closes it on its own.
     */
    public static void onAlertOk(DialogInterface dialogInterface, int i) {}

    /**
     * The alert cannot be cancelled by back or outside taps, so OK is the only way out; when
     * AppState.secureScreen is set, FLAG_SECURE keeps the window out of screenshots and
     * recordings.
     */
    private void showAlert(String message) {
        Dialog alert = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> onAlertOk(dialogInterface, i))
                .setCancelable(false).show();
        if(AppState.secureScreen)
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void showMessage(final String message) {
        try {
            // Posts the alert to the UI thread; if the sheet is no longer attached, getActivity
            // returns null and the resulting exception is recorded rather than thrown.
            getActivity().runOnUiThread(() -> showAlert(message));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Draws one chip per status row from the same list the sheet changes: the label comes from
     * second and the highlight from the flag. A tap sends the row's first value to the sheet as
     * "SUB_STATUS", and the sheet then notifies this adapter.
     */
    public static class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
        public final ArrayList<SerializableRecord> options;
        public Context context;
        public ServiceCallback listener;

        public StatusAdapter(ArrayList<SerializableRecord> options, ServiceCallback listener, Context context) {
            this.options = options;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(StatusViewHolder holder, int position) {
            holder.descText.setText(options.get(position).getSecond());
            holder.descText.setTypeface(AppState.textTypeface);
            if (options.get(position).isFlag()) {
                holder.repeatLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradient_active_circular));
                holder.descText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.repeatLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_rect_white));
                holder.descText.setTextColor(context.getResources().getColor(R.color.edit_textprimary));
            }
            // The tag carries the bound position, so the shared click handler knows which row was
            // tapped after the holder is reused.
            holder.repeatLayout.setTag(position);
            holder.repeatLayout.setOnClickListener(v -> onStatusClicked(v));
        }

        private void onStatusClicked(View view) {
            int position = (int) view.getTag();
            // Uses the same static canClick as the sheet, so a chip tap right after any other
            // accepted tap is dropped.
            if(canClick()) {
                listener.onAction("SUB_STATUS", options.get(position).getFirst());
            }
        }


        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirror_tran_sub, parent, false);
            return new StatusViewHolder(view);
        }

        public static class StatusViewHolder extends RecyclerView.ViewHolder {
            public CardView repeatLayout;
            public TextView descText;

            public StatusViewHolder(View view) {
                super(view);
                repeatLayout = view.findViewById(R.id.repeatLayout);
                descText = view.findViewById(R.id.desc);
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    /**
     * Same flow as StatusAdapter, but shows the label, highlights by the selected flag and sends
     * the row's code as "SUB_CLICK".
     */
    public static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        public final ArrayList<CategoryOption> options;
        public Context context;
        public ServiceCallback listener;

        public CategoryAdapter(ArrayList<CategoryOption> options, ServiceCallback listener, Context context) {
            this.options = options;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.descText.setText(options.get(position).getLabel());
            holder.descText.setTypeface(AppState.textTypeface);
            if (options.get(position).isSelected()) {
                holder.repeatLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradient_active_circular));
                holder.descText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.repeatLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_rect_white));
                holder.descText.setTextColor(context.getResources().getColor(R.color.edit_textprimary));
            }
            // As in StatusAdapter, the position in the tag tells onCategoryClicked which row to
            // report.
            holder.repeatLayout.setTag(position);
            holder.repeatLayout.setOnClickListener(v -> onCategoryClicked(v));
        }

        private void onCategoryClicked(View view) {
            int position = (int) view.getTag();
            if(canClick()) {
                listener.onAction("SUB_CLICK", options.get(position).getCode());
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirror_tran_sub, parent, false);
            return new CategoryAdapter.CategoryViewHolder(view);
        }

        public static class CategoryViewHolder extends RecyclerView.ViewHolder {
            public CardView repeatLayout;
            public TextView descText;

            public CategoryViewHolder(View view) {
                super(view);
                repeatLayout = view.findViewById(R.id.repeatLayout);
                descText = view.findViewById(R.id.desc);
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }
}

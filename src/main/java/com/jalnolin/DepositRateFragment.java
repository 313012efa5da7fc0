/*
 * Shows deposit interest rates, taken from a list of RateGroup objects passed in the fragment
 * arguments under "OBJ", as both a list and a bar chart. Three tabs pick the category: tab 0 shows
 * General or Senior Citizen rates depending on the switch, tab 1 shows NRE rates, and tab 2 shows
 * Foreign Currency rates through a currency picker. Every path ends in loadTermDeposits. That
 * method filters the groups into the shared rateList, attaches a new RateAdapter over it and calls
 * drawChart, which reads the same list. onViewCreated binds every view these methods touch, so it
 * must run before any load.
 */
package com.jalnolin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class DepositRateFragment extends BankingBaseFragment implements ServiceCallback {
    public TextView titleLabel;
    public TextView dateLabel;
    public TextView seniorCitizenLabel;
    public TextInputLayout currencyLayout;
    public TextInputEditText currencyDropdown;
    public LinearLayout seniorCitizenLayout;
    public SwitchMaterial seniorCitizenSwitch;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public View rootView;
    public ServiceCallback callback;
    public LinearLayoutManager layoutManager;
    /**
     * Shared by reference with each RateAdapter and read by populateChart. It is cleared at the
     * start of every loadTermDeposits and loadCurrencyOptions call.
     */
    public ArrayList<RateEntry> rateList = new ArrayList<>();
    /**
     * Distinct Foreign Currency subtitles, kept in order of first appearance and filled only by
     * loadCurrencyOptions.
     */
    public List<String> currencyOptions = new ArrayList<>();
    public TabLayout tabLayout;
    /**
     * Index checked in the currency dialog. It is stored on each pick so the dialog reopens on the
     * same item, and reset to 0 on every tab switch.
     */
    public int currencyIndex = 0;

    // Handle senior citizen toggle
    private void onSeniorCitizenChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            scrollView.setVisibility(View.GONE);
            loadTermDeposits("Senior Citizen", "INDIAN RUPEE");
        } else {
            scrollView.setVisibility(View.GONE);
            loadTermDeposits("General", "INDIAN RUPEE");
        }
    }

    // Handle currency selection dropdown
    public void showCurrencyDialog() {
        try {
            // The options are built fresh on each call, so the dialog reflects the last
            // loadCurrencyOptions run. With an empty list, options[0] below throws, the catch
            // records it, and no dialog appears.
            CharSequence[] options = currencyOptions.toArray(new CharSequence[currencyOptions.size()]);

            // Default selection if empty
            if (String.valueOf(currencyDropdown.getText()).equalsIgnoreCase("")) {
                currencyIndex = 0;
                currencyDropdown.setText(options[0]);
            }

            // Not cancelable, so only the Cancel button or a choice closes it. The Cancel handler
            // is empty and relies on the dialog's default dismiss on a button press.
            new MaterialAlertDialogBuilder(this.context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.select_currency))
                    .setPositiveButton("Cancel", (dialog, which) -> onCancelClicked(dialog, which))
                    .setSingleChoiceItems(options, currencyIndex, (dialog, which) -> onCurrencySelected(options, dialog, which))
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    public static void onCancelClicked(DialogInterface dialog, int which) {}

    /**
     * which indexes options, so the text, the stored index and the loaded currency all refer to
     * the same entry. For example, picking item 1 of ["USD","EUR"] loads Foreign Currency rates
     * for "EUR" and reopens later with EUR checked.
     */
    private void onCurrencySelected(CharSequence[] options, DialogInterface dialog, int which) {
        String selectedCurrency = String.valueOf(options[which]);
        currencyDropdown.setText(selectedCurrency);
        currencyIndex = which;
        loadTermDeposits("Foreign Currency", selectedCurrency);
        dialog.dismiss();
    }

    /**
     * Only ACTION_UP opens the dialog, and only when BankingBaseFragment.isClickAllowed() allows it.
     * Returning true consumes that event, and every other event falls through with false.
     */
    private boolean onCurrencyTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && BankingBaseFragment.isClickAllowed()) {
                showCurrencyDialog();
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Called when the currency field gains focus. Together with the null key listener, this keeps
     * the field usable only as a picker, never as a text input.
     */
    public static void hideKeyboard(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    /**
     * These ServiceCallback methods have no body. Since callback is this fragment, the adapter's
     * OPEN action ends in onAction here.
     */
    @Override
    public void onAction(String action, String value) {
    }
    @Override
    public void onAccountChanged(HashMap<String, String> ids) {
    }
    @Override
    public void onServiceResponse(String str, JSONObject json) {
    }
    @Override
    public void handleOtpAction(String type) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached with false because the fragment manager adds the view. rootView is kept so
        // drawChart can find the chart.
        rootView = inflater.inflate(R.layout.lc_deposit_rate, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Handed to every RateAdapter that loadTermDeposits creates.
        callback = this;
        currencyLayout = view.findViewById(R.id.currency);
        currencyLayout.setTypeface(AppState.contentTypeface);
        currencyDropdown = view.findViewById(R.id.edt_currency);
        dateLabel = view.findViewById(R.id.lbldate);
        dateLabel.setTypeface(AppState.labelTypeface);
        titleLabel = view.findViewById(R.id.lblscreen_title);
        titleLabel.setTypeface(AppState.typefaceText);
        // The starting state matches tab 0. The picker is hidden, and the date stays hidden until
        // loadTermDeposits finds a matching entry.
        currencyLayout.setVisibility(View.GONE);
        dateLabel.setVisibility(View.GONE);
        scrollView = view.findViewById(R.id.layout2);
        scrollView.setVisibility(View.VISIBLE);
        seniorCitizenLayout = view.findViewById(R.id.seniorCitizenLayout);
        seniorCitizenLayout.setVisibility(View.VISIBLE);
        seniorCitizenSwitch = view.findViewById(R.id.seniorCitizen);
        seniorCitizenLabel = view.findViewById(R.id.lblseniorCitizen);
        seniorCitizenLabel.setTypeface(AppState.typefaceText);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);

        tabLayout = view.findViewById(R.id.tabLayout);
        // Each branch resets currencyIndex and hides the chart area before loading. Tab 2 does not
        // load directly; it goes through loadCurrencyOptions, which either loads the single
        // currency or opens the picker.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    currencyIndex = 0;
                    currencyLayout.setVisibility(View.GONE);
                    seniorCitizenLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    if (seniorCitizenSwitch.isChecked())
                        loadTermDeposits("Senior Citizen", "INDIAN RUPEE");
                    else
                        loadTermDeposits("General", "INDIAN RUPEE");
                }else if(tabLayout.getSelectedTabPosition() == 1){
                    currencyIndex = 0;
                    currencyLayout.setVisibility(View.GONE);
                    seniorCitizenLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    loadTermDeposits("NRE", "INDIAN RUPEE");
                }else if(tabLayout.getSelectedTabPosition() == 2){
                    currencyIndex = 0;
                    currencyLayout.setVisibility(View.VISIBLE);
                    seniorCitizenLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    loadCurrencyOptions();
                }
            }

            // Reselecting the current tab does nothing, so the shown rates are not reloaded.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        seniorCitizenSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSeniorCitizenChanged(buttonView, isChecked));
        // A null key listener blocks typing, so the text changes only through setText calls in
        // this class.
        currencyDropdown.setKeyListener(null);
        currencyDropdown.setOnTouchListener((v, event) -> onCurrencyTouch(v, event));
        currencyDropdown.setOnFocusChangeListener((v, hasFocus) -> hideKeyboard(v, hasFocus));
        // The first load shows General rupee rates, before any tab or switch event fires.
        loadTermDeposits("General", "INDIAN RUPEE");
    }
    /**
     * Binds one row per RateEntry: tenure text, rate with a percent sign, an optional recommended
     * badge and an OPEN button that reports through the callback.
     */
    public static class RateAdapter extends RecyclerView.Adapter<RateAdapter.RateViewHolder> {

        public final List<RateEntry> rateList;
        public ServiceCallback callback;

        /**
         * Keeps the list reference it is given, which is the fragment's rateList, so later clears
         * of that list show through here.
         */
        public RateAdapter(List<RateEntry> rates, ServiceCallback cb) {
            this.rateList = rates;
            this.callback = cb;
        }

        @Override
        public RateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_deposit_ratesub, parent, false);
            return new RateViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RateViewHolder holder, int position) {
            holder.recommendedLabel.setTypeface(AppState.contentTypeface);
            holder.tenureLabel.setTypeface(AppState.contentTypeface);
            holder.tenureText.setTypeface(AppState.contentTypeface);
            holder.interestLabel.setTypeface(AppState.contentTypeface);
            holder.interestText.setTypeface(AppState.contentTypeface);
            holder.openButton.setTypeface(AppState.contentTypeface);
            // getType supplies the tenure text and getStatus the rate, so a status of "7.25" shows
            // as "7.25 %".
            holder.tenureText.setText(rateList.get(position).getType());
            holder.interestText.setText(rateList.get(position).getStatus() + " %");
            // The position is stored as a tag so the shared click handler can find the row, and
            // the listener is set again on every bind.
            holder.openButton.setTag(Integer.valueOf(position));
            holder.openButton.setOnClickListener(v -> onOpenClicked(v));
            // The badge is reset to GONE first because recycled holders may still carry VISIBLE
            // from an earlier row. Only an id equal to "Y", ignoring case, shows it, and a null id
            // counts as no.
            holder.recommendedLayout.setVisibility(View.GONE);
            if(rateList.get(position).getId() != null &&
                    rateList.get(position).getId().equalsIgnoreCase("Y"))
                holder.recommendedLayout.setVisibility(View.VISIBLE);
        }

        private void onOpenClicked(View v) {
            // The tag set in onBindViewHolder gives the row. The click is passed on only when
            // isClickAllowed allows it, sending "OPEN" with the entry's title.
            int pos = (Integer) v.getTag();
            if (BankingBaseFragment.isClickAllowed())
                callback.onAction("OPEN", rateList.get(pos).getTitle());
        }

        @Override
        public int getItemCount() {
            return rateList.size();
        }

        /**
         * Looks each row view up once per holder, so binds reuse the same references.
         */
        public static class RateViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout recommendedLayout;
            public TextView recommendedLabel;
            public TextView tenureLabel;
            public TextView tenureText;
            public TextView interestLabel;
            public TextView interestText;
            public AppCompatButton openButton;

            public RateViewHolder(View itemView) {
                super(itemView);
                recommendedLayout = itemView.findViewById(R.id.recommended);
                recommendedLabel = itemView.findViewById(R.id.lblrecommended);
                tenureLabel = itemView.findViewById(R.id.lbltenure);
                tenureText = itemView.findViewById(R.id.tenure);
                interestLabel = itemView.findViewById(R.id.lblintRate);
                interestText = itemView.findViewById(R.id.intRate);
                openButton = itemView.findViewById(R.id.open_button);
            }
        }
    }
    /**
     * Rebuilds currencyOptions from the Foreign Currency groups and then picks the next step from
     * how many currencies exist. With one currency it loads directly, with more it opens the
     * picker, and with none nothing further happens, so the chart area stays hidden by the tab
     * handler.
     */
    public void loadCurrencyOptions() {
        try {
            rateList.clear();
            currencyOptions.clear();

            // Missing arguments or a value under "OBJ" that is not this list type throw here, and
            // the catch records it.
            ArrayList<RateGroup> groups = (ArrayList<RateGroup>) getArguments().getSerializable("OBJ");

            for (RateGroup group : groups) {
                if (group.getCategory().equalsIgnoreCase("Foreign Currency")) {
                    for (RateEntry entry : group.getRates()) {
                        boolean isNewEntry = true;
                        // Duplicate subtitles are detected ignoring case, and the loop condition
                        // stops scanning at the first match. For example, subtitles "USD", "usd",
                        // "EUR" give ["USD","EUR"], keeping the first spelling.
                        for (int i = 0; isNewEntry && i < currencyOptions.size(); i++) {
                            if (entry.getSubtitle().equalsIgnoreCase(currencyOptions.get(i)))
                                isNewEntry = false;
                        }
                        if (isNewEntry)
                            currencyOptions.add(String.valueOf(entry.getSubtitle()));
                    }
                }
            }
            if(currencyOptions.size() == 1){
                currencyLayout.setVisibility(View.GONE);
                // Only one currency exists, so its rates load at once and the picker stays hidden.
                currencyDropdown.setText(currencyOptions.get(0));
                loadTermDeposits("Foreign Currency", currencyOptions.get(0));
            }else if(currencyOptions.size() > 1) {
                currencyLayout.setVisibility(View.VISIBLE);
                // The text is blanked so showCurrencyDialog fills in the first option as the
                // default before opening.
                currencyDropdown.setText("");
                showCurrencyDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reveals the chart area, then configures the chart: no description or legend, only the left
     * axis, x labels at the bottom, touch disabled and a 2000 ms vertical animation. It then hands
     * the chart to populateChart, and any exception from either step is recorded by the catch.
     */
    public void drawChart() {
        try {
            scrollView.setVisibility(View.VISIBLE);
            BarChart chart = rootView.findViewById(R.id.chart);
            chart.getDescription().setEnabled(false);
            // In MPAndroidChart, value labels are drawn only while no more than 60 entries are
            // visible.
            chart.setMaxVisibleValueCount(60);
            chart.setPinchZoom(true);
            chart.setDrawBarShadow(false);
            chart.setDrawGridBackground(false);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setDrawGridLines(true);
            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawGridLines(true);
            leftAxis.setEnabled(true);
            rightAxis.setEnabled(false);
            XAxis xLabels = chart.getXAxis();
            xLabels.setDrawGridLines(true);
            chart.animateY(2000);
            Legend legend = chart.getLegend();
            legend.setEnabled(false);
            rightAxis.setDrawLabels(true);
            leftAxis.setDrawLabels(true);

            chart.setTouchEnabled(false);
            chart.setDoubleTapToZoomEnabled(false);

            XAxis x = chart.getXAxis();
            x.setEnabled(true);
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.invalidate();
            populateChart(chart);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Builds one bar per rateList entry at x equal to its index, in the same order as the list
     * rows. Exceptions here, such as a rate that does not parse, reach drawChart's catch.
     */
    public final void populateChart(BarChart chart) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> periods = new ArrayList<>();
        int[] barColors = new int[rateList.size()];

        int idx = 0;
        for (RateEntry r : rateList) {
            // Commas are removed before parsing, so "1,250.50" becomes 1250.5. Text that is still
            // not a number throws NumberFormatException.
            String txt = r.getStatus().replace(",", "");
            float val = Float.parseFloat(txt);
            entries.add(new BarEntry(idx, val));
            // Axis labels keep at most the first 10 characters, so "12 months to 24 months"
            // becomes "12 months ".
            if (r.getType().length() > 10) {
                periods.add(r.getType().substring(0, 10));
            } else {
                periods.add(r.getType());
            }
            barColors[idx] = Color.rgb(180, 236, 81);
            idx++;
        }

        // When the chart already holds data, the entries and labels of its first data set are
        // replaced in place. The colors and visible range set on the first build are kept.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet dataSet = (BarDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);

            XAxis xAxis = chart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(periods));

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            BarDataSet dataSet = new BarDataSet(entries, "Interest Rate");
            dataSet.setColors(barColors);
            dataSet.setDrawValues(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);
            chart.setData(data);
            // Shows at least 1 and at most idx bars at once, where idx equals the number of
            // entries.
            chart.setVisibleXRange(1, idx);

            XAxis xAxis = chart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(periods));

            // This flips the flag set by setDrawValues(true) above, so on the first build the bars
            // carry no value labels.
            for (IDataSet<?> ds : chart.getData().getDataSets()) {
                ds.setDrawValues(!ds.isDrawValuesEnabled());
            }

            chart.invalidate();
        }
    }

    /**
     * Keeps the entries of groups whose category matches and whose subtitle equals currency,
     * ignoring case in both checks. For example, ("NRE", "INDIAN RUPEE") keeps the rupee entries
     * of the NRE group. It then attaches a new adapter and redraws the chart.
     */
    public void loadTermDeposits(String category, String currency) {
        try {
            rateList.clear();
            // Lets only the first matching entry set the date label. If nothing matches, the label
            // keeps its earlier visibility and text.
            boolean showDate = true;

            ArrayList<RateGroup> groups = (ArrayList<RateGroup>) getArguments().getSerializable("OBJ");

            for (RateGroup group : groups) {
                if (group.getCategory().equalsIgnoreCase(category)) {
                    for (RateEntry entry : group.getRates()) {
                        if (entry.getSubtitle().equalsIgnoreCase(currency)) {
                            rateList.add(entry);
                            if(showDate) {
                                showDate = false;
                                dateLabel.setVisibility(View.VISIBLE);
                                dateLabel.setText("With effect from : " + entry.getCode());
                            }
                        }
                    }
                }
            }

            // A new adapter is created on every load over the same rateList object, which was just
            // refilled.
            RateAdapter adapter = new RateAdapter(rateList, callback);
            recyclerView.setAdapter(adapter);
            drawChart();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds nothing and returns the request object unchanged.
     */
    @Override
    public JSONObject addRequestParams(String response, JSONObject json) {
        return json;
    }
}

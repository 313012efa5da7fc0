/*
 * Shows gold bond records for one PAN over a date range, which defaults to the last three months.
 * onCreateView builds the views, seeds fromDate and toDate, then calls requestData.
 * addRequestParams supplies the PAN and both dates for the fetchSovGoldBonds path, and
 * onServiceResponse parses the orgList array into StringRecord rows. The fragment and BondsAdapter
 * share one bonds list, so the fragment clears it or appends to it and then calls
 * notifyDataSetChanged. Picking a new range in a DateRangeBottomSheet clears the rows and fetches
 * again.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SovereignGoldBondsFragment extends BankingBaseFragment implements ServiceCallback {
    public View rootView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public BondsAdapter adapter;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged on the main thread before the list redraws.
     */
    public ArrayList<StringRecord> bonds = new ArrayList<>();
    public RelativeLayout statusDetailsLayout;
    public LinearLayout dateLayout;
    /**
     * Set to this in onCreateView and handed to the adapter as its listener.
     */
    public ServiceCallback callback;

    public TextView noRecordText, selectedDateText;
    public AppCompatButton dateButton;

    /**
     * Range bounds in dd-MM-yyyy form. They are empty until onCreateView fills them and are
     * replaced only by a submitted picker result.
     */
    public String fromDate = "", toDate = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lc_sovereign_tab2, container, false);
        callback = this;

        statusDetailsLayout = rootView.findViewById(R.id.statusDtlsLayout);
        dateLayout = rootView.findViewById(R.id.dateLayout);
        selectedDateText = rootView.findViewById(R.id.selectedDate);
        selectedDateText.setTypeface(AppState.regularTypeface);
        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.messageTypeface);

        recyclerView = rootView.findViewById(R.id.recycleView);
        // Tells RecyclerView that changes to its content never change its own size, so it can skip
        // re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        dateButton = rootView.findViewById(R.id.btn_date);
        dateButton.setTypeface(AppState.regularTypeface);
        dateButton.setOnClickListener(v -> onDateButtonClick(v));
        dateLayout.setOnClickListener(v -> onDateLayoutClick(v));

        // The field outlives the view, so it is emptied before the adapter is attached to keep a
        // recreated view from showing rows from an earlier fetch.
        bonds.clear();
        adapter = new BondsAdapter(bonds,callback,getActivity());
        recyclerView.setAdapter(adapter);
        Calendar cal = Calendar.getInstance();
        // A fixed en-US locale keeps the digits and separators the same on every device: a
        // two-digit day, a two-digit month and a four-digit year joined by hyphens.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
        toDate = dateFormat.format(cal.getTime());
        // Calendar.add moves back into the previous year when needed and clamps the day to the
        // target month's length. For example, a range ending in February starts in November, and
        // one ending on a month's 31st starts on the last day of a shorter month.
        cal.add(Calendar.MONTH, -3);  // subtract 3 months
        fromDate = dateFormat.format(cal.getTime());
        selectedDateText.setText(fromDate + " To " + toDate);

        // This must run after fromDate and toDate are set, because addRequestParams reads them.
        requestData("fetchSovGoldBonds");

        return rootView;
    }

    private void onDateButtonClick(View v) {
        if (isClickAllowed()) {
            // The sheet opens on the range currently shown. It reports back through the listener
            // with the pressed button's label and the chosen bounds.
            DateRangeBottomSheet fragment = new DateRangeBottomSheet(fromDate, toDate);

            fragment.setListener((button, from, to) -> onDateRangeSet(fragment, button, from, to));

            fragment.setCancelable(true);
            // getActivity() must be non-null here, so this works only while the fragment is
            // attached.
            fragment.show(getActivity().getSupportFragmentManager(), "SHOW_DATE_PICKER");
        }
    }

    /**
     * The surrounding layout opens the picker by clicking the button, so the isClickAllowed check
     * covers both tap targets.
     */
    private void onDateLayoutClick(View v) {
        dateButton.performClick();
    }

    private void onDateRangeSet(DateRangeBottomSheet fragment, String button, String from, String to) {
        // Only a SUBMIT label, in any letter case, changes the range. Any other label just closes
        // the sheet and keeps the previous dates and rows.
        if (button.equalsIgnoreCase("SUBMIT")) {
            fromDate = from;
            toDate = to;
            selectedDateText.setText(fromDate + " To " + toDate);
            // The rows are cleared before the new request because the response handler appends to
            // bonds rather than replacing it.
            bonds.clear();
            adapter.notifyDataSetChanged();
            requestData("fetchSovGoldBonds");
            fragment.dismiss();
        } else {
            fragment.dismiss();
        }
    }

    @Override
    public void onAction(String title, String msg) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> record) {
    }

    @Override
    public void handleOtpAction(String otpType) {

    }

    @Override
    public JSONObject addRequestParams(String requestPath, JSONObject jo) {
        // Only this path gets extra fields; for any other path jo is returned unchanged.
        if (requestPath.equals("fetchSovGoldBonds")) {
            // The fragment must have an argument bundle, since a null one makes getString throw.
            // If PAN_NUM is absent, the PAN value is null.
            Bundle data = getArguments();
            jo.put("LATITUDE",                 AppState.getLatitude());
            jo.put("LONGITUDE",                AppState.getLongitude());
            jo.put("PAN",                      data.getString("PAN_NUM"));
            // The dates go out in the same dd-MM-yyyy form shown in selectedDateText.
            jo.put("FROM_DATE",                fromDate);
            jo.put("UPTO_DATE",                toDate);
        }
        return jo;
    }

    /**
     * The result comes back through onServiceResponse.
     */
    public final void requestData(String apiFile) {
        requestService(apiFile);
    }

    @Override
    public void onServiceResponse(String requestPath, JSONObject jo) {
        try {
            // A logged-out state takes priority over any payload: the session-expired screen is
            // shown and the response is dropped.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }

            if (requestPath.equals("fetchSovGoldBonds")) {
                // On an error the list is emptied so rows from a previous range disappear, and the
                // else branch below then shows the no-records text.
                if (hasError()) {
                    bonds.clear();
                    // runOnUiThread runs the block at once when already on the main thread and
                    // posts it otherwise, so adapter and view changes happen there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                            if (bonds.size() > 0) {
                                noRecordText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                noRecordText.setText("");
                            } else {
                                noRecordText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                                noRecordText.setText("No Records Found!");
                            }
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            noRecordText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // orgList holds the records. A missing key gives null and leaves the
                            // list as it is, while a value that is not an array throws
                            // ClassCastException.
                            JSONArray ja = (JSONArray) jo.get("orgList");
                            if (ja != null && ja.size() > 0) {
                                for (Iterator it = ja.iterator(); it.hasNext(); ) {
                                    // Record keys map in order onto the first through seventh
                                    // StringRecord slots, and a missing key leaves its slot unset.
                                    // Values become text through toString, so a numeric amount of
                                    // 1500 is stored as 1500.
                                    org.json.simple.JSONObject rec = (org.json.simple.JSONObject) it.next();
                                    StringRecord record = new StringRecord();
                                    if (rec.containsKey("applicantName1")) {
                                        record.setFirst(rec.get("applicantName1").toString());
                                    }
                                    if (rec.containsKey("amount")) {
                                        record.setSecond(rec.get("amount").toString());
                                    }
                                    if (rec.containsKey("grams")) {
                                        record.setThird(rec.get("grams").toString());
                                    }
                                    if (rec.containsKey("nomineeName")) {
                                        record.setFourth(rec.get("nomineeName").toString());
                                    }
                                    if (rec.containsKey("dateOfMaturity")) {
                                        record.setFifth(rec.get("dateOfMaturity").toString());
                                    }
                                    if (rec.containsKey("settleDate")) {
                                        record.setSixth(rec.get("settleDate").toString());
                                    }
                                    if (rec.containsKey("rbiStatus")) {
                                        record.setSeventh(rec.get("rbiStatus").toString());
                                    }
                                    // Rows are appended, which is why each fetch path clears bonds
                                    // before requesting.
                                    bonds.add(record);
                                }
                                // Called once after the loop, so the list redraws a single time
                                // for the whole batch.
                                adapter.notifyDataSetChanged();

                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Failures from parsing or casting on this thread are reported to Crashlytics instead
            // of crashing the screen.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Binds StringRecord rows to lc_sovereign_gold_sub items from the list the fragment passes in.
     * It keeps no copy, so its count and contents follow the fragment's changes.
     */
    public static class BondsAdapter extends RecyclerView.Adapter<BondsAdapter.ViewHolder> {

        public final List<StringRecord> bonds;
        public ServiceCallback listener;
        public Context context;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder.
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView labelApplicantName;
            public TextView labelAmount;
            public TextView labelGrams;
            public TextView labelMaturityDate;
            public TextView labelSettleDate;
            public TextView labelRbiStatus;
            public TextView valueApplicantName;
            public TextView valueAmount;
            public TextView valueGrams;
            public TextView valueMaturityDate;
            public TextView valueSettleDate;
            public TextView valueRbiStatus;
            public RelativeLayout viewDetailsLayout;

            /**
             * Looks up each label and value view once per inflated row, so binding never searches
             * the view tree again.
             */
            public ViewHolder(View v) {
                super(v);
                labelApplicantName = v.findViewById(R.id.lblapplicantName);
                labelAmount = v.findViewById(R.id.lblamount);
                labelGrams = v.findViewById(R.id.lblgrams);
                labelMaturityDate = v.findViewById(R.id.lblmaturityDate);
                labelSettleDate = v.findViewById(R.id.lblsettleDate);
                labelRbiStatus = v.findViewById(R.id.lblrbiStatus);

                valueApplicantName = v.findViewById(R.id.txtapplicantName);
                valueAmount = v.findViewById(R.id.txtamount);
                valueGrams = v.findViewById(R.id.txtgrams);
                valueMaturityDate = v.findViewById(R.id.txtmaturityDate);
                valueSettleDate = v.findViewById(R.id.txtsettleDate);
                valueRbiStatus = v.findViewById(R.id.txtrbiStatus);
                viewDetailsLayout = v.findViewById(R.id.viewDetailsLayout);

            }
        }

        public BondsAdapter(List<StringRecord> bonds, ServiceCallback listener, Context context) {
            this.bonds = bonds;
            this.listener = listener;
            this.context = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_sovereign_gold_sub, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Typefaces are set on every bind, and the amount value alone uses amountTypeface.
            holder.labelApplicantName.setTypeface(AppState.regularTypeface);
            holder.labelAmount.setTypeface(AppState.regularTypeface);
            holder.labelGrams.setTypeface(AppState.regularTypeface);
            holder.labelMaturityDate.setTypeface(AppState.regularTypeface);
            holder.labelSettleDate.setTypeface(AppState.regularTypeface);
            holder.labelRbiStatus.setTypeface(AppState.regularTypeface);

            holder.valueApplicantName.setTypeface(AppState.regularTypeface);
            holder.valueAmount.setTypeface(AppState.amountTypeface);
            holder.valueGrams.setTypeface(AppState.regularTypeface);
            holder.valueMaturityDate.setTypeface(AppState.regularTypeface);
            holder.valueSettleDate.setTypeface(AppState.regularTypeface);
            holder.valueRbiStatus.setTypeface(AppState.regularTypeface);
            holder.valueApplicantName.setText(bonds.get(position).getFirst());
            // The amount goes through formatAmount behind a fixed prefix. Grams get a g suffix, so
            // 5 shows as 5g.
            holder.valueAmount.setText("` " + formatAmount(bonds.get(position).getSecond()));
            holder.valueGrams.setText(bonds.get(position).getThird()+"g");
            holder.valueMaturityDate.setText(bonds.get(position).getFifth());
            holder.valueSettleDate.setText(bonds.get(position).getSixth());
            holder.valueRbiStatus.setText(bonds.get(position).getSeventh());
            // A status of Success or Successful in any case, such as SUCCESS, turns the text
            // green, and anything else, such as Pending, turns it red. Both branches set a color
            // so a recycled row never keeps the previous row's color.
            if(bonds.get(position).getSeventh().equalsIgnoreCase("Success")
                    || bonds.get(position).getSeventh().equalsIgnoreCase("Successful"))
            {
                holder.valueRbiStatus.setTextColor(context.getResources().getColor(R.color.green));
            }
            else
            {
                holder.valueRbiStatus.setTextColor(context.getResources().getColor(R.color.red));
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return bonds.size();
        }
    }
}

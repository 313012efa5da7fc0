/*
 * Loads the gold renewal status list from a service call and shows it in a RecyclerView.
 * onCreateView builds the views, gives the renewals list to a RenewalAdapter and requests
 * "getGoldRenewStatus". onServiceResponse then rebuilds that same list from the statusDtls array
 * on the UI thread and refreshes the adapter, or shows a no-records message. The fragment and the
 * adapter share one list object, so every change to renewals has to be followed by
 * notifyDataSetChanged. Each JSON row is stored in a ComplaintRecord whose setters hold the
 * renewal fields, and the adapter reads them back through the matching getters.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Shows the gold renewal status list. The fragment is its own ServiceCallback, so the
 * "getGoldRenewStatus" response comes back to onServiceResponse.
 */
public class GoldRenewalFragment3 extends BankingBaseFragment implements  ServiceCallback {
    public View rootView;
    public TextView noRecordText;
    public RecyclerView recyclerView;
    /**
     * Built once in onCreateView over the renewals list. It keeps that list object itself, so a
     * refresh means changing renewals and notifying, not assigning a new adapter or list.
     */
    public RenewalAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RelativeLayout statusDetailsLayout;
    /**
     * Shared by reference with the adapter. onServiceResponse clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<ComplaintRecord> renewals = new ArrayList<>();
    public ServiceCallback callback;
    public String currentStatus = "";
    public String lastMessage="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_goldrenewal_tab2, container, false);
        // Assigned before the adapter is built so the adapter receives this fragment rather than
        // null.
        callback=this;
        statusDetailsLayout=rootView.findViewById(R.id.statusDtlsLayout);
        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);
        recyclerView = rootView.findViewById(R.id.recycleView);
        // Tells RecyclerView that changes to its contents do not change its own size, so it can
        // skip relayout of itself when rows change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RenewalAdapter(renewals, callback, getActivity());
        recyclerView.setAdapter(adapter);

        // The request starts as soon as the view exists; rows arrive later through onServiceResponse.
        loadStatus("getGoldRenewStatus");

        return rootView;
    }

    public final void loadStatus(String method)
    {
        // Passes the method name to requestService from the base fragment. onServiceResponse
        // switches on the same string, so the two names must match exactly.
        requestService(method);
    }

    @Override
    public JSONObject addRequestParams(String method, JSONObject body) {
        // Nothing is added for "getGoldRenewStatus" or any other method; the body is returned as
        // received.
        switch(method)
        {
            case "getGoldRenewStatus":

                break;
        }
        return body;
    }

    @Override
    public void onServiceResponse(String method,JSONObject jsonObject)
    { try
    {
        // When isLoggedIn is false the session is treated as expired and the list is left untouched.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        // Only "getGoldRenewStatus" is handled; any other method name does nothing.
        switch (method) {
            case "getGoldRenewStatus":

                // On an error the list is emptied here on the calling thread, and the view update
                // is posted to the UI thread afterwards.
                if (hasError()) {
                    this.renewals.clear();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            // The list was just cleared, so this normally takes the else branch:
                            // the no-record text is shown and the list is hidden.
                            if (renewals.size() > 0) {
                                noRecordText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                noRecordText.setText("");
                            } else {
                                noRecordText.setVisibility(View.VISIBLE);
                                // INVISIBLE hides the list but keeps its space in the layout.
                                recyclerView.setVisibility(View.INVISIBLE);
                                noRecordText.setText("No Records Found!");
                            }
                        }
                    });
                }
                else
                    {
                        // Parsing, the list rebuild and the adapter refresh all run inside this
                        // Runnable, so the rows are replaced and the adapter is notified in one
                        // UI-thread step.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Made visible before parsing; the empty-result branch below
                                // switches them back.
                                noRecordText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The list is cleared before rows are added. A missing or empty
                                // statusDtls adds nothing and shows the no-record text.
                                renewals.clear();
                                // A value under statusDtls that is not a JSONArray throws
                                // ClassCastException inside this Runnable. The catch below does
                                // not cover it, because the Runnable runs later on the UI thread.
                                JSONArray statusDtls = (JSONArray) jsonObject.get("statusDtls");
                                if (statusDtls != null && statusDtls.size() > 0) {
                                    Iterator complaints = statusDtls.iterator();
                                    while (complaints.hasNext()) {
                                        // Each element must be a JSON object. The keys map to
                                        // setters as follows: renewAmount to assigned, renewRate
                                        // to complaintDate, renewTenure to complaintDesc,
                                        // renewMaturityDate to bbpsRefNo, accountNumber to
                                        // disposition and status to complaintType.
                                        JSONObject myAccount = (JSONObject) complaints.next();
                                        ComplaintRecord complaintR = new ComplaintRecord();
                                        // Every key is optional, and a missing key leaves that
                                        // field of the record unset. Values are copied with
                                        // toString, so a number such as 12500 becomes the text
                                        // "12500".
                                        if (myAccount.containsKey("renewAmount")) {
                                            complaintR.setAssigned(myAccount.get("renewAmount").toString());
                                        }
                                        if (myAccount.containsKey("renewRate")) {
                                            complaintR.setComplaintDate(myAccount.get("renewRate").toString());
                                        }
                                        if (myAccount.containsKey("renewTenure")) {
                                            complaintR.setComplaintDesc(myAccount.get("renewTenure").toString());
                                        }
                                        if (myAccount.containsKey("renewMaturityDate")) {
                                            complaintR.setBbpsRefNo(myAccount.get("renewMaturityDate").toString());
                                        }
                                        if (myAccount.containsKey("accountNumber")) {
                                            complaintR.setDisposition(myAccount.get("accountNumber").toString());
                                        }

                                        if (myAccount.containsKey("status")) {
                                            complaintR.setComplaintType(myAccount.get("status").toString());
                                        }

                                        // statusRemarks is copied into complaintId only when
                                        // statusFlag equals "1", compared ignoring case. Any other
                                        // flag value, or no flag, stores an empty string, which
                                        // the adapter treats as "hide the remarks views". For
                                        // example, statusFlag "0" with remarks present still gives
                                        // "".
                                        if (myAccount.containsKey("statusFlag")
                                                && myAccount.get("statusFlag").toString().equalsIgnoreCase("1")) {
                                            if (myAccount.containsKey("statusRemarks")) {
                                                complaintR.setComplaintId(myAccount.get("statusRemarks").toString());
                                            }
                                        }
                                        else
                                            {
                                                complaintR.setComplaintId("");
                                            }

                                        renewals.add(complaintR);

                                    }
                                    // One full refresh after all rows are added; individual
                                    // positions are not reported.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Called even though the list is empty, so rows from an
                                    // earlier response disappear.
                                    adapter.notifyDataSetChanged();
                                    noRecordText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noRecordText.setText("No Records Found!");
                                }
                            }
                        });

                    }

                break;

        }
    }catch (Exception e)
    {
        // Any exception thrown on this thread is logged to Crashlytics and swallowed, and the
        // screen stays as it was. One example is getActivity() returning null once the fragment is
        // detached.
        FirebaseCrashlytics.getInstance().recordException(e);
    }
    }

    /**
     * These ServiceCallback methods are empty, so account changes, actions and OTP actions have no
     * effect on this screen.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> responseMap)
    {

    }

    @Override
    public void onAction(String message, String showLoading)
    {

    }
    @Override
    public void handleOtpAction(String action)
    {

    }

    /**
     * Binds each ComplaintRecord to an lc_gold_renewal_sub row. It keeps the list passed in rather
     * than a copy, so its count and contents follow the fragment's renewals list.
     */
    public static class RenewalAdapter extends RecyclerView.Adapter<RenewalAdapter.RenewalViewHolder> {
        public final List<ComplaintRecord> renewals;
        public Context context;
        public ServiceCallback callback;

        public RenewalAdapter(List<ComplaintRecord> renewals, ServiceCallback callback, Context context) {
            this.renewals = renewals;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public RenewalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_gold_renewal_sub, parent, false);
            return new RenewalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RenewalViewHolder holder, int position)
        {
            // Typefaces are reapplied on every bind. Because the accessors are swapped, these
            // seven calls style the lbl... views.
            RenewalViewHolder.getAccountNumberValue(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getAmountValue(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getRenewalRateValue(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getMaturityDateValue(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getRenewalTenureValue(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getStatusValue(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getStatusRemarksValue(holder).setTypeface(AppState.regularTypeface);

            // These calls reach the txt... views that receive the data below; only the amount view
            // is bold.
            RenewalViewHolder.getAccountNumberLabel(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getAmountLabel(holder).setTypeface(AppState.boldTypeface);
            RenewalViewHolder.getRenewalRateLabel(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getMaturityDateLabel(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getRenewalTenureLabel(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getStatusLabel(holder).setTypeface(AppState.regularTypeface);
            RenewalViewHolder.getStatusRemarksLabel(holder).setTypeface(AppState.regularTypeface);

            RenewalViewHolder.getAccountNumberLabel(holder).setText(renewals.get(position).getDisposition());
            // The amount goes through formatAmount and is prefixed with a backtick and a space.
            RenewalViewHolder.getAmountLabel(holder).setText("` "+formatAmount(renewals.get(position).getAssigned()));

            // A space and a percent sign are appended to the stored rate, so "8.5" shows as "8.5
            // %".
            RenewalViewHolder.getRenewalRateLabel(holder).setText(renewals.get(position).getComplaintDate()+ " %");

            RenewalViewHolder.getMaturityDateLabel(holder).setText(renewals.get(position).getBbpsRefNo());
            RenewalViewHolder.getRenewalTenureLabel(holder).setText(renewals.get(position).getComplaintDesc());
            RenewalViewHolder.getStatusLabel(holder).setText(renewals.get(position).getComplaintType());

            // An empty complaintId hides both remarks views with GONE, which collapses their
            // space. Both branches set visibility because rows are recycled: without the else, a
            // row reused from another position would keep its old remarks.
            if(!renewals.get(position).getComplaintId().equalsIgnoreCase(""))
            {
                RenewalViewHolder.getStatusRemarksValue(holder).setVisibility(View.VISIBLE);
                RenewalViewHolder.getStatusRemarksLabel(holder).setVisibility(View.VISIBLE);

                RenewalViewHolder.getStatusRemarksLabel(holder).setText(renewals.get(position).getComplaintId());
            }
            else
            {
                RenewalViewHolder.getStatusRemarksValue(holder).setVisibility(View.GONE);
                RenewalViewHolder.getStatusRemarksLabel(holder).setVisibility(View.GONE);
            }



        }

        @Override
        public int getItemCount() {
            // Reads the shared list on every call, so the count changes as soon as the fragment
            // clears or fills it.
            return renewals.size();
        }

        /**
         * Looks up each row's views once, when the holder is created, so a bind only sets text,
         * typeface and visibility.
         */
        public static class RenewalViewHolder extends RecyclerView.ViewHolder {
            public TextView accountNumberLabel;
            public TextView amountLabel;
            public TextView maturityDateLabel;
            public TextView statusLabel;
            public TextView renewalTenureLabel;
            public TextView renewalRateLabel;
            public TextView statusRemarksLabel;

            public TextView accountNumberValue;
            public TextView amountValue;
            public TextView maturityDateValue;
            public TextView statusValue;
            public TextView renewalTenureValue;
            public TextView renewalRateValue;
            public TextView statusRemarksValue;

            public RelativeLayout viewDetailsLayout;

            public RenewalViewHolder(View itemView) {
                super(itemView);

                // lbl... ids fill the ...Label fields and txt... ids fill the ...Value fields; the
                // static accessors below swap these pairs.
                accountNumberLabel = itemView.findViewById(R.id.lblaccountNumber);
                amountLabel = itemView.findViewById(R.id.lblamount);
                renewalRateLabel =itemView.findViewById(R.id.lblrenewalRate);
                maturityDateLabel = itemView.findViewById(R.id.lblmaturityDate);
                renewalTenureLabel = itemView.findViewById(R.id.lblrenewalTenure);
                statusLabel = itemView.findViewById(R.id.lblStatus);
                statusRemarksLabel = itemView.findViewById(R.id.lblStatusRemarks);

                accountNumberValue = itemView.findViewById(R.id.txtaccountNumber);
                amountValue = itemView.findViewById(R.id.txtamount);
                renewalRateValue =itemView.findViewById(R.id.txtrenewalRate);
                maturityDateValue = itemView.findViewById(R.id.txtmaturityDate);
                renewalTenureValue = itemView.findViewById(R.id.txtrenewalTenure);
                statusValue = itemView.findViewById(R.id.txtStatus);
                statusRemarksValue = itemView.findViewById(R.id.txtStatusRemarks);
                viewDetailsLayout=itemView.findViewById(R.id.viewDetailsLayout);
            }



            /**
             * Each get...Label returns the matching ...Value field and each get...Value returns
             * the ...Label field, so calls in onBindViewHolder reach the view opposite to the
             * name.
             */
            public static TextView getAccountNumberLabel(final RenewalViewHolder type) {
                return type.accountNumberValue;
            }

            public static TextView getAmountLabel(final RenewalViewHolder type) {
                return type.amountValue;
            }

            public static TextView getRenewalRateLabel(final RenewalViewHolder type) {
                return type.renewalRateValue;
            }

            public static TextView getMaturityDateLabel(final RenewalViewHolder type) {
                return type.maturityDateValue;
            }

            public static TextView getRenewalTenureLabel(final RenewalViewHolder type) {
                return type.renewalTenureValue;
            }

            public static TextView getStatusLabel(final RenewalViewHolder type) {
                return type.statusValue;
            }

            public static TextView getStatusRemarksLabel(final RenewalViewHolder type) {
                return type.statusRemarksValue;
            }

            public static TextView getAccountNumberValue(final RenewalViewHolder type) {
                return type.accountNumberLabel;
            }

            public static TextView getAmountValue(final RenewalViewHolder type) {
                return type.amountLabel;
            }

            public static TextView getRenewalRateValue(final RenewalViewHolder type) {
                return type.renewalRateLabel;
            }

            public static TextView getMaturityDateValue(final RenewalViewHolder type) {
                return type.maturityDateLabel;
            }

            public static TextView getRenewalTenureValue(final RenewalViewHolder type) {
                return type.renewalTenureLabel;
            }

            public static TextView getStatusValue(final RenewalViewHolder type) {
                return type.statusLabel;
            }

            public static TextView getStatusRemarksValue(final RenewalViewHolder type) {
                return type.statusRemarksLabel;
            }
        }
    }
}

/*
 * Lists loan status records in a RecyclerView, or shows "Details Not Found." when there are none.
 * Each time the fragment's menu becomes visible while it has a context, it requests
 * "preOfferedLoanStatus" with the user's id. The reply's loanStatus array is turned into
 * BillerRecord entries in the shared loans list, which the adapter holds by reference, and the
 * adapter is then notified. The adapter binds each record to a card, hides label and value pairs
 * for empty fields, and sends OPEN_URL with the record's type to the listener when a card is
 * tapped. The listener is this fragment, whose onAction ignores it.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LoanStatusFragment extends BankingBaseFragment implements ServiceCallback {

    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Set true in onResume and false in onPause.
     */
    public boolean visible = false;
    /**
     * Set to this fragment in onCreateView and passed to the adapter as its click target.
     */
    public ServiceCallback listener;
    public TextView noRecordView;
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    public ArrayList<BillerRecord> loans = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public LoanStatusAdapter adapter;

    /**
     * Touches views, so callers post it to the UI thread.
     */
    private void showEmptyState() {
        noRecordView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noRecordView.setText("Details Not Found.");
    }

    /**
     * Reads from the fragment's loans list directly; it sees changes only after a notify call.
     */
    public static class LoanStatusAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<LoanStatusAdapter.LoanViewHolder> {
        public final List<BillerRecord> loans;
        public ServiceCallback listener;
        public Context context;

        public LoanStatusAdapter(List<BillerRecord> recordList, ServiceCallback callback, Context context) {
            this.loans = recordList;
            this.listener = callback;
            this.context = context;
        }

        /**
         * The position comes from the Integer tag set at bind time. Only records whose type is
         * non-null and non-empty send OPEN_URL.
         */
        private void onItemClick(final View buttonView) {
            final int position = (int) buttonView.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                if (loans.get(position).getType() != null && !loans.get(position).getType().equalsIgnoreCase("")) {
                    listener.onAction("OPEN_URL", loans.get(position).getType());
                }
            }
        }

        @Override
        public LoanViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_preoffered_loan_tab2_sub, parent, false);
            return new LoanViewHolder(view);
        }

        /**
         * Holders are recycled, so every bind resets typefaces and makes all pairs visible first.
         * Without the reset, a pair hidden for an earlier record would stay hidden for this one.
         */
        @Override
        public void onBindViewHolder(LoanViewHolder viewHolder, int index) {
            LoanViewHolder.getDisbursalDateLabel(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getDisbursalDateValue(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getDisbursalAmountLabel(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getDisbursalAmountValue(viewHolder).setTypeface(AppState.amountTypeface);
            LoanViewHolder.getTenureLabel(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getTenureValue(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getEmiLabel(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getEmiValue(viewHolder).setTypeface(AppState.amountTypeface);
            LoanViewHolder.getStatusLabel(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getStatusValue(viewHolder).setTypeface(AppState.labelTypeface);
            LoanViewHolder.getDisbursalDateLabel(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getDisbursalDateValue(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getDisbursalAmountLabel(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getDisbursalAmountValue(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getTenureLabel(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getTenureValue(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getEmiLabel(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getEmiValue(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getStatusLabel(viewHolder).setVisibility(View.VISIBLE);
            LoanViewHolder.getStatusValue(viewHolder).setVisibility(View.VISIBLE);

            // getAmount holds the reply's disbursal_date, and it fills the date field. Each
            // field's pair is hidden when its value is null or empty.
            if (loans.get(index).getAmount() != null && !loans.get(index).getAmount().equalsIgnoreCase(""))
                LoanViewHolder.getDisbursalDateValue(viewHolder).setText(loans.get(index).getAmount());
            else {
                LoanViewHolder.getDisbursalDateLabel(viewHolder).setVisibility(View.GONE);
                LoanViewHolder.getDisbursalDateValue(viewHolder).setVisibility(View.GONE);
            }

            // getDate holds disbursal_amount and fills the amount field, prefixed with a backtick
            // and a space.
            if (loans.get(index).getDate() != null && !loans.get(index).getDate().equalsIgnoreCase(""))
                LoanViewHolder.getDisbursalAmountValue(viewHolder).setText("` " + loans.get(index).getDate());
            else {
                LoanViewHolder.getDisbursalAmountLabel(viewHolder).setVisibility(View.GONE);
                LoanViewHolder.getDisbursalAmountValue(viewHolder).setVisibility(View.GONE);
            }

            // getUser holds disbursal_tenure.
            if (loans.get(index).getUser() != null && !loans.get(index).getUser().equalsIgnoreCase(""))
                LoanViewHolder.getTenureValue(viewHolder).setText(loans.get(index).getUser());
            else {
                LoanViewHolder.getTenureLabel(viewHolder).setVisibility(View.GONE);
                LoanViewHolder.getTenureValue(viewHolder).setVisibility(View.GONE);
            }

            // getTime holds emi_amount, shown with the same prefix as the amount.
            if (loans.get(index).getTime() != null && !loans.get(index).getTime().equalsIgnoreCase(""))
                LoanViewHolder.getEmiValue(viewHolder).setText("` " + loans.get(index).getTime());
            else {
                LoanViewHolder.getEmiLabel(viewHolder).setVisibility(View.GONE);
                LoanViewHolder.getEmiValue(viewHolder).setVisibility(View.GONE);
            }

            if (loans.get(index).getStatus() != null && !loans.get(index).getStatus().equalsIgnoreCase(""))
                LoanViewHolder.getStatusValue(viewHolder).setText(loans.get(index).getStatus());
            else {
                LoanViewHolder.getStatusLabel(viewHolder).setVisibility(View.GONE);
                LoanViewHolder.getStatusValue(viewHolder).setVisibility(View.GONE);
            }

            // Tags the card with its current index so onItemClick can find the record.
            LoanViewHolder.getCardView(viewHolder).setTag(index);
            LoanViewHolder.getCardView(viewHolder).setOnClickListener(buttonView -> onItemClick(buttonView));
        }

        @Override
        public int getItemCount() {
            return loans.size();
        }

        /**
         * Looks up every label and value view once per inflated card.
         */
        public static class LoanViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public MaterialCardView cardView;
            public TextView disbursalDateLabel, disbursalDateValue, disbursalAmountLabel,
                    disbursalAmountValue, tenureLabel, tenureValue, emiLabel, emiValue,
                    statusLabel, statusValue;

            public LoanViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.materialCardView);
                disbursalDateLabel = itemView.findViewById(R.id.lblDisbursalDate);
                disbursalDateValue = itemView.findViewById(R.id.txtDisbursalDate);
                disbursalAmountLabel = itemView.findViewById(R.id.lblDisbursalAmount);
                disbursalAmountValue = itemView.findViewById(R.id.txtDisbursalAmount);
                tenureLabel = itemView.findViewById(R.id.lblDisbursalTenure);
                tenureValue = itemView.findViewById(R.id.txtDisbursalTenure);
                emiLabel = itemView.findViewById(R.id.lblEmiAmount);
                emiValue = itemView.findViewById(R.id.txtEmiAmount);
                statusLabel = itemView.findViewById(R.id.lblStatus);
                statusValue = itemView.findViewById(R.id.txtStatus);
            }

            /**
             * The static accessors below return the holder's fields unchanged.
             */
            public static TextView getDisbursalDateLabel(LoanViewHolder viewHolder) {
                return viewHolder.disbursalDateLabel;
            }

            public static TextView getDisbursalDateValue(LoanViewHolder viewHolder) {
                return viewHolder.disbursalDateValue;
            }

            public static MaterialCardView getCardView(LoanViewHolder viewHolder) {
                return viewHolder.cardView;
            }

            public static TextView getDisbursalAmountLabel(LoanViewHolder viewHolder) {
                return viewHolder.disbursalAmountLabel;
            }

            public static TextView getDisbursalAmountValue(LoanViewHolder viewHolder) {
                return viewHolder.disbursalAmountValue;
            }

            public static TextView getTenureLabel(LoanViewHolder viewHolder) {
                return viewHolder.tenureLabel;
            }

            public static TextView getTenureValue(LoanViewHolder viewHolder) {
                return viewHolder.tenureValue;
            }

            public static TextView getEmiLabel(LoanViewHolder viewHolder) {
                return viewHolder.emiLabel;
            }

            public static TextView getEmiValue(LoanViewHolder viewHolder) {
                return viewHolder.emiValue;
            }

            public static TextView getStatusLabel(LoanViewHolder viewHolder) {
                return viewHolder.statusLabel;
            }

            public static TextView getStatusValue(LoanViewHolder viewHolder) {
                return viewHolder.statusValue;
            }
        }
    }

    /**
     * Clears first, so repeated replies replace the list rather than append to it. A missing or
     * empty loanStatus array leaves the list empty and shows the message.
     */
    private void populateLoans(JSONObject response) {
        loans.clear();
        JSONArray loanStatus = (JSONArray) response.get("loanStatus");
        if (loanStatus != null && loanStatus.size() > 0) {
            for (Object loan : loanStatus) {
                JSONObject item = (JSONObject) loan;
                BillerRecord record = new BillerRecord();
                // Reply keys are stored crosswise: disbursal_amount goes to date, disbursal_date
                // to amount, tenure to user and emi_amount to time. onBindViewHolder reads them
                // back the same way, so each value lands in its matching field. Absent keys leave
                // that record field unset.
                if (item.containsKey("disbursal_amount"))
                    record.setDate(item.get("disbursal_amount").toString());
                if (item.containsKey("disbursal_date"))
                    record.setAmount(item.get("disbursal_date").toString());
                if (item.containsKey("disbursal_tenure"))
                    record.setUser(item.get("disbursal_tenure").toString());
                if (item.containsKey("emi_amount"))
                    record.setTime(item.get("emi_amount").toString());
                if (item.containsKey("status"))
                    record.setStatus(item.get("status").toString());
                loans.add(record);
            }
        }

        // Only one of the list and the message is visible at a time.
        if (loans.size() > 0) {
            noRecordView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            noRecordView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noRecordView.setText("Details Not Found.");
        }
    }

    @Override
    public void handleOtpAction(String batch) {
        // No action needed
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
        // No action needed
    }

    /**
     * Exceptions thrown while handling a reply are sent to Crashlytics instead of propagating.
     */
    @Override
    public void onServiceResponse(String batch, JSONObject response) {
        try {
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }

            if (batch.equalsIgnoreCase("preOfferedLoanStatus")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                    // An error shows its message and also switches the screen to the empty state.
                    getActivity().runOnUiThread(() -> showEmptyState());
                } else {
                    getActivity().runOnUiThread(() -> populateLoans(response));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAction(String key, String args) {
        // No item actions needed
    }

    /**
     * Passes the batch straight to the inherited requestService.
     */
    public final void requestData(String batch) {
        requestService(batch);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the listener before the adapter is built, because the adapter stores the value it
        // receives.
        rootView = inflater.inflate(R.layout.lc_preoffered_loan_tab2, container, false);
        listener = this;
        recyclerView = rootView.findViewById(R.id.recycleView);
        noRecordView = rootView.findViewById(R.id.no_record);
        noRecordView.setTypeface(AppState.messageTypeface);
        // Fixed size lets RecyclerView skip re-measuring itself when the contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LoanStatusAdapter(loans, listener, getActivity());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    /**
     * Each time the menu becomes visible the data is fetched again. The context check prevents
     * requests before the fragment is attached.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser && getContext() != null) {
            requestData("preOfferedLoanStatus");
        }
    }

    @Override
    public JSONObject addRequestParams(String batch, JSONObject params) {
        if (batch.equalsIgnoreCase("preOfferedLoanStatus")) {
            // The user id is sent as MOBILE_NUMBER.
            params.put("MOBILE_NUMBER", AppState.getUserId());
        }
        return params;
    }
}

/*
 * Shows a fee dashboard: it parses the fee JSON held in AppState into paid and due installment
 * items, totals each group into two summary cards, and lists every item in a RecyclerView. The
 * nested FeeAdapter binds rows from the fragment's own items list and reports row taps back
 * through the ServiceCallback. onAction then builds a pipe-separated detail string for the tapped
 * item and opens PostLanding with it. onViewCreated must run before any tap, because it creates
 * the adapter and fills items. The adapter holds that same list object, so the positions it
 * reports index directly into items.
 */
package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FeeDashboardFragment2 extends BankingBaseFragment implements ServiceCallback {
    public TextView historyLabel,paidStatusLabel,paidCountLabel,paidAmountLabel,dueStatusLabel,dueCountLabel,dueAmountLabel,tuitionFeeTotalLabel;
    public TextView paidCount,paidAmount,dueCount,dueAmount;
    public RecyclerView historyRecycler;
    public LinearLayoutManager layoutManager;
    public FeeAdapter adapter;
    public ServiceCallback serviceCallback;
    /**
     * Paid items come first and due items are appended after them. The adapter keeps this same
     * instance, so clearing or refilling it changes which rows are shown.
     */
    public ArrayList<FeeItem> items=new ArrayList<>();
    public ArrayList<FeeItem> paidList=new ArrayList<>();
    /**
     * Due items are collected and sorted here first, then appended to items as a block.
     */
    public ArrayList<FeeItem> dueList=new ArrayList<>();
    /**
     * The counters and totals are reset at the start of each parse in onViewCreated.
     */
    public int paidCountInt=0,dueCountInt=0;
    public Double paidTotal=0.0,dueTotal=0.0;
    public String dueDate="";
    /**
     * Every onAction call overwrites these fields, so they only ever hold the values of the last
     * tapped item.
     */
    public String feeId="",feeName="",monthText="",paidOnDate="",endFineDate="",payBeforeDate="",feeDescText="",studentId="",feeSource="",feeAmount="";

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject json) {
        // No extra request parameters are supplied for any method name.
        return null;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> Params) {}

    @Override
    public void onServiceResponse(String method, JSONObject response) {}

    @Override
    public void handleOtpAction(String error) {}

    /**
     * position is the string form of an index into items, sent by FeeAdapter.onRowClicked; a
     * non-numeric value makes Integer.parseInt throw NumberFormatException. Only "PAID_DTLS",
     * compared ignoring case, takes the paid branch; "DUE_DTLS" and any other type take the due
     * branch.
     */
    @Override
    public void onAction(String type, String position) {
        String feeListDetails = "";
        int pos = Integer.parseInt(position);
        if (type.equalsIgnoreCase("PAID_DTLS")) {
            // The first field, stored in feeId, comes from getFeeAmount, and monthText comes from
            // getTranDate, while feeDescText comes from getMonthText. The receiving screen must
            // read the fields in exactly this order.
            feeId = String.valueOf(items.get(pos).getFeeAmount());
            feeName = String.valueOf(items.get(pos).getFeeName());
            paidOnDate = String.valueOf(items.get(pos).getPaidOnDate());
            dueDate = String.valueOf(items.get(pos).getDueDate());
            payBeforeDate = String.valueOf(items.get(pos).getPayBeforeDate());
            monthText = String.valueOf(items.get(pos).getTranDate());
            endFineDate = String.valueOf(items.get(pos).getEndFineDate());
            feeDescText = String.valueOf(items.get(pos).getMonthText());

            // The paid layout has nine fields: amount, name, tranDate, dueDate, payBefore,
            // endFineDate, paidOn, the literal PAID, and monthText. For example,
            // "500|Tuition|...|PAID|..." has PAID at index 7.
            feeListDetails = feeId+"|"+feeName+"|"+monthText+"|"+dueDate+"|"+
                    payBeforeDate+"|"+endFineDate+"|"+paidOnDate+"|"+"PAID"+"|"+feeDescText;

        } else {
            feeId = String.valueOf(items.get(pos).getFeeAmount());
            feeName = String.valueOf(items.get(pos).getFeeName());
            monthText = String.valueOf(items.get(pos).getTranDate());
            dueDate = String.valueOf(items.get(pos).getDueDate());
            payBeforeDate = String.valueOf(items.get(pos).getPayBeforeDate());
            feeSource = String.valueOf(items.get(pos).getFeeStatus());
            feeAmount = String.valueOf(items.get(pos).getFeeAmountText());

            // The due layout has eight fields and ends with status, amount text and the literal
            // DUE. That puts DUE at index 7, the same index as PAID in the paid layout.
            feeListDetails = feeId+"|"+feeName+"|"+monthText+"|"+dueDate+"|"+
                    payBeforeDate+"|"+feeSource+"|"+feeAmount+"|"+"DUE";
        }

        Intent payFeeIntent = new Intent(getActivity(), PostLanding.class);
        payFeeIntent.putExtra("OPEN", "FEE_TRAN_DTLS");
        payFeeIntent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
        payFeeIntent.putExtra("VALUES",feeListDetails);
        // FEE_TYPE is forwarded as the JSON text of the item's fee-type object. The student and
        // organisation extras are copied unchanged from the fragment arguments, which must be
        // non-null, or getString throws NullPointerException.
        payFeeIntent.putExtra("FEE_OBJECT",items.get(pos).getFeeType().toString());
        payFeeIntent.putExtra("ORG_CD",getArguments().getString("ORG_CD"));
        payFeeIntent.putExtra("STUD_ID",getArguments().getString("STUD_ID"));
        payFeeIntent.putExtra("ACC_YEAR",getArguments().getString("ACC_YEAR"));
        payFeeIntent.putExtra("STUD_NAME", getArguments().getString("STUD_NAME"));
        payFeeIntent.putExtra("CLASS", getArguments().getString("CLASS"));
        startActivityForResult(payFeeIntent,AppConstants.FEE_DETAILS_REQUEST_CODE);
    }
    /**
     * Any exception raised while logging is recorded to Crashlytics and not rethrown, so an
     * analytics failure does not abort onViewCreated, which calls this last.
     */
    public final void logScreenEvent(String feeStart) {
        try {
            Bundle params = new Bundle();
            params.putString("MESSAGE", feeStart);
            analytics.logEvent("SIB_FEE_FEE_DASH_STRT", params);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment
        // framework attaches the returned view itself.
        return inflater.inflate(R.layout.lc_fee_dash_borad, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The adapter receives this fragment as its callback, so row taps end up in onAction.
        serviceCallback = this;

        // Each lookup must find its id in lc_fee_dash_borad, or the setTypeface call that follows
        // throws NullPointerException.
        historyLabel = view.findViewById(R.id.lblhistory);
        historyLabel.setTypeface(AppState.labelTypeface);

        paidStatusLabel = view.findViewById(R.id.txtpay_status1);
        paidStatusLabel.setTypeface(AppState.labelTypeface);
        paidCountLabel = view.findViewById(R.id.lbltotal_no1);
        paidCountLabel.setTypeface(AppState.captionTypeface);
        paidCount = view.findViewById(R.id.total_no1);
        paidCount.setTypeface(AppState.labelTypeface);
        paidAmountLabel = view.findViewById(R.id.lbltotal_paid1);
        paidAmountLabel.setTypeface(AppState.captionTypeface);
        paidAmount = view.findViewById(R.id.total_paid1);
        paidAmount.setTypeface(AppState.amountTypeface);

        dueStatusLabel = view.findViewById(R.id.txtpay_status2);
        dueStatusLabel.setTypeface(AppState.labelTypeface);
        dueCountLabel = view.findViewById(R.id.lbltotal_no2);
        dueCountLabel.setTypeface(AppState.captionTypeface);
        dueCount = view.findViewById(R.id.total_no2);
        dueCount.setTypeface(AppState.labelTypeface);
        dueAmountLabel = view.findViewById(R.id.lbltotal_paid2);
        dueAmountLabel.setTypeface(AppState.captionTypeface);
        dueAmount = view.findViewById(R.id.total_paid2);
        dueAmount.setTypeface(AppState.amountTypeface);
        tuitionFeeTotalLabel = view.findViewById(R.id.tuition_fee_ttl);
        tuitionFeeTotalLabel.setTypeface(AppState.labelTypeface);

        historyRecycler = view.findViewById(R.id.historyRecycler);
        historyRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        historyRecycler.setLayoutManager(layoutManager);
        // The adapter is built around the items reference itself, not a copy. The list is filled
        // further down, after the adapter is attached.
        adapter = new FeeDashboardFragment2.FeeAdapter(items,serviceCallback, getActivity());
        historyRecycler.setAdapter(adapter);

        try {
            // Fee data holds the "PAID" and "DUE" installment objects
            String feeString = String.valueOf(AppState.getBankObject());

            JSONParser parser = new JSONParser();
            JSONObject root = (JSONObject) parser.parse(feeString);
            // Everything is cleared first, so recreating the view does not duplicate rows or add
            // to the old totals.
            items.clear();
            paidList.clear();
            dueList.clear();
            paidCountInt=0;dueCountInt=0;paidTotal=0.0;dueTotal=0.0;

            // PAID is expected to hold an "INSTALLMENT" object keyed by installment key, with each
            // value an object carrying the fields read below. A missing field makes toString throw
            // NullPointerException, which the ParseException catch does not handle.
            JSONObject paidFees = (JSONObject) parser.parse(String.valueOf(root.get("PAID")));

            JSONObject paidFeesDetails = (JSONObject) paidFees.get("INSTALLMENT");
            for (Object key : paidFeesDetails.keySet()) {
                FeeItem feeitem = new FeeItem();
                feeitem.setInstallmentKey((String) key);
                JSONObject data = (JSONObject) paidFeesDetails.get(key);
                feeitem.setTranDate(data.get("TRAN_DATE").toString());
                feeitem.setFeeAmount(data.get("FEE_AMOUNT").toString());
                // The status is stored as "Paid"; the adapter matches it against "PAID" ignoring
                // case.
                feeitem.setStatus("Paid");
                feeitem.setFineAmount(data.get("FINE_AMOUNT").toString());
                feeitem.setEndDate(data.get("END_DATE").toString());
                feeitem.setEndFineDate(data.get("END_FINE_DATE").toString());
                feeitem.setTranId(data.get("TRAN_ID").toString());
                feeitem.setStartDate(data.get("START_DATE").toString());
                feeitem.setFeeType((JSONObject) data.get("FEE_TYPE"));
                feeitem.setPaidFlag(1);

                items.add(feeitem);
                // Paid items are sorted in descending order by comparing their tran-date strings
                // character by character, so "3" sorts before "20". The sort runs after each add,
                // and at that point items holds only paid entries.
                Collections.sort(items, new Comparator<FeeItem>() {
                    @Override
                    public int compare(FeeItem o1, FeeItem o2) {
                        return o2.getTranDate().compareTo(o1.getTranDate());
                    }
                });
                paidCountInt++;
                // The total is summed from the raw FEE_AMOUNT strings, so "1500" and "250.50" give
                // 1750.5. A non-numeric amount throws NumberFormatException, which the catch does
                // not handle.
                paidTotal += Double.valueOf(String.valueOf(data.get("FEE_AMOUNT")));
            }

            JSONObject dueFees = (JSONObject) parser.parse(String.valueOf(root.get("DUE")));

            JSONObject dueFeesDetails = (JSONObject) dueFees.get("INSTALLMENT");
            for (Object key : dueFeesDetails.keySet()) {
                FeeItem feeitem = new FeeItem();
                feeitem.setInstallmentKey((String) key);
                JSONObject data = (JSONObject) dueFeesDetails.get(key);
                feeitem.setStartDate(data.get("START_DATE").toString());
                feeitem.setFeeAmount(data.get("FEE_AMOUNT").toString());
                feeitem.setStatus("Due");
                feeitem.setFineAmount(data.get("FINE_AMOUNT").toString());
                feeitem.setEndDate(data.get("END_DATE").toString());
                feeitem.setEndFineDate(data.get("END_FINE_DATE").toString());
                // Due installments carry PRIORITY but no TRAN_ID or TRAN_DATE, unlike paid ones.
                feeitem.setPriority(data.get("PRIORITY").toString());
                feeitem.setFeeType((JSONObject) data.get("FEE_TYPE"));

                feeitem.setPaidFlag(0);
                dueList.add(feeitem);

                // Due items are sorted in descending order by the string returned from
                // getPayBeforeDate, again as a character-by-character comparison.
                Collections.sort(dueList, new Comparator<FeeItem>() {
                    @Override
                    public int compare(FeeItem o1, FeeItem o2) {
                        return o2.getPayBeforeDate().compareTo(o1.getPayBeforeDate());
                    }
                });
                dueCountInt++;
                dueTotal += Double.valueOf(String.valueOf(data.get("FEE_AMOUNT")));
            }

            // Because due items are appended after all paid ones, 3 paid and 2 due give indexes 0
            // to 2 as paid and 3 to 4 as due.
            items.addAll(dueList);

            int colorpaid = getResources().getColor(R.color.green);
            paidStatusLabel.setTextColor(colorpaid);

            int colordue = getResources().getColor(R.color.red);
            dueStatusLabel.setTextColor(colordue);

            paidCount.setText(String.valueOf(paidCountInt));
            // formatAmount receives the Double's string form, so 1750.5 is passed as "1750.5". A
            // backtick character is prefixed to the result.
            paidAmount.setText("`"+formatAmount(String.valueOf(paidTotal)));
            dueCount.setText(String.valueOf(dueCountInt));
            dueAmount.setText("`"+formatAmount(String.valueOf(dueTotal)));

            logScreenEvent("Fee Dashboard");
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Declared static, so the adapter keeps no implicit reference to the fragment. It works only
     * through the list, callback and context passed to it.
     */
    public static class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.FeeViewHolder> {

        public final List<FeeItem> items;
        public ServiceCallback feeCallback;
        public Context context;

        public FeeAdapter(List<FeeItem> items, ServiceCallback feeCallback, Context context) {
            this.items = items;
            this.feeCallback = feeCallback;
            this.context = context;
        }

        /**
         * position is captured at bind time and used for the status check. pos is read back from
         * the row's tag and is the index that gets reported, and onBindViewHolder sets both to the
         * same value. Nothing happens unless isClickAllowed returns true.
         */
        private void onRowClicked(int position, View v) {
            int pos = (int) v.getTag();
            if(isClickAllowed()) {
                // "Paid" matches ignoring case; "Due" or any other status is reported as DUE_DTLS.
                if (items.get(position).getStatus().equalsIgnoreCase("PAID")) {
                    feeCallback.onAction("PAID_DTLS", String.valueOf(pos));
                } else {
                    feeCallback.onAction("DUE_DTLS", String.valueOf(pos));
                }
            }
        }

        @NonNull
        @Override
        public FeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_fee_dash_borad_sub2, parent, false);
            return new FeeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FeeViewHolder holder, int position) {

            // Typefaces are set again on every bind, because holders are recycled between rows.
            FeeViewHolder.getTitle(holder).setTypeface(AppState.itemTypeface);
            FeeViewHolder.getMonth(holder).setTypeface(AppState.itemTypeface);
            FeeViewHolder.getPayeeDate(holder).setTypeface(AppState.itemTypeface);
            FeeViewHolder.getAmount(holder).setTypeface(AppState.amountTypeface);
            FeeViewHolder.getStatus(holder).setTypeface(AppState.itemTypeface);

            // Both branches set the date text and the status colour, so a recycled row never keeps
            // the previous row's paid or due look.
            if (items.get(position).getStatus().equalsIgnoreCase("PAID")) {
                FeeViewHolder.getPayeeDate(holder).setText(context.getResources().getString(R.string.paidon) + " " + items.get(position).getPaidOnDate());
                int color = context.getResources().getColor(R.color.green);
                FeeViewHolder.getStatus(holder).setTextColor(color);
            } else {
                FeeViewHolder.getPayeeDate(holder).setText(context.getResources().getString(R.string.pay_before) + " " + items.get(position).getPayBeforeDate());
                int color = context.getResources().getColor(R.color.red);
                FeeViewHolder.getStatus(holder).setTextColor(color);
            }

            FeeViewHolder.getMonth(holder).setText(items.get(position).getMonthText());
            FeeViewHolder.getAmount(holder).setText("`"+formatAmount(items.get(position).getFeeAmount()));
            FeeViewHolder.getStatus(holder).setText(items.get(position).getStatus());
            // The background is made visible on every bind, whatever state the recycled holder was
            // left in.
            FeeViewHolder.getBackground(holder).setVisibility(View.VISIBLE);

            // The paid flag is 1 for paid items and 0 for due items, as set during parsing.
            if (items.get(position).getPaidFlag()==1) {
                FeeViewHolder.getBackground(holder).setBackgroundResource(R.drawable.ic_round_icon_paid);
            } else {
                FeeViewHolder.getBackground(holder).setBackgroundResource(R.drawable.ic_round_icon_due);
            }

            // The tag stores the row position that onRowClicked reads back as pos.
            FeeViewHolder.getLayout(holder).setTag(position);

            FeeViewHolder.getLayout(holder).setOnClickListener(view -> onRowClicked(position, view));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The holder looks up each row view once; the static getters just return those fields for
         * onBindViewHolder.
         */
        public static class FeeViewHolder extends RecyclerView.ViewHolder {

            public ImageView payeeIcon;
            public RelativeLayout payeeLayout,payeeBg;
            public TextView payeeTitle, monthView, payeeDateView, amountView, statusView;

            public FeeViewHolder(@NonNull View itemView) {
                super(itemView);

                payeeIcon = itemView.findViewById(R.id.payeeIcon);
                payeeLayout = itemView.findViewById(R.id.payeeLayout);
                payeeBg = itemView.findViewById(R.id.payeeBg);
                payeeTitle = itemView.findViewById(R.id.payeeTitle);
                monthView = itemView.findViewById(R.id.month);
                payeeDateView = itemView.findViewById(R.id.payeedate);
                amountView = itemView.findViewById(R.id.amount);
                statusView = itemView.findViewById(R.id.status);
            }

            public static TextView getTitle(FeeViewHolder holder) {
                return holder.payeeTitle;
            }

            public static TextView getMonth(FeeViewHolder holder) {
                return holder.monthView;
            }

            public static TextView getPayeeDate(FeeViewHolder holder) {
                return holder.payeeDateView;
            }

            public static TextView getAmount(FeeViewHolder holder) {
                return holder.amountView;
            }

            public static TextView getStatus(FeeViewHolder holder) {
                return holder.statusView;
            }

            public static RelativeLayout getBackground(FeeViewHolder holder) {
                return holder.payeeBg;
            }

            public static RelativeLayout getLayout(FeeViewHolder holder) {
                return holder.payeeLayout;
            }

        }

    }
}

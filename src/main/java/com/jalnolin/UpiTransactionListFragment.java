/*
 * Loads a paged UPI transaction history into a RecyclerView and turns taps into detail requests
 * shown in another screen. Outgoing JSON is filled by addRequestParams from fields set before each
 * request, and replies come back to onServiceResponse keyed by service id. A history reply
 * replaces the shared transactions list, adds a trailing load-more row and rebuilds the adapter on
 * the UI thread, while the adapter reads that same list to choose its row types. Tapping a row
 * stores its SRN before the detail request. Tapping load-more sends the last row's timestamp as
 * the next page key, so each field must be set before the request that reads it.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Shows UPI transaction history pages and, on tap, fetches one transaction's details and opens
 * them in PostLanding. The fragment is its own ServiceCallback, so list rows report clicks back
 * through onAction.
 */
public class UpiTransactionListFragment extends BankingBaseFragment implements ServiceCallback {
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TextView noRecordText;
    public RelativeLayout filterLayout;
    /**
     * Shared by reference with the adapter, so clearing or filling it changes what the list shows
     * once an adapter is set.
     */
    public ArrayList<TransactionItem3> transactions = new ArrayList<>();
    public TransactionAdapter adapter;
    /**
     * Filter values for the history request; LOAD_MORE resets each of them to an empty string
     * before asking for the next page.
     */
    public String txnNumber = "", loadMoreKey = "", serviceCode = "", accountNumber = "", fromDate = "", toDate = "", statusFilter = "", amountFilter = "";
    public ServiceCallback listener;
    public CustomEditText searchEdit;
    public TextInputLayout searchLayout;
    /**
     * Detail values are not reset between detail replies, so a key missing from a later reply
     * leaves the previous transaction's value in place.
     */
    public String amount = "", date = "", account = "", transactionId = "", status = "", payeeVpa = "", remarks = "", srn = "", rrn = "", payeeName = "";
    public String searchText = "";

    @Override
    public void onAccountChanged(HashMap<String, String> data) {
        
    }

    @Override
    public void onAction(String action, String value) {
        // value is the row position as a string. The row's SRN is stored first because
        // addRequestParams reads it when the request is built.
        if (action.equalsIgnoreCase("TRAN_DTL")) {
            // Throws NumberFormatException if value is not numeric, and IndexOutOfBoundsException
            // if the position is past the end of the list.
            int position = Integer.parseInt(value);
            srn = transactions.get(position).getSrn();
            requestData("getUPITxnHistDtls");
        } else if (action.equalsIgnoreCase("LOAD_MORE")) {
            // Filters are cleared, so a next-page request always goes out unfiltered and carries
            // only the load-more key as TXN_NUM.
            txnNumber = "";
            loadMoreKey = value;
            serviceCode = "";
            accountNumber = "";
            fromDate = "";
            toDate = "";
            statusFilter = "";
            amountFilter = "";
            requestData("getUPITxnHistLanding");
        }
    }

    @Override
    public void handleOtpAction(String otp) {
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for CODE_90, the NEXT extra is passed back to this fragment's activity as
        // its own result and that activity finishes.
        if (requestCode == AppConstants.CODE_90) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    public UpiTransactionListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lc_upitran_list, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before the adapter is built, so that row clicks call back into this
        // fragment's onAction.
        listener = this;

        noRecordText = view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);
        filterLayout = (RelativeLayout) view.findViewById(R.id.filter);
        searchEdit = (CustomEditText) view.findViewById(R.id.edt_search);
        searchLayout = (TextInputLayout) view.findViewById(R.id.edt_searchLayout);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts out on the empty list, and the first history reply later replaces it
        // in showTransactions.
        adapter = new TransactionAdapter(transactions, listener, getActivity());
        recyclerView.setAdapter(adapter);
        // The first request goes out with loadMoreKey still empty, so TXN_NUM is blank and the
        // first page is returned.
        requestData("getUPITxnHistLanding");
    }

    public final void requestData(String serviceType) {
        requestService(serviceType);
    }

    @Override
    public JSONObject addRequestParams(final String serviceId, final JSONObject jsonObj) {
        // Service ids are matched case-insensitively; any other id returns the object unchanged.
        if (serviceId.equalsIgnoreCase("getUPITxnHistDtls")) {
            jsonObj.put("SRN", srn);
        } else if (serviceId.equalsIgnoreCase("getUPITxnHistLanding")) {
            jsonObj.put("TXN_NUM", loadMoreKey);
            jsonObj.put("SERVICE_CODE", serviceCode);
            // Spaces are removed from the account number, so "1234 5678" is sent as "12345678";
            // FROM_AMT and TO_AMT are always sent empty.
            jsonObj.put("ACCOUNT_NUMBER", accountNumber.replace(" ", ""));
            jsonObj.put("FROM_DATE", fromDate);
            jsonObj.put("TO_DATE", toDate);
            jsonObj.put("FROM_AMT", "");
            jsonObj.put("TO_AMT", "");
            jsonObj.put("STATUS", statusFilter);
        }
        
        return jsonObj;
        
    }

    @Override
    public void onServiceResponse(String serviceId, final JSONObject responseJson) {
        try {
            // The session is checked before any service id, so a logged-out reply of either kind
            // shows only the session-expired message.
            if (AppState.isLoggedIn()) {


                    if (serviceId.equalsIgnoreCase("getUPITxnHistLanding")) {
                        if (!hasError()) {
                            // Each page replaces the list instead of adding to it, so after
                            // load-more only the new page and its own load-more row are shown.
                            transactions.clear();

                            if (responseJson.containsKey("TXNHISTDTLS")) {
                                JSONArray groupArray = (JSONArray) responseJson.get("TXNHISTDTLS");
                                if (groupArray != null && groupArray.size() > 0) {
                                    for (final Object itemObj : groupArray) {
                                        JSONObject item = (JSONObject) itemObj;
                                        TransactionItem3 pn = new TransactionItem3();
                                        if (item.containsKey("TD"))
                                            pn.setDate(item.get("TD").toString());
                                        if (item.containsKey("TT"))
                                            pn.setTime(item.get("TT").toString());
                                        if (item.containsKey("TA"))
                                            pn.setAmount(item.get("TA").toString());
                                        if (item.containsKey("TIMES"))
                                            pn.setTimestamp(item.get("TIMES").toString());
                                        if (item.containsKey("SRN"))
                                            pn.setSrn(item.get("SRN").toString());
                                        // STATUS, REMARKS and PAYEE_NAME default to an empty
                                        // string when absent, which lets bindTransaction call
                                        // equalsIgnoreCase and startsWith on these values without
                                        // hitting null.
                                        if (item.containsKey("STATUS"))
                                            pn.setStatus(item.get("STATUS").toString());
                                        else
                                            pn.setStatus("");
                                        if (item.containsKey("BEN"))
                                            pn.setBeneficiary(item.get("BEN").toString());
                                        if (item.containsKey("RNO"))
                                            pn.setReferenceNumber(item.get("RNO").toString());
                                        if (item.containsKey("IFSC"))
                                            pn.setIfsc(item.get("IFSC").toString());
                                        if (item.containsKey("REMARKS"))
                                            pn.setRemarks(item.get("REMARKS").toString().trim());
                                        else
                                            pn.setRemarks("");
                                        if (item.containsKey("PAYEE_NAME"))
                                            pn.setPayeeName(item.get("PAYEE_NAME").toString().trim());
                                        else
                                            pn.setPayeeName("");
                                        transactions.add(pn);
                                    }
                                }
                            }

                            // Append a load-more row keyed by the last transaction
                            if (transactions.size() > 1) {
                                TransactionItem3 pn = new TransactionItem3();
                                pn.setLoadMoreKey(transactions.get(transactions.size() - 1).getTimestamp());
                                transactions.add(pn);
                            }


                            // View updates are posted to the UI thread; runOnUiThread runs them at
                            // once if the call is already on that thread.
                            getActivity().runOnUiThread(this::showTransactions);
                        } else {
                            // On an error the list is cleared and the no-record text is shown in
                            // place of the list.
                            getActivity().runOnUiThread(this::showEmptyState);
                        }
                    } else if (serviceId.equalsIgnoreCase("getUPITxnHistDtls")) {
                        if (!hasError()) {
                            // The fields are filled and read inside one UI-thread runnable, so the
                            // extras match this reply plus any values left over from earlier
                            // replies.
                            getActivity().runOnUiThread(() -> {
                                // String.valueOf turns a present key with a JSON null value into
                                // the text "null" instead of throwing.
                                if (responseJson.containsKey("TA"))
                                    setAmount(String.valueOf(responseJson.get("TA")));
                                if (responseJson.containsKey("TD"))
                                    setDate(String.valueOf(responseJson.get("TD")));
                                if (responseJson.containsKey("DA"))
                                    setAccount(String.valueOf(responseJson.get("DA")));
                                if (responseJson.containsKey("TXN_ID"))
                                    setTransactionId(String.valueOf(responseJson.get("TXN_ID")));
                                if (responseJson.containsKey("ST"))
                                    setStatus(String.valueOf(responseJson.get("ST")));
                                if (responseJson.containsKey("PAYEE_VPA"))
                                    setPayeeVpa(String.valueOf(responseJson.get("PAYEE_VPA")));
                                if (responseJson.containsKey("REMARKS"))
                                    setRemarks(String.valueOf(responseJson.get("REMARKS")));
                                if (responseJson.containsKey("SRN"))
                                    setSrn(String.valueOf(responseJson.get("SRN")));
                                if (responseJson.containsKey("RRN"))
                                    setRrn(String.valueOf(responseJson.get("RRN")));
                                if (responseJson.containsKey("PAYEE_NAME"))
                                    setPayeeName(String.valueOf(responseJson.get("PAYEE_NAME")));

                                // Opens the detail screen with OPEN set to UPI_TRAN_DTLS; each
                                // extra comes from a getter below, so renaming a field means
                                // updating both its setter call and its extra.
                                Intent postlanding = new Intent(getActivity(), PostLanding.class);
                                postlanding.putExtra("OPEN", "UPI_TRAN_DTLS");
                                postlanding.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                                postlanding.putExtra("AMOUNT", getAmount());
                                postlanding.putExtra("DATE", getDate());
                                postlanding.putExtra("ACC", getAccount());
                                postlanding.putExtra("TRANID", getTransactionId());
                                postlanding.putExtra("STATUS", getStatus());
                                postlanding.putExtra("PAYEEUPI", getPayeeVpa());
                                postlanding.putExtra("REMARKS", getRemarks());
                                postlanding.putExtra("SRN", getSrn());
                                postlanding.putExtra("RRN", getRrn());
                                postlanding.putExtra("PAYEE_NAME", getPayeeName());
                                startActivity(postlanding);
                            });
                        } else {
                            showErrorOnUi(getErrorMessage());
                        }
                    }

            } else {
                showSessionExpiredOnUi();
            }
        } catch (Exception e) {
            // Any exception here, such as a bad cast of the reply or getActivity returning null
            // after detach, is recorded and swallowed, and the screen stays as it was.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showEmptyState() {
        // The list is cleared here as well, so a later adapter refresh also finds it empty.
        transactions.clear();
        recyclerView.setVisibility(View.GONE);
        noRecordText.setVisibility(View.VISIBLE);
        noRecordText.setText("No transactions available");
    }

    private void showTransactions() {
        // A new adapter is built rather than notifying the old one, which also resets the scroll
        // position to the top.
        adapter = new TransactionAdapter(transactions, listener, getActivity());
        recyclerView.setAdapter(adapter);

        if (transactions.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            // An empty reply hides the list and shows a finish message instead of the no-record
            // text that showEmptyState uses.
            showFinishMessageOnUi("No transactions available");
        }
    }

    /**
     * Holds the fragment's own list without copying it, and sends row clicks to the listener as
     * TRAN_DTL or LOAD_MORE actions.
     */
    public static class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<TransactionItem3> transactions;
        public ServiceCallback listener;
        public Context context;

        public TransactionAdapter(List<TransactionItem3> txns, ServiceCallback listener, Context context) {
            this.transactions = txns;
            this.listener = listener;
            this.context = context;
        }

        public static class TransactionViewHolder extends RecyclerView.ViewHolder {
            public ImageView tranIcon;
            public TextView tranName;
            public TextView tranTime;
            public TextView tranAmount;
            public TextView status;
            public ImageView arrow;
            public ImageView refresh;
            public RelativeLayout tranBg;
            public RelativeLayout mainLayout;

            public TextView payeeTitle;

            public TransactionViewHolder(View itemView) {
                super(itemView);
                tranIcon = itemView.findViewById(R.id.tranIcon);
                tranName = itemView.findViewById(R.id.tranName);
                tranTime = itemView.findViewById(R.id.tranTime);
                tranAmount = itemView.findViewById(R.id.tranAmount);
                status = itemView.findViewById(R.id.status);
                mainLayout = itemView.findViewById(R.id.mainLayout);
                tranBg = itemView.findViewById(R.id.tranBg);
                payeeTitle = itemView.findViewById(R.id.payeeTitle);
                arrow = itemView.findViewById(R.id.arrow);
                refresh = itemView.findViewById(R.id.refresh);
                // The refresh icon is hidden on every transaction row when the holder is created.
                refresh.setVisibility(View.GONE);
            }
        }

        public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            public TextView loadMoreView;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);
                loadMoreView = itemView.findViewById(R.id.loadMore);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            switch (viewType) {
                case 1:
                    return new TransactionViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lc_upitran_sub, parent, false));
                case 2:
                    return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lc_upitran_sub_more, parent, false));
                default:
                    // Not reached in practice, because getItemViewType only returns 1 or 2.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    bindTransaction((TransactionViewHolder) holder, position);
                    break;
                case 2:
                    bindLoadMore((LoadMoreViewHolder) holder, position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(final int position) {
            // 1 for a transaction, 2 for the load-more row
            if (transactions.get(position).getLoadMoreKey() != null) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        public final void bindTransaction(final TransactionViewHolder holder, final int position) {
            holder.tranName.setTypeface(AppState.typefaceText);
            holder.tranTime.setTypeface(AppState.detailTypeface);
            holder.tranAmount.setTypeface(AppState.amountTypeface);
            holder.status.setTypeface(AppState.detailTypeface);
            holder.payeeTitle.setTypeface(AppState.typefaceText);
            // The payee name is shown when present, otherwise the beneficiary; this relies on the
            // parsed payee name being an empty string rather than null.
            if(!transactions.get(position).getPayeeName().equalsIgnoreCase("")) {
                holder.tranName.setText(transactions.get(position).getPayeeName());
            }else{
                holder.tranName.setText(transactions.get(position).getBeneficiary());
            }

            holder.tranTime.setText(transactions.get(position).getTime());

            if (transactions.get(position).getAmount() != null) {
                // The row shows the amount with a "` " prefix and ".00" removed, so "250.00" shows
                // as "` 250" while "250.50" keeps its decimals.
                holder.tranAmount.setText("` " + transactions.get(position).getAmount().replace(".00",""));
            }
            holder.status.setText(transactions.get(position).getStatus());
            if(transactions.get(position).getStatus()!=null){
                // Matching is case-insensitive; any other status, including an empty one, gets the
                // success colour.
                if(transactions.get(position).getStatus().equalsIgnoreCase("Failed")){
                    holder.status.setTextColor(context.getResources().getColor(R.color.failure));
                }else if(transactions.get(position).getStatus().equalsIgnoreCase("Pending")){
                    holder.status.setTextColor(context.getResources().getColor(R.color.orange));
                }else{
                    holder.status.setTextColor(context.getResources().getColor(R.color.success));
                }
            }


            try {
                Drawable icon = null;
                // Remarks starting with this payment URL prefix are loaded as the row icon from
                // that URL.
                if(transactions.get(position).getRemarks()!=null && transactions.get(position).getRemarks().startsWith("https://payments.billdesk.com")) {
                    try {
                        String url = transactions.get(position).getRemarks();
                        Picasso.get().load(url)
                                .transform(new CircleTransform())
                                .into(holder.tranIcon);
                    }catch(Exception e){
                        // If the circle-cropped load throws, the image is loaded again without the
                        // transform, and a second failure is only recorded.
                        try {
                            String url = transactions.get(position).getRemarks();
                            Picasso.get().load(url)

                                    .into(holder.tranIcon);
                        }catch(Exception ex){
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }

                }else{
                    // Starts with the default bank icon, which is kept when the row has no IFSC.
                    int iconDrawID = context.getResources().getIdentifier("@drawable/ic_bank_jaka", null, context.getPackageName());
                    icon = context.getResources().getDrawable(iconDrawID);
                    if(transactions.get(position).getIfsc()!=null) {
                        // The icon name comes from the first four IFSC letters in lower case, so
                        // IFSC "ABCD0123456" looks up "ic_bank_abcd"; an IFSC shorter than four
                        // characters throws, and the outer catch leaves that row's icon as it was.
                        iconDrawID = context.getResources().getIdentifier("@drawable/ic_bank_" + transactions.get(position).getIfsc().toLowerCase().substring(0, 4), null, context.getPackageName());
                        // getIdentifier returns 0 when no drawable has that name, and then the
                        // generic account icon is used.
                        if (iconDrawID > 0) {
                            icon = context.getResources().getDrawable(iconDrawID);
                        } else {
                            iconDrawID = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                            icon = context.getResources().getDrawable(iconDrawID);
                        }
                    }
                    holder.tranIcon.setImageDrawable(icon);
                    holder.tranIcon.setVisibility(View.VISIBLE);

                }
            }catch(Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            holder.mainLayout.setTag(position);
            // The click passes the position captured at bind time, which onAction uses to index
            // the fragment's list.
            holder.mainLayout.setOnClickListener(v -> onItemClick(position, v));
        }

        public final void bindLoadMore(final LoadMoreViewHolder holder, final int position) {
            holder.loadMoreView.setTypeface(AppState.typefaceText);
            // The tag stores this row's position, which onLoadMoreClick reads to find the row's
            // key.
            holder.loadMoreView.setTag(position);
            holder.loadMoreView.setOnClickListener(v -> onLoadMoreClick(v));
        }

        private void onItemClick(final int position, final View v) {
            int pos = (int) v.getTag();
            // isClickAllowed gates each tap before the listener is called.
            if (isClickAllowed()) {
                listener.onAction("TRAN_DTL", String.valueOf(position));
            }
        }

        private void onLoadMoreClick(final View v) {
            int pos = (int) v.getTag();
            if (isClickAllowed()) {
                // The tag holds this row's position, and the row's key becomes the value of LOAD_MORE.
                listener.onAction("LOAD_MORE", transactions.get(pos).getLoadMoreKey());
            }
        }
    }

    /**
     * The detail setters and getters below hold the values of the latest detail reply until they
     * are copied into the detail screen's intent.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPayeeVpa(String payeeVpa) {
        this.payeeVpa = payeeVpa;
    }

    public String getPayeeVpa() {
        return payeeVpa;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * SRN is written twice: onAction stores the tapped row's SRN for the request, then a detail
     * reply that contains SRN overwrites it with the value it returns.
     */
    public void setSrn(String srn) {
        this.srn = srn;
    }

    public String getSrn() {
        return srn;
    }


    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getRrn() {
        return rrn;
    }

    /**
     * A detail reply without PAYEE_NAME leaves the earlier payee name here, and that value is sent
     * on to the detail screen.
     */
    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeName() {
        return payeeName;
    }

}

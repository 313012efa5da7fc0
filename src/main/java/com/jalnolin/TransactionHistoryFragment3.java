/*
 * Shows a paged list of transactions and opens a details screen for a tapped row. onViewCreated
 * wires the views and a TransactionAdapter over the shared transactions list, then loadData names
 * a request. addRequestParams fills that request's parameters from the fragment's fields, and
 * onServiceResponse parses the reply for the same name. A landing reply rebuilds transactions, may
 * add a trailing load-more row and posts the list to the UI thread; a details reply fills the
 * detail fields and starts PostLanding. Row taps reach onAction through listener, which sets srn
 * or txnNumber before the next request reads them.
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
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TransactionHistoryFragment3 extends BankingBaseFragment implements ServiceCallback {


    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every successful landing reply. The adapter keeps the
     * transactions reference it is given rather than a copy, so clearing the list also empties
     * what it reads.
     */
    public TransactionAdapter adapter;
    public LinearLayoutManager layoutManager;

    public TextView noRecordText;
    /**
     * Set to this fragment in onViewCreated and handed to every adapter, so row clicks come back
     * to onAction.
     */
    public ServiceCallback listener;

    public RelativeLayout filterLayout;
    public CustomEditText searchEdit;
    public TextInputLayout searchLayout;
    public String filterText = "";

    /**
     * Rows in reply order. After a landing reply with two or more rows, the last element is a
     * marker row whose only set value is its load-more key.
     */
    public ArrayList<TransactionItem3> transactions = new ArrayList<>();

    /**
     * txnNumber through statusFilter are the filters read by addRequestParams; amount through
     * payeeName hold one transaction's details for the details screen, and srn is also the key
     * sent with the detail request.
     */
    public String pageKey = "", txnNumber = "",
            serviceCode = "", accountNumber = "", fromDate = "", toDate = "",
            statusFilter = "", fromAmount = "", amount = "", date = "", account = "", tranId = "", status = "", payeeUpi = "", remarks = "", srn = "", rrn = "", payeeName = "";


    /**
     * For TRAN_DTL the input is the row index as text from onItemClick, such as "3"; for LOAD_MORE
     * it is the marker row's load-more key. Other commands do nothing.
     */
    @Override
    public void onAction(String command, String input) {
        if (command.equalsIgnoreCase("TRAN_DTL")) {
            int position = Integer.parseInt(input);
            // addRequestParams sends this srn as SRN for the detail request, so it is set before
            // loadData.
            srn = transactions.get(position).getSrn();
            loadData("getPDDTxnHistDtls");
        } else if (command.equalsIgnoreCase("LOAD_MORE")) {
            // Every filter is cleared and only txnNumber carries the key, so the next landing
            // request sends TXN_NUM as the timestamp of the last transaction shown and empty
            // values for the other filters.
            pageKey = "";
            txnNumber = input;
            serviceCode = "";
            accountNumber = "";
            fromDate = "";
            toDate = "";
            statusFilter = "";
            fromAmount = "";
            loadData("getPDDTxnHistLanding");
        }
    }

    /**
     * Runs on the UI thread after a landing reply. A new adapter is attached each time; when there
     * are no rows the list is hidden and the message goes through showFinishMessageOnUi rather
     * than noRecordText.
     */
    private void showTransactionList() {
        adapter = new TransactionAdapter(transactions, listener, getActivity());
        recyclerView.setAdapter(adapter);
        if (transactions.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            showFinishMessageOnUi("No transactions available");
        }

    }

    /**
     * Used when the landing reply reports an error: it empties the shared list and shows the
     * no-record text in place of the list.
     */
    private void showEmptyState() {
        transactions.clear();
        recyclerView.setVisibility(View.GONE);
        noRecordText.setVisibility(View.VISIBLE);
        noRecordText.setText("No transactions available");
    }

    @Override
    public void onServiceResponse(String apiURL, JSONObject response) {
        try {
            // When AppState.isLoggedIn() is false, neither response is processed and only the
            // session-expired message is shown.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }

            if (apiURL.equalsIgnoreCase("getPDDTxnHistLanding")) {

                if (hasError()) {
                    getActivity().runOnUiThread(() -> showEmptyState());
                } else {
                    // The list is cleared before parsing, so a load-more reply replaces the shown
                    // rows instead of appending to them. A missing TXNHISTDTLS key or an empty
                    // array leaves the list empty, which showTransactionList turns into the
                    // no-record message.
                    transactions.clear();
                    if (response.containsKey("TXNHISTDTLS")) {
                        JSONArray txns = (JSONArray) response.get("TXNHISTDTLS");
                        if (txns != null && txns.size() > 0) {
                            // Each element must be a JSON object or the cast throws. Keys are
                            // optional, but a key that is present with a JSON null value makes
                            // toString throw, which ends the parse with no list posted.
                            for (Iterator iterator = txns.iterator(); iterator.hasNext(); ) {
                                JSONObject history = (JSONObject) iterator.next();
                                TransactionItem3 item = new TransactionItem3();
                                if (history.containsKey("TD")) {
                                    item.setDate(history.get("TD").toString());
                                }

                                if (history.containsKey("TT")) {
                                    item.setTime(history.get("TT").toString());
                                }

                                if (history.containsKey("TA")) {
                                    item.setAmount(history.get("TA").toString());
                                }

                                if (history.containsKey("TIMES")) {
                                    item.setTimestamp(history.get("TIMES").toString());
                                }

                                if (history.containsKey("SRN")) {
                                    item.setSrn(history.get("SRN").toString());
                                }

                                // STATUS, REMARKS and BENEF_NAME fall back to empty text, so
                                // bindTransactionHolder can call equalsIgnoreCase and startsWith
                                // on them; an empty status is later coloured as success.
                                if (history.containsKey("STATUS")) {
                                    item.setStatus(history.get("STATUS").toString());
                                } else {
                                    item.setStatus("");
                                }

                                if (history.containsKey("BEN")) {
                                    item.setBeneficiary(history.get("BEN").toString());
                                }

                                if (history.containsKey("RNO")) {
                                    item.setReferenceNumber(history.get("RNO").toString());
                                }

                                if (history.containsKey("IFSC")) {
                                    item.setIfsc(history.get("IFSC").toString());
                                }

                                if (history.containsKey("REMARKS")) {
                                    item.setRemarks(history.get("REMARKS").toString().trim());
                                } else {
                                    item.setRemarks("");
                                }

                                if (history.containsKey("BENEF_NAME")) {
                                    item.setPayeeName(history.get("BENEF_NAME").toString().trim());
                                } else {
                                    item.setPayeeName("");
                                }

                                transactions.add(item);
                            }
                        }
                    }

                    // A marker row is appended only when at least two transactions were parsed,
                    // and its key is the last transaction's timestamp. For example, three parsed
                    // rows get a fourth marker row, while a single row gets none.
                    if (transactions.size() > 1) {
                        TransactionItem3 item = new TransactionItem3();
                        item.setLoadMoreKey(transactions.get(transactions.size() - 1).getTimestamp());
                        transactions.add(item);
                    }
                    getActivity().runOnUiThread(() -> showTransactionList());
                }
            } else if (apiURL.equalsIgnoreCase("getPDDTxnHistDtls")) {
                // A detail error leaves the list as it is and only shows the error message.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only keys present in this response overwrite the fields. An absent
                            // key leaves the field empty; srn keeps the value sent in the request.
                            // String.valueOf turns a JSON null into the text "null".
                            amount = date = account = tranId = status = payeeUpi = remarks = rrn = payeeName = "";
                            if (response.containsKey("TA")) {
                                amount = String.valueOf(response.get("TA"));
                            }
                            if (response.containsKey("TD")) {
                                date = String.valueOf(response.get("TD"));
                            }

                            if (response.containsKey("DA")) {
                                account = String.valueOf(response.get("DA"));
                            }

                            if (response.containsKey("TXN_ID")) {
                                tranId = String.valueOf(response.get("TXN_ID"));
                            }

                            if (response.containsKey("ST")) {
                                status = String.valueOf(response.get("ST"));
                            }
                            if (response.containsKey("PAYEE_VPA")) {
                                payeeUpi = String.valueOf(response.get("PAYEE_VPA"));
                            }

                            if (response.containsKey("REMARKS")) {
                                remarks = String.valueOf(response.get("REMARKS"));
                            }
                            if (response.containsKey("SRN")) {
                                srn = String.valueOf(response.get("SRN"));
                            }
                            if (response.containsKey("RRN")) {
                                rrn = String.valueOf(response.get("RRN"));
                            }
                            if (response.containsKey("BEN_NAME")) {
                                payeeName = String.valueOf(response.get("BEN_NAME"));
                            }


                            // Each detail field is passed as a string extra, and it is empty when
                            // the reply lacked its key.
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("OPEN", "PDD_TRAN_DTLS");
                            intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                            intent.putExtra("AMOUNT", amount);
                            intent.putExtra("DATE", date);
                            intent.putExtra("ACC", account);
                            intent.putExtra("TRANID", tranId);
                            intent.putExtra("STATUS", status);
                            intent.putExtra("PAYEEUPI", payeeUpi);
                            intent.putExtra("REMARKS", remarks);
                            intent.putExtra("SRN", srn);
                            intent.putExtra("RRN", rrn);
                            intent.putExtra("PAYEE_NAME", payeeName);

                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The request name must match one handled in addRequestParams and onServiceResponse.
     */
    public final void loadData(String requestData) {
        requestService(requestData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without being attached to container, because the fragment host
        // adds the returned view itself.
        return inflater.inflate(R.layout.lc_pdd_tran_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must be set before the adapter is built, because the adapter keeps the listener
        // value it is given.
        listener = this;

        // These views must exist before loadData below, because the reply handlers use
        // recyclerView and noRecordText.
        noRecordText = view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);

        filterLayout = view.findViewById(R.id.filter);
        searchEdit = view.findViewById(R.id.edt_search);
        searchLayout = view.findViewById(R.id.edt_searchLayout);

        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts on the empty list; showTransactionList swaps in a new adapter once
        // the first reply arrives.
        adapter = new TransactionAdapter(transactions, listener, getActivity());
        recyclerView.setAdapter(adapter);

        // The first request goes out with every filter still at its empty initial value.
        loadData("getPDDTxnHistLanding");
    }


    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject params) {

        if (serviceName.equalsIgnoreCase("getPDDTxnHistDtls")) {
            params.put("SRN", srn);
        } else if (serviceName.equalsIgnoreCase("getPDDTxnHistLanding")) {
            params.put("TXN_NUM", txnNumber);
            params.put("SERVICE_CODE", serviceCode);
            params.put("ACCOUNT_NUMBER", accountNumber.replace(" ", ""));
            params.put("FROM_DATE", fromDate);
            params.put("TO_DATE", toDate);
            params.put("FROM_AMT", "");
            params.put("TO_AMT", "");
            params.put("STATUS", statusFilter);
        }

        return params;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    /**
     * Adapter over two row kinds, transaction rows and the trailing load-more marker. It reads the
     * list it was given directly, so changes the fragment makes to that list show on the next
     * bind.
     */
    public static class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final List<TransactionItem3> transactions;
        public ServiceCallback listener;
        public Context context;

        public TransactionAdapter(List<TransactionItem3> transactions, ServiceCallback listener, Context context) {
            this.transactions = transactions;
            this.listener = listener;
            this.context = context;
        }

        // 2: "load more" row, 1: transaction row
        @Override
        public int getItemViewType(int position) {
            // A row counts as the marker exactly when its load-more key is non-null.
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

        /**
         * Sends the position captured when the row was bound, not the view tag; the tag is only
         * read and then discarded. Nothing is sent unless isClickAllowed() permits it.
         */
        private void onItemClick(int position, View v) {
            ((Integer) v.getTag()).intValue();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("TRAN_DTL", String.valueOf(position));
            }
        }

        /**
         * Reads the row index from the tag set in bindLoadMoreHolder and sends that row's
         * load-more key with LOAD_MORE.
         */
        private void onLoadMoreClick(View v) {
            int position = (int) v.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("LOAD_MORE", transactions.get(position).getLoadMoreKey());
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts rely on onCreateViewHolder building a TransactionViewHolder for type 1 and
            // a LoadMoreViewHolder for type 2.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    bindTransactionHolder((TransactionViewHolder) holder, position);
                    break;
                case 2:
                    bindLoadMoreHolder((TransactionAdapter.LoadMoreViewHolder) holder, position);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns 1 or 2, so the null return is not reached for rows
            // built from this list.
            switch (viewType) {
                case 1:
                    View transactionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_pdd_tran_sub, parent, false);
                    return new TransactionViewHolder(transactionView);
                case 2:
                    View loadMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_pddtran_sub_more, parent, false);
                    return new LoadMoreViewHolder(loadMoreView);
            }
            return null;
        }

        /**
         * Accessor names do not match the fields they return: getTranIconView returns tranName,
         * getTranNameView tranTime, getTranTimeView tranAmount, getTranAmountView status,
         * getStatusView payeeTitle, and getPayeeTitleView the ImageView tranIcon. So tranName
         * shows the payee or beneficiary, tranTime the date, tranAmount the amount, status the
         * status text, and tranIcon the image.
         */
        public final void bindTransactionHolder(TransactionViewHolder tranHolder, int position) {

            TransactionViewHolder.getTranIconView(tranHolder).setTypeface(AppState.typefaceText);
            TransactionViewHolder.getTranNameView(tranHolder).setTypeface(AppState.fontRegular);
            TransactionViewHolder.getTranTimeView(tranHolder).setTypeface(AppState.fontLight);
            TransactionViewHolder.getTranAmountView(tranHolder).setTypeface(AppState.fontRegular);
            TransactionViewHolder.getStatusView(tranHolder).setTypeface(AppState.typefaceText);

            // The payee name is shown when it is not empty; otherwise the beneficiary is shown.
            if (!transactions.get(position).getPayeeName().equalsIgnoreCase("")) {
                TransactionViewHolder.getTranIconView(tranHolder).setText(transactions.get(position).getPayeeName());
            } else {
                TransactionViewHolder.getTranIconView(tranHolder).setText(transactions.get(position).getBeneficiary());
            }
            TransactionViewHolder.getTranNameView(tranHolder).setText(transactions.get(position).getDate());


            if (transactions.get(position).getAmount() != null) {
                // replace removes every ".00" in the text, so "1500.00" is shown as "` 1500",
                // while "12.50" keeps its decimals.
                TransactionViewHolder.getTranTimeView(tranHolder).setText("` " + transactions.get(position).getAmount().replace(".00", ""));
            }


            TransactionViewHolder.getTranAmountView(tranHolder).setText(transactions.get(position).getStatus());

            // "Failed" and "Pending", in any letter case, get their own colours; any other text,
            // including the empty status set during parsing, is coloured as success.
            if (transactions.get(position).getStatus() != null) {

                if (transactions.get(position).getStatus().equalsIgnoreCase("Failed")) {
                    TransactionViewHolder.getTranAmountView(tranHolder).setTextColor(context.getResources().getColor(R.color.failure));
                } else if (transactions.get(position).getStatus().equalsIgnoreCase("Pending")) {
                    TransactionViewHolder.getTranAmountView(tranHolder).setTextColor(context.getResources().getColor(R.color.orange));
                } else {
                    TransactionViewHolder.getTranAmountView(tranHolder).setTextColor(context.getResources().getColor(R.color.success));
                }
            }


            try {
                // Remarks that start with the fixed payments URL prefix are loaded as an image. If
                // the circular load throws, the same URL is loaded again without the transform.
                if (transactions.get(position).getRemarks() != null && transactions.get(position).getRemarks().startsWith("https://payments.billdesk.com")) {
                    try {
                        String imgUrl = transactions.get(position).getRemarks();
                        Picasso.get().load(imgUrl).transform(new CircleTransform()).into(TransactionViewHolder.getPayeeTitleView(tranHolder));
                    } catch (Exception ee) {
                        String imgUrl = transactions.get(position).getRemarks();
                        Picasso.get().load(imgUrl).into(TransactionViewHolder.getPayeeTitleView(tranHolder));
                    }

                } else {
                    // Otherwise the image starts as the ic_bank_jaka drawable. When an IFSC is
                    // present, its first four characters in lower case name an ic_bank_ drawable;
                    // for example, "ABCD0001234" looks up ic_bank_abcd. getIdentifier returns 0
                    // when no such drawable exists, and the icn_account drawable is used instead.
                    int id = context.getResources().getIdentifier("@drawable/ic_bank_jaka", null, context.getPackageName());
                    Drawable img = context.getResources().getDrawable(id);
                    if (transactions.get(position).getIfsc() != null) {
                        // An IFSC shorter than four characters makes substring throw. The catch
                        // below records it, and the image view keeps its previous content.
                        int bankIconId = context.getResources().getIdentifier("@drawable/ic_bank_" + transactions.get(position).getIfsc().toLowerCase().substring(0, 4), null, context.getPackageName());
                        if (bankIconId > 0) {
                            img = context.getResources().getDrawable(bankIconId);
                        } else {
                            int accountIconId = context.getResources().getIdentifier("@drawable/icn_account", null, context.getPackageName());
                            img = context.getResources().getDrawable(accountIconId);
                        }
                    }
                    TransactionViewHolder.getPayeeTitleView(tranHolder).setImageDrawable(img);
                    TransactionViewHolder.getPayeeTitleView(tranHolder).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }


            // The click listener captures position at bind time, and the tag holds the same value.
            TransactionViewHolder.getMainLayout(tranHolder).setTag(position);
            TransactionViewHolder.getMainLayout(tranHolder).setOnClickListener(v -> onItemClick(position, v));
        }

        /**
         * The tag carries the row index that onLoadMoreClick reads back.
         */
        public final void bindLoadMoreHolder(TransactionAdapter.LoadMoreViewHolder loadMoreHolder, int position) {

            TransactionAdapter.LoadMoreViewHolder.getLoadMoreText(loadMoreHolder).setTypeface(AppState.typefaceText);
            TransactionAdapter.LoadMoreViewHolder.getLoadMoreText(loadMoreHolder).setTag(position);
            TransactionAdapter.LoadMoreViewHolder.getLoadMoreText(loadMoreHolder).setOnClickListener(v -> onLoadMoreClick(v));
        }

        public static class TransactionViewHolder extends RecyclerView.ViewHolder {
            public ImageView tranIcon, arrow, refresh;
            public TextView tranName, tranTime, tranAmount, status, payeeTitle;
            public RelativeLayout mainLayout;

            public RelativeLayout tranBg;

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

                // The refresh icon is always hidden on these rows.
                refresh.setVisibility(View.GONE);
            }

            public static TextView getTranIconView(TransactionViewHolder holder) {
                return holder.tranName;
            }

            public static TextView getTranNameView(TransactionViewHolder holder) {
                return holder.tranTime;
            }

            public static TextView getTranTimeView(TransactionViewHolder holder) {
                return holder.tranAmount;
            }

            public static TextView getTranAmountView(TransactionViewHolder holder) {
                return holder.status;
            }

            public static TextView getStatusView(TransactionViewHolder holder) {
                return holder.payeeTitle;
            }

            public static ImageView getPayeeTitleView(TransactionViewHolder holder) {
                return holder.tranIcon;
            }

            public static RelativeLayout getMainLayout(TransactionViewHolder holder) {
                return holder.mainLayout;
            }
        }

        public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            public TextView loadMoreText;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);
                loadMoreText = itemView.findViewById(R.id.loadMore);
            }

            public static TextView getLoadMoreText(LoadMoreViewHolder holder) {
                return holder.loadMoreText;
            }
        }
    }

    @Override
    public void handleOtpAction(String input) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();

        }
    }
}

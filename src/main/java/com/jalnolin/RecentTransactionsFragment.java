/*
 * Shows past bill payment transactions passed in through the fragment arguments, lets the user
 * narrow them with a text search, and asks the server either for a date-range list or for one
 * transaction's details. The fragment and its nested adapter share one list object. The adapter
 * renders that list, the search builds a filtered copy for a fresh adapter, and list replies clear
 * and refill it in place. Row taps in the adapter call back into onAction, which either posts a
 * repeat event or sets cbsRefNum and issues the shared request. addRequestParams and
 * onServiceResponse both read cbsRefNum, so it must be set before the request and stay unchanged
 * until the reply is handled.
 */
package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import org.greenrobot.eventbus.EventBus;
/**
 * Acts as the ServiceCallback for its own adapter, so row taps come back through onAction. It also
 * answers the request hooks keyed by request id: addRequestParams fills the outgoing request and
 * onServiceResponse handles the reply.
 */
public class RecentTransactionsFragment extends BankingBaseFragment implements ServiceCallback {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Replaced by a new instance on every search edit, so onAction reads row data from whichever
     * list the current adapter wraps, full or filtered, and refreshViews notifies that current
     * instance.
     */
    public TransactionAdapter adapter;

    /**
     * Shown instead of the list whenever the bound list is empty. Every place that rebinds or
     * refreshes switches both views and resets this text.
     */
    public TextView emptyView;
    public TextView titleView;

    /**
     * cbsRefNum decides what the shared "bpRecentTransactions" call means. When it is non-empty,
     * the request sends CBS_REF_NUM and onServiceResponse opens that one transaction's details. When it
     * is empty, the request sends the date range and onServiceResponse reloads the list. It stays set
     * after a detail request until a filter dialog result clears it.
     */
    public String cbsRefNum = "";

    public RelativeLayout filterView;
    public CustomEditText searchEdit;
    /**
     * Holds this fragment so the anonymous TextWatcher, where this refers to the watcher, can pass
     * the fragment to the adapters it builds.
     */
    public ServiceCallback callback;
    public ArrayList<LoanApplication> entries = new ArrayList<>();
    /**
     * The full, unfiltered list. REPEAT_DTL maps rows back to indexes in this list, and the empty
     * state after a refresh is judged by its size.
     */
    public ArrayList<BillTransaction> transactions = new ArrayList<BillTransaction>();
    /**
     * Search results. Cleared on every edit and refilled when two or more characters are typed,
     * then wrapped by a new adapter.
     */
    public ArrayList<BillTransaction> filteredTransactions = new ArrayList<BillTransaction>();

    /**
     * Date range from the filter dialog. Both start empty and are handed back to the dialog so it
     * reopens with the last range. They go out as FROM_DATE and TO_DATE, as empty text when no
     * range is set.
     */
    public String fromDate = "";
    public String billerCat = "";
    public String toDate = "";
    public String billerId = "";

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(
            @NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater,
            @Nullable @org.jetbrains.annotations.Nullable ViewGroup container,
            @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Not attached to container here, since the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.lc_billdesk_recenttran, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(
            @NonNull @org.jetbrains.annotations.NotNull View view,
            @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before any search edit, because the watcher passes callback to each adapter
        // it builds.
        this.callback = this;

        emptyView = (TextView) view.findViewById(R.id.no_record);
        emptyView.setTypeface(AppState.typefaceText);

        searchEdit = (CustomEditText) view.findViewById(R.id.edt_search_tran);
        searchEdit.setTypeface(AppState.typefaceText);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String searchText = searchEdit.getText().toString().toLowerCase();
                    // Anything shorter than two characters, including an empty box after clearing,
                    // restores the full list instead of filtering. Example: "a" shows every row,
                    // while "ab" filters.
                    if (searchText.length() >= 2) {
                        filteredTransactions.clear();
                        for (int i = 0; i < transactions.size(); i++) {
                            String combinedData = transactions.get(i)
                                    .getServiceName()
                                    + " " + transactions.get(i).getCustName()
                                    + " " + transactions.get(i).getBillNumber()
                                    + " " + transactions.get(i).getPaymentAmount();
                            if (combinedData.toLowerCase().indexOf(searchText) > -1)
                                filteredTransactions.add(transactions.get(i));
                        }
                        // A new adapter is built rather than notifying the old one, because the
                        // old one wraps a different list. callback stands in for the fragment
                        // here.
                        adapter = new TransactionAdapter(filteredTransactions, callback, getActivity());
                        recyclerView.setAdapter(adapter);

                        // The empty text appears when nothing matches, even though the full list
                        // still has rows.
                        if (filteredTransactions.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setText("No transaction to display!");
                        }
                    } else {
                        // Drops the filter and rebinds the full list, the same list that
                        // onServiceResponse refreshes.
                        filteredTransactions.clear();
                        adapter = new TransactionAdapter(transactions, callback, getActivity());
                        recyclerView.setAdapter(adapter);
                        if (transactions.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setText("No transaction to display!");
                        }
                    }
                } catch (Exception ex) {
                    // A failure while filtering is only recorded; the user sees no message.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // The arguments must carry an ArrayList under "HISTORY_DTL"; a missing bundle or entry
        // fails at the size check below. This replaces the initial empty list, and the adapter,
        // the search and onServiceResponse all work on this one instance.
        transactions = (ArrayList<BillTransaction>)
                getArguments().getSerializable("HISTORY_DTL");

        titleView = view.findViewById(R.id.lbltransaction);
        titleView.setTypeface(AppState.typefaceText);

        filterView = view.findViewById(R.id.filter);
        // Filter taps go to onFilterClick, which opens the date range sheet.
        filterView.setOnClickListener(view1 -> onFilterClick(view1));

        recyclerView = view.findViewById(R.id.recycleView);
        // Adapter changes do not resize the RecyclerView itself, so it can skip measuring its own
        // bounds when rows change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the same list object as transactions, so onServiceResponse can clear and
        // refill that list in place and then only notify.
        adapter = new TransactionAdapter(transactions, this, getActivity());
        recyclerView.setAdapter(adapter);

        // Initial empty state, judged by the list from the arguments before any server reply.
        if (transactions.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setText("No transaction to display!");
        }
    }

    /**
     * Opens the date range sheet seeded with the current fromDate and toDate. The isClickAllowed
     * check gates it, as it gates the adapter's row taps. The sheet cannot be cancelled, so it
     * closes only through onFilterDialogResult, which dismisses it on both paths.
     */
    private void onFilterClick(View view) {
        if (BankingBaseFragment.isClickAllowed()) {
            DateRangeBottomSheet fromToDialog =
                    new DateRangeBottomSheet(fromDate, toDate);
            fromToDialog.setListener((text, fDate, tDate)
                    -> onFilterDialogResult(fromToDialog, text, fDate, tDate));
            fromToDialog.setCancelable(false);
            fromToDialog.show(getActivity().getSupportFragmentManager(), "MORE");
        }

    }

    /**
     * Only a result text equal to SUBMIT, ignoring case, stores the new range and fetches. Any
     * other text clears both dates without fetching, so the list on screen stays as it is until
     * the next submit. Both paths clear cbsRefNum, so the next request is a list request.
     */
    private void onFilterDialogResult(
            DateRangeBottomSheet fromToDt,
            String text,
            String fDate,
            String tDate) {

        if (text.equalsIgnoreCase("SUBMIT")) {
            fromDate = fDate;
            toDate = tDate;
            cbsRefNum = "";
            // cbsRefNum was cleared just above, so addRequestParams sends the date range and the
            // reply reloads the list rather than opening details.
            fetchTransactions("bpRecentTransactions");
            fromToDt.dismiss();
        } else {
            fromDate = "";
            toDate = "";
            cbsRefNum = "";
            fromToDt.dismiss();
        }
    }

    /**
     * The reply comes back to onServiceResponse under the same id, which then branches on cbsRefNum.
     */
    public final void fetchTransactions(String serviceId) {
        requestService(serviceId);
    }

    @Override
    public void onAction(String action, String value) {

        if (action.equalsIgnoreCase("REPEAT_DTL")) {
            BillTransaction row = adapter.transactions.get(Integer.parseInt(value));
            int position = transactions.indexOf(row);
            // Repeat is refused only when the flag is N, in any case. Any other value, including
            // the empty text parsed rows default to, posts the event.
            if (!transactions.get(position).getRepeatAllowed().equalsIgnoreCase("N")) {
                // Posted as a sticky event, so a subscriber that registers after the post still
                // receives it. The text is a fixed prefix followed by the full-list index.
                EventBus.getDefault().postSticky(new ServiceCodeEvent("BILLDESK_TRANSACTION@@@" + position));
            } else {
                // Shows the message that came with the row, which is empty text for parsed rows
                // whose reply lacked REPEAT_MSG.
                showErrorOnUi(transactions.get(position).getRepeatMsg());
            }

        } else if (action.equalsIgnoreCase("VIEW_DTL")) {
            // value is the row's transaction id from getTransactionId. Storing it turns the next
            // request into a details request.
            cbsRefNum = value;
            fetchTransactions("bpRecentTransactions");
        }
    }

    @Override
    public void onServiceResponse(String id, JSONObject response) {
        try {
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }
            if (id.equalsIgnoreCase("bpRecentTransactions")) {

                // A set reference number means the details of one transaction were requested
                if (!cbsRefNum.equalsIgnoreCase("")) {
                    // A fresh list, so the detail rows never touch transactions or the adapter on
                    // screen.
                    ArrayList<BillTransaction> histList = new ArrayList<>();
                    // A missing TRANLIST key gives null, which the check below treats as no rows.
                    JSONArray array = (JSONArray) response.get("TRANLIST");
                    if (array != null && array.size() > 0) {
                        for (Iterator iterator = array.iterator(); iterator.hasNext(); ) {
                            JSONObject obj = (JSONObject) iterator.next();
                            BillTransaction value = new BillTransaction();
                            // Each field is copied only when its key is present, and the value's
                            // toString is stored, so numbers become text. Example: a JSON 150,
                            // parsed as a Long, is stored as "150". An absent key leaves its
                            // setter uncalled, so that field keeps whatever a new BillTransaction
                            // starts with.
                            if (obj.containsKey("BILLER_LOGO")) {
                                value.setBillerLogo(obj.get("BILLER_LOGO").toString());
                            }
                            if (obj.containsKey("W_LATE_PYMT_CHARGES")) {
                                value.setLatePymtCharges(obj.get("W_LATE_PYMT_CHARGES").toString());

                            }
                            if (obj.containsKey("BILLS_TXN_DATETIME")) {
                                value.setTxnDateTime(obj.get("BILLS_TXN_DATETIME").toString());

                            }
                            if (obj.containsKey("BILLER_CATEGORY")) {
                                value.setBillerCategory(obj.get("BILLER_CATEGORY").toString());

                            }
                            if (obj.containsKey("BILL_TIME")) {
                                value.setBillTime(obj.get("BILL_TIME").toString());

                            }
                            if (obj.containsKey("BILLS_NUMBER")) {
                                value.setBillsNumber(obj.get("BILLS_NUMBER").toString());

                            }
                            if (obj.containsKey("BILLER_BBPS")) {
                                value.setBillerBbps(obj.get("BILLER_BBPS").toString());

                            }
                            if (obj.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                                value.setEarlyDueDate(obj.get("W_BILLS_EARLY_DUE_DATE").toString());

                            }
                            if (obj.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                                value.setApprovalCode(obj.get("BILLS_BILLER_APPROVAL_CODE").toString());

                            }
                            if (obj.containsKey("BILLS_LABEL_PARAM")) {
                                value.setLabelParam(obj.get("BILLS_LABEL_PARAM").toString());

                            }
                            if (obj.containsKey("W_LATE_FEE_AMT")) {
                                value.setLateFeeAmt(obj.get("W_LATE_FEE_AMT").toString());

                            }
                            if (obj.containsKey("W_CUST_NAME")) {
                                value.setCustName(obj.get("W_CUST_NAME").toString());

                            }
                            if (obj.containsKey("VTRAN_ID")) {
                                value.setTranId(obj.get("VTRAN_ID").toString());

                            }
                            if (obj.containsKey("W_NET_BILL_AMOUNT")) {
                                value.setNetBillAmount(obj.get("W_NET_BILL_AMOUNT").toString());

                            }
                            if (obj.containsKey("BILLER_ID")) {
                                value.setBillerId(obj.get("BILLER_ID").toString());

                            }
                            if (obj.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                                value.setAuthenticatorsDetails(obj.get("BILLS_AUTHENTICATORS_DETAILS").toString());

                            }
                            if (obj.containsKey("BILL_ID")) {
                                value.setBillId(obj.get("BILL_ID").toString());

                            }
                            if (obj.containsKey("DEBIT_ACC_NUM")) {
                                value.setDebitAccNum(obj.get("DEBIT_ACC_NUM").toString());

                            }
                            // BILLS_PAYMENTTYPE and the separate BILLS_PAYMENT_TYPE key further
                            // down are stored by different setters, setPaymentType and
                            // setPaymentTypeCode.
                            if (obj.containsKey("BILLS_PAYMENTTYPE")) {
                                value.setPaymentType(obj.get("BILLS_PAYMENTTYPE").toString());

                            }
                            if (obj.containsKey("W_UPLOAD_THROUGH")) {
                                value.setUploadThrough(obj.get("W_UPLOAD_THROUGH").toString());

                            }
                            if (obj.containsKey("PAYMENT_ID")) {
                                value.setPaymentId(obj.get("PAYMENT_ID").toString());

                            }
                            if (obj.containsKey("CUSTOMER_CODE")) {
                                value.setCustomerCode(obj.get("CUSTOMER_CODE").toString());

                            }
                            if (obj.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                                value.setEarlyBillAmount(obj.get("W_BILLS_EARLY_BILL_AMOUNT").toString());

                            }
                            if (obj.containsKey("BBPS_REF_NUM")) {
                                value.setBbpsRefNum(obj.get("BBPS_REF_NUM").toString());

                            }
                            if (obj.containsKey("W_BILLS_DATE")) {
                                value.setBillsDate(obj.get("W_BILLS_DATE").toString());

                            }
                            if (obj.containsKey("BILLS_PAYMENTAMOUNT")) {
                                value.setPaymentAmount(obj.get("BILLS_PAYMENTAMOUNT").toString());

                            }
                            if (obj.containsKey("BILLS_BANK_REF_NUMBER")) {
                                value.setBankRefNumber(obj.get("BILLS_BANK_REF_NUMBER").toString());

                            }
                            if (obj.containsKey("BILLS_PAYMENT_TYPE")) {
                                value.setPaymentTypeCode(obj.get("BILLS_PAYMENT_TYPE").toString());

                            }
                            if (obj.containsKey("BILLS_BOU_CONV_FEE")) {
                                value.setBouConvFee(obj.get("BILLS_BOU_CONV_FEE").toString());

                            }
                            if (obj.containsKey("W_BILLS_DUE_DATE")) {
                                value.setDueDate(obj.get("W_BILLS_DUE_DATE").toString());

                            }
                            if (obj.containsKey("BILLS_SERVICE_NAME")) {
                                value.setServiceName(obj.get("BILLS_SERVICE_NAME").toString());

                            }
                            if (obj.containsKey("BILLS_DEBIT_AMOUNT")) {
                                value.setDebitAmount(obj.get("BILLS_DEBIT_AMOUNT").toString());

                            }
                            if (obj.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                                value.setEarlyDiscount(obj.get("W_BILLS_EARLY_DISCOUNT").toString());

                            }
                            if (obj.containsKey("BILLS_COU_CONV_FEE")) {
                                value.setCouConvFee(obj.get("BILLS_COU_CONV_FEE").toString());

                            }
                            if (obj.containsKey("W_BILL_PERIOD")) {
                                value.setBillPeriod(obj.get("W_BILL_PERIOD").toString());

                            }
                            if (obj.containsKey("STATUS")) {
                                value.setStatus(obj.get("STATUS").toString());

                            }
                            if (obj.containsKey("PROCESS_DATE")) {
                                value.setProcessDate(obj.get("PROCESS_DATE").toString());

                            }
                            if (obj.containsKey("BILLS_PAYMENT_MODE")) {
                                value.setPaymentMode(obj.get("BILLS_PAYMENT_MODE").toString());

                            }
                            if (obj.containsKey("BILLS_PAYMENT_CHANNEL")) {
                                value.setPaymentChannel(obj.get("BILLS_PAYMENT_CHANNEL").toString());

                            }
                            if (obj.containsKey("BILLS_STATUS")) {
                                value.setBillsStatus(obj.get("BILLS_STATUS").toString());

                            }
                            if (obj.containsKey("RRN")) {
                                value.setRrn(obj.get("RRN").toString());

                            }
                            // REPEAT_ALLOWED and REPEAT_MSG default to empty text, so onAction
                            // never meets null for parsed rows. An empty value counts as repeat
                            // allowed.
                            if (obj.containsKey("REPEAT_ALLOWED")) {
                                value.setRepeatAllowed(obj.get("REPEAT_ALLOWED").toString());
                            } else {
                                value.setRepeatAllowed("");
                            }
                            if (obj.containsKey("REPEAT_MSG")) {
                                value.setRepeatMsg(obj.get("REPEAT_MSG").toString());
                            } else {
                                value.setRepeatMsg("");
                            }
                            // Rows are added in the order the server sent them.
                            histList.add(value);
                        }
                    }

                    // Any parsed row opens the detail screen. An empty or missing TRANLIST shows
                    // an error and leaves the fragment as it is.
                    if (histList.size() > 0) {
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "BILLDESK_STATUS");
                        intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
                        // The parsed list travels as a Serializable extra under the same
                        // HISTORY_DTL key this fragment reads from its own arguments.
                        intent.putExtra("HISTORY_DTL", histList);
                        intent.putExtra("VIEW_ONLY", "Y");
                        // Started for a result with request code AppConstants.CODE_90.
                        startActivityForResult(intent, AppConstants.CODE_90);
                    } else {
                        showErrorOnUi("No transactions to display");
                    }
                } else {
                    // Cleared in place, not replaced, because the adapter built in onViewCreated
                    // holds this same list object. The clear comes before parsing, so an empty or
                    // missing TRANLIST leaves the list empty and refreshViews shows the empty
                    // text.
                    transactions.clear();
                    JSONArray dataList = (JSONArray) response.get("TRANLIST");
                    if (dataList != null && dataList.size() > 0) {
                        for (Iterator iterator = dataList.iterator(); iterator.hasNext(); ) {
                            JSONObject obj = (JSONObject) iterator.next();
                            BillTransaction value = new BillTransaction();
                            // An exception on any row records it, refreshes the views with the rows
                            // added before the failure, shows an error and returns from onServiceResponse.
                            try {
                                // Same key-to-setter mapping as the details branch; the two copies
                                // have to change together when a field is added. A present key
                                // with a JSON null value throws on toString and ends the load
                                // here.
                                if (obj.containsKey("BILLER_LOGO")) {
                                    value.setBillerLogo(obj.get("BILLER_LOGO").toString());

                                }
                                if (obj.containsKey("W_LATE_PYMT_CHARGES")) {
                                    value.setLatePymtCharges(obj.get("W_LATE_PYMT_CHARGES").toString());

                                }
                                if (obj.containsKey("BILLS_TXN_DATETIME")) {
                                    value.setTxnDateTime(obj.get("BILLS_TXN_DATETIME").toString());

                                }
                                if (obj.containsKey("BILLER_CATEGORY")) {
                                    value.setBillerCategory(obj.get("BILLER_CATEGORY").toString());

                                }
                                if (obj.containsKey("BILL_TIME")) {
                                    value.setBillTime(obj.get("BILL_TIME").toString());

                                }
                                if (obj.containsKey("BILLS_NUMBER")) {
                                    value.setBillsNumber(obj.get("BILLS_NUMBER").toString());

                                }
                                if (obj.containsKey("BILLER_BBPS")) {
                                    value.setBillerBbps(obj.get("BILLER_BBPS").toString());

                                }
                                if (obj.containsKey("W_BILLS_EARLY_DUE_DATE")) {
                                    value.setEarlyDueDate(obj.get("W_BILLS_EARLY_DUE_DATE").toString());

                                }
                                if (obj.containsKey("BILLS_BILLER_APPROVAL_CODE")) {
                                    value.setApprovalCode(obj.get("BILLS_BILLER_APPROVAL_CODE").toString());

                                }
                                if (obj.containsKey("BILLS_LABEL_PARAM")) {
                                    value.setLabelParam(obj.get("BILLS_LABEL_PARAM").toString());

                                }
                                if (obj.containsKey("W_LATE_FEE_AMT")) {
                                    value.setLateFeeAmt(obj.get("W_LATE_FEE_AMT").toString());

                                }
                                if (obj.containsKey("W_CUST_NAME")) {
                                    value.setCustName(obj.get("W_CUST_NAME").toString());

                                }
                                if (obj.containsKey("VTRAN_ID")) {
                                    value.setTranId(obj.get("VTRAN_ID").toString());

                                }
                                if (obj.containsKey("W_NET_BILL_AMOUNT")) {
                                    value.setNetBillAmount(obj.get("W_NET_BILL_AMOUNT").toString());

                                }
                                if (obj.containsKey("BILLER_ID")) {
                                    value.setBillerId(obj.get("BILLER_ID").toString());

                                }
                                if (obj.containsKey("BILLS_AUTHENTICATORS_DETAILS")) {
                                    value.setAuthenticatorsDetails(obj.get("BILLS_AUTHENTICATORS_DETAILS").toString());

                                }
                                if (obj.containsKey("BILL_ID")) {
                                    value.setBillId(obj.get("BILL_ID").toString());

                                }
                                if (obj.containsKey("DEBIT_ACC_NUM")) {
                                    value.setDebitAccNum(obj.get("DEBIT_ACC_NUM").toString());

                                }
                                if (obj.containsKey("BILLS_PAYMENTTYPE")) {
                                    value.setPaymentType(obj.get("BILLS_PAYMENTTYPE").toString());

                                }
                                if (obj.containsKey("W_UPLOAD_THROUGH")) {
                                    value.setUploadThrough(obj.get("W_UPLOAD_THROUGH").toString());

                                }
                                if (obj.containsKey("PAYMENT_ID")) {
                                    value.setPaymentId(obj.get("PAYMENT_ID").toString());

                                }
                                if (obj.containsKey("CUSTOMER_CODE")) {
                                    value.setCustomerCode(obj.get("CUSTOMER_CODE").toString());

                                }
                                if (obj.containsKey("W_BILLS_EARLY_BILL_AMOUNT")) {
                                    value.setEarlyBillAmount(obj.get("W_BILLS_EARLY_BILL_AMOUNT").toString());

                                }
                                if (obj.containsKey("BBPS_REF_NUM")) {
                                    value.setBbpsRefNum(obj.get("BBPS_REF_NUM").toString());

                                }
                                if (obj.containsKey("W_BILLS_DATE")) {
                                    value.setBillsDate(obj.get("W_BILLS_DATE").toString());

                                }
                                if (obj.containsKey("BILLS_PAYMENTAMOUNT")) {
                                    value.setPaymentAmount(obj.get("BILLS_PAYMENTAMOUNT").toString());

                                }
                                if (obj.containsKey("BILLS_BANK_REF_NUMBER")) {
                                    value.setBankRefNumber(obj.get("BILLS_BANK_REF_NUMBER").toString());

                                }
                                if (obj.containsKey("BILLS_PAYMENT_TYPE")) {
                                    value.setPaymentTypeCode(obj.get("BILLS_PAYMENT_TYPE").toString());

                                }
                                if (obj.containsKey("BILLS_BOU_CONV_FEE")) {
                                    value.setBouConvFee(obj.get("BILLS_BOU_CONV_FEE").toString());

                                }
                                if (obj.containsKey("W_BILLS_DUE_DATE")) {
                                    value.setDueDate(obj.get("W_BILLS_DUE_DATE").toString());

                                }
                                if (obj.containsKey("BILLS_SERVICE_NAME")) {
                                    value.setServiceName(obj.get("BILLS_SERVICE_NAME").toString());

                                }
                                if (obj.containsKey("BILLS_DEBIT_AMOUNT")) {
                                    value.setDebitAmount(obj.get("BILLS_DEBIT_AMOUNT").toString());

                                }
                                if (obj.containsKey("W_BILLS_EARLY_DISCOUNT")) {
                                    value.setEarlyDiscount(obj.get("W_BILLS_EARLY_DISCOUNT").toString());

                                }
                                if (obj.containsKey("BILLS_COU_CONV_FEE")) {
                                    value.setCouConvFee(obj.get("BILLS_COU_CONV_FEE").toString());

                                }
                                if (obj.containsKey("W_BILL_PERIOD")) {
                                    value.setBillPeriod(obj.get("W_BILL_PERIOD").toString());

                                }
                                if (obj.containsKey("STATUS")) {
                                    value.setStatus(obj.get("STATUS").toString());

                                }
                                if (obj.containsKey("PROCESS_DATE")) {
                                    value.setProcessDate(obj.get("PROCESS_DATE").toString());

                                }
                                if (obj.containsKey("BILLS_PAYMENT_MODE")) {
                                    value.setPaymentMode(obj.get("BILLS_PAYMENT_MODE").toString());

                                }
                                if (obj.containsKey("BILLS_PAYMENT_CHANNEL")) {
                                    value.setPaymentChannel(obj.get("BILLS_PAYMENT_CHANNEL").toString());

                                }
                                if (obj.containsKey("BILLS_STATUS")) {
                                    value.setBillsStatus(obj.get("BILLS_STATUS").toString());

                                }
                                if (obj.containsKey("RRN")) {
                                    value.setRrn(obj.get("RRN").toString());

                                }
                                if (obj.containsKey("REPEAT_ALLOWED")) {
                                    value.setRepeatAllowed(obj.get("REPEAT_ALLOWED").toString());
                                } else {
                                    value.setRepeatAllowed("");
                                }
                                if (obj.containsKey("REPEAT_MSG")) {
                                    value.setRepeatMsg(obj.get("REPEAT_MSG").toString());
                                } else {
                                    value.setRepeatMsg("");
                                }

                                // Only a row that parsed without an exception is added.
                                transactions.add(value);

                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                getActivity().runOnUiThread(() -> refreshViews());
                                showErrorOnUi("Unable to load all transactions");
                                return;
                            }
                        }
                    }
                    // refreshViews touches views, so both call sites post it to the UI thread
                    // rather than running it here.
                    getActivity().runOnUiThread(() -> refreshViews());
                }
            }
        } catch (Exception ex) {
            // Failures outside the per-row handler are only recorded and nothing is shown. These
            // include a TRANLIST that is not an array, a row that is not an object in either
            // branch, and any exception while parsing detail rows.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {

    }

    /**
     * Notifies the current adapter and sets the empty state from the full list's size. It must run
     * on the UI thread, which is why onServiceResponse posts it there.
     */
    private void refreshViews() {
        adapter.notifyDataSetChanged();
        if (transactions.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setText("No transaction to display!");
        }
    }

    @Override
    public void handleOtpAction(String id) {

    }

    @Override
    public JSONObject addRequestParams(String requestId, JSONObject request) {

        if (requestId.equalsIgnoreCase("bpRecentTransactions")) {
            if (!cbsRefNum.equalsIgnoreCase("")) {
                request.put("CBS_REF_NUM", cbsRefNum);
            } else {
                request.put("BILLER_CAT", "");
                request.put("BILLER_ID", "");
                request.put("FROM_DATE", fromDate);
                request.put("TO_DATE", toDate);
            }
        }

        return request;
    }

    /**
     * Renders BillTransaction rows from the list it is given, without copying it. Row taps are
     * reported to the ServiceCallback as onAction calls carrying either the position or the
     * transaction id.
     */
    public static class TransactionAdapter
            extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

        /**
         * Shared with the caller, so in-place changes to that list appear after
         * notifyDataSetChanged.
         */
        public final List<BillTransaction> transactions;
        public ServiceCallback callback;
        public Context context;

        /**
         * Looks up each row view once when the holder is created, so binding only sets fonts,
         * text, visibility and listeners.
         */
        public static class ViewHolder
                extends RecyclerView.ViewHolder {

            public ImageView billerIcon;
            public TextView billNoLabel;
            public TextView billNo;
            public TextView billDate;
            public TextView billDateLabel;
            public TextView tranAmount;
            public TextView repeatText;
            public RelativeLayout repeatButton;
            public LinearLayout cardLayout;
            public LinearLayout detailsLayout;

            public ViewHolder(View v) {
                super(v);
                billerIcon = (ImageView) v.findViewById(R.id.billertype);
                billNoLabel = (TextView) v.findViewById(R.id.lblbillno);
                billNo = (TextView) v.findViewById(R.id.billno);
                billDate = (TextView) v.findViewById(R.id.billdate);
                billDateLabel = (TextView) v.findViewById(R.id.lblbilldate);
                tranAmount = (TextView) v.findViewById(R.id.tran_amt);
                repeatText = (TextView) v.findViewById(R.id.repeat);
                repeatButton = (RelativeLayout) v.findViewById(R.id.repeatBtn);

                cardLayout = (LinearLayout) v.findViewById(R.id.cardLayout);
                detailsLayout = (LinearLayout) v.findViewById(R.id.detailsLayout);
            }

        }

        public TransactionAdapter(List<BillTransaction> transactions,
                                  ServiceCallback callback,
                                  Context context) {
            // Keeps the caller's list reference itself, which is how the fragment's in-place
            // refill reaches the screen.
            this.transactions = transactions;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Not attached to parent here, since RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_recenttran_sub, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.billNoLabel.setTypeface(AppState.primaryFont);
            holder.billNo.setTypeface(AppState.primaryFont);
            holder.billDate.setTypeface(AppState.secondaryFont);
            holder.billDateLabel.setTypeface(AppState.secondaryFont);
            holder.tranAmount.setTypeface(AppState.amountFont);
            holder.repeatText.setTypeface(AppState.primaryFont);

            // Shows the bill reference when it is non-null and non-empty, else the service name.
            // Example: a row with an empty bill reference and service name Water shows Water.
            if (transactions.get(position).getBillRef() != null &&
                    !transactions.get(position).getBillRef().equalsIgnoreCase("")) {
                holder.billNo.setText(transactions.get(position).getBillRef());
            } else {
                holder.billNo.setText(transactions.get(position).getServiceName());
            }

            // The payment date wins. Without one, the customer name and customer code are joined
            // by a space. Without a name, the text is emptied so a recycled row shows no stale
            // value.
            if (transactions.get(position).getPaymentDate() != null) {
                holder.billDate.setText(transactions.get(position).getPaymentDate());
            } else if (transactions.get(position).getCustName() != null) {
                holder.billDate.setText(transactions.get(position).getCustName() + " "
                        + transactions.get(position).getCustomerCode());
            } else {
                holder.billDate.setText("");
            }

            // The amount follows a fixed prefix and a space. A null amount shows that prefix with
            // 0.
            if (transactions.get(position).getPaymentAmount() != null) {
                holder.tranAmount.setText("` " + transactions.get(position).getPaymentAmount());
            } else {
                holder.tranAmount.setText("` 0");
            }

            // If loading with CircleTransform throws during setup, the same logo is loaded again
            // without the transform. A second failure is only recorded, and the icon keeps
            // whatever the view already showed.
            try {
                String imgSrc = transactions.get(position).getBillerLogo();

                Picasso.get()
                        .load(imgSrc)
                        .transform(new CircleTransform())
                        .into(holder.billerIcon);
            } catch (Exception ex) {
                try {
                    String imgSrc = transactions.get(position).getBillerLogo();

                    Picasso.get()
                            .load(imgSrc)
                            .into(holder.billerIcon);
                } catch (Exception exx) {
                    FirebaseCrashlytics.getInstance().recordException(exx);
                }
            }

            // Hidden only for N, in any case. Null or any other value shows the button.
            if (transactions.get(position).getRepeatAllowed() != null &&
                    transactions.get(position).getRepeatAllowed().equalsIgnoreCase("N")) {
                holder.repeatButton.setVisibility(View.GONE);
            } else {
                // Recycled holders may still have the button hidden
                holder.repeatButton.setVisibility(View.VISIBLE);
            }

            // The position at bind time is stored in the tag and read back by the click handlers.
            // Listeners are replaced on each bind, so a reused holder reports its current row.
            holder.repeatButton.setTag(position);
            holder.repeatButton.setOnClickListener(view -> onRepeatClick(view));

            holder.detailsLayout.setTag(position);
            holder.detailsLayout.setOnClickListener(view -> onDetailsClick(view));
        }

        private void onDetailsClick(View view) {
            // The tag holds an Integer, unboxed by the cast.
            int position = (int) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                // Sends the row's transaction id, which onAction stores in cbsRefNum before
                // requesting details.
                callback.onAction("VIEW_DTL",
                        transactions.get(position).getTransactionId());
            }
        }

        private void onRepeatClick(View view) {
            int position = (int) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                // The position travels as text and is parsed back with Integer.parseInt in
                // onAction.
                callback.onAction("REPEAT_DTL",
                        String.valueOf(position));
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so in-place clears and refills change the count once
            // the adapter is notified.
            return transactions.size();
        }
    }
}

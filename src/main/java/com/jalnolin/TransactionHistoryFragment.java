/*
 * Shows a paged list of past transfers with a horizontal strip of repeat recipients above it, and
 * turns taps into detail, repeat and bill lookups that open PostLanding screens. Taps, filter
 * choices and onResume set the shared string fields and then call requestHistory with an endpoint
 * name. addRequestParams copies those fields into the request, and onServiceResponse parses the
 * reply into allTxns, displayedTxns, repeatItems, billItems or AppState.pendingNotices. The nested
 * adapters report taps through onAction as pipe-joined strings, so each format they build must
 * match the split done there. firstLoad, reloadPending and loadMode decide what is cleared,
 * appended and redrawn.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Lists transaction history with a horizontal strip of repeat recipients. Every call goes through
 * requestHistory. The fields set in onNavigate must be in place before the request, because
 * addRequestParams and onServiceResponse both read them.
 */
public class TransactionHistoryFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Transaction reference from the first part of a TRAN_DTL tap. addRequestParams sends it as
     * SRN for getTxnHistDtls, as CBS_REF_NUM for a bpRecentTransactions lookup with a non-empty
     * txnType, and as RRN for getIMPSTranStatus. It is also passed to the detail screen as SRN.
     */
    public String srn = "";
    /**
     * Biller id from a BILL_REPEAT_DTL tap, sent as BILLER_ID only while txnType is empty.
     */
    public String billerId = "";
    /**
     * Set from the first part of a REPEAT_DTL tap, or to the whole data string when a
     * QUICK_REPEAT_DTL tap has neither two nor three parts. When non-empty it is both the
     * NICK_NAME sent and the title of the repeat screen.
     */
    public String nickName = "";
    public String serviceCode = "";
    /**
     * Holds the display name from the third part of a TRAN_DTL tap, used as the detail screen
     * title. After a repeat tap it holds the account part, which is also passed as AC_NUMBER.
     */
    public String detailTitle = "";
    public String ifscCode = "";
    /**
     * Fourth part of a TRAN_DTL tap. The adapter adds that part only for pending IMPS rows, so it
     * carries their status text; every TRAN_DTL tap without it resets the field to empty.
     */
    public String extraData = "";

    /**
     * Every parsed transaction row, across pages. Load-more replies append to it. It is cleared
     * only when loadMode is Y or N, or when a forced reload is pending.
     */
    public ArrayList<LoanApplication> allTxns = new ArrayList<>();
    /**
     * The rows the list shows, rebuilt in onServiceResponse as a new copy of allTxns plus an
     * optional load-more row. The field is replaced rather than refilled, so an adapter built on
     * the earlier list keeps the old rows until showTransactions creates a new adapter.
     */
    public ArrayList<LoanApplication> displayedTxns = new ArrayList<>();
    /**
     * The same list object the repeat adapter holds. It is therefore only cleared and refilled in
     * place, and showTransactions follows that with notifyDataSetChanged.
     */
    public ArrayList<RepeatItem> repeatItems = new ArrayList<>();
    /**
     * Bill rows from the latest bpRecentTransactions reply. They are cleared on an error reply as
     * well as on success, so a failed lookup leaves the list empty.
     */
    public ArrayList<BillTransaction> billItems = new ArrayList<>();
    /**
     * Service code from a TRAN_DTL tap; every repeat, bill and load-more path resets it to empty.
     * When empty, a bpRecentTransactions reply opens the recent-bills list. When non-empty, that
     * reply opens the status screen for one transaction.
     */
    public String txnType = "";
    /**
     * Paging cursor sent as TXN_NUM. It is empty for the first page; otherwise it is the RNO of
     * the last row of the previous page, taken from the load-more row.
     */
    public String txnNumber = "";
    /**
     * These five filter values come from the filter sheet and are sent with every
     * getTxnHistLanding request. LOAD_MORE and the sheet's clear action reset them to empty.
     */
    public String filterServiceCode = "";
    public String filterAccount = "";
    public String fromDate = "";
    public String toDate = "";
    public String filterStatus = "";
    /**
     * Y after a filter is submitted, N after a submitted filter is cleared, and empty otherwise. Y
     * or N makes the next landing reply replace allTxns instead of appending to it. Y also
     * suppresses the load-more row.
     */
    public String loadMode = "";

    /**
     * True until showTransactions has drawn the first landing reply. While it is true, the reply's
     * RTDTLS list rebuilds the repeat strip. onResume sets it back to true when it forces a
     * reload.
     */
    public boolean firstLoad = true;
    /**
     * Set only by onResume's forced reload and consumed by the next landing reply, which then
     * clears both transaction lists whatever loadMode is.
     */
    public boolean reloadPending = false;

    public TextView titleText;
    public TextView noRecordText;
    public RelativeLayout filterButton;
    public CustomEditText searchEdit;
    public TextInputLayout searchLayout;

    public TransactionAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView transactionList;

    public RepeatAdapter repeatAdapter;
    public LinearLayoutManager repeatLayoutManager;
    public RecyclerView repeatList;

    /**
     * This fragment, assigned in onViewCreated before either adapter is built; the adapters call
     * its onAction on taps.
     */
    public ServiceCallback listener;
    /**
     * Request code for the recent-bills list screen. onActivityResult uses it to tell a chosen
     * bill apart from a CODE_90 result.
     */
    public static int billDetailRequestCode = 13;
    /**
     * Copy of the last parsed transaction detail. It is kept so that a getIMPSTranStatus reply can
     * overwrite its status and open the detail screen with it.
     */
    public TransactionDetail selectedTxn;

    public TransactionHistoryFragment() {
    }

    /**
     * Filters the shown rows as the user types. Each keystroke matches against displayedTxns,
     * which the watcher never changes. Deleting the text therefore brings every row back, because
     * indexOf of an empty string is 0.
     */
    public class SearchWatcher implements TextWatcher {
        public View view;

        public SearchWatcher(View v) {
            view = v;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The switch handles only edt_search; any other view id leaves the list unchanged.
            switch (view.getId()) {
                case R.id.edt_search:
                    ArrayList<LoanApplication> searchedTxns = new ArrayList<>();
                    for (int x = 0; x < displayedTxns.size(); x++) {
                        LoanApplication curObj = displayedTxns.get(x);
                        // The match text joins the amount, time, beneficiary, amount without
                        // formatting and remarks. Both sides are lower-cased, so typing "club"
                        // keeps a row whose beneficiary is "Savings Club".
                        String searchStr = curObj.getStatus() + curObj.getAccountNo() + curObj.getApplicationId()
                                + stripAmountFormatting(curObj.getStatus()) + curObj.getEmail();
                        if (searchStr.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase()) > -1) {
                            searchedTxns.add(curObj);
                        }
                    }
                    // Each keystroke gets a new adapter over its own result list, leaving
                    // displayedTxns whole for the next keystroke.
                    adapter = new TransactionAdapter(searchedTxns, listener, getActivity());
                    transactionList.setAdapter(adapter);
                    if (searchedTxns.size() > 0) {
                        titleText.setVisibility(View.VISIBLE);
                        transactionList.setVisibility(View.VISIBLE);
                        noRecordText.setVisibility(View.GONE);
                    } else {
                        titleText.setVisibility(View.GONE);
                        transactionList.setVisibility(View.GONE);
                        noRecordText.setVisibility(View.VISIBLE);
                        noRecordText.setText("No transactions available");
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Entry point for taps reported by both adapters. Each branch resets the fields its endpoint
     * reads, copies the pipe-split parts into them and then calls requestHistory. The order
     * matters because addRequestParams reads the fields, not the data string.
     */
    @Override
    public void onAction(String type, String data) {
        if (type.equalsIgnoreCase("TRAN_DTL")) {
            // The pipe is escaped because split takes a regular expression. The expected form is
            // "srn|serviceCode|name" with an optional fourth status part, so at least three parts
            // are needed.
            String[] strArr = data.split("\\|");
            srn = strArr[0];
            txnType = strArr[1];
            detailTitle = strArr[2];
            extraData = "";
            if (strArr.length > 3) {
                extraData = strArr[3];
            }
            // An INSTAPAY row is looked up through the bill endpoint. With txnType non-empty,
            // addRequestParams sends srn as CBS_REF_NUM, and openBillList opens the
            // single-transaction status screen.
            if (txnType.equalsIgnoreCase("INSTAPAY")) {
                requestHistory("bpRecentTransactions");
            } else {
                requestHistory("getTxnHistDtls");
            }
        } else if (type.equalsIgnoreCase("QUICK_REPEAT_DTL")) {
            // All five fields are cleared first so that values from an earlier tap cannot change
            // the NICK_NAME precedence in addRequestParams.
            txnType = "";
            nickName = "";
            detailTitle = "";
            serviceCode = "";
            ifscCode = "";
            String[] strArr = data.split("\\|");
            // Two parts are "account|serviceCode". Three parts are
            // "account|serviceCode|ifsc", and the third lands in ifscCode. Because
            // split drops a trailing empty segment, "1234|NEFTQTRF|" is treated as the two-part
            // form.
            if (strArr.length == 2) {
                detailTitle = strArr[0];
                serviceCode = strArr[1];
            } else if (strArr.length == 3) {
                detailTitle = strArr[0];
                serviceCode = strArr[1];
                ifscCode = strArr[2];
            } else {
                // Any other part count, for example a value with no pipe at all, is sent whole as
                // the nick name with no service code.
                nickName = data;
                serviceCode = "";
            }
            requestHistory("getRepeatTxnDtl");
        } else if (type.equalsIgnoreCase("REPEAT_DTL")) {
            txnType = "";
            nickName = "";
            detailTitle = "";
            serviceCode = "";
            ifscCode = "";
            // Expects "code|account" from the repeat strip. The code becomes the nick name, which
            // wins over the account in both the request and the screen title.
            String[] strArr = data.split("\\|");
            nickName = strArr[0];
            detailTitle = strArr[1];
            serviceCode = "";
            requestHistory("getRepeatTxnDtl");
        } else if (type.equalsIgnoreCase("BILL_REPEAT_DTL")) {
            // Clearing txnType selects the six-month biller query in addRequestParams and the
            // recent-bills list in openBillList.
            txnType = "";
            billerId = data;
            requestHistory("bpRecentTransactions");
        } else if (type.equalsIgnoreCase("LOAD_MORE")) {
            // Paging asks for the next page unfiltered and with loadMode empty, so the reply is
            // appended to allTxns and gets a new load-more row.
            txnType = "";
            txnNumber = data;
            filterServiceCode = "";
            filterAccount = "";
            fromDate = "";
            toDate = "";
            filterStatus = "";
            loadMode = "";
            requestHistory("getTxnHistLanding");
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> linkAccounts) {
    }

    /**
     * Handles two results. A bill picked from the recent-bills list opens the matching pay screen.
     * An OK from any screen opened with CODE_90 closes this screen's activity too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DATA is the index of the chosen entry in billItems, as a
        // string. billItems must still be the list that was sent to the bill screen.
        if (resultCode == Activity.RESULT_OK && requestCode == billDetailRequestCode) {
            int billIndex = Integer.parseInt(data.getStringExtra("DATA"));
            // Mobile prepaid bills go to the recharge screen with "authenticators|netAmount" as
            // DB; every other category goes to the bill pay screen.
            if (billItems.get(billIndex).getBillerCategory().equalsIgnoreCase("Mobile Prepaid")) {
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "MOBILE_PAY");
                intent.putExtra("TITLE", getResources().getString(R.string.mobile_recharge));
                intent.putExtra("BILL_CATEGORY", billItems.get(billIndex).getBillerCategory());
                intent.putExtra("DB", billItems.get(billIndex).getAuthenticatorsDetails() + "|" + billItems.get(billIndex).getNetBillAmount());
                startActivityForResult(intent, AppConstants.CODE_90);
            } else {
                // The title comes from a string resource named after the category in lower case
                // with spaces removed, so "Water Bill" looks up waterbill. getIdentifier returns 0
                // when no such resource exists, and the raw category is kept.
                int categoryNameId = getResources().getIdentifier(billItems.get(billIndex).getBillerCategory().toLowerCase().replace(" ", ""), "string", getContext().getPackageName());
                String billCatName = billItems.get(billIndex).getBillerCategory();
                if (categoryNameId > 0) {
                    billCatName = getResources().getString(categoryNameId);
                }
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "BILL_PAY");
                intent.putExtra("TITLE", billCatName);
                intent.putExtra("BILL_CATEGORY", billItems.get(billIndex).getBillerCategory());
                // DB for the bill pay screen is "debitAccount|billerId|authenticators".
                intent.putExtra("DB", billItems.get(billIndex).getDebitAccountNumber() + "|" + billItems.get(billIndex).getBillerId() + "|" + billItems.get(billIndex).getAuthenticatorsDetails());
                startActivityForResult(intent, AppConstants.CODE_90);
            }
        } else if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {
            // The child's NEXT value is handed on as this activity's result before it finishes, so
            // the caller of this screen sees the same next step.
            String nextAction = data.getStringExtra("NEXT");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("NEXT", nextAction);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    /**
     * Inflates the list layout without attaching it to the container, since the fragment returns
     * the root view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_mirrortran_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is raised after an IMPS status check (and by a transaction's result). It forces
        // a full reload from the first page, including the repeat strip, once the first load has
        // shown: a new screen's first load (onViewCreated) is that reload, so it is not sent twice.
        if (AppState.transactionListsStale && !firstLoad) {
            txnNumber = "";
            // reloadPending makes the coming reply clear both lists even when loadMode is empty.
            // The stale flag is lowered before the request so that a later resume does not send it
            // again.
            reloadPending = true;
            firstLoad = true;
            AppState.transactionListsStale = false;
            requestHistory("getTxnHistLanding");
        }
    }

    /**
     * Finds the views, builds both adapters over the shared lists and sends the first landing
     * request last. listener has to be set before the adapters are made, because each keeps the
     * value it was given.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener = this;
        Bundle bundle = new Bundle();
        titleText = view.findViewById(R.id.lbltransaction);
        titleText.setTypeface(AppState.typefaceText);

        noRecordText = view.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);

        filterButton = view.findViewById(R.id.filter);
        searchEdit = view.findViewById(R.id.edt_search);
        searchLayout = view.findViewById(R.id.edt_searchLayout);

        // Filter taps open the sheet, and the watcher on the search box re-filters on every edit.
        filterButton.setOnClickListener(v -> showFilterDialog(v));
        searchEdit.addTextChangedListener(new SearchWatcher(searchEdit));

        transactionList = view.findViewById(R.id.recycleView);
        transactionList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        transactionList.setLayoutManager(layoutManager);
        // This adapter holds the initial displayedTxns object. Replies replace that field, so
        // showTransactions swaps in a new adapter each time.
        adapter = new TransactionAdapter(displayedTxns, listener, getActivity());
        transactionList.setAdapter(adapter);

        repeatList = view.findViewById(R.id.repeatTran);
        repeatLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        repeatList.setLayoutManager(repeatLayoutManager);
        // The repeat adapter keeps repeatItems itself, which is why replies refill that list in
        // place.
        repeatAdapter = new RepeatAdapter(repeatItems, listener, getActivity());
        repeatList.setAdapter(repeatAdapter);

        // Sent only after every view and adapter exists, because the reply handlers touch them.
        requestHistory("getTxnHistLanding");
    }

    /**
     * Every request in this class goes through here to the inherited requestService. The endpoint
     * names used are the ones that addRequestParams and onServiceResponse compare, ignoring case.
     */
    public final void requestHistory(String endPoint) {
        requestService(endPoint);
    }

    /**
     * Adds this screen's fields to the request object for the given endpoint and returns the same
     * object. An unknown endpoint gets nothing added.
     */
    @Override
    public JSONObject addRequestParams(String endPoint, JSONObject obj) {
        if (endPoint.equalsIgnoreCase("getTxnHistDtls")) {
            obj.put("SRN", srn);
        } else if (endPoint.equalsIgnoreCase("getRepeatTxnDtl")) {
            // Precedence is nickName, then "title|ifsc", then title alone. A three-part
            // QUICK_REPEAT_DTL of "1234|NEFTQTRF|ABCD0000123" sends NICK_NAME "1234|ABCD0000123"
            // and SERVICE_CODE "NEFTQTRF".
            if (!nickName.equalsIgnoreCase("")) {
                obj.put("NICK_NAME", nickName);
            } else if (!detailTitle.equalsIgnoreCase("") && !ifscCode.equalsIgnoreCase("")) {
                obj.put("NICK_NAME", detailTitle + "|" + ifscCode);
            } else {
                obj.put("NICK_NAME", detailTitle);
            }
            if (!serviceCode.equalsIgnoreCase("")) {
                obj.put("SERVICE_CODE", serviceCode);
            }
        } else if (endPoint.equalsIgnoreCase("bpRecentTransactions")) {
            // An empty txnType means a recent-bills query for one biller over the six calendar
            // months up to today.
            if (txnType.equalsIgnoreCase("")) {
                Calendar cal = Calendar.getInstance();
                // A fixed US English locale keeps the dd-MM-yyyy digits ASCII whatever the device
                // language is.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                // These locals shadow the filter fields, so the list filter dates are not touched.
                String toDate = format.format(cal.getTime());
                // Calendar clamps the day when the earlier month is shorter, so the 31st maps to
                // that month's last day.
                cal.add(Calendar.MONTH, -6);
                String fromDate = format.format(cal.getTime());
                obj.put("BILLER_CAT", "");
                obj.put("BILLER_ID", billerId);
                obj.put("FROM_DATE", fromDate);
                obj.put("TO_DATE", toDate);
            } else {
                // A non-empty txnType asks for one bill transaction by its reference.
                obj.put("CBS_REF_NUM", srn);
            }
        } else if (endPoint.equalsIgnoreCase("getTxnHistLanding")) {
            obj.put("TXN_NUM", txnNumber);
            obj.put("SERVICE_CODE", filterServiceCode);
            // Spaces are stripped from the filter account, so "1234 5678" is sent as "12345678".
            obj.put("ACCOUNT_NUMBER", filterAccount.replace(" ", ""));
            obj.put("FROM_DATE", fromDate);
            obj.put("TO_DATE", toDate);
            // The amount range is always sent empty.
            obj.put("FROM_AMT", "");
            obj.put("TO_AMT", "");
            obj.put("STATUS", filterStatus);
        } else if (endPoint.equalsIgnoreCase("getIMPSTranStatus")) {
            // The IMPS status check reuses srn as RRN.
            obj.put("RRN", srn);
        }
        return obj;
    }

    /**
     * Parses the reply for the named operation. Any exception in this method, such as a failed
     * cast, is recorded to Crashlytics, and the reply is dropped with no screen change. List
     * redraws go through runOnUiThread.
     */
    @Override
    public void onServiceResponse(String operation, JSONObject respObj) {
        try {
            // When AppState.isLoggedIn() is false, nothing is parsed and only the session-expired
            // message is shown.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
            } else {
                if (operation.equalsIgnoreCase("getTxnHistLanding")) {
                    // An error reply empties the list and shows the no-record text.
                    if (hasError()) {
                        getActivity().runOnUiThread(() -> showEmptyState());
                    } else {
                        // A filter submit (Y) or clear (N) replaces the old rows; a load-more
                        // reply, with loadMode empty, appends to them.
                        if (loadMode.equalsIgnoreCase("Y") || loadMode.equalsIgnoreCase("N")) {
                            allTxns.clear();
                        }
                        if (reloadPending) {
                            reloadPending = false;
                            allTxns.clear();
                            displayedTxns.clear();
                        }
                        // Keys land in LoanApplication setters with unrelated names. TD goes into
                        // accountNo (shown as time), TT into customerName (service code), TA into
                        // status (amount), SRN into productName, STATUS into productUrl, BEN into
                        // applicationId, RNO into phone (paging cursor), IFSC into pincode and
                        // REMARKS into email. The adapter and the search read them back through
                        // the same getters.
                        JSONArray txnList = (JSONArray) respObj.get("TXNHISTDTLS");
                        if (txnList != null && txnList.size() > 0) {
                            for (Iterator iterator = txnList.iterator(); iterator.hasNext(); ) {
                                JSONObject curNode = (JSONObject) iterator.next();
                                LoanApplication obj = new LoanApplication();
                                if (curNode.containsKey("TD"))
                                    obj.setAccountNo(curNode.get("TD").toString());
                                if (curNode.containsKey("TT"))
                                    obj.setCustomerName(curNode.get("TT").toString());
                                if (curNode.containsKey("TA"))
                                    obj.setStatus(curNode.get("TA").toString());
                                if (curNode.containsKey("TIMES"))
                                    obj.setRemarks(curNode.get("TIMES").toString());
                                if (curNode.containsKey("SRN"))
                                    obj.setProductName(curNode.get("SRN").toString());
                                // STATUS defaults to an empty string because bindTransaction calls
                                // toUpperCase and equalsIgnoreCase on it. REMARKS likewise
                                // defaults to empty.
                                if (curNode.containsKey("STATUS"))
                                    obj.setProductUrl(curNode.get("STATUS").toString());
                                else
                                    obj.setProductUrl("");
                                if (curNode.containsKey("BEN"))
                                    obj.setApplicationId(curNode.get("BEN").toString());
                                if (curNode.containsKey("RNO"))
                                    obj.setPhone(curNode.get("RNO").toString());
                                if (curNode.containsKey("IFSC"))
                                    obj.setPincode(curNode.get("IFSC").toString());
                                if (curNode.containsKey("REMARKS"))
                                    obj.setEmail(curNode.get("REMARKS").toString().trim());
                                else
                                    obj.setEmail("");
                                allTxns.add(obj);
                            }
                        }
                        // A new copy, so that the load-more row below is added to displayedTxns
                        // only and allTxns keeps just real rows for the next append.
                        displayedTxns = new ArrayList<>(allTxns);
                        // Trailing "load more" row carrying the last transaction's reference for paging
                        if (displayedTxns.size() > 1 && !loadMode.equalsIgnoreCase("Y")) {
                            // Needs two or more rows and no active filter, so a single row or a
                            // filtered list gets no such row. The row's city is the last real
                            // row's RNO. A non-null city is what makes getItemViewType report the
                            // load-more type.
                            LoanApplication obj = new LoanApplication();
                            obj.setCity(allTxns.get(allTxns.size() - 1).getPhone());
                            displayedTxns.add(obj);
                        }
                        // The strip is rebuilt only on the first landing reply or a forced reload,
                        // so paging and filtering leave it alone.
                        if (firstLoad) {
                            repeatItems.clear();
                            // RTDTLS maps onto RepeatItem fields of matching meaning. REMARKS
                            // defaults to empty; for billers it holds a logo address, which the
                            // repeat adapter checks.
                            JSONArray recipientList = (JSONArray) respObj.get("RTDTLS");
                            if (recipientList != null && recipientList.size() > 0) {
                                for (Iterator it = recipientList.iterator(); it.hasNext(); ) {
                                    JSONObject recipientObj = (JSONObject) it.next();
                                    RepeatItem recipient = new RepeatItem();
                                    if (recipientObj.containsKey("BEN_CODE"))
                                        recipient.setBeneficiaryCode(recipientObj.get("BEN_CODE").toString());
                                    if (recipientObj.containsKey("BEN_NAME"))
                                        recipient.setBeneficiaryName(recipientObj.get("BEN_NAME").toString());
                                    if (recipientObj.containsKey("BEN_AC"))
                                        recipient.setBeneficiaryAccount(recipientObj.get("BEN_AC").toString());
                                    if (recipientObj.containsKey("IFSC"))
                                        recipient.setIfsc(recipientObj.get("IFSC").toString());
                                    if (recipientObj.containsKey("REMARKS"))
                                        recipient.setRemarks(recipientObj.get("REMARKS").toString());
                                    else
                                        recipient.setRemarks("");
                                    if (recipientObj.containsKey("SRV_CODE"))
                                        recipient.setServiceCode(recipientObj.get("SRV_CODE").toString());
                                    if (recipientObj.containsKey("INIT_ON"))
                                        recipient.setInitiatedOn(recipientObj.get("INIT_ON").toString());
                                    repeatItems.add(recipient);
                                }
                            }
                        }
                        // txnList is passed so that showTransactions can tell an empty page apart
                        // from an empty list.
                        getActivity().runOnUiThread(() -> showTransactions(txnList));
                    }
                } else if (operation.equalsIgnoreCase("getTxnHistDtls")) {
                    // The error text from the inherited getErrorMessage is shown instead of
                    // opening the detail screen.
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        TransactionDetail detailObj = new TransactionDetail();
                        if (respObj.containsKey("TD"))
                            detailObj.setDate(respObj.get("TD").toString());
                        if (respObj.containsKey("ST"))
                            detailObj.setStatus(respObj.get("ST").toString());
                        if (respObj.containsKey("MT"))
                            detailObj.setTransferMode(respObj.get("MT").toString());
                        if (respObj.containsKey("DN"))
                            detailObj.setDebitName(respObj.get("DN").toString());
                        if (respObj.containsKey("BN"))
                            detailObj.setCreditName(respObj.get("BN").toString());
                        // ".00" is removed from the amount, so "1500.00" shows as "1500".
                        if (respObj.containsKey("TA"))
                            detailObj.setAmount(respObj.get("TA").toString().replace(".00", ""));
                        if (respObj.containsKey("DA"))
                            detailObj.setDebitAccount(respObj.get("DA").toString());
                        if (respObj.containsKey("IF"))
                            detailObj.setIfsc(respObj.get("IF").toString());
                        if (respObj.containsKey("BA"))
                            detailObj.setCreditAccount(respObj.get("BA").toString());
                        if (respObj.containsKey("RRN"))
                            detailObj.setRefId(respObj.get("RRN").toString());
                        if (respObj.containsKey("SRN"))
                            detailObj.setTransferId(respObj.get("SRN").toString());
                        if (respObj.containsKey("PAYLOAD"))
                            detailObj.setDetails(respObj.get("PAYLOAD").toString());
                        // The code comes from the tapped row, not from the reply.
                        detailObj.setTransactionCode(txnType);
                        selectedTxn = (TransactionDetail) detailObj.clone();
                        // A pending IMPS transfer is rechecked first. Status "PENDING" with code
                        // "IMPSP2ATRF" sends getIMPSTranStatus with srn as RRN, and that reply
                        // opens the detail screen.
                        if (selectedTxn.getStatus() != null && selectedTxn.getStatus().toUpperCase().contains("PEND")
                                && selectedTxn.getTransactionCode() != null && selectedTxn.getTransactionCode().startsWith("IMPS")) {
                            requestHistory("getIMPSTranStatus");
                        } else {
                            Intent intent = new Intent(getActivity(), PostLanding.class);
                            intent.putExtra("HISTORY_DTL", detailObj);
                            intent.putExtra("OPEN", "MIRROR_HISTORY");
                            intent.putExtra("TITLE", detailTitle);
                            intent.putExtra("SRN", srn);
                            startActivityForResult(intent, AppConstants.CODE_90);
                        }
                    }
                } else if (operation.equalsIgnoreCase("getIMPSTranStatus")) {
                    // Raising the stale flag makes onResume reload the list and strip when the
                    // user comes back, so the rechecked status shows.
                    AppState.transactionListsStale = true;
                    if (respObj.containsKey("txnStatus"))
                        selectedTxn.setStatus(respObj.get("txnStatus").toString());
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("HISTORY_DTL", selectedTxn);
                    intent.putExtra("OPEN", "MIRROR_HISTORY");
                    intent.putExtra("TITLE", detailTitle);
                    startActivityForResult(intent, AppConstants.CODE_90);
                } else if (operation.equalsIgnoreCase("getRepeatTxnDtl")) {
                    if (hasError()) {
                        showErrorOnUi(getErrorMessage());
                    } else {
                        // The rows reach the repeat screen only through the shared
                        // AppState.pendingNotices list, not through the intent. The list is
                        // cleared first to drop rows from an earlier tap.
                        AppState.pendingNotices.clear();
                        // TXNHIST keys go into AccountDetails setters with unrelated names: TXNDT
                        // into accountNo, NARR into branch (empty when absent), AMT into bankName,
                        // AN into txnId, TYPE into ifsc, STATUS into mobile, PAYLOAD into email
                        // and SRN into address.
                        JSONArray txnList = (JSONArray) respObj.get("TXNHIST");
                        if (txnList != null && txnList.size() > 0) {
                            for (Iterator iterator = txnList.iterator(); iterator.hasNext(); ) {
                                JSONObject curNode = (JSONObject) iterator.next();
                                AccountDetails accountObj = new AccountDetails();
                                if (curNode.containsKey("TXNDT")) {
                                    accountObj.setAccountNo(curNode.get("TXNDT").toString());
                                }
                                if (curNode.containsKey("NARR")) {
                                    accountObj.setBranch(curNode.get("NARR").toString());
                                } else {
                                    accountObj.setBranch("");
                                }
                                if (curNode.containsKey("AMT")) {
                                    accountObj.setBankName(curNode.get("AMT").toString());
                                }
                                if (curNode.containsKey("AN")) {
                                    accountObj.setTxnId(curNode.get("AN").toString());
                                }
                                if (curNode.containsKey("TYPE")) {
                                    accountObj.setIfsc(curNode.get("TYPE").toString());
                                }
                                if (curNode.containsKey("STATUS")) {
                                    accountObj.setMobile(curNode.get("STATUS").toString());
                                }
                                if (curNode.containsKey("PAYLOAD")) {
                                    accountObj.setEmail(curNode.get("PAYLOAD").toString());
                                }
                                if (curNode.containsKey("SRN")) {
                                    accountObj.setAddress(curNode.get("SRN").toString());
                                }
                                AppState.pendingNotices.add(accountObj);
                            }
                        }
                        Intent intent = new Intent(getActivity(), PostLanding.class);
                        intent.putExtra("OPEN", "MIRROR_REPEAT");
                        // The title is the nick name when set, otherwise the account. All four
                        // lookup fields are passed even when empty.
                        if (!nickName.equalsIgnoreCase("")) {
                            intent.putExtra("TITLE", nickName);
                        } else {
                            intent.putExtra("TITLE", detailTitle);
                        }
                        intent.putExtra("NICK_NAME", nickName);
                        intent.putExtra("SERVICE_CODE", serviceCode);
                        intent.putExtra("AC_NUMBER", detailTitle);
                        intent.putExtra("IFSC_CODE", ifscCode);
                        startActivityForResult(intent, AppConstants.CODE_90);
                    }
                } else if (operation.equalsIgnoreCase("bpRecentTransactions")) {
                    // An error also clears billItems, so openBillList then shows its
                    // no-transactions message.
                    if (hasError()) {
                        billItems.clear();
                    } else {
                        billItems.clear();
                        // Each TRANLIST key goes into the BillTransaction setter of matching
                        // meaning. A key missing from a row leaves that field unset, except
                        // REPEAT_ALLOWED and REPEAT_MSG, which default to empty strings.
                        JSONArray txnList = (JSONArray) respObj.get("TRANLIST");
                        if (txnList != null && txnList.size() > 0) {
                            for (Iterator iterator = txnList.iterator(); iterator.hasNext(); ) {
                                JSONObject curNode = (JSONObject) iterator.next();
                                BillTransaction trObj = new BillTransaction();
                                if (curNode.containsKey("BILLER_LOGO"))
                                    trObj.setBillerLogo(curNode.get("BILLER_LOGO").toString());
                                if (curNode.containsKey("W_LATE_PYMT_CHARGES"))
                                    trObj.setLatePaymentCharges(curNode.get("W_LATE_PYMT_CHARGES").toString());
                                if (curNode.containsKey("BILLS_TXN_DATETIME"))
                                    trObj.setTxnDateTime(curNode.get("BILLS_TXN_DATETIME").toString());
                                if (curNode.containsKey("BILLER_CATEGORY"))
                                    trObj.setBillerCategory(curNode.get("BILLER_CATEGORY").toString());
                                if (curNode.containsKey("BILL_TIME"))
                                    trObj.setBillTime(curNode.get("BILL_TIME").toString());
                                if (curNode.containsKey("BILLS_NUMBER"))
                                    trObj.setBillsNumber(curNode.get("BILLS_NUMBER").toString());
                                if (curNode.containsKey("BILLER_BBPS"))
                                    trObj.setBillerBbps(curNode.get("BILLER_BBPS").toString());
                                if (curNode.containsKey("W_BILLS_EARLY_DUE_DATE"))
                                    trObj.setEarlyDueDate(curNode.get("W_BILLS_EARLY_DUE_DATE").toString());
                                if (curNode.containsKey("BILLS_BILLER_APPROVAL_CODE"))
                                    trObj.setBillerApprovalCode(curNode.get("BILLS_BILLER_APPROVAL_CODE").toString());
                                if (curNode.containsKey("BILLS_LABEL_PARAM"))
                                    trObj.setLabelParam(curNode.get("BILLS_LABEL_PARAM").toString());
                                if (curNode.containsKey("W_LATE_FEE_AMT"))
                                    trObj.setLateFeeAmount(curNode.get("W_LATE_FEE_AMT").toString());
                                if (curNode.containsKey("W_CUST_NAME"))
                                    trObj.setCustomerName(curNode.get("W_CUST_NAME").toString());
                                if (curNode.containsKey("VTRAN_ID"))
                                    trObj.setVtranId(curNode.get("VTRAN_ID").toString());
                                if (curNode.containsKey("W_NET_BILL_AMOUNT"))
                                    trObj.setNetBillAmount(curNode.get("W_NET_BILL_AMOUNT").toString());
                                if (curNode.containsKey("BILLER_ID"))
                                    trObj.setBillerId(curNode.get("BILLER_ID").toString());
                                if (curNode.containsKey("BILLS_AUTHENTICATORS_DETAILS"))
                                    trObj.setAuthenticatorsDetails(curNode.get("BILLS_AUTHENTICATORS_DETAILS").toString());
                                if (curNode.containsKey("BILL_ID"))
                                    trObj.setBillId(curNode.get("BILL_ID").toString());
                                if (curNode.containsKey("DEBIT_ACC_NUM"))
                                    trObj.setDebitAccountNumber(curNode.get("DEBIT_ACC_NUM").toString());
                                if (curNode.containsKey("BILLS_PAYMENTTYPE"))
                                    trObj.setPaymentType(curNode.get("BILLS_PAYMENTTYPE").toString());
                                if (curNode.containsKey("W_UPLOAD_THROUGH"))
                                    trObj.setUploadThrough(curNode.get("W_UPLOAD_THROUGH").toString());
                                if (curNode.containsKey("PAYMENT_ID"))
                                    trObj.setPaymentId(curNode.get("PAYMENT_ID").toString());
                                if (curNode.containsKey("CUSTOMER_CODE"))
                                    trObj.setCustomerCode(curNode.get("CUSTOMER_CODE").toString());
                                if (curNode.containsKey("W_BILLS_EARLY_BILL_AMOUNT"))
                                    trObj.setEarlyBillAmount(curNode.get("W_BILLS_EARLY_BILL_AMOUNT").toString());
                                if (curNode.containsKey("BBPS_REF_NUM"))
                                    trObj.setBbpsRefNum(curNode.get("BBPS_REF_NUM").toString());
                                if (curNode.containsKey("W_BILLS_DATE"))
                                    trObj.setBillsDate(curNode.get("W_BILLS_DATE").toString());
                                if (curNode.containsKey("BILLS_PAYMENTAMOUNT"))
                                    trObj.setPaymentAmount(curNode.get("BILLS_PAYMENTAMOUNT").toString());
                                if (curNode.containsKey("BILLS_BANK_REF_NUMBER"))
                                    trObj.setBankRefNumber(curNode.get("BILLS_BANK_REF_NUMBER").toString());
                                if (curNode.containsKey("BILLS_PAYMENT_TYPE"))
                                    trObj.setBillsPaymentType(curNode.get("BILLS_PAYMENT_TYPE").toString());
                                if (curNode.containsKey("BILLS_BOU_CONV_FEE"))
                                    trObj.setBouConvFee(curNode.get("BILLS_BOU_CONV_FEE").toString());
                                if (curNode.containsKey("W_BILLS_DUE_DATE"))
                                    trObj.setDueDate(curNode.get("W_BILLS_DUE_DATE").toString());
                                if (curNode.containsKey("BILLS_SERVICE_NAME"))
                                    trObj.setServiceName(curNode.get("BILLS_SERVICE_NAME").toString());
                                if (curNode.containsKey("BILLS_DEBIT_AMOUNT"))
                                    trObj.setDebitAmount(curNode.get("BILLS_DEBIT_AMOUNT").toString());
                                if (curNode.containsKey("W_BILLS_EARLY_DISCOUNT"))
                                    trObj.setEarlyDiscount(curNode.get("W_BILLS_EARLY_DISCOUNT").toString());
                                if (curNode.containsKey("BILLS_COU_CONV_FEE"))
                                    trObj.setCouConvFee(curNode.get("BILLS_COU_CONV_FEE").toString());
                                if (curNode.containsKey("W_BILL_PERIOD"))
                                    trObj.setBillPeriod(curNode.get("W_BILL_PERIOD").toString());
                                if (curNode.containsKey("STATUS"))
                                    trObj.setStatus(curNode.get("STATUS").toString());
                                if (curNode.containsKey("PROCESS_DATE"))
                                    trObj.setProcessDate(curNode.get("PROCESS_DATE").toString());
                                if (curNode.containsKey("BILLS_PAYMENT_MODE"))
                                    trObj.setPaymentMode(curNode.get("BILLS_PAYMENT_MODE").toString());
                                if (curNode.containsKey("BILLS_PAYMENT_CHANNEL"))
                                    trObj.setPaymentChannel(curNode.get("BILLS_PAYMENT_CHANNEL").toString());
                                if (curNode.containsKey("REPEAT_ALLOWED"))
                                    trObj.setRepeatAllowed(curNode.get("REPEAT_ALLOWED").toString());
                                else
                                    trObj.setRepeatAllowed("");
                                if (curNode.containsKey("REPEAT_MSG"))
                                    trObj.setRepeatMsg(curNode.get("REPEAT_MSG").toString());
                                else
                                    trObj.setRepeatMsg("");
                                billItems.add(trObj);
                            }
                        }
                    }
                    // Runs for error and success replies alike.
                    getActivity().runOnUiThread(() -> openBillList());
                }
            }
        } catch (Exception ex) {
            // Any exception is recorded only, and no UI update follows for this reply.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Binds transaction rows (type 1) and the trailing load-more row (type 2) from the list it was
     * given, which it keeps without copying. Taps call back into the fragment through onAction.
     */
    public static class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public final List<LoanApplication> items;
        public ServiceCallback listener;

        public TransactionAdapter(List<LoanApplication> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        public static class TransactionViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView timeText;
            public TextView amountText;
            public TextView statusText;
            public TextView titleText;
            public RelativeLayout layout;
            public RelativeLayout background;
            public ImageView icon;
            public ImageView arrow;
            public ImageView refreshButton;

            public TransactionViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.payeeIcon);
                nameText = itemView.findViewById(R.id.payeeName);
                timeText = itemView.findViewById(R.id.tranTime);
                amountText = itemView.findViewById(R.id.tranAmount);
                statusText = itemView.findViewById(R.id.status);
                layout = itemView.findViewById(R.id.payeeLayout);
                background = itemView.findViewById(R.id.payeeBg);
                titleText = itemView.findViewById(R.id.payeeTitle);
                arrow = itemView.findViewById(R.id.arrow);
                refreshButton = itemView.findViewById(R.id.refresh);
                // The refresh icon starts hidden; bindTransaction shows it only on pending IMPS
                // rows.
                refreshButton.setVisibility(View.GONE);
            }
        }

        public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            public TextView loadMoreText;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);
                loadMoreText = itemView.findViewById(R.id.loadMore);
            }
        }

        /**
         * Builds the TRAN_DTL data for a tapped row. The name sent is the beneficiary, else the
         * remarks, else the service code. Pending IMPS rows add a fourth status part, for example
         * "SRN1|IMPSP2ATRF|Savings Club|Pending".
         */
        private void onItemClicked(int position, View view) {
            int index = (Integer) view.getTag();
            // Taps are dropped whenever BankingBaseFragment.isClickAllowed returns false.
            if (BankingBaseFragment.isClickAllowed()) {
                String customerName = "";
                if (null != items.get(index).getApplicationId() && !items.get(index).getApplicationId().equalsIgnoreCase("")) {
                    customerName = items.get(index).getApplicationId();
                } else if (null != items.get(index).getEmail() && !items.get(index).getEmail().equalsIgnoreCase("")) {
                    customerName = items.get(index).getEmail();
                } else if (null != items.get(index).getCustomerName() && !items.get(index).getCustomerName().equalsIgnoreCase("")) {
                    customerName = items.get(index).getCustomerName();
                }
                if ((items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2ATRF") || items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AFTRF") || items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AQTRF"))
                        && items.get(position).getProductUrl().toUpperCase().contains("PEND")) {
                    listener.onAction("TRAN_DTL", items.get(index).getProductName() + "|" + items.get(index).getCustomerName() + "|" + customerName + "|" + items.get(position).getProductUrl());
                } else {
                    listener.onAction("TRAN_DTL", items.get(index).getProductName() + "|" + items.get(index).getCustomerName() + "|" + customerName);
                }
            }
        }

        /**
         * Sends the load-more row's city, which holds the RNO of the last real row, as the next
         * paging cursor.
         */
        private void onLoadMoreClicked(View view) {
            int index = (Integer) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("LOAD_MORE", items.get(index).getCity());
            }
        }

        /**
         * Type 1 inflates a transaction row and type 2 the load-more row; getItemViewType returns
         * only these two values.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirrortran_sub, parent, false);
                    holder = new TransactionViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirrortran_sub_more, parent, false);
                    holder = new LoadMoreViewHolder(view);
                    break;
            }
            return holder;
        }

        /**
         * Fills one transaction row. The heading is "To: " plus the beneficiary when BEN is
         * present and is not the text "null". Otherwise the service code is mapped to a label:
         * NEFTQTRF with no beneficiary shows "NEFT", and an unknown code is shown as it is.
         */
        public final void bindTransaction(TransactionViewHolder holder, int position) {
            holder.nameText.setTypeface(AppState.typefaceText);
            holder.timeText.setTypeface(AppState.mediumTypeface);
            holder.amountText.setTypeface(AppState.lightTypeface);
            holder.statusText.setTypeface(AppState.mediumTypeface);
            holder.titleText.setTypeface(AppState.typefaceText);
            if (items.get(position).getApplicationId() != null && !items.get(position).getApplicationId().equalsIgnoreCase("") && !items.get(position).getApplicationId().equalsIgnoreCase("null")) {
                holder.nameText.setText("To: " + items.get(position).getApplicationId());
            } else {
                if (items.get(position).getCustomerName().equalsIgnoreCase("OWNACTRF") || items.get(position).getCustomerName().equalsIgnoreCase("TRF2LOAN")) {
                    holder.nameText.setText("Own Account");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AQTRF") || items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AQFTRF")) {
                    holder.nameText.setText("IMPS Quick");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("TPACQTRF") || items.get(position).getCustomerName().equalsIgnoreCase("TPACLTRF")) {
                    holder.nameText.setText("Within Bank Quick");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("TPACTRF") || items.get(position).getCustomerName().equalsIgnoreCase("TPACLBTRF")) {
                    holder.nameText.setText("Within Bank");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2ATRF") || items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AFTRF")) {
                    holder.nameText.setText("IMPS");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("NEFTTRF") || items.get(position).getCustomerName().equalsIgnoreCase("NEFTQTRF")) {
                    holder.nameText.setText("NEFT");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("RTGSTRF") || items.get(position).getCustomerName().equalsIgnoreCase("RTGSQTRF")) {
                    holder.nameText.setText("RTGS");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("FASTAGPAY")) {
                    holder.nameText.setText("FasTag Payment");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("MVISA")) {
                    holder.nameText.setText("Bharat QR");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("TPACDTRF")) {
                    holder.nameText.setText("Donation");
                } else if (items.get(position).getCustomerName().equalsIgnoreCase("CCPAYTRF")) {
                    holder.nameText.setText("Credit Card");
                } else {
                    holder.nameText.setText(items.get(position).getCustomerName());
                }
            }
            // The three listed IMPS codes with a status containing PEND show the refresh icon in
            // place of the arrow. A refresh tap performs a click on the row, so it takes the same
            // onItemClicked path and leads to the status recheck.
            if ((items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2ATRF") || items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AFTRF") || items.get(position).getCustomerName().equalsIgnoreCase("IMPSP2AQTRF"))
                    && items.get(position).getProductUrl().toUpperCase().contains("PEND")) {
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.refreshButton.setOnClickListener(v -> {
                    holder.layout.performClick();
                });
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.refreshButton.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            // The time comes from accountNo (TD) and the amount from status (TA). ".00" is removed
            // after the "` " prefix, so "2500.00" shows as "` 2500".
            holder.timeText.setText(items.get(position).getAccountNo());
            holder.amountText.setText("` " + items.get(position).getStatus().replace(".00", ""));
            holder.statusText.setText(items.get(position).getProductUrl());
            // Statuses equal to Failed or Pending, ignoring case, get the failure or orange
            // colour; every other status gets the success colour.
            if (items.get(position).getProductUrl().equalsIgnoreCase("Failed")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.failure));
            } else if (items.get(position).getProductUrl().equalsIgnoreCase("Pending")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.success));
            }
            try {
                // Remarks starting with the fixed prefix are a biller logo, loaded with a circular
                // crop. If building that request throws, the inner catch loads the logo without
                // the crop.
                if (items.get(position).getEmail() != null && items.get(position).getEmail().startsWith("https://payments.billdesk.com")) {
                    try {
                        String imageUrl = items.get(position).getEmail();
                        Picasso.get()
                                .load(imageUrl)
                                .transform(new CircleTransform())
                                .into(holder.icon);
                    } catch (Exception ex) {
                        try {
                            String imageUrl = items.get(position).getEmail();
                            Picasso.get()
                                    .load(imageUrl)
                                    .into(holder.icon);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                } else {
                    // Otherwise the icon starts as ic_bank_jaka. When an IFSC is present it
                    // becomes ic_bank_ plus the first four letters in lower case, so "ABCD0000123"
                    // looks up ic_bank_abcd. getIdentifier returns 0 when that drawable is absent,
                    // and icn_account is used instead.
                    int bankIconId = context.getResources().getIdentifier("@drawable/ic_bank_jaka",
                            null, context.getPackageName());
                    Drawable bankIcon = context.getResources().getDrawable(bankIconId);
                    if (items.get(position).getPincode() != null) {
                        bankIconId = context.getResources().getIdentifier("@drawable/ic_bank_"
                                        + items.get(position).getPincode().toLowerCase().substring(0, 4),
                                null, context.getPackageName());
                        if (bankIconId > 0) {
                            bankIcon = context.getResources().getDrawable(bankIconId);
                        } else {
                            bankIconId = context.getResources().getIdentifier("@drawable/icn_account",
                                    null, context.getPackageName());
                            bankIcon = context.getResources().getDrawable(bankIconId);
                        }
                    }
                    holder.icon.setImageDrawable(bankIcon);
                    holder.icon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // The position is stored as the tag, which onItemClicked reads back. Any exception in
            // the icon block above is only recorded, so this click handler is still set.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(v -> onItemClicked(position, v));
        }

        /**
         * The load-more text keeps its position as a tag so that onLoadMoreClicked can read that
         * row's city.
         */
        public final void bindLoadMore(LoadMoreViewHolder holder, int position) {
            holder.loadMoreText.setTypeface(AppState.typefaceText);
            holder.loadMoreText.setTag(position);
            holder.loadMoreText.setOnClickListener(v -> onLoadMoreClicked(v));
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
            }
        }

        /**
         * Only the load-more row ever sets city, so a non-null city marks type 2 and every parsed
         * row is type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position).getCity() != null) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Returns 0 for a null view or a layout manager that is not linear.
     * findLastVisibleItemPosition can return -1 when nothing is visible, and the callers scroll
     * only for positive values.
     */
    public static int getLastVisiblePosition(RecyclerView rv) {
        int lastVisibleItemPosition = 0;
        if (rv != null) {
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return lastVisibleItemPosition;
    }

    /**
     * Opens the filter sheet filled with the current filters. SUBMIT stores the chosen values,
     * restarts paging and sets loadMode to Y. Any other action clears the filters and reloads only
     * if a filter had been applied, turning Y into N so that the reply replaces the filtered rows.
     * With no filter applied, nothing is sent.
     */
    private void showFilterDialog(View v) {
        if (BankingBaseFragment.isClickAllowed()) {
            TransactionFilterSheet filterSheet = new TransactionFilterSheet(fromDate, toDate, filterServiceCode, filterStatus, filterAccount);
            filterSheet.setFilterListener((action, fd, td, scode, status, acc) -> {
                if (action.equalsIgnoreCase("SUBMIT")) {
                    txnNumber = "";
                    fromDate = fd;
                    toDate = td;
                    filterServiceCode = scode;
                    filterStatus = status;
                    filterAccount = acc;
                    loadMode = "Y";
                    requestHistory("getTxnHistLanding");
                    filterSheet.dismiss();
                } else {
                    txnNumber = "";
                    filterServiceCode = "";
                    filterAccount = "";
                    fromDate = "";
                    toDate = "";
                    filterStatus = "";
                    if (loadMode.equalsIgnoreCase("Y")) {
                        loadMode = "N";
                        requestHistory("getTxnHistLanding");
                    }
                    filterSheet.dismiss();
                }
            });
            // The sheet is not cancelable, so it closes only through the listener's dismiss calls.
            filterSheet.setCancelable(false);
            filterSheet.show(getActivity().getSupportFragmentManager(), "HISTORY_FILTER");
        }
    }

    /**
     * Swaps in an adapter over the emptied list and shows the no-record text. The last visible
     * position is read before the adapter change so that it can be restored.
     */
    private void showEmptyState() {
        displayedTxns.clear();
        adapter = new TransactionAdapter(displayedTxns, listener, getActivity());
        int vPos = getLastVisiblePosition(transactionList);
        transactionList.setAdapter(adapter);
        if (vPos > 0) {
            transactionList.getLayoutManager().scrollToPosition(vPos);
        }
        titleText.setVisibility(View.GONE);
        transactionList.setVisibility(View.GONE);
        noRecordText.setVisibility(View.VISIBLE);
        noRecordText.setText("No transactions available");
    }

    /**
     * Redraws after a landing reply, on the UI thread. The strip's visibility is set only on the
     * first load. firstLoad is then cleared, so later replies leave the strip as it is and
     * onResume may force reloads.
     */
    private void showTransactions(JSONArray txnList) {
        if (firstLoad) {
            if (repeatItems.size() > 0) {
                repeatList.setVisibility(View.VISIBLE);
            } else {
                repeatList.setVisibility(View.GONE);
            }
            repeatAdapter.notifyDataSetChanged();
        }
        firstLoad = false;
        // A new adapter is needed because onServiceResponse replaced displayedTxns with a new
        // list.
        adapter = new TransactionAdapter(displayedTxns, listener, getActivity());
        // Read before setAdapter and restored after it, so a load-more reply keeps the user near
        // the row they tapped.
        int vPos = getLastVisiblePosition(transactionList);
        transactionList.setAdapter(adapter);
        if (vPos > 0) {
            transactionList.getLayoutManager().scrollToPosition(vPos);
        }
        if (displayedTxns.size() > 0) {
            titleText.setVisibility(View.VISIBLE);
            transactionList.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
            // Rows exist but this page returned none, as after a load-more reply with an empty
            // TXNHISTDTLS. A missing array does not raise the message.
            if (null != txnList && txnList.size() == 0) {
                showErrorOnUi("No more transaction found!");
            }
        } else {
            titleText.setVisibility(View.GONE);
            transactionList.setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText("No transactions available");
        }
    }

    /**
     * Opens the screen for the bill reply. With txnType empty, the recent-bills list opens under
     * billDetailRequestCode, so the chosen bill comes back to onActivityResult. Otherwise the
     * status screen opens under CODE_90 with the rows passed in full.
     */
    private void openBillList() {
        if (billItems.size() <= 0) {
            showErrorOnUi("No transactions to display");
        } else if (txnType.equalsIgnoreCase("")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", billItems);
            intent.putExtra("OPEN", "BILLDESK_TRANSACTION");
            intent.putExtra("TITLE", getResources().getString(R.string.recent_tran));
            startActivityForResult(intent, billDetailRequestCode);
        } else {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "BILLDESK_STATUS");
            intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
            intent.putExtra("HISTORY_DTL", billItems);
            intent.putExtra("VIEW_ONLY", "N");
            startActivityForResult(intent, AppConstants.CODE_90);
        }
    }

    /**
     * Binds the repeat strip from the list it was given, without copying it. Taps become
     * QUICK_REPEAT_DTL, REPEAT_DTL or BILL_REPEAT_DTL calls on the fragment.
     */
    public static class RepeatAdapter extends RecyclerView.Adapter<RepeatAdapter.RepeatViewHolder> {
        public Context context;
        public final List<RepeatItem> items;
        public ServiceCallback listener;

        public RepeatAdapter(List<RepeatItem> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public RepeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_mirrortran_payee, parent, false);
            return new RepeatViewHolder(view);
        }

        private void onRepeatClicked(View view) {
            int index = (Integer) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                // Routing rules: a logo URL in remarks marks a biller, and the beneficiary code is
                // its biller id. IMPS, NEFT and RTGS quick codes send three parts with the
                // IFSC. Within-bank quick, own account and loan codes send two parts.
                // Everything else sends "code|account".
                if (items.get(index).getRemarks() != null && items.get(index).getRemarks().startsWith("https://payments.billdesk.com")) {
                    listener.onAction("BILL_REPEAT_DTL", items.get(index).getBeneficiaryCode());
                } else if (items.get(index).getServiceCode().equalsIgnoreCase("IMPSP2AQTRF") || items.get(index).getServiceCode().equalsIgnoreCase("IMPSP2AQFTRF")
                        || items.get(index).getServiceCode().equalsIgnoreCase("NEFTQTRF") || items.get(index).getServiceCode().equalsIgnoreCase("RTGSQTRF")) {
                    // Account "5678", code "IMPSP2AQTRF" and IFSC "WXYZ0000456" give
                    // "5678|IMPSP2AQTRF|WXYZ0000456", which onAction splits into three parts.
                    listener.onAction("QUICK_REPEAT_DTL", items.get(index).getBeneficiaryAccount() + "|" + items.get(index).getServiceCode() + "|" + items.get(index).getIfsc());
                } else if (items.get(index).getServiceCode().equalsIgnoreCase("TPACQTRF") || items.get(index).getServiceCode().equalsIgnoreCase("TPACLTRF")
                        || items.get(index).getServiceCode().equalsIgnoreCase("OWNACTRF") || items.get(index).getServiceCode().equalsIgnoreCase("TRF2LOAN")) {
                    listener.onAction("QUICK_REPEAT_DTL", items.get(index).getBeneficiaryAccount() + "|" + items.get(index).getServiceCode());
                } else {
                    // The code comes first here, so onAction's REPEAT_DTL branch makes it the nick
                    // name and the account the title.
                    listener.onAction("REPEAT_DTL", items.get(index).getBeneficiaryCode() + "|" + items.get(index).getBeneficiaryAccount());
                }
            }
        }

        /**
         * Fills one recipient tile. Billers show their logo from remarks and their name, or their
         * code when the name is empty, in title case, so "CITY POWER" shows as "City Power". Other
         * recipients get the bank icon chosen from the first four IFSC letters, as the transaction
         * rows do.
         */
        @Override
        public void onBindViewHolder(RepeatViewHolder holder, int position) {
            holder.titleText.setTypeface(AppState.typefaceText);
            holder.nameText.setTypeface(AppState.typefaceText);
            try {
                if (items.get(position).getRemarks() != null && items.get(position).getRemarks().startsWith("https://payments.billdesk.com")) {
                    try {
                        String imageUrl = items.get(position).getRemarks();
                        Picasso.get()
                                .load(imageUrl)
                                .transform(new CircleTransform())
                                .into(holder.icon);
                    } catch (Exception ex) {
                        try {
                            String imageUrl = items.get(position).getRemarks();
                            Picasso.get()
                                    .load(imageUrl)
                                    .into(holder.icon);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    if (items.get(position).getBeneficiaryName() != null && !items.get(position).getBeneficiaryName().equalsIgnoreCase("")) {
                        holder.nameText.setText(WordUtils.capitalizeFully(items.get(position).getBeneficiaryName()));
                    } else {
                        holder.nameText.setText(WordUtils.capitalizeFully(items.get(position).getBeneficiaryCode()));
                    }
                } else {
                    int bankIconId = context.getResources().getIdentifier("@drawable/ic_bank_jaka",
                            null, context.getPackageName());
                    Drawable bankIcon = context.getResources().getDrawable(bankIconId);
                    if (items.get(position).getIfsc() != null) {
                        bankIconId = context.getResources().getIdentifier("@drawable/ic_bank_" + items.get(position).getIfsc().toLowerCase().substring(0, 4),
                                null, context.getPackageName());
                        if (bankIconId > 0) {
                            bankIcon = context.getResources().getDrawable(bankIconId);
                        } else {
                            bankIconId = context.getResources().getIdentifier("@drawable/icn_account",
                                    null, context.getPackageName());
                            bankIcon = context.getResources().getDrawable(bankIconId);
                        }
                    }
                    holder.icon.setImageDrawable(bankIcon);
                    holder.icon.setVisibility(View.VISIBLE);
                    // The quick, own account and loan codes show the beneficiary name in title
                    // case, or the raw account when no name is set. Other codes show the
                    // beneficiary code in title case.
                    if (items.get(position).getServiceCode().equalsIgnoreCase("IMPSP2AQTRF") || items.get(position).getServiceCode().equalsIgnoreCase("IMPSP2AQFTRF")
                            || items.get(position).getServiceCode().equalsIgnoreCase("NEFTQTRF") || items.get(position).getServiceCode().equalsIgnoreCase("RTGSQTRF")
                            || items.get(position).getServiceCode().equalsIgnoreCase("TPACQTRF") || items.get(position).getServiceCode().equalsIgnoreCase("TPACLTRF")
                            || items.get(position).getServiceCode().equalsIgnoreCase("OWNACTRF") || items.get(position).getServiceCode().equalsIgnoreCase("TRF2LOAN")) {
                        if (items.get(position).getBeneficiaryName() != null && !items.get(position).getBeneficiaryName().equalsIgnoreCase("")) {
                            holder.nameText.setText(WordUtils.capitalizeFully(items.get(position).getBeneficiaryName()));
                        } else {
                            holder.nameText.setText(items.get(position).getBeneficiaryAccount());
                        }
                    } else {
                        holder.nameText.setText(WordUtils.capitalizeFully(items.get(position).getBeneficiaryCode()));
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Any exception while building the tile is only recorded above, so the tap handler is
            // still set, with the position as its tag.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(v -> onRepeatClicked(v));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public static class RepeatViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView nameText;
            public LinearLayout layout;
            public RelativeLayout background;
            public TextView titleText;

            public RepeatViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.payeeIcon);
                nameText = itemView.findViewById(R.id.payeeName);
                layout = itemView.findViewById(R.id.payeeLayout);
                background = itemView.findViewById(R.id.payeeBg);
                titleText = itemView.findViewById(R.id.payeeTitle);
            }
        }
    }

}

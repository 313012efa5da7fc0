/*
 * Searches bank branches by the text typed into a search box. Once the text reaches four
 * characters, a getBranchIFSC request is sent with that text as PIN_CODE. The BRNIFSC array in the
 * reply is turned into TxnDetails rows shown in a RecyclerView, and shorter text empties the list.
 * The watcher, the request builder, the response handler and every adapter share
 * TxnSummaryArryLst, so changing that list changes what is shown once the adapter is notified or
 * replaced.
 */
package com.jalnolin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class IfscSearchFragment2 extends BankingBaseFragment
{

    public View rootView;
    /**
     * The single row list: the watcher clears it, onServiceResponse refills it, and each
     * TxnHistoryAdapter built here wraps this same list rather than a copy.
     */
    public ArrayList<TxnDetails> TxnSummaryArryLst = new ArrayList<TxnDetails>();
    public LinearLayoutManager mLayoutManager;
    public RecyclerView recycleView;
    public TextInputEditText edt_search;

    public class SearchTextWatcher implements TextWatcher {
        public View mView;

        public SearchTextWatcher(View view) {
            mView = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Four or more characters start a new search; for example, "1234" searches but
                // "123" does not. The list is cleared and any current adapter notified first, so
                // old rows disappear while the request runs.
                if(edt_search.getText().toString().length()>= 4)
                {
                    TxnSummaryArryLst.clear();
                    if (recycleView.getAdapter() != null)
                        recycleView.getAdapter().notifyDataSetChanged();
                    // The operation name must match the one tested in addRequestParams and
                    // onServiceResponse.
                    searchBranches("getBranchIFSC");
                }
                else
                {
                    // Under four characters, the rows are cleared and a fresh adapter is set on
                    // the same list. This path also works before any adapter exists.
                    TxnSummaryArryLst.clear();
                    TxnHistoryAdapter viewTxnHistoryAdapter = new TxnHistoryAdapter(TxnSummaryArryLst);
                    recycleView.setAdapter(viewTxnHistoryAdapter);
                }
            }
        public void afterTextChanged(Editable s) {
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAccountChanged(HashMap<String, String> accountPurposeMap)
    {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The search box and list are looked up here, so the watcher and the response handler rely
        // on onCreateView having run first.
        rootView = inflater.inflate(
                R.layout.lc_ifsc, container, false);
        edt_search = (TextInputEditText)rootView.findViewById(R.id.edt_search);
        recycleView= (RecyclerView)rootView.findViewById(R.id.recycleView);
        recycleView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recycleView.setLayoutManager(mLayoutManager);
        // Attached last, after the RecyclerView is set up, because the watcher uses recycleView as
        // soon as text changes.
        edt_search.addTextChangedListener(new SearchTextWatcher(edt_search));
        return rootView;
    }

    /**
     * Adds the current search text as PIN_CODE only for getBranchIFSC. Any other operation returns
     * the request unchanged.
     */
    @Override
    public JSONObject addRequestParams(String operation, JSONObject jsonObjectRequest)
    {
        if (operation.equalsIgnoreCase("getBranchIFSC"))
        {
            jsonObjectRequest.put("PIN_CODE",String.valueOf(edt_search.getText()));

        }
        return jsonObjectRequest;
    }
    /**
     * Handles the reply to a branch search: it shows an error against the search box, or rebuilds
     * the rows and swaps in a new adapter.
     */
    @Override
    public void onServiceResponse(String operation, JSONObject content)
    {if (!(AppState.isSessionActive() ||(AppState.getCustomerId()!=null) || AppState.getCustomerName() != null))
    {
        showSessionExpiredOnUi();
    }
    else {
        if (operation.equalsIgnoreCase("getBranchIFSC"))
        {
            // On a service error, the message is shown against the search box and the current rows
            // are left untouched.
            if (hasError()) {
                showTextInputMessageOnUi(getErrorMessage(),edt_search);
            }
            else
            {
                // Clearing before parsing means a reply with no BRNIFSC, or an empty one, ends
                // with an empty list.
                TxnSummaryArryLst.clear();
                JSONArray tranarry = (JSONArray)content.get("BRNIFSC");
                if(tranarry!= null && tranarry.size()>0)
                {
                    Iterator i = tranarry.iterator();
                    // take each value from the json array separately
                    while (i.hasNext()) {
                        JSONObject innerObj = (JSONObject) i.next();
                        TxnDetails txnDetail = new TxnDetails();
                        // Key mapping: BC goes to tranId, BI to date, BN to amount, BP to
                        // payeeName and BA to remarks. A missing key leaves that field unset.
                        if (innerObj.containsKey("BC"))
                            txnDetail.setTranId(innerObj.get("BC").toString());
                        if (innerObj.containsKey("BI"))
                            txnDetail.setDate(innerObj.get("BI").toString());
                        if (innerObj.containsKey("BN"))
                            txnDetail.setAmount(innerObj.get("BN").toString());
                        if (innerObj.containsKey("BP"))
                            txnDetail.setPayeeName(innerObj.get("BP").toString());
                        if (innerObj.containsKey("BA"))
                            txnDetail.setRemarks(innerObj.get("BA").toString());
                        TxnSummaryArryLst.add(txnDetail);
                    }
                }
                // Android views may only be changed on the UI thread, so the adapter swap is
                // posted there. getActivity() must be non-null, meaning the fragment must still be
                // attached.
                getActivity().runOnUiThread(() -> {
                    TxnHistoryAdapter viewTxnSummaryAdapter = new TxnHistoryAdapter(TxnSummaryArryLst);
                    recycleView.setAdapter(viewTxnSummaryAdapter);
                });
            }
        } } 
    }
    @Override
    public void handleOtpAction(String status) {

    }
    /**
     * Passes the operation name to requestService. addRequestParams and onServiceResponse both
     * check for that same name.
     */
    public final void searchBranches(String operation)
    {
        requestService(operation);
    }

    /**
     * Shows one lc_ifsc_sub row per TxnDetails. It keeps the given list by reference, so
     * getItemCount reflects later changes to that list.
     */
    public static class TxnHistoryAdapter extends RecyclerView.Adapter<TxnHistoryAdapter.TxnListViewHolder> {

        public final List<TxnDetails> list;

        public TxnHistoryAdapter(List<TxnDetails> list) {
            this.list = list;
        }

        @Override
        public TxnHistoryAdapter.TxnListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_ifsc_sub, parent, false);

            return new TxnHistoryAdapter.TxnListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TxnHistoryAdapter.TxnListViewHolder holder, int position) {

            // Every label and value view gets AppState.typeface on each bind, including recycled
            // rows.
            holder.lblbranchcode.setTypeface(AppState.typeface);
            holder.branchcode.setTypeface(AppState.typeface);
            holder.lblifsclno.setTypeface(AppState.typeface);
            holder.ifsclno.setTypeface(AppState.typeface);
            holder.lblbranchname.setTypeface(AppState.typeface);
            holder.branchname.setTypeface(AppState.typeface);
            holder.lblpincode.setTypeface(AppState.typeface);
            holder.pincode.setTypeface(AppState.typeface);
            holder.lbladdress.setTypeface(AppState.typeface);
            holder.address.setTypeface(AppState.typeface);

            // Must stay in step with the key mapping in onServiceResponse, because getter names do not
            // match the fields shown.
            holder.branchcode.setText(list.get(position).getTranId());
            // In this mapping, branchcode shows BC, ifsclno BP, branchname BN, pincode BI and
            // address BA.
            holder.ifsclno.setText(list.get(position).getPayeeName());
            holder.branchname.setText(list.get(position).getAmount());
            holder.pincode.setText(list.get(position).getDate());
            holder.address.setText(list.get(position).getRemarks());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        /**
         * Looks up all ten TextViews once per inflated row, so binding only sets text and
         * typeface.
         */
        public static class TxnListViewHolder extends RecyclerView.ViewHolder {

            public TextView lblbranchcode,branchcode,lblifsclno,ifsclno,lblbranchname,branchname,lblpincode,pincode,lbladdress,address;

            public TxnListViewHolder(View itemView) {
                super(itemView);
                lblbranchcode=itemView.findViewById(R.id.lblbranchcode);
                branchcode=itemView.findViewById(R.id.branchcode);
                lblifsclno=itemView.findViewById(R.id.lblifscno);
                ifsclno=itemView.findViewById(R.id.ifscno);
                lblbranchname=itemView.findViewById(R.id.lblbranchname);
                branchname=itemView.findViewById(R.id.branchname);
                lblpincode=itemView.findViewById(R.id.lblpincode);
                pincode=itemView.findViewById(R.id.pincode);
                lbladdress=itemView.findViewById(R.id.lbladdress);
                address=itemView.findViewById(R.id.address);
            }
        }
    }

}

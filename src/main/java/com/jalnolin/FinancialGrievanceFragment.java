/*
 * Shows the transactions held in AppState as a list and lets the user raise a complaint on one of
 * them. The flow has five steps. onCreateView builds the item list and the adapter. A row's check
 * button reaches onAction through the listener. onAction copies that row into the fragment's
 * fields and opens a ComplaintSheet. onComplaintSubmitted either shows a message or starts a
 * service request. The chosen transaction must be stored in those fields before any request is
 * sent, because addRequestParams reads them when it builds the body and onServiceResponse may send
 * a second request from the same values.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class FinancialGrievanceFragment extends BankingBaseFragment implements ServiceCallback {
    public RecyclerView recyclerView;
    public TransactionAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * The same list instance is handed to the adapter, so filling it later in onCreateView changes
     * what the adapter shows without a new adapter.
     */
    public ArrayList<TransactionItem2> items = new ArrayList<>();
    public ServiceCallback listener;
    public View rootView;
  public TextView noteView;
  /**
   * Stays empty until the "CONTACT_NUM" argument is read, and is only used inside the fraud and
   * wrong-beneficiary messages.
   */
  public String contactNum="";
  /**
   * onAction sets these from the tapped row, and onComplaintSubmitted sets reason and txnType.
   * addRequestParams reads them, and they stay set so the submitODR request sent after
   * blockUPIMPSComplaints succeeds carries the same transaction.
   */
  public String txnDate,txnType,serialNo,tranId,reason,amount,description;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lc_financial_list, container, false);
        // The adapter calls back through this listener, which sends row clicks to onAction.
        listener = this;
        noteView =  rootView.findViewById(R.id.txtNote);
        // The note starts hidden and becomes visible only when AppState.noteText holds a non-empty
        // string.
        noteView.setVisibility(View.GONE);
        noteView.setTypeface(AppState.regularFont);

        recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransactionAdapter(items, listener, getActivity());
        recyclerView.setAdapter(adapter);
        // The fragment must be created with an arguments bundle; "ACNT_NUMBER" from the same
        // bundle is read later in addRequestParams.
        contactNum = getArguments().getString("CONTACT_NUM");
        if(!AppState.noteText.equalsIgnoreCase("")){
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(AppState.noteText);
        }
        // The list is a field that outlives the view, so it is emptied first to avoid duplicate
        // rows when onCreateView runs again.
        items.clear();
        // A null or empty array leaves the list empty, and the screen then shows no rows.
        if(AppState.getTransactionsArray()!=null&&AppState.getTransactionsArray().size()>0){
            for (Object item: AppState.getTransactionsArray()) {
                // Each element is cast to JSONObject, and all six keys must be present with
                // non-null values because toString is called on each result of get.
                JSONObject entry = (JSONObject)item;
                TransactionItem2 transaction = new TransactionItem2();
                transaction.setTranId(entry.get("tranId").toString());
                transaction.setTranAmount(entry.get("tranAmount").toString());
                transaction.setTranDesc(entry.get("tranDesc").toString());
                transaction.setTranType(entry.get("tranType").toString());
                transaction.setSerialNo(entry.get("serialNo").toString());
                transaction.setTranDate(entry.get("tranDate").toString());
                items.add(transaction);
            }
        }

        return rootView;
    }
    @Override
    public void onAction(String action, String position) {
        // Only the "CHECK" action is handled. The position string is the index the adapter stored
        // in the button's tag; for example "2" is parsed to 2 and selects items.get(2).
        if(action.equalsIgnoreCase("CHECK")){
            int pos = Integer.parseInt(position);
            txnDate = items.get(pos).getTranDate();
            txnType = items.get(pos).getTranType();
            serialNo = items.get(pos).getSerialNo();
            tranId = items.get(pos).getTranId();
            amount = items.get(pos).getTranAmount();
            description = items.get(pos).getTranDesc();
            // The lambda keeps a reference to this dialog so onComplaintSubmitted can dismiss it
            // after handling the result.
            ComplaintSheet fullScreenDialog = new ComplaintSheet(txnType);
            fullScreenDialog.setListener((action1, reason, txnType) -> onComplaintSubmitted(fullScreenDialog, action1, reason, txnType));
            fullScreenDialog.setCancelable(true);
            fullScreenDialog.show(getActivity().getSupportFragmentManager(), "SHOW_DATE_PICKER");
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * The reason text is checked before the transaction type. The two fixed reasons only show a
     * message with contactNum and send nothing. Otherwise type "U" or "F" (any case) goes through
     * blockUPIMPSComplaints, and every other type goes straight to submitODR. For example, any
     * other reason with type "u" sends blockUPIMPSComplaints, and with type "N" sends submitODR.
     * The parameter txnType hides the field, so the field is assigned explicitly.
     */
    private void onComplaintSubmitted(ComplaintSheet dialog, String action,String reason,String txnType )
    {
        if (action.equalsIgnoreCase("SUBMIT")) {
            this.reason = reason;
            this.txnType = txnType;
            // Matching is on the whole reason text, ignoring case, so it must equal the string the
            // ComplaintSheet returns.
            if(this.reason.equalsIgnoreCase("Happened without my knowledge / Fraudulent")){
                showTitledFinishOnUi("To report fraud call "+contactNum,getResources().getString(R.string.financial_grievance));
            } else if(this.reason.equalsIgnoreCase("Fund transferred to wrong beneficiary")){
                showTitledFinishOnUi("Lodge complaint with customer care "+contactNum+" or branch",getResources().getString(R.string.financial_grievance));
            }else if (txnType.equalsIgnoreCase("U")||txnType.equalsIgnoreCase("F")){
                sendRequest("blockUPIMPSComplaints");
            }else {
                sendRequest("submitODR");
            }
            // The dialog is dismissed after every result, and any action other than "SUBMIT" does
            // nothing else.
            dialog.dismiss();
        }else{
            dialog.dismiss();
        }
    }


 /**
  * Binds each TransactionItem2 to a row and reports check-button taps to the listener as a "CHECK"
  * action with the row index.
  */
 public static class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

        public final List<TransactionItem2> items;
        public ServiceCallback listener;
        public Context context;
        public TransactionAdapter(List<TransactionItem2> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_financial_list_sub, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder holder, int i) {
            // Fonts are set on every bind, so a recycled row always ends up with the AppState
            // fonts.
            TransactionViewHolder.getLblType(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getType(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getLblAmount(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getAmount(holder).setTypeface(AppState.boldFont);
            TransactionViewHolder.getLblReferenceNo(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getReferenceNo(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getLblDescription(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getDescription(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getCheckButton(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getLblStatus(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getStatus(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getLblStatusMsg(holder).setTypeface(AppState.regularFont);
            TransactionViewHolder.getStatusMsg(holder).setTypeface(AppState.regularFont);
            // The amount is shown after a literal backtick and a space.
            TransactionViewHolder.getAmount(holder).setText("` "+items.get(i).getTranAmount());
            TransactionViewHolder.getReferenceNo(holder).setText(items.get(i).getTranId());
            TransactionViewHolder.getDescription(holder).setText(items.get(i).getTranDesc());
            // A row with a non-empty status shows the status block and hides the check button, so
            // it cannot be picked from this list. A row without one shows the button instead. Both
            // branches set all three views because rows are recycled.
            if(items.get(i).getStatus()!=null&&!items.get(i).getStatus().equalsIgnoreCase("")){
                TransactionViewHolder.getSplit(holder).setVisibility(View.VISIBLE);
                TransactionViewHolder.getStatusLayout(holder).setVisibility(View.VISIBLE);
                TransactionViewHolder.getCheckButton(holder).setVisibility(View.GONE);
                TransactionViewHolder.getStatus(holder).setText(items.get(i).getStatus());
                TransactionViewHolder.getStatusMsg(holder).setText(items.get(i).getStatusMsg());
                // Only the statuses "C" and "Completed", ignoring case, turn the status text
                // green.
                if (items.get(i).getStatus().equalsIgnoreCase("C") || items.get(i).getStatus().equalsIgnoreCase("Completed")) {
                    TransactionViewHolder.getStatus(holder).setTextColor(context.getResources().getColor(R.color.green));
                }
            }else{
                TransactionViewHolder.getSplit(holder).setVisibility(View.GONE);
                TransactionViewHolder.getStatusLayout(holder).setVisibility(View.GONE);
                TransactionViewHolder.getCheckButton(holder).setVisibility(View.VISIBLE);
            }

            // The tag holds the index at bind time, and onItemClick reads it back to tell the
            // listener which row was tapped.
            TransactionViewHolder.getCheckButton(holder).setTag(i);
            TransactionViewHolder.getCheckButton(holder).setOnClickListener(v -> onItemClick(v));
        }

     private void onItemClick(View view) {
         int position = (Integer) view.getTag();
         // The tap is forwarded only when BankingBaseFragment.isClickAllowed returns true.
         if(BankingBaseFragment.isClickAllowed()){
             listener.onAction("CHECK", String.valueOf(position));
         }

     }

        @Override
        public int getItemCount() {
            return items.size();
        }

     /**
      * Looks up every view of a row once per inflated row, so binding does not repeat
      * findViewById.
      */
     public static class TransactionViewHolder extends RecyclerView.ViewHolder {
            public TextView lblType,type,lblAmount,amount,lblReferenceNo,referenceNo,lblDescription,description,status,statusMsg,lblStatus,lblStatusMsg;
            public LinearLayout statusLayout;
            public AppCompatButton checkButton;
         public View split;
            public TransactionViewHolder(View itemView) {
                super(itemView);
                lblType = itemView.findViewById(R.id.lbltype);
                type = itemView.findViewById(R.id.type);
                lblAmount = itemView.findViewById(R.id.lblamount);
                amount = itemView.findViewById(R.id.amount);
                lblReferenceNo = itemView.findViewById(R.id.lblreferenceNo);
                referenceNo = itemView.findViewById(R.id.referenceNo);
                lblDescription = itemView.findViewById(R.id.lbldescription);
                description = itemView.findViewById(R.id.description);
                checkButton = itemView.findViewById(R.id.check_button);
                split = itemView.findViewById(R.id.split);
                statusLayout = itemView.findViewById(R.id.statusLayout);
                lblStatus = itemView.findViewById(R.id.lblstatus);
                status = itemView.findViewById(R.id.status);
                lblStatusMsg = itemView.findViewById(R.id.lblstatusMsg);
                statusMsg = itemView.findViewById(R.id.statusMsg);
            }
         /**
          * Each static accessor returns one cached view of the holder it is given, and
          * onBindViewHolder uses them to reach the row's views.
          */
         public static TextView getLblType(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.lblType;
         }
         public static TextView getType(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.type;
         }
         public static TextView getStatus(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.status;
         }
         public static TextView getLblStatusMsg(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.lblStatusMsg;
         }
         public static TextView getStatusMsg(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.statusMsg;
         }
         public static View getSplit(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.split;
         }
         public static LinearLayout getStatusLayout(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.statusLayout;
         }
         public static TextView getLblAmount(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.lblAmount;
         }
         public static TextView getAmount(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.amount;
         }
         public static TextView getLblReferenceNo(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.lblReferenceNo;
         }
         public static TextView getReferenceNo(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.referenceNo;
         }
         public static TextView getLblDescription(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.lblDescription;
         }
         public static TextView getDescription(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.description;
         }
         public static AppCompatButton getCheckButton(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.checkButton;
         }
         public static TextView getLblStatus(TransactionViewHolder transactionViewHolder) {
             return transactionViewHolder.lblStatus;
         }
     }
    }
    /**
     * The process name chosen here selects the branch in both addRequestParams and onServiceResponse.
     */
    public final void sendRequest(String process) {
        requestService(process);
    }

    @Override
    public JSONObject addRequestParams(String processName, JSONObject jBody){
       if(processName.equals("submitODR")){
           jBody.put("ACNT_NUMBER", getArguments().getString("ACNT_NUMBER"));
           jBody.put("TXN_DATE", txnDate);
           jBody.put("TXN_TYPE", txnType);
           jBody.put("SERIAL_NO", serialNo);
           jBody.put("TRAN_ID", tranId);
           jBody.put("REASON", reason);
       }else if(processName.equals("blockUPIMPSComplaints")){
           jBody.put("ACCOUNT_NUMBER", getArguments().getString("ACNT_NUMBER"));
           jBody.put("TRAN_DATE", txnDate);
           jBody.put("AMOUNT", amount);
           jBody.put("TRAN_DESC", description);
       }
        return jBody;
    }


    @Override
    public void onServiceResponse(String processName, JSONObject response) {
        try{

            // The login check comes first, so a logged-out user sees only the session-expired
            // message whatever the process.
            if(!AppState.isLoggedIn()){
                showSessionExpiredOnUi();
            }else{
                if(processName.equals("submitODR")) {
                    if(hasError()){
                        showTitledFinishOnUi(getErrorMessage(),getResources().getString(R.string.financial_grievance));
                    }else{
                        // String.valueOf turns a missing "successMessage" into the text "null"
                        // rather than throwing.
                        showTitledMessageOnUi(String.valueOf(response.get("successMessage")),getResources().getString(R.string.financial_grievance));
                    }
                }else if(processName.equals("blockUPIMPSComplaints")) {
                    if(hasError()){
                        showFinishMessageOnUi(getErrorMessage());
                    }else{
                        // After blockUPIMPSComplaints succeeds it is followed by submitODR, using
                        // the same stored transaction fields. The user therefore sees the
                        // submitODR result, or the block error if that first step fails.
                        sendRequest("submitODR");
                    }
                }
            }

        }catch(Exception e){
            // Any exception raised while handling the response is recorded in Crashlytics and not
            // shown to the user.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }
}

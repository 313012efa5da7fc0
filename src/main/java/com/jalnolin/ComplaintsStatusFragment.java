/*
 * Builds a scrolling list of complaint cases and handles the reply to the submitODR service. When
 * the view is created, each JSON entry from AppState.getStatusDetails() is mapped into a
 * PaymentRecord and placed in a list that the nested ComplaintsAdapter shares by reference. The
 * adapter binds each record into a row holder, hides optional rows that are empty and colours the
 * status green or red. As a ServiceCallback, the fragment adds five submitODR request parameters
 * from its public fields and shows a success or error message when the reply comes back.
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

/**
 * Lists complaint cases taken from AppState.getStatusDetails() and handles the submitODR service
 * result.
 */
public class ComplaintsStatusFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * The adapter is handed this same list object, so whatever is added here is what it displays.
     */
    public ArrayList<PaymentRecord> complaints = new ArrayList<>();
    public View rootView;
    
    /**
     * These values become the submitODR request parameters. Nothing in this class assigns them, so
     * they must be set before that request is built, or nulls are put into it.
     */
    public String serialNumber, transactionDate, transactionType, transactionId, reason;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ComplaintsAdapter adapter;
    public ServiceCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_complaints_status_list, container, false);
        
        // The fragment hands itself to the adapter as its ServiceCallback.
        listener = this;
        recyclerView = rootView.findViewById(R.id.recycleView);
        // Tells RecyclerView that changes to the adapter's content do not change the
        // RecyclerView's own size, so item changes do not force it to re-measure itself.
        recyclerView.setHasFixedSize(true);
        
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        
        // The adapter gets the list before it is filled. The filling below still finishes before
        // the view is returned, so the first layout pass reads the full list. No notify call is
        // made here, so a later change to the list is not announced to the adapter.
        adapter = new ComplaintsAdapter(complaints, listener, getActivity());
        recyclerView.setAdapter(adapter);
        
        // Load complaints from AppState
        complaints.clear();
        // The list is cleared just above because onCreateView runs again whenever the view is
        // recreated on the same fragment instance, and entries would otherwise repeat. A null or
        // empty status list leaves it empty.
        if (AppState.getStatusDetails() != null && AppState.getStatusDetails().size() > 0) {
            for (Object beneficiaryObj : AppState.getStatusDetails()) {
                // Every element must be a JSONObject; any other type throws ClassCastException out
                // of onCreateView.
                JSONObject beneficiary = (JSONObject) beneficiaryObj;
                PaymentRecord complaint = new PaymentRecord();
                
                // Keys are copied by name into PaymentRecord fields that do not share their names:
                // createdDate goes to code, caseNumber to id, category to date, casestatus to
                // status, seriveType to type and requsetType to requestType. A missing key leaves
                // that field untouched, while a key present with a null value makes toString
                // throw.
                if (beneficiary.containsKey("createdDate")) {
                    complaint.setCode(beneficiary.get("createdDate").toString());
                }
                if (beneficiary.containsKey("caseNumber")) {
                    complaint.setId(beneficiary.get("caseNumber").toString());
                }
                if (beneficiary.containsKey("category")) {
                    complaint.setDate(beneficiary.get("category").toString());
                }
                if (beneficiary.containsKey("casestatus")) {
                    complaint.setStatus(beneficiary.get("casestatus").toString());
                }
                if (beneficiary.containsKey("seriveType")) {
                    complaint.setType(beneficiary.get("seriveType").toString());
                }
                if (beneficiary.containsKey("requsetType")) {
                    complaint.setRequestType(beneficiary.get("requsetType").toString());
                }
                // tranDate, amount and remarks fall back to an empty string when absent. The
                // adapter calls equalsIgnoreCase on these three values and expects a String from
                // each of them.
                if (beneficiary.containsKey("tranDate")) {
                    complaint.setReference(beneficiary.get("tranDate").toString());
                } else {
                    complaint.setReference("");
                }
                if (beneficiary.containsKey("amount")) {
                    complaint.setDescription(beneficiary.get("amount").toString());
                } else {
                    complaint.setDescription("");
                }
                if (beneficiary.containsKey("remarks")) {
                    complaint.setRemarks(beneficiary.get("remarks").toString());
                } else {
                    complaint.setRemarks("");
                }
                
                complaints.add(complaint);
            }
        }
        
        return rootView;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onServiceResponse(String serviceName, JSONObject response) {
        // The session check comes first. If the session has ended, the expired-session message is
        // shown and the reply is not read at all, whatever the service name.
        try {
            if (!AppState.isSessionActive()) {
                showSessionExpiredOnUi();
                return;
            }
            
            // Only submitODR is handled; replies from any other service are ignored. A null
            // serviceName throws here and ends up in the catch below.
            if (serviceName.equals("submitODR")) {
                // hasError and getErrorMessage read error state kept by the base class, not the
                // response passed in.
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    // String.valueOf turns a missing successMessage into the text "null". For
                    // example, a reply without that key shows "null" as the finish message.
                    String successMessage = String.valueOf(response.get("successMessage"));
                    showFinishMessageOnUi(successMessage);
                }
            }
        } catch (Exception e) {
            // Every exception in this handler is recorded to Crashlytics and swallowed, so the
            // user then sees no message at all.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
        // No implementation needed
    }

    @Override
    public void handleOtpAction(String action) {
        // No implementation needed
    }

    @Override
    public JSONObject addRequestParams(String serviceName, JSONObject request) {
        // The same request object is changed and returned. For submitODR, five keys are copied
        // from the public fields; for any other service the request comes back as it was.
        if (serviceName.equals("submitODR")) {
            request.put("TXN_DATE", transactionDate);
            request.put("TXN_TYPE", transactionType);
            request.put("SERIAL_NO", serialNumber);
            request.put("TRAN_ID", transactionId);
            request.put("REASON", reason);
        }
        return request;
    }

    @Override
    public void onAction(String action, String value) {
        // No implementation needed
    }

    /**
     * Reads the shared list on each call, so its size and contents are always the fragment's
     * current list. The context supplies the status colours.
     */
    public static class ComplaintsAdapter extends RecyclerView.Adapter<ComplaintsAdapter.ComplaintViewHolder> {

        public final List<PaymentRecord> complaints;
        public Context context;
        public ServiceCallback listener;

        public ComplaintsAdapter(final List<PaymentRecord> complaints, ServiceCallback listener, Context context) {
            this.complaints = complaints;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(final ComplaintViewHolder holder, int position) {
            // Set fonts
            ComplaintViewHolder.getCategoryLabel(holder).setTypeface(AppState.regularFont);
            // Typefaces are applied again on every bind rather than once per holder.
            ComplaintViewHolder.getCategoryValue(holder).setTypeface(AppState.mediumFont);
            ComplaintViewHolder.getDateLabelView(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getDateValueView(holder).setTypeface(AppState.mediumFont);
            ComplaintViewHolder.getCaseNoLabelView(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getCaseNoValueView(holder).setTypeface(AppState.mediumFont);
            ComplaintViewHolder.getServiceTypeLabel(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getServiceTypeValue(holder).setTypeface(AppState.mediumFont);
            ComplaintViewHolder.getRequestTypeLabel(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getRequestTypeValue(holder).setTypeface(AppState.mediumFont);
            ComplaintViewHolder.getCheckButton(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getTranDateLabel(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getTranDateValue(holder).setTypeface(AppState.mediumFont);
            ComplaintViewHolder.getAmountLabel(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getAmountValue(holder).setTypeface(AppState.boldFont);
            ComplaintViewHolder.getStatusLabel(holder).setTypeface(AppState.regularFont);
            ComplaintViewHolder.getStatusValue(holder).setTypeface(AppState.mediumFont);
            
            // Set values
            ComplaintViewHolder.getDateValueView(holder).setText(complaints.get(position).getCode());
            // Each view shows the record field filled from its JSON key. The date view shows code,
            // which holds createdDate, and the category view shows date, which holds category.
            ComplaintViewHolder.getCaseNoValueView(holder).setText(complaints.get(position).getId());
            ComplaintViewHolder.getCategoryValue(holder).setText(complaints.get(position).getDate());
            ComplaintViewHolder.getStatusValue(holder).setText(complaints.get(position).getStatus());
            ComplaintViewHolder.getServiceTypeValue(holder).setText(complaints.get(position).getType());
            ComplaintViewHolder.getRequestTypeValue(holder).setText(complaints.get(position).getRequestType());
            // The transaction-date rows are hidden when the value is empty or the text "null" in
            // any case. Both branches set visibility because holders are recycled, and a row
            // hidden for one record would otherwise stay hidden for the next.
            ComplaintViewHolder.getTranDateValue(holder).setText(complaints.get(position).getReference());
            
            // Handle optional fields - Transaction Date
            if (!complaints.get(position).getReference().equalsIgnoreCase("") && 
                !complaints.get(position).getReference().equalsIgnoreCase("null")) {
                ComplaintViewHolder.getTranDateLabel(holder).setVisibility(View.VISIBLE);
                ComplaintViewHolder.getTranDateValue(holder).setVisibility(View.VISIBLE);
            } else {
                ComplaintViewHolder.getTranDateLabel(holder).setVisibility(View.GONE);
                ComplaintViewHolder.getTranDateValue(holder).setVisibility(View.GONE);
            }
            
            // Handle optional fields - Amount
            ComplaintViewHolder.getAmountValue(holder).setText("` " + complaints.get(position).getDescription());
            // The amount text, with its fixed prefix, is set before this check, so it is written
            // even when the row ends up hidden. Empty and "null" hide the row in the same way as
            // the transaction date.
            if (!complaints.get(position).getDescription().equalsIgnoreCase("") && 
                !complaints.get(position).getDescription().equalsIgnoreCase("null")) {
                ComplaintViewHolder.getAmountLabel(holder).setVisibility(View.VISIBLE);
                ComplaintViewHolder.getAmountValue(holder).setVisibility(View.VISIBLE);
            } else {
                ComplaintViewHolder.getAmountLabel(holder).setVisibility(View.GONE);
                ComplaintViewHolder.getAmountValue(holder).setVisibility(View.GONE);
            }
            
            // Handle Remarks
            ComplaintViewHolder.getRemarksValue(holder).setText(complaints.get(position).getRemarks());
            // Remarks are hidden only when empty, so remarks holding the text "null" are still
            // shown.
            if (!complaints.get(position).getRemarks().equalsIgnoreCase("")) {
                ComplaintViewHolder.getRemarksLabel(holder).setVisibility(View.VISIBLE);
                ComplaintViewHolder.getRemarksValue(holder).setVisibility(View.VISIBLE);
            } else {
                ComplaintViewHolder.getRemarksLabel(holder).setVisibility(View.GONE);
                ComplaintViewHolder.getRemarksValue(holder).setVisibility(View.GONE);
            }

            // Set status color based on value
            if ("CLOSED".equalsIgnoreCase(complaints.get(position).getStatus()) || 
                "CLOSE".equalsIgnoreCase(complaints.get(position).getStatus()) || 
                "RESOLVED".equalsIgnoreCase(complaints.get(position).getStatus())) {
                // The status check ignores case. CLOSED, CLOSE and RESOLVED turn green, while any
                // other value, including a null status (equalsIgnoreCase returns false for null),
                // turns red. For example, "Resolved" is green and "PENDING" is red.
                ComplaintViewHolder.getStatusValue(holder).setTextColor(context.getResources().getColor(R.color.green));
            } else {
                ComplaintViewHolder.getStatusValue(holder).setTextColor(context.getResources().getColor(R.color.red));
            }
        }

        @Override
        public ComplaintsAdapter.ComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent so it gets the parent's layout params, but it
            // is not attached, because RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_complaints_list_sub, parent, false);
            return new ComplaintViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return complaints.size();
        }

        /**
         * Holds the row's views, looked up once per inflated row so that binding does not search
         * the layout again.
         */
        public static class ComplaintViewHolder extends RecyclerView.ViewHolder {
            public TextView categoryValue, dateLabel, dateValue, caseNoLabel, caseNoValue, 
                    statusValue, remarksLabel, remarksValue, serviceTypeLabel, serviceTypeValue, 
                    requestTypeLabel, requestTypeValue, tranDateLabel, tranDateValue, 
                    amountLabel, amountValue, statusLabel, statusMsgLabel, statusMsgValue, 
                    categoryLabel;
            public AppCompatButton checkButton;
            public View splitView;
            public LinearLayout statusLayout;

            public ComplaintViewHolder(final View v) {
                super(v);

                categoryLabel = v.findViewById(R.id.lblcategory);
                categoryValue = v.findViewById(R.id.category);
                dateLabel = v.findViewById(R.id.lbldate);
                dateValue = v.findViewById(R.id.date);
                caseNoLabel = v.findViewById(R.id.lblcaseNo);
                caseNoValue = v.findViewById(R.id.caseNo);
                serviceTypeLabel = v.findViewById(R.id.lblservicetype);
                serviceTypeValue = v.findViewById(R.id.servicetype);
                requestTypeLabel = v.findViewById(R.id.lblreqtype);
                requestTypeValue = v.findViewById(R.id.reqtype);
                
                tranDateLabel = v.findViewById(R.id.lbltrandate);
                // The transaction-date and amount rows start out hidden. onBindViewHolder then
                // sets their visibility for each record.
                tranDateLabel.setVisibility(View.GONE);
                tranDateValue = v.findViewById(R.id.trandate);
                tranDateValue.setVisibility(View.GONE);
                
                amountLabel = v.findViewById(R.id.lblamount);
                amountLabel.setVisibility(View.GONE);
                amountValue = v.findViewById(R.id.amount);
                amountValue.setVisibility(View.GONE);
                
                remarksLabel = v.findViewById(R.id.lblremarks);
                remarksValue = v.findViewById(R.id.remarks);
                
                checkButton = v.findViewById(R.id.check_button);
                splitView = v.findViewById(R.id.split);
                statusLayout = v.findViewById(R.id.statusLayout);
                statusLabel = v.findViewById(R.id.lblstatus);
                statusValue = v.findViewById(R.id.status);
                statusMsgLabel = v.findViewById(R.id.lblstatusMsg);
                statusMsgValue = v.findViewById(R.id.statusMsg);
            }

            /**
             * The static getters below only return the matching field of the holder passed in.
             */
            public static TextView getCategoryLabel(ComplaintViewHolder holder) {
                return holder.categoryLabel;
            }

            public static TextView getCategoryValue(ComplaintViewHolder holder) {
                return holder.categoryValue;
            }

            public static AppCompatButton getCheckButton(ComplaintViewHolder holder) {
                return holder.checkButton;
            }

            public static TextView getTranDateLabel(ComplaintViewHolder holder) {
                return holder.tranDateLabel;
            }

            public static TextView getTranDateValue(ComplaintViewHolder holder) {
                return holder.tranDateValue;
            }

            public static TextView getAmountLabel(ComplaintViewHolder holder) {
                return holder.amountLabel;
            }

            public static TextView getAmountValue(ComplaintViewHolder holder) {
                return holder.amountValue;
            }

            public static TextView getStatusLabel(ComplaintViewHolder holder) {
                return holder.statusLabel;
            }

            public static TextView getStatusValue(ComplaintViewHolder holder) {
                return holder.statusValue;
            }

            public static TextView getRemarksValue(ComplaintViewHolder holder) {
                return holder.remarksValue;
            }

            public static TextView getRemarksLabel(ComplaintViewHolder holder) {
                return holder.remarksLabel;
            }

            public static TextView getDateLabelView(ComplaintViewHolder holder) {
                return holder.dateLabel;
            }

            public static TextView getDateValueView(ComplaintViewHolder holder) {
                return holder.dateValue;
            }

            public static TextView getCaseNoLabelView(ComplaintViewHolder holder) {
                return holder.caseNoLabel;
            }

            public static TextView getCaseNoValueView(ComplaintViewHolder holder) {
                return holder.caseNoValue;
            }

            public static TextView getServiceTypeLabel(ComplaintViewHolder holder) {
                return holder.serviceTypeLabel;
            }

            public static TextView getServiceTypeValue(ComplaintViewHolder holder) {
                return holder.serviceTypeValue;
            }

            public static TextView getRequestTypeLabel(ComplaintViewHolder holder) {
                return holder.requestTypeLabel;
            }

            public static TextView getRequestTypeValue(ComplaintViewHolder holder) {
                return holder.requestTypeValue;
            }
        }
    }
}

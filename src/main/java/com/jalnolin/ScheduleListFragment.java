/*
 * Lists scheduled payments in a RecyclerView that shares its list with AppState.pendingAlerts, and
 * handles the replies of three services. A view or delete tap stores the schedule's SRN in
 * selectedSrn and then requests a service; addRequestParams reads that field to fill the request.
 * A status reply opens a PostLanding screen. A delete reply shows a dialog whose OK requests
 * getPayeeLanding, and that reply refills the shared list and redraws it on the UI thread. The add
 * button starts a fund transfer, and a successful result finishes the host activity.
 */
package com.jalnolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The fragment acts as its own ServiceCallback: it receives service replies and also the row
 * actions its adapter reports.
 */
public class ScheduleListFragment extends BankingBaseFragment implements ServiceCallback{

    /**
     * SRN of the row last tapped; onAction sets it before any request and cancelDelete resets it
     * to "".
     */
    public String selectedSrn;
    public TextView noRecordText,addScheduleText;
    public View rootView;
    public RecyclerView recyclerView;
    public ScheduleAdapter adapter;
    public RelativeLayout addScheduleButton;
    public LinearLayoutManager layoutManager;
    /**
     * Replaced in onCreateView by the AppState.pendingAlerts object itself, so the adapter,
     * AppState and this field all point at one list.
     */
    public ArrayList<TransactionRecord> schedules = new ArrayList<>();
    public ServiceCallback callback;

    @Override
    public void onServiceResponse(String service, JSONObject response) {
        try {
            // When AppState.isLoggedIn() is false, every reply is discarded and only the
            // session-expired UI is shown.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }
            // Each SCHEDULE_DTLS entry becomes a ScheduleDetail, and keys missing from an entry
            // leave that field unset.
            if (service.equalsIgnoreCase("getScheduledTxnStatus")) {
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {

                    ArrayList<ScheduleDetail> list = new ArrayList<>();
                    JSONArray res = (JSONArray) response.get("SCHEDULE_DTLS");
                    ScheduleDetail detail;
                    // A missing or empty SCHEDULE_DTLS still opens the view screen, with an empty
                    // detail list.
                    if (res != null && res.size() > 0) {
                        for (Object sch : res) {
                            JSONObject scheduleJsonObj = (JSONObject) sch;
                            detail = new ScheduleDetail();

                            if (scheduleJsonObj.containsKey("STATUS"))
                                detail.setStatus(scheduleJsonObj.get("STATUS").toString());
                            if (scheduleJsonObj.containsKey("SRN"))
                                detail.setSrn(scheduleJsonObj.get("SRN").toString());
                            if (scheduleJsonObj.containsKey("SCH_DATE"))
                                detail.setScheduleDate(scheduleJsonObj.get("SCH_DATE").toString());

                            list.add(detail);
                        }
                    }
                    Intent intent = new Intent(getActivity(), PostLanding.class);
                    intent.putExtra("OPEN", "VIEW_SCHEDULE");
                    intent.putExtra("TITLE", getResources().getString(R.string.scheduleView));
                    intent.putExtra("SRN", selectedSrn);
                    intent.putExtra("SCHEDULE_VIEW", list);
                    // Passes the whole shared schedule list along with the details of the selected
                    // SRN.
                    intent.putExtra("SCHEDULE_LIST", AppState.pendingAlerts);
                    startActivity(intent);
                }
            } else if(service.equalsIgnoreCase("deleteSchedulePayment")){
                if (hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    String responseMessage = String.valueOf(response.get("successMessage"));
                    showSuccessMessage(responseMessage);
                }
            }
            else if(service.equalsIgnoreCase("getPayeeLanding") && !hasError()){
                // Clearing first makes each reply replace the list instead of appending, and
                // clears AppState.pendingAlerts too, since it is the same object.
                schedules.clear();
                JSONArray res = (JSONArray) response.get("SCHEDULE_DTLS");
                TransactionRecord item;
                if (res != null && res.size() > 0) {
                    for (Object schedule : res) {
                        JSONObject scheduleJsonObj = (JSONObject) schedule;
                        item = new TransactionRecord();
                        // Keys go into setters whose names differ from them; the adapter reads
                        // each value back through the matching getter, e.g. SRN is stored with
                        // setDate and is what getDate returns for row actions.
                        if (scheduleJsonObj.containsKey("ACNT_NUMBER"))
                            item.setEmail(scheduleJsonObj.get("ACNT_NUMBER").toString());
                        if (scheduleJsonObj.containsKey("DEST_AC_NUM"))
                            item.setAmount(scheduleJsonObj.get("DEST_AC_NUM").toString());
                        if (scheduleJsonObj.containsKey("TRAN_AMOUNT"))
                            item.setToken(scheduleJsonObj.get("TRAN_AMOUNT").toString());
                        if (scheduleJsonObj.containsKey("FREQUENCY"))
                            item.setStatus(scheduleJsonObj.get("FREQUENCY").toString());
                        if (scheduleJsonObj.containsKey("SRN"))
                            item.setDate(scheduleJsonObj.get("SRN").toString());
                        if (scheduleJsonObj.containsKey("NO_OF_SI"))
                            item.setReference(scheduleJsonObj.get("NO_OF_SI").toString());
                        if (scheduleJsonObj.containsKey("LAST_EXEC_DATE"))
                            item.setTime(scheduleJsonObj.get("LAST_EXEC_DATE").toString());
                        if (scheduleJsonObj.containsKey("PAYEE_NICK"))
                            item.setId(scheduleJsonObj.get("PAYEE_NICK").toString());
                        if (scheduleJsonObj.containsKey("NICK_NAME"))
                            item.setCode(scheduleJsonObj.get("NICK_NAME").toString());
                        if (scheduleJsonObj.containsKey("IFSC"))
                            item.setMobile(scheduleJsonObj.get("IFSC").toString());
                        if (scheduleJsonObj.containsKey("NAME"))
                            item.name = scheduleJsonObj.get("NAME").toString();
                        if (scheduleJsonObj.containsKey("SERVICE"))
                            item.setType(scheduleJsonObj.get("SERVICE").toString());
                        if (scheduleJsonObj.containsKey("MOBILE_NUM"))
                            item.setLabel(scheduleJsonObj.get("MOBILE_NUM").toString());
                        else{
                            item.setLabel("");
                        }
                        if (scheduleJsonObj.containsKey("BANK_NAME"))
                            item.setExtra(scheduleJsonObj.get("BANK_NAME").toString());
                        else{
                            item.setExtra("");
                        }
                        if (scheduleJsonObj.containsKey("MMID"))
                            item.setBranch(scheduleJsonObj.get("MMID").toString());
                        else{
                            item.setBranch("");
                        }
                        schedules.add(item);
                    }
                }
                // refreshList touches views and must run on the UI thread; if the fragment is
                // detached, getActivity() is null and the exception goes to the catch below.
                getActivity().runOnUiThread(() -> refreshList());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Switches between the list and the empty-state text from the current size, then redraws every
     * row because the list may have been fully replaced.
     */
    private void refreshList(){
        if (schedules.size() > 0) {
            noRecordText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            noRecordText.setText("");
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            noRecordText.setText("No Schedule available!");
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onAccountChanged(HashMap<String, String> account) {
    }

    /**
     * Only "VIEW" and "DELETE" are handled, case-insensitively; other actions do nothing.
     */
    @Override
    public void onAction(String action, String srn) {
        if(action.equalsIgnoreCase("VIEW")){
            selectedSrn = srn;
            requestService("getScheduledTxnStatus");
        }
        else if(action.equalsIgnoreCase("DELETE")){
            // The SRN is stored before the dialog opens so that confirmDelete, which receives no
            // SRN, can send it.
            selectedSrn = srn;
            new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Do you want to delete the record ?")
                    .setPositiveButton("OK", (dialogInterface, i) -> confirmDelete(dialogInterface, i))
                    .setNegativeButton("CANCEL",(dialogInterface, i) -> cancelDelete(dialogInterface, i))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Sends the delete for the SRN stored by onAction; its reply arrives in onServiceResponse.
     */
    private void confirmDelete(DialogInterface dialog, int id){
        requestService("deleteSchedulePayment");
    }
    private void cancelDelete(DialogInterface dialog, int id){
        // Clears the SRN so a cancelled delete leaves no row selected.
        selectedSrn = "";
    }
    @Override
    public void handleOtpAction(String action) {

    }
    public final void requestService(String type) {
        super.requestService(type);
    }

    @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Only a successful fund transfer is handled: its "NEXT" extra is forwarded and the host
         // activity closes with RESULT_OK.
         if (requestCode == AppConstants.FUND_TRANSFER) {
             if (resultCode == Activity.RESULT_OK) {
                 Intent returnIntent = new Intent();
                 returnIntent.putExtra("NEXT", data.getStringExtra("NEXT"));
                 getActivity().setResult(Activity.RESULT_OK, returnIntent);
                 getActivity().finish();
             }
         }
     }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.lc_payee_list_tab2, container, false);
        callback = this;
        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.headingTypeface);
        addScheduleText = rootView.findViewById(R.id.addschedule);
        addScheduleText.setTypeface(AppState.valueTypeface);
        addScheduleButton = rootView.findViewById(R.id.addScheduleBtn);
        // Must come before the adapter is built so the adapter is given this same shared list.
        schedules = AppState.pendingAlerts;
        recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleAdapter(schedules, callback, getActivity());
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set, since refreshList calls notifyDataSetChanged on it.
        refreshList();

        addScheduleButton.setOnClickListener(v -> openFundTransfer(v));

        return rootView;
    }

    /**
     * Guarded by isClickAllowed; the transfer result comes back to onActivityResult under
     * AppConstants.FUND_TRANSFER.
     */
    private void openFundTransfer(View v){
        if (isClickAllowed()) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FUNDTRF_INSTANT");
            intent.putExtra("TITLE", getResources().getString(R.string.fund_transfer));
            startActivityForResult(intent, AppConstants.FUND_TRANSFER);
        }
    }

    public void showSuccessMessage(String message) {
        try {
            // Posted to the UI thread because service replies may come in off it; a detached
            // fragment throws here, and the catch records that.
            getActivity().runOnUiThread(() -> showMessageDialog(message));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * OK on the delete success dialog reloads the list through getPayeeLanding, so the deleted
     * schedule drops out.
     */
    private void reloadPayees(DialogInterface dialog, int id){
        requestService("getPayeeLanding");
    }
    private void showMessageDialog(String message) {
        Dialog dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> reloadPayees(dialogInterface, i))
                .setCancelable(false)
                .show();
        // The dialog has its own window, so FLAG_SECURE is set on it separately to keep its
        // content out of screenshots when secure mode is on.
        if (AppState.secureScreen)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    @Override
    public JSONObject addRequestParams(String type, JSONObject root) {
        // The status request carries the SRN under "SRN" and the delete under "SRV"; other types
        // pass through unchanged.
        if (type.equalsIgnoreCase("getScheduledTxnStatus")) {
            root.put("SRN", selectedSrn);
        }
        else if (type.equalsIgnoreCase("deleteSchedulePayment")) {
            root.put("SRV", selectedSrn);
        }
        return root;
    }
    /**
     * Binds TransactionRecord rows to schedule cards and reports taps to the listener as (action,
     * SRN) pairs; items is kept by reference, so changes made by the fragment show after a notify.
     */
    public static class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
        public final List<TransactionRecord> items;
        public Context context;
        public ServiceCallback listener;
        /**
         * Looks up each child view once when the holder is created, so binding does no
         * findViewById calls.
         */
        public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
            public TextView nickNameLabel,frequency,nickName,accountName,accountNo,debitAccountName,debitAccountNo,amount,ifscLabel,ifsc,scheduleForLabel,scheduleFor,scheduleRemainLabel,scheduleRemain,editLabel,deleteLabel, serviceType;
            public LinearLayout mainLayout,scheduleLayout;
            public RelativeLayout editButton,deleteButton;
            public ScheduleViewHolder(View view) {
                super(view);
                mainLayout = (LinearLayout) view.findViewById(R.id.mainlayout);
                serviceType = (TextView) view.findViewById(R.id.srvType);
                nickNameLabel = (TextView)view.findViewById(R.id.lblnickName);
                nickName = (TextView)view.findViewById(R.id.nickName);
                frequency = (TextView)view.findViewById(R.id.frequency);
                accountName = (TextView)view.findViewById(R.id.accountName);
                accountNo = (TextView)view.findViewById(R.id.accountNo);
                debitAccountName = (TextView)view.findViewById(R.id.debitaccountName);
                debitAccountNo = (TextView)view.findViewById(R.id.debitaccountNo);
                amount = (TextView)view.findViewById(R.id.tranAmount);
                ifscLabel = (TextView)view.findViewById(R.id.lblifsc);
                ifsc = (TextView)view.findViewById(R.id.ifsc);
                scheduleForLabel = (TextView)view.findViewById(R.id.lblscheduleFor);
                scheduleFor = (TextView)view.findViewById(R.id.scheduleFor);
                scheduleRemainLabel = (TextView)view.findViewById(R.id.lblscheduleRemain);
                scheduleRemain = (TextView)view.findViewById(R.id.scheduleRemain);
                editLabel = (TextView)view.findViewById(R.id.lbledit);
                deleteLabel = (TextView)view.findViewById(R.id.lbldelete);
                editButton = (RelativeLayout)view.findViewById(R.id.edit);
                deleteButton = (RelativeLayout)view.findViewById(R.id.delete);
                scheduleLayout = (LinearLayout)view.findViewById(R.id.scheduleLayout);
            }

            public TextView getServiceType() {
                return serviceType;
            }
            public TextView getNickNameLabel() {
                return nickNameLabel;
            }

            public TextView getNickName(){
                return nickName;
            }

            public TextView getFrequency() {
                return frequency;
            }

            public LinearLayout getMainLayout() {
                return mainLayout;
            }

            public TextView getAccountName(){
                return accountName;
            }
            public TextView getAccountNo(){
                return accountNo;
            }
            public TextView getDebitaccountName() {return debitAccountName;}
            public TextView getDebitaccountNo() {return debitAccountNo;}
            public RelativeLayout getEditButton() {
                return editButton;
            }
            public RelativeLayout getDeleteButton() {
                return deleteButton;
            }
            public LinearLayout getScheduleLayout() {
                return scheduleLayout;
            }

            public TextView getIfscLabel() {
                return ifscLabel;
            }

            public TextView  getIfsc() {
                return ifsc;
            }

            public TextView getScheduleForLabel() {
                return scheduleForLabel;
            }

            public TextView getScheduleFor() {
                return scheduleFor;
            }

            public TextView getScheduleRemainLabel() {
                return scheduleRemainLabel;
            }

            public TextView getScheduleRemain() {return scheduleRemain;}

            public TextView getEditLabel() {
                return editLabel;
            }

            public TextView getDeleteLabel() {
                return deleteLabel;
            }

            public TextView getAmount(){return amount;}

        }
        public ScheduleAdapter(List<TransactionRecord> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_schedule_sub, viewGroup, false);
            return (new ScheduleViewHolder(view));
        }

        @Override
        public void onBindViewHolder(ScheduleViewHolder viewHolder, final int position) {
            // Typefaces are set on every bind because they come from AppState fields and not from
            // the layout.
            viewHolder.getServiceType().setTypeface(AppState.headingTypeface);
            viewHolder.getNickNameLabel().setTypeface(AppState.labelTypeface);
            viewHolder.getNickName().setTypeface(AppState.valueTypeface);
            viewHolder.getFrequency().setTypeface(AppState.valueTypeface);
            viewHolder.getAccountName().setTypeface(AppState.labelTypeface);
            viewHolder.getAccountNo().setTypeface(AppState.valueTypeface);
            viewHolder.getDebitaccountName().setTypeface(AppState.labelTypeface);
            viewHolder.getDebitaccountNo().setTypeface(AppState.valueTypeface);
            viewHolder.getIfscLabel().setTypeface(AppState.labelTypeface);
            viewHolder.getIfsc().setTypeface(AppState.valueTypeface);
            viewHolder.getScheduleForLabel().setTypeface(AppState.labelTypeface);
            viewHolder.getScheduleFor().setTypeface(AppState.headingTypeface);
            viewHolder.getScheduleRemainLabel().setTypeface(AppState.labelTypeface);
            viewHolder.getScheduleRemain().setTypeface(AppState.headingTypeface);
            viewHolder.getEditLabel().setTypeface(AppState.headingTypeface);
            viewHolder.getDeleteLabel().setTypeface(AppState.headingTypeface);
            viewHolder.getAmount().setTypeface(AppState.amountTypeface);

            viewHolder.getServiceType().setText(items.get(position).getType());

            // Nickname views are hidden first so a recycled row doesn't keep the last row's
            // nickname. PAYEE_NICK (getId) then wins over NICK_NAME (getCode), and the views stay
            // hidden if both are empty.
            viewHolder.getNickNameLabel().setVisibility(View.GONE);
            viewHolder.getNickName().setVisibility(View.GONE);

            if(items.get(position).getId() !=null && !items.get(position).getId().equalsIgnoreCase(""))
            {
                viewHolder.getNickName().setText(items.get(position).getId());
                viewHolder.getNickNameLabel().setVisibility(View.VISIBLE);
                viewHolder.getNickName().setVisibility(View.VISIBLE);
            }
            else if(items.get(position).getCode() !=null && !items.get(position).getCode().equalsIgnoreCase(""))
            {
                viewHolder.getNickName().setText(items.get(position).getCode());
                viewHolder.getNickNameLabel().setVisibility(View.VISIBLE);
                viewHolder.getNickName().setVisibility(View.VISIBLE);
            }

            viewHolder.getFrequency().setText(items.get(position).getStatus());
            // The IFSC value (getMobile) is shown only when it is non-empty and is not the literal
            // text "null".
            if(items.get(position).getMobile() !=null && !items.get(position).getMobile().equalsIgnoreCase("") && !items.get(position).getMobile().equalsIgnoreCase("null")) {
                viewHolder.getIfsc().setText(items.get(position).getMobile());
                viewHolder.getIfsc().setVisibility(View.VISIBLE);
                viewHolder.getIfscLabel().setVisibility(View.VISIBLE);
            }else{
                viewHolder.getIfsc().setVisibility(View.GONE);
                viewHolder.getIfscLabel().setVisibility(View.GONE);
            }

            // With no NAME, the label falls back to a fixed "Account Number" heading.
            if(items.get(position).getName() !=null && !items.get(position).getName().equalsIgnoreCase(""))
                viewHolder.getAccountName().setText(items.get(position).getName());
            else
                viewHolder.getAccountName().setText("Account Number");


            viewHolder.getDebitaccountName().setText("Debit Account Number");
            // getEmail holds ACNT_NUMBER (the debit side) and getAmount holds DEST_AC_NUM (the
            // payee side); both pass through maskAccountNumber before display.
            viewHolder.getDebitaccountNo().setText(maskAccountNumber(items.get(position).getEmail()));
            viewHolder.getAccountNo().setText(maskAccountNumber(items.get(position).getAmount()));
            // getToken holds TRAN_AMOUNT, which goes through formatAmount before display.
            viewHolder.getAmount().setText("` " + formatAmount(items.get(position).getToken()));

            // Entries whose remaining count starts with "0/" have no schedule details to show
            if(items.get(position).getReference() != null && items.get(position).getReference().startsWith("0/"))
            {
                viewHolder.getScheduleLayout().setVisibility(View.GONE);
            }
            else {
                // getTime holds LAST_EXEC_DATE and getReference holds NO_OF_SI. A count like
                // "3/12" is shown, "0/12" hides the block, and a null count shows the block with
                // that null.
                viewHolder.getScheduleLayout().setVisibility(View.VISIBLE);
                viewHolder.getScheduleFor().setText(items.get(position).getTime());
                viewHolder.getScheduleRemain().setText(items.get(position).getReference());
            }


            // The position goes into each view's tag, so a click reads the row that was bound last
            // even after recycling.
            viewHolder.getDeleteButton().setTag(position);
            viewHolder.getDeleteButton().setOnClickListener(view -> onDeleteClicked(view));
            viewHolder.getEditButton().setTag(position);
            viewHolder.getEditButton().setOnClickListener(view -> onViewClicked(view));
            viewHolder.getMainLayout().setTag(position);
            // A tap on the row body sends "VIEW", the same as the edit button; only the delete
            // button sends "DELETE".
            viewHolder.getMainLayout().setOnClickListener(view -> onEditClicked(view));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The tag is unboxed back to the bound position, and getDate supplies the SRN sent with
         * the action.
         */
        private void onDeleteClicked(View view){
            int pos = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("DELETE", items.get(pos).getDate());
            }
        }

        /**
         * Handler of the edit button; it sends "VIEW" with the row's SRN, guarded by
         * isClickAllowed.
         */
        private void onViewClicked(View view){
            int pos = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("VIEW", items.get(pos).getDate());
            }
        }

        private void onEditClicked(View view){

            int pos = (Integer) view.getTag();
            if(isClickAllowed()) {
                listener.onAction("VIEW", items.get(pos).getDate());
            }
        }
    }
}

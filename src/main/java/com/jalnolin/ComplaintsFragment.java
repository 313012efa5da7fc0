/*
 * Shows a user's bill complaint history, fetches it again for a chosen date range, shows one
 * complaint's details and sends a reopen request. The history starts from the COMPLAINT_HISTORY
 * argument. A submitted date range triggers requestService, and onServiceResponse hands a
 * successful reply to populateHistory on the UI thread. ComplaintAdapter rows report taps through
 * callback to onAction, which fills the detail panel from the tapped FieldBag. The reopen form
 * takes its choices from the COMPLAINT_DATA argument, and its result ends in a dialog whose OK
 * returns to the list. The complaints list, the date pair and the FieldBag slot mapping are shared
 * by these steps, and the handlers rely on views found in onCreateView, so it must run first.
 */
package com.jalnolin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Screen for complaint history: a list, a detail panel for one complaint and a reopen form, shown
 * one at a time by toggling the three layouts. Network results arrive through onServiceResponse and
 * are posted to the UI thread before views are touched.
 */
public class ComplaintsFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * Inflated in onCreateView and returned as the fragment's view; every view field below is
     * looked up inside it.
     */
    public View rootView;
    /**
     * Set to this in onCreateView and passed to each ComplaintAdapter, so a row tap comes back to
     * this fragment's onAction.
     */
    public ServiceCallback callback;
    /**
     * The three panels of the screen; the handlers switch their visibility so that one of list,
     * detail or reopen form is showing.
     */
    public RelativeLayout listLayout, statusDetailsLayout, reopenLayout;
    public TextView noRecordText, complaintTypeLabel, complaintDescLabel, dispositionLabel,
                     complaintIdLabel, complaintDateLabel, assignedLabel, bbpsRefNoLabel,
                     complaintTypeText, complaintDescText, dispositionText,
                     complaintIdText, complaintDateText, assignedText, bbpsRefNoText;

    public TextInputLayout complaintIdLayout, natureLayout, dispositionLayout, remarksLayout;
    /**
     * Reopen form fields read by addRequestParams; the nature and disposition fields take no
     * typing and are filled from their spinners.
     */
    public TextInputEditText complaintIdInput, natureInput, dispositionInput, remarksInput;
    public AppCompatButton dateButton, okButton, reopenButton, submitButton;
    public RecyclerView recyclerView;
    public Spinner natureSpinner, dispositionSpinner;
    public LinearLayoutManager layoutManager;
    public ComplaintAdapter adapter;
    /**
     * The same list instance is handed to every ComplaintAdapter, so clearing or appending here
     * changes what the adapter shows. Positions in it are the positions sent back through
     * onViewDetailClick.
     */
    public ArrayList<FieldBag> complaints = new ArrayList<FieldBag>();
    /**
     * Empty until a range is submitted in the date sheet; they seed the sheet the next time it
     * opens and go out as FROM_DATE and UPTO_DATE.
     */
    public String fromDate = "", uptoDate = "";

    public ComplaintsFragment(){}

    /**
     * Set by setTransactionSelected: true when the nature spinner's chosen position is 0, false
     * otherwise.
     */
    public Boolean transactionSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(R.layout.lc_billcomplaints_tab3, container, false);
        callback = this;

        listLayout = (RelativeLayout) rootView.findViewById(R.id.listLayout);
        statusDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.statusDtlsLayout);
        reopenLayout = (RelativeLayout) rootView.findViewById(R.id.reopenLayout);

        //no transaction txt
        noRecordText = (TextView) rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.typefaceText);

        // Detail labels use labelTypeface and values use valueTypeface from AppState, the same
        // split the adapter applies to each row.
        complaintTypeLabel = (TextView) rootView.findViewById(R.id.lblcomplaintType);
        complaintTypeLabel.setTypeface(AppState.labelTypeface);
        complaintDescLabel = (TextView) rootView.findViewById(R.id.lblcomplaintDesc);
        complaintDescLabel.setTypeface(AppState.labelTypeface);
        dispositionLabel = (TextView) rootView.findViewById(R.id.lbldisposition);
        dispositionLabel.setTypeface(AppState.labelTypeface);
        complaintIdLabel = (TextView) rootView.findViewById(R.id.lblcomplaintId);
        complaintIdLabel.setTypeface(AppState.labelTypeface);
        complaintDateLabel = (TextView) rootView.findViewById(R.id.lblcomplaintDate);
        complaintDateLabel.setTypeface(AppState.labelTypeface);
        assignedLabel = (TextView) rootView.findViewById(R.id.lblcomplaintAssigned);
        assignedLabel.setTypeface(AppState.labelTypeface);
        bbpsRefNoLabel = (TextView) rootView.findViewById(R.id.lblbbpsRefNo);
        bbpsRefNoLabel.setTypeface(AppState.labelTypeface);

        //value Typeface
        complaintTypeText = (TextView) rootView.findViewById(R.id.txtcomplaintType);
        complaintTypeText.setTypeface(AppState.valueTypeface);
        complaintDescText = (TextView) rootView.findViewById(R.id.txtcomplaintDesc);
        complaintDescText.setTypeface(AppState.valueTypeface);
        dispositionText = (TextView) rootView.findViewById(R.id.txtdisposition);
        dispositionText.setTypeface(AppState.valueTypeface);
        complaintIdText = (TextView) rootView.findViewById(R.id.txtcomplaintId);
        complaintIdText.setTypeface(AppState.valueTypeface);
        complaintDateText = (TextView) rootView.findViewById(R.id.txtcomplaintDate);
        complaintDateText.setTypeface(AppState.valueTypeface);
        assignedText = (TextView) rootView.findViewById(R.id.txtcomplaintAssigned);
        assignedText.setTypeface(AppState.valueTypeface);
        bbpsRefNoText = (TextView) rootView.findViewById(R.id.txtbbpsRefNo);
        bbpsRefNoText.setTypeface(AppState.valueTypeface);

        //recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // item changes need not relayout its parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //Input Layouts
        complaintIdLayout = (TextInputLayout) rootView.findViewById(R.id.reopencomplaintId);
        complaintIdLayout.setTypeface(AppState.valueTypeface);
        natureLayout = (TextInputLayout) rootView.findViewById(R.id.reopencomplaintNature);
        natureLayout.setTypeface(AppState.valueTypeface);
        dispositionLayout = (TextInputLayout) rootView.findViewById(R.id.deposition);
        dispositionLayout.setTypeface(AppState.valueTypeface);
        remarksLayout = (TextInputLayout) rootView.findViewById(R.id.remarks);
        remarksLayout.setTypeface(AppState.valueTypeface);

        //Text Input
        complaintIdInput = (TextInputEditText) rootView.findViewById(R.id.edt_reopencomplaintId);
        natureInput = (TextInputEditText) rootView.findViewById(R.id.edt_reopencomplaintNature);
        dispositionInput = (TextInputEditText) rootView.findViewById(R.id.edt_deposition);
        remarksInput = (TextInputEditText) rootView.findViewById(R.id.edt_remarks);

        //Spinner
        natureSpinner = (Spinner)rootView. findViewById(R.id.reopencomplaintNatureSpinner);
        dispositionSpinner = (Spinner)rootView. findViewById(R.id.depositionSpinner);

        //Buttons
        dateButton = (AppCompatButton) rootView.findViewById(R.id.btn_date);
        dateButton.setTypeface(AppState.valueTypeface);
        okButton = (AppCompatButton) rootView.findViewById(R.id.btn_ok);
        okButton.setTypeface(AppState.valueTypeface);
        okButton.setOnClickListener(this::onOkClick);
        dateButton.setOnClickListener(this::onDateClick);

        reopenButton = (AppCompatButton) rootView.findViewById(R.id.btn_reopen);
        reopenButton.setTypeface(AppState.valueTypeface);
        reopenButton.setOnClickListener(this::onReopenButtonClick);

        submitButton = (AppCompatButton) rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.valueTypeface);
        submitButton.setOnClickListener(this::onSubmitClick);

        //read only
        natureInput.setKeyListener(null);
        natureInput.setOnTouchListener(this::onNatureTouch);
        dispositionInput.setKeyListener(null);
        dispositionInput.setOnTouchListener(this::onDispositionTouch);

        // getArguments() must not be null here. Without COMPLAINT_HISTORY no adapter is created,
        // and the list and message stay as the layout declares them.
        if(getArguments().containsKey("COMPLAINT_HISTORY")){
            // The argument list replaces the initial empty list, and the adapter is given this
            // same instance.
            complaints = (ArrayList<FieldBag>)getArguments().getSerializable("COMPLAINT_HISTORY");
            adapter = new ComplaintAdapter(complaints,callback, getActivity());
            recyclerView.setAdapter(adapter);;
            // Example: an empty history makes the list INVISIBLE, which keeps its space, and shows
            // the not-found message.
            if (complaints.size() > 0) {
                noRecordText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                noRecordText.setText("");
            } else {
                noRecordText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                noRecordText.setText("Complaint Transaction Not Found.");
            }
        }
        return rootView;
    }

    /**
     * On finger lift, and when isClickAllowed agrees, opens the nature spinner's dropdown and
     * returns true so the field does not handle the event itself. Other events return false and
     * reach the field as usual. Any exception is swallowed and the event is treated as unhandled.
     */
    private boolean onNatureTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()){
                natureSpinner.performClick();
                return true;
            }
        }
        catch (Exception e){}
        return false;
    }

    /**
     * Same as onNatureTouch, for the disposition field and its spinner.
     */
    private boolean onDispositionTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP && isClickAllowed()){
                dispositionSpinner.performClick();
                return true;
            }
        }
        catch (Exception e){}
        return false;
    }

    /**
     * Opens the date-range sheet seeded with the last submitted dates. It cannot be cancelled by
     * back or an outside tap, so it closes only through the listener's action.
     */
    private void onDateClick(View v) {
        if (isClickAllowed()) {
            DateRangeBottomSheet dateRangePickerSheet;
            dateRangePickerSheet = new DateRangeBottomSheet(fromDate, uptoDate);
            // The lambda captures the sheet so that onDateSelected can dismiss it after handling
            // the action.
            dateRangePickerSheet.setListener((childAction, childFrom, childUpto) -> onDateSelected(dateRangePickerSheet, childAction, childFrom, childUpto));
            dateRangePickerSheet.setCancelable(false);
            dateRangePickerSheet.show(getActivity().getSupportFragmentManager(), "SHOW_DATE_PICKER");
        }
    }
    
    /**
     * Any action other than SUBMIT, compared case-insensitively, only closes the sheet; the dates
     * and the list stay as they were.
     */
    private void onDateSelected(DateRangeBottomSheet sheet, String childAction, String childFrom, String childUpto){
        // Parameter 1 : Action
        // Parameter 2 : From date
        // Parameter 3 : Upto date
        if(childAction.equalsIgnoreCase("SUBMIT")){
            fromDate = childFrom;
            uptoDate = childUpto;
            // populateHistory appends to this list, so it is emptied first; otherwise a second
            // fetch would repeat entries. The adapter shows this list, so it is told at once and
            // no row of the old list stays to be tapped.
            complaints.clear();
            adapter.notifyDataSetChanged();
            // The new rows arrive later through onServiceResponse, which refills the list just
            // emptied.
            sendRequest("BilldeskRetrieveComplaint");
            sheet.dismiss();
        }else{
            sheet.dismiss();
        }
    }

    /**
     * Both spinners are rebuilt on each press, so their choices start fresh. The form then takes
     * the detail panel's place while the list stays hidden from onAction.
     */
    private void onReopenButtonClick(View v) {
        if (isClickAllowed()) {
            setupNatureSpinner();
            setupDispositionSpinner();
            statusDetailsLayout.setVisibility(View.GONE);
            reopenLayout.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Returns from the detail panel to the list; unlike onMessageOk, it leaves reopenLayout as it
     * is.
     */
    private void onOkClick(View v) {
        if (isClickAllowed()) {
            listLayout.setVisibility(View.VISIBLE);
            dateButton.setVisibility(View.VISIBLE);
            statusDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same return-to-list step as onOkClick, run when the message dialog is acknowledged; it also
     * closes the reopen form the message answers.
     */
    private void onMessageOk(DialogInterface dialog, int which) {
        listLayout.setVisibility(View.VISIBLE);
        dateButton.setVisibility(View.VISIBLE);
        statusDetailsLayout.setVisibility(View.GONE);
        reopenLayout.setVisibility(View.GONE);
    }

    /**
     * The form's values are read only when addRequestParams builds the ReopenComplaint request.
     */
    private void onSubmitClick(View v) {
        if (isClickAllowed()) {
            sendRequest("ReopenComplaint");
        }
    }

    /**
     * The action string must match addRequestParams and onServiceResponse exactly, since both compare
     * case-sensitively.
     */
    public final void sendRequest(String action){
        requestService(action);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> hmap) { }

    @Override
    public JSONObject addRequestParams(String action, JSONObject input) {
        if(action.equals("BilldeskRetrieveComplaint")) {
            input.put("COMPLAINT_TYPE", "");
            input.put("SERVICE_CODE", "BILLCOMPHIST");
            input.put("MOBILE", AppState.getUserId());
            input.put("COMPLAINT_ID", "");
            input.put("BILLER_ID", "");
            input.put("FROM_DATE", fromDate);
            input.put("UPTO_DATE", uptoDate);

        }else if(action.equals("ReopenComplaint")){
            // String.valueOf turns a null Editable into the text null instead of throwing.
            input.put("COMPLAINT_ID", String.valueOf(complaintIdInput.getText()));
            input.put("COMPLAINT_DESC", String.valueOf(remarksInput.getText()));
            input.put("DISPOSITION", String.valueOf(dispositionInput.getText()));
            input.put("CONFIRM_REQ", "1");
        }
        return input;
    }

    @Override
    public void onServiceResponse(String action, JSONObject response) {
        try {
            if (AppState.isSessionActive()) {
                if (action.equals("BilldeskRetrieveComplaint")) {
                    if(hasError()) {
                        // The list is emptied on the calling thread and bound to a fresh adapter,
                        // so after a failed fetch size() is 0 and the not-found message shows
                        // beside the error.
                        complaints.clear();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                adapter = new ComplaintAdapter(complaints, callback, getActivity());
                                recyclerView.setAdapter(adapter);
                                if (complaints.size() > 0) {
                                    noRecordText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noRecordText.setText("");
                                } else {
                                    noRecordText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noRecordText.setText("Complaint Transaction Not Found.");
                                }
                                showErrorOnUi(getErrorMessage());
                            }
                        });
                    }else {
                        // On success the rows are appended on the UI thread; the list was emptied
                        // when the range was submitted, so appending does not repeat old rows.
                        getActivity().runOnUiThread(() -> populateHistory(response));
                    }
                } else if (action.equals("ReopenComplaint")) {
                    // On failure the reopen form stays open with the error shown, so the user can
                    // submit again.
                    if(hasError()) {
                        showErrorOnUi(getErrorMessage());
                    }else {
                        // On success the reply's complaint id is shown in a dialog whose OK closes
                        // the form.
                        getActivity().runOnUiThread(() -> showReopenResult(response));
                    }
                }
            }else {
                showSessionExpiredOnUi();
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rows are appended to complaints rather than replacing them. An absent or empty DUELIST
     * leaves the current adapter in place; the list or the empty message shows as complaints
     * has rows or none.
     */
    private void populateHistory(JSONObject response){
        // Runs on the UI thread. It brings back the list and date button and hides the detail
        // panel, leaving the reopen form as it is.
        listLayout.setVisibility(View.VISIBLE);
        dateButton.setVisibility(View.VISIBLE);
        statusDetailsLayout.setVisibility(View.GONE);
        // DUELIST holds one object per complaint, and the keys of each object are copied into a
        // FieldBag below.
        JSONArray jsonArray = (JSONArray) response.get("DUELIST");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // FieldBag setters serve as slots: description in branch, reference number in
                // amount text, type in date, disposition in status, id in remarks, date in
                // category, assigned in label, reopen flag in account number, as BillComplaints
                // fills them. onAction and the adapter read the same slots, so a change here must
                // be mirrored there. A missing key leaves its slot unset.
                FieldBag advice = new FieldBag();
                if (jsonObject.containsKey("complaint_desc")) {
                    advice.setBranch(jsonObject.get("complaint_desc").toString());
                }
                if (jsonObject.containsKey("bbps_ref_no")) {
                    advice.setAmountText(jsonObject.get("bbps_ref_no").toString());
                }
                if (jsonObject.containsKey("complaint_type")) {
                    advice.setDate(jsonObject.get("complaint_type").toString());
                }
                if (jsonObject.containsKey("disposition")) {
                    advice.setStatus(jsonObject.get("disposition").toString());
                }
                if (jsonObject.containsKey("complaintid")) {
                    advice.setRemarks(jsonObject.get("complaintid").toString());
                }
                if (jsonObject.containsKey("complaint_date")) {
                    advice.setCategory(jsonObject.get("complaint_date").toString());
                }
                if (jsonObject.containsKey("assigned")) {
                    advice.setLabel(jsonObject.get("assigned").toString());
                }
                if (jsonObject.containsKey("reopen")) {
                    advice.setAccountNumber(jsonObject.get("reopen").toString());
                }
                complaints.add(advice);
            }
            // Binding a new adapter to the same list makes the appended rows show.
            adapter = new ComplaintAdapter(complaints, callback, getActivity());
            recyclerView.setAdapter(adapter);
        }
        // Example: with 3 rows the message is hidden and cleared and the list shows; with 0 rows
        // the list is INVISIBLE and the not-found text shows.
        noRecordText.setVisibility(complaints.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(complaints.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        noRecordText.setText(complaints.size() > 0 ? "" : "Complaint Transaction Not Found.");
    }

    /**
     * Shows the complaint id from the reply in a dialog; String.valueOf gives the text null when
     * complaintid is absent.
     */
    private void showReopenResult(JSONObject response){
        String complaintId = String.valueOf(response.get("complaintid"));
        showMessage("complaint registered for "+complaintId);
    }

    /**
     * Posts the dialog to the UI thread, so it may be called from any thread. A failure to post,
     * such as when the fragment has no activity, is recorded to Crashlytics.
     */
    public void showMessage(String msg){
        try {
            getActivity().runOnUiThread(() -> showMessageDialog(msg));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Not cancelable, so the user can close it only with OK, which runs onMessageOk.
     */
    private void showMessageDialog(String message) {
        Dialog message_dialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onMessageOk(dialog, which))
                .setCancelable(false)
                .show();
        // FLAG_SECURE keeps this dialog's window out of screenshots and non-secure displays when
        // the app asks for a secure screen.
        if (AppState.secureScreen) {
            message_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onAction(String action, String msg) {
        int pos = Integer.parseInt(msg);

        // The reopen flag stored in the account number slot must equal Y, compared
        // case-insensitively, for the reopen button to show.
        if (complaints.get(pos).getAccountNumber().equalsIgnoreCase("Y")) {
            reopenButton.setVisibility(View.VISIBLE);
        } else {
            reopenButton.setVisibility(View.GONE);
        }

        complaintTypeText.setText(complaints.get(pos).getDate());
        complaintDescText.setText(complaints.get(pos).getBranch());
        // An empty disposition hides both its label and its value rather than showing a blank row;
        // the reference number below is handled the same way.
        if (!complaints.get(pos).getStatus().equalsIgnoreCase("")) {
            dispositionText.setText(complaints.get(pos).getStatus());
            dispositionLabel.setVisibility(View.VISIBLE);
            dispositionText.setVisibility(View.VISIBLE);

        } else {
            dispositionLabel.setVisibility(View.GONE);
            dispositionText.setVisibility(View.GONE);
        }
        complaintIdText.setText(complaints.get(pos).getRemarks());
        complaintDateText.setText(complaints.get(pos).getCategory());
        assignedText.setText(complaints.get(pos).getLabel());

        if (!complaints.get(pos).getAmountText().equalsIgnoreCase("")) {
            bbpsRefNoText.setText(complaints.get(pos).getAmountText());
            bbpsRefNoLabel.setVisibility(View.VISIBLE);
            bbpsRefNoText.setVisibility(View.VISIBLE);
        } else {
            bbpsRefNoLabel.setVisibility(View.GONE);
            bbpsRefNoText.setVisibility(View.GONE);
        }

        // The detail view replaces the list and hides the date button; onOkClick and onMessageOk
        // undo these three changes.
        listLayout.setVisibility(View.GONE);
        dateButton.setVisibility(View.GONE);
        statusDetailsLayout.setVisibility(View.VISIBLE);
    }

    ///Adapter
    public static class ComplaintAdapter extends RecyclerView.Adapter<ComplaintAdapter.ComplaintViewHolder> {

        /**
         * Stores the caller's list reference itself, so the rows reflect whatever the fragment
         * adds or clears.
         */
        public final List<FieldBag> complaints;
        public ServiceCallback callback;
        public Context context;

        /**
         * Caches a row's label and value views so that binding does not search the layout again.
         */
        public static class ComplaintViewHolder extends RecyclerView.ViewHolder {

            public TextView complaintIdLabel, complaintTypeLabel, bbpsRefNoLabel,
                    complaintIdText, complaintTypeText, bbpsRefNoText;

            public RelativeLayout viewDetailsLayout;

            public ComplaintViewHolder(View v) {
                super(v);

                complaintIdLabel = (TextView) v.findViewById(R.id.lblcomplaintId);
                complaintTypeLabel = (TextView) v.findViewById(R.id.lblcomplaintType);
                bbpsRefNoLabel = (TextView) v.findViewById(R.id.lblbbpsRefNo);

                complaintIdText = (TextView) v.findViewById(R.id.txtcomplaintId);
                complaintTypeText = (TextView) v.findViewById(R.id.txtcomplaintType);
                bbpsRefNoText = (TextView) v.findViewById(R.id.txtbbpsRefNo);

                viewDetailsLayout = (RelativeLayout) v.findViewById(R.id.viewDetailsLayout);
            }
        }

        public ComplaintAdapter(List<FieldBag> complaints, ServiceCallback callback, Context context) {
            this.complaints = complaints;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public ComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_coplaints_history_sub, parent, false);
            return new ComplaintViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ComplaintViewHolder holder, int position) {

            // Typefaces are set on every bind, since a holder may be reused for any row.
            holder.complaintIdLabel.setTypeface(AppState.labelTypeface);
            holder.complaintTypeLabel.setTypeface(AppState.labelTypeface);
            holder.bbpsRefNoLabel.setTypeface(AppState.labelTypeface);

            holder.complaintIdText.setTypeface(AppState.valueTypeface);
            holder.complaintTypeText.setTypeface(AppState.valueTypeface);
            holder.bbpsRefNoText.setTypeface(AppState.valueTypeface);

            // Each row shows id, type and reference number, taken from the remarks, date and
            // amount text slots that populateHistory fills.
            holder.complaintIdText.setText(complaints.get(position).getRemarks());
            holder.complaintTypeText.setText(complaints.get(position).getDate());
            holder.bbpsRefNoText.setText(complaints.get(position).getAmountText());

            // The tag records the position at bind time; the click hands it back as a string to
            // onAction.
            holder.viewDetailsLayout.setTag(position);
            holder.viewDetailsLayout.setOnClickListener(this::onViewDetailClick);
        }

        @Override
        public int getItemCount() {
            return complaints.size();
        }

        private void onViewDetailClick(View v) {
            // The position is read from the tag before the click check; only an allowed click
            // reaches onAction.
            int position = (Integer) v.getTag();
            if (isClickAllowed()) {
                callback.onAction("VIEW_DETAIL", String.valueOf(position));
            }
        }
    }

    /**
     * Builds the nature spinner with a single item, named from R.string.transaction, with an empty
     * value and marked selected. Choosing an item copies its shown text into natureInput, updates
     * transactionSelected and marks only that item selected. With the one item, position is 0, so
     * transactionSelected becomes true.
     */
    public final void setupNatureSpinner() {
        final ArrayList<SpinnerItem> bankList = new ArrayList<SpinnerItem>();
        SpinnerItem spinnerItem = new SpinnerItem();
        String name = getResources().getString(R.string.transaction);
        spinnerItem.setName(name);
        spinnerItem.setValue("");
        spinnerItem.setSelected(true);
        bankList.add(spinnerItem);
        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, bankList);
        natureSpinner.setAdapter(adapter);
        natureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedName = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                natureInput.setText(selectedName);
                setTransactionSelected(position);
                for (int i = 0; i < bankList.size(); i++) {
                    if (position == i) {
                        bankList.get(position).setSelected(true);
                    } else {
                        bankList.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        try{
            // The dropdown width is the screen width less 40dp. Example: 1080px wide at density
            // 3.0 gives 1080 - 120 = 960px.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding_in_dp = 40;
            final float scale = metrics.density;
            int width = (int) (metrics.widthPixels - padding_in_dp * scale);
            natureSpinner.setDropDownWidth(width);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        setSpinnerPopupHeight(natureSpinner);
    }

    /**
     * Fills the disposition spinner from the DISPOSITION array in the COMPLAINT_DATA argument, one
     * item per RSNNO value, each with an empty value field. An RSNNO that reads NULL in any case,
     * which includes a missing key, ends the method before the adapter is set, so the spinner
     * keeps any earlier adapter. Example: RSNNO values A and then null add A and return.
     */
    public final void setupDispositionSpinner() {
        final ArrayList<SpinnerItem> List = new ArrayList<SpinnerItem>();
        try{
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = (JSONObject) jsonParser.parse(getArguments().getString("COMPLAINT_DATA"));
            JSONArray jsonArray = (JSONArray) jsonObject.get("DISPOSITION");
            // An absent or empty array leaves the list empty, so the spinner offers no choices.
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.setName(String.valueOf(object.get("RSNNO")));
                    spinnerItem.setValue("");
                    if(String.valueOf(object.get("RSNNO")).equalsIgnoreCase("NULL")) {
                        return;
                    }
                    List.add(spinnerItem);
                }
            }
            final SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), R.layout.spinner_items, List);
            dispositionSpinner.setAdapter(adapter);
            dispositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // A null selected view is skipped without changing the field or the selection
                    // flags.
                    if(selectedItemView != null){
                        String selectedName = ((TextView) selectedItemView.findViewById(R.id.tvSelect)).getText().toString();
                        dispositionInput.setText(selectedName);
                        for (int i = 0; i < List.size(); i++) {
                            if (position == i) {
                                List.get(position).setSelected(true);
                            } else {
                                List.get(i).setSelected(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding_in_dp = 40;
            final float scale = metrics.density;
            int width = (int) (metrics.widthPixels - padding_in_dp * scale);
            dispositionSpinner.setDropDownWidth(width);
            setSpinnerPopupHeight(dispositionSpinner);
        }catch (ParseException e){

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void setTransactionSelected(int position) {
        if(position == 0){
            transactionSelected = true;
        }
        else{
            transactionSelected = false;
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

}

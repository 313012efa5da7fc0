/*
 * Builds a screen that looks up positive-pay cheque records for one account. onCreateView wires
 * the widgets, fills the display date range and sets up the account spinner. Submit checks the
 * cheque number and sends a "posPayEnquiry" request, whose fields come from addRequestParams.
 * onServiceResponse parses the "ChequeDtls" array into the cheques list that ChequeAdapter also
 * reads, then refreshes the list and swaps the Submit and Close buttons. Changing the account or
 * editing the cheque number brings Submit back so that a new enquiry can be sent.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Fragment for a positive-pay cheque enquiry on one account. It passes itself as the
 * ServiceCallback, so responses for its requests come back to onServiceResponse here.
 */
public class PositivePayFragment extends BankingBaseFragment implements ServiceCallback {

    public View rootView;
    public ServiceCallback callback;
    public TextInputEditText debitAccountEdit;
    public TextInputLayout accountLayout;
    public RelativeLayout listLayout;
    public LinearLayout dateLayout;
    public TextView selectedDateText;
    public TextView noRecordText;
    public RecyclerView recyclerView;
    public ChequeAdapter adapter;
    /**
     * This same list instance is handed to ChequeAdapter, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<SixFieldRecord> cheques = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public AppCompatButton fetchButton;
    public AppCompatButton dateButton;
    /**
     * fromDate and toDate are set in onCreateView in dd-MM-yyyy form and are used only to build
     * the displayed range text.
     */
    public String fromDate = "";
    public String toDate = "";
    public TextInputLayout chequeNoLayout;
    public CustomEditText chequeNoEdit;
    public AppCompatButton submitButton;
    public AppCompatButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment returns the view and does not add it to the
        // container itself.
        rootView = inflater.inflate(R.layout.lc_positivepay_tab2, container, false);
        // The fragment keeps itself as the ServiceCallback so that it can pass that callback to
        // the adapter below.
        callback = this;
        debitAccountEdit = rootView.findViewById(R.id.edt_debitAc);
        accountLayout = rootView.findViewById(R.id.debitAc);
        accountLayout.setTypeface(AppState.regularTypeface);
        listLayout = rootView.findViewById(R.id.listLayout);
        dateLayout = rootView.findViewById(R.id.dateLayout);
        // The date row starts hidden, and the empty-result error path hides it again.
        dateLayout.setVisibility(View.GONE);
        selectedDateText = rootView.findViewById(R.id.selectedDate);
        selectedDateText.setTypeface(AppState.regularTypeface);
        noRecordText = rootView.findViewById(R.id.no_record);
        noRecordText.setTypeface(AppState.boldTypeface);
        recyclerView = rootView.findViewById(R.id.recycleView);
        // Declares that the RecyclerView's own size does not change when items are added or
        // removed, so adapter updates do not force a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        fetchButton = rootView.findViewById(R.id.btn_fetch);
        fetchButton.setTypeface(AppState.regularTypeface);
        dateButton = rootView.findViewById(R.id.btn_date);
        dateButton.setTypeface(AppState.regularTypeface);
        chequeNoLayout = rootView.findViewById(R.id.chequeno);
        chequeNoLayout.setTypeface(AppState.regularTypeface);
        chequeNoEdit = rootView.findViewById(R.id.edt_chequeno);
        // The watcher is tied to this field, and it shows Submit again whenever the cheque number
        // is edited.
        chequeNoEdit.addTextChangedListener(new ChequeNoWatcher(chequeNoEdit));
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setTypeface(AppState.regularTypeface);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setTypeface(AppState.regularTypeface);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        // The adapter shares the cheques list and receives this fragment as its listener and the
        // activity as its context.
        adapter = new ChequeAdapter(cheques, callback,getActivity());
        recyclerView.setAdapter(adapter);

        Calendar cal = Calendar.getInstance();
        // The fixed en-US locale keeps the formatted digits and separators the same whatever the
        // device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));

        toDate = dateFormat.format(cal.getTime());
        // Calendar.add moves the date back three months and clamps the day of month when needed,
        // so the 31st lands on the 30th when the target month has 30 days.
        cal.add(Calendar.MONTH, -3);
        fromDate = dateFormat.format(cal.getTime());

        // This range is for display only. addRequestParams sends FROM_DATE and UPTO_DATE as
        // empty strings.
        selectedDateText.setText(fromDate + " To " + toDate);

        //Setup from account spinner
        Spinner ccaDebitSpinner = rootView.findViewById(R.id.debitSpinner);

        // The account id stays empty unless the arguments carry "SELECTED_ACC"; it is passed on as
        // the spinner's preselected account.
        String defaultAccountId = "";
        Bundle args = getArguments();
        if (args.containsKey("SELECTED_ACC")) {
            defaultAccountId = args.getString("SELECTED_ACC");
        }
        setupCcaAccountSpinner(accountLayout, debitAccountEdit, ccaDebitSpinner, defaultAccountId);
        setSpinnerPopupWidth(ccaDebitSpinner);
        return rootView;
    }

    @Override
    public void setSpinnerPopupWidth(Spinner spinner) {
        try{
            // The dropdown is the screen width less 32dp; for example, 1080 px at density 3 gives
            // 1080 - 96 = 984 px.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            float paddingInPx = 32 * density;
            int dropdownWidth = (int) (width - paddingInPx);
            spinner.setDropDownWidth(dropdownWidth);
        }catch (Exception e){
            // A failure while measuring is recorded to Crashlytics and not rethrown, so the height
            // setup below still runs.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        setSpinnerPopupHeight(spinner);
    }


    private void onCloseClicked(View v) {
        // Closing finishes the whole host activity, and only when isClickAllowed returns true.
        if (isClickAllowed())
            getActivity().finish();

    }

    private void onSubmitClicked(View v) {
        if (isClickAllowed()) {
            // This id must match the string tested in addRequestParams and onServiceResponse; both
            // of them ignore any other id.
            String postId = "posPayEnquiry";
            submitEnquiry(postId);
        }
    }
    public final void submitEnquiry(String postId) {
        // Only an exactly empty string is rejected, because the text is not trimmed; in that case
        // a message is shown on the field and no request is sent.
        if (chequeNoEdit.getText().toString().equalsIgnoreCase("")) {
            showTextInputMessageOnUi("Please Enter your Cheque Number", chequeNoEdit);

        }else{
            requestService(postId);
        }
    }
            /**
             * Overridden as a no-op, so action callbacks have no effect on this screen.
             */
            @Override
            public void onAction(String tag, String message) {

            }

    /**
     * Overridden as a no-op, so OTP actions are ignored here.
     */
    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onServiceResponse(String postId, final JSONObject response) {

        // Every exception raised while handling the response is caught at the end and recorded to
        // Crashlytics instead of propagating.
        try {
            // The login check runs before the postId is examined, so a response that arrives after
            // the session has ended only shows the session-expired message.
            if (!AppState.isLoggedIn()) {
                showSessionExpiredOnUi();
                return;
            }
            if (postId.equals("posPayEnquiry")) {
                if (hasError()) {
                    // The list is emptied on the calling thread before the UI block runs, so the
                    // size check inside that block sees the cleared list.
                    cheques.clear();
                    // runOnUiThread runs the block at once when already on the UI thread and posts
                    // it otherwise, so view changes always happen on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            if (cheques.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                                closeButton.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.INVISIBLE);
                                dateLayout.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                closeButton.setVisibility(View.GONE);
                            }
                            showErrorOnUi(getErrorMessage());

                        }
                    });
                } else {
                    // Old rows are dropped here and the UI block refills the list, so a response
                    // with no records leaves the list empty.
                    cheques.clear();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // When ChequeDtls is missing or empty, the list stays empty.
                            JSONArray responseDetails = (JSONArray) response.get("ChequeDtls");
                            if (responseDetails != null && responseDetails.size() > 0) {
                                Iterator iter = responseDetails.iterator();
                                while (iter.hasNext()) {
                                    JSONObject cheque = (JSONObject) iter.next();
                                    // Mapping: reqRefNum to first, payeeName to second, amount to
                                    // third, chequeIssueDate to fourth, remarks to fifth and
                                    // status to sixth. A missing key leaves that field at the
                                    // record's default.
                                    SixFieldRecord chequeRecord = new SixFieldRecord();
                                    if (cheque.containsKey("reqRefNum")) {
                                        // A key that is present with a null value makes toString
                                        // throw, which aborts the rest of this block on the UI
                                        // thread.
                                        chequeRecord.setFirst(cheque.get("reqRefNum").toString());
                                    }
                                    if (cheque.containsKey("payeeName")) {
                                        chequeRecord.setSecond(cheque.get("payeeName").toString());
                                    }
                                    if (cheque.containsKey("chequeIssueDate")) {
                                        chequeRecord.setFourth(cheque.get("chequeIssueDate").toString());
                                    }
                                    if (cheque.containsKey("amount")) {
                                        chequeRecord.setThird(cheque.get("amount").toString());
                                    }
                                    if (cheque.containsKey("remarks")) {
                                        chequeRecord.setFifth(cheque.get("remarks").toString());
                                    }
                                    if (cheque.containsKey("status")) {
                                        chequeRecord.setSixth(cheque.get("status").toString());
                                    }
                                    cheques.add(chequeRecord);
                                }
                                // Submit is hidden and Close is shown only when at least one
                                // record was parsed; otherwise the buttons keep their current
                                // state.
                                if (cheques.size() > 0) {
                                    submitButton.setVisibility(View.GONE);
                                    closeButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // This notify runs for both full and empty results, so rows from a
                            // previous response are removed from view either way.
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        } catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    /**
     * Fills the posPayEnquiry request in place and returns the same object. For example, an
     * account shown as "1234 5678" is sent as "12345678", the cheque number is sent as typed, and
     * both dates are sent empty. Other ids return params unchanged.
     */
    @Override
    public JSONObject addRequestParams(String postId, JSONObject params) {
        if (postId.equals("posPayEnquiry")) {
            params.put("ACNT_NUMBER", String.valueOf(debitAccountEdit.getText()).replace(" ", ""));
            params.put("FROM_DATE", "");
            params.put("UPTO_DATE", "");
            params.put("CHEQUE_NUMBER", (String.valueOf(chequeNoEdit.getText())));
        }

        return params;
    }

    @Override
    public void onAccountChanged(HashMap<String, String> selectedAccount) {
        // Any account change makes a new enquiry possible by restoring Submit and hiding Close.
        submitButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Any edit to the cheque number brings back Submit and hides Close, undoing the post-result
     * state set in onServiceResponse.
     */
    public class ChequeNoWatcher implements TextWatcher {
        /**
         * The watched view is stored so that onTextChanged can check its id.
         */
        public View view;

        public ChequeNoWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {

        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The id check limits the button reset to the cheque number field, even though this
            // watcher could be attached to any view.
            if (view.getId() == R.id.edt_chequeno) {
                submitButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns each SixFieldRecord in the shared list into one inflated lc_positivepay_sub row. It
     * reads the list it was given directly, so any change made by the fragment shows up after a
     * notify.
     */
    public static class ChequeAdapter extends RecyclerView.Adapter<ChequeAdapter.ChequeViewHolder> {

        public final List<SixFieldRecord> items;
        public ServiceCallback listener;

        public Context context;

        public ChequeAdapter(List<SixFieldRecord> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public ChequeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_positivepay_sub, parent, false);
            ChequeViewHolder holder = new ChequeViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ChequeViewHolder holder, int position) {
            // Typefaces are set again on every bind; only the amount uses the medium weight.
            holder.chequeNoLabel.setTypeface(AppState.regularTypeface);
            holder.chequeNoValue.setTypeface(AppState.regularTypeface);
            holder.payeeNameLabel.setTypeface(AppState.regularTypeface);
            holder.payeeNameValue.setTypeface(AppState.regularTypeface);
            holder.issueDateLabel.setTypeface(AppState.regularTypeface);
            holder.issueDateValue.setTypeface(AppState.regularTypeface);
            holder.amountLabel.setTypeface(AppState.regularTypeface);
            holder.amountValue.setTypeface(AppState.mediumTypeface);
            holder.remarksLabel.setTypeface(AppState.regularTypeface);
            holder.remarksValue.setTypeface(AppState.regularTypeface);

            // Each value is written only when it is non-empty, so an empty field leaves the
            // TextView's current text in place.
            if (!items.get(position).getFirst().equalsIgnoreCase("")) {
                holder.chequeNoValue.setText(items.get(position).getFirst());
            }
            if (!items.get(position).getSecond().equalsIgnoreCase("")) {
                holder.payeeNameValue.setText(items.get(position).getSecond());
            }
            if (!items.get(position).getFourth().equalsIgnoreCase("")) {
                holder.issueDateValue.setText(items.get(position).getFourth());
            }

            if (!items.get(position).getThird().equalsIgnoreCase("")) {
                // The amount is formatted by BankingBaseFragment.formatAmount and prefixed with
                // the fixed literal shown here.
                holder.amountValue.setText("  `" + " " + BankingBaseFragment.formatAmount(items.get(position).getThird()));
            }
            if (!items.get(position).getFirst().equalsIgnoreCase(" ")) {
                holder.remarksValue.setText(items.get(position).getSixth());
            }
            // The remarks row is hidden only when the sixth field is exactly one space. Otherwise
            // it shows the sixth field, which onServiceResponse fills from "status".
            if (!items.get(position).getSixth().equalsIgnoreCase(" ")) {
                holder.remarksLayout.setVisibility(View.VISIBLE);
                holder.remarksValue.setText(items.get(position).getSixth());
            } else
                holder.remarksLayout.setVisibility(View.GONE);


        }


        @Override
        public int getItemCount() {
            // The count follows the shared list, so it changes as soon as the fragment clears or
            // refills that list.
            return items.size();
        }

        /**
         * Each holder looks up its views once, when its row is inflated, so onBindViewHolder can
         * set text without searching again.
         */
        public static class ChequeViewHolder extends RecyclerView.ViewHolder {

            public TextView chequeNoLabel;
            public TextView chequeNoValue;
            public TextView payeeNameLabel;
            public TextView payeeNameValue;
            public TextView issueDateLabel;
            public TextView issueDateValue;
            public TextView amountLabel;
            public TextView amountValue;
            public TextView remarksLabel;
            public TextView remarksValue;
            public LinearLayout remarksLayout;

            public ChequeViewHolder(View itemView) {
                super(itemView);
                chequeNoLabel = itemView.findViewById(R.id.chequenolbl);
                chequeNoValue = itemView.findViewById(R.id.chequenoval);
                payeeNameLabel = itemView.findViewById(R.id.payeeNamelbl);
                payeeNameValue = itemView.findViewById(R.id.payeeNameval);
                issueDateLabel = itemView.findViewById(R.id.issueDatelbl);
                issueDateValue = itemView.findViewById(R.id.issueDateval);
                amountLabel = itemView.findViewById(R.id.amountlbl);
                amountValue = itemView.findViewById(R.id.amountval);
                remarksLabel = itemView.findViewById(R.id.remarkslbl);
                remarksValue = itemView.findViewById(R.id.remarksval);
                remarksLayout = itemView.findViewById(R.id.remarksLayout);


            }
        }
    }

}

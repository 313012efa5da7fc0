/*
 * Lets the user pick an account and a transaction date, fetches that day's transactions from the
 * "getFraudTxnList" service operation, lists them in a RecyclerView, and on a row tap opens a
 * details screen while caching that row for a later "reportFraudTxn" request. Control runs from a
 * date picker that writes dd-MM-yyyy text, through a text watcher that calls requestFetch once the
 * text is ten characters long, to requestService; addRequestParams builds the payload and
 * onServiceResponse fills the shared transactions list before posting the view update to the UI
 * thread. The nested adapter reads that same list by reference and reports taps back through the
 * ServiceCallback onAction method. onViewCreated must run first, because every handler here uses
 * the views it looks up.
 */
package com.jalnolin;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.common.CustomEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implements ServiceCallback so the fragment itself is the listener handed to each
 * FraudTranAdapter, and supplies the request parameters and response handling for both operation
 * names used here.
 */
public class FraudTranListFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Request code checked in onActivityResult together with RESULT_OK.
     */
    public static int DATA_REQUEST_CODE = 13;

    public RecyclerView recyclerView;
    /**
     * Replaced with a new instance on every reset or refresh; each instance wraps the same
     * transactions list.
     */
    public FraudTranAdapter adapter;
    public ServiceCallback listener;

    public CustomEditText dateField;

    public LinearLayoutManager layoutManager;
    public RelativeLayout fraudLayout;

    public TextView lblTransaction;
    public TextInputLayout accountLayout;
    public Spinner accountSpinner;

    public TextInputEditText accountInput;
    public TextInputLayout dateLayout;

    /**
     * Copied from the tapped row in onAction and sent as ACNT_NUM by the reportFraudTxn request,
     * so it holds the spaceless account form that onServiceResponse stored on each row.
     */
    public String accountNumber;

    public String lastQueryDate = "";
    public String lastQueryType = "";
    public String lastQueryStatus = "";
    public String lastQueryChannel = "";
    public String lastQueryBranch = "";
    public String lastQueryRef = "";
    public String lastQueryPayee = "";

    /**
     * Shared by reference with every adapter built here: onServiceResponse clears and refills it,
     * and the adapter reads it directly at bind time.
     */
    public ArrayList<FraudTransaction> transactions = new ArrayList<>();

    public String pageOffset = "";
    /**
     * Set to a load-more row's key by onAction and reset to "" when onResume triggers a refresh.
     */
    public String nextPageKey = "";

    /**
     * All five filters are reset to "" whenever a load-more row is tapped.
     */
    public String filterDate = "";
    public String filterType = "";
    public String filterAmount = "";
    public String filterStatus = "";
    public String filterChannel = "";

    /**
     * Cache of the last tapped row, written in onAction and read both for the details screen
     * extras and for the reportFraudTxn payload.
     */
    public String txnDate = "";
    public String txnAmount = "";
    public String txnId = "";
    public String txnType = "";
    public String txnSubType = "";
    public String partTxnType = "";
    public String txnPart = "";
    public String txnRemarks = "";

    /**
     * Set by onResume when a refresh is pending; the next successful getFraudTxnList response
     * clears it along with the list.
     */
    public boolean refreshRequested = false;

    /**
     * Static bridge that the inner DateTextWatcher uses to run requestFetch, including its input
     * checks, on the owning fragment.
     */
    public static void fetchFromWatcher(FraudTranListFragment fragment, String action) {
        fragment.requestFetch(action);
    }

    public static RecyclerView getRecyclerView(FraudTranListFragment fragment) {
        return fragment.recyclerView;
    }

    /**
     * Returns 0 when there is no view or the layout manager is not linear;
     * findLastVisibleItemPosition gives -1 when nothing is visible, and callers scroll only for
     * values above 0, so both cases leave the scroll alone.
     */
    public static int getLastVisiblePosition(RecyclerView rv) {
        if (rv != null) {
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return 0;
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Date Picker
    // ─────────────────────────────────────────────────────────────────────────────

    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so day 7 and monthOfYear 2 become "07" and "03", and
        // the text reads 07-03- followed by the year: ten characters for a four-digit year, the
        // length DateTextWatcher waits for.
        String day = String.format("%02d", dayOfMonth);
        String month = String.format("%02d", (monthOfYear + 1));
        // Setting the text fires DateTextWatcher.onTextChanged, which starts the fetch; there is
        // no other call into requestFetch from the picker.
        dateField.setText(day + "-" + month + "-" + year);
    }

    /**
     * Acts only on ACTION_UP and only when isClickAllowed agrees; it returns true to consume that
     * touch. Any other event, a refused click or any exception swallowed below returns false, so
     * the touch passes on.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onDateFieldTouch(int year, int month, int dayOfMonth, View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isClickAllowed()) {
                    // The year, month and day come from onViewCreated, so the picker always opens
                    // on the date the view was created rather than on the date last chosen.
                    DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                            (view, year1, monthOfYear, dayOfMonth1) -> FraudTranListFragment.this.onDateSet(view, year1, monthOfYear, dayOfMonth1), year, month, dayOfMonth);
                    // Caps selection at the current moment, so no future date can be picked.
                    datePicker.getDatePicker().setMaxDate(new Date().getTime());
                    datePicker.show();
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Watches the date field's text and, at full length, fetches and shows the list; at any other
     * length it hides the list without fetching.
     */
    public class DateTextWatcher implements TextWatcher {

        public View view;

        public DateTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The id check keeps the watcher tied to the date field even if the same class is
            // attached to another view.
            if (view.getId() == R.id.edt_tranDte) {
                // Only a complete dd-MM-yyyy value has ten characters; the empty text written by
                // onAccountChanged takes the else branch and hides the list.
                if (s.length() == 10) {
                    fetchFromWatcher(FraudTranListFragment.this, "getFraudTxnList");
                    getRecyclerView(FraudTranListFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getRecyclerView(FraudTranListFragment.this).setVisibility(View.GONE);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Fetch dispatcher
    // ─────────────────────────────────────────────────────────────────────────────

    public final void requestFetch(String opType) {
        // Only the list fetch is validated; any other operation goes straight to requestService.
        // The account is checked before the date, so when both are empty only the account message
        // is shown.
        if (opType.equalsIgnoreCase("getFraudTxnList")) {

            if (String.valueOf(accountInput.getText()).equalsIgnoreCase("")) {
                showErrorOnUi("Please Enter the account number");
                return;
            } else if (String.valueOf(dateField.getText()).equalsIgnoreCase("")) {
                showErrorOnUi("Please Select the transaction date");
                return;
            }
        }
        // requestService belongs to the base fragment; the operation name given here comes back as
        // the flag in addRequestParams and the opType in onServiceResponse.
        requestService(opType);
    }

    /**
     * Used on the error path: it empties the shared list, wraps it in a fresh adapter and hides
     * the layout, the label and the list.
     */
    private void resetList() {
        fraudLayout.setVisibility(View.GONE);
        transactions.clear();

        adapter = new FraudTranAdapter(transactions, listener, getActivity());
        // The last visible position is read from the old adapter before the swap and restored only
        // when it is above 0.
        int pos = getLastVisiblePosition(recyclerView);
        recyclerView.setAdapter(adapter);

        if (pos > 0) {
            recyclerView.getLayoutManager().scrollToPosition(pos);
        }
        lblTransaction.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the adapter over the list that onServiceResponse just filled and shows the list
     * section only when it holds at least one row.
     */
    private void showTransactions(JSONArray fraudTxnList) {

        adapter = new FraudTranAdapter(transactions, listener, getActivity());
        int pos = getLastVisiblePosition(recyclerView);
        recyclerView.setAdapter(adapter);
        if (pos > 0) {
            recyclerView.getLayoutManager().scrollToPosition(pos);
        }
        // An empty result hides the label and the list, while fraudLayout keeps whatever
        // visibility it had.
        if (transactions.size() > 0) {
            fraudLayout.setVisibility(View.VISIBLE);
            lblTransaction.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            
            if (fraudTxnList != null) {
                if (fraudTxnList.size() == 0) {
                    showErrorOnUi("No more transaction found!");
                }
            }
        } else {
            lblTransaction.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_fraudtran_list, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adapters report row taps to this listener, so they arrive at onAction below.
        listener = this;
        dateField = view.findViewById(R.id.edt_tranDte);
        dateField.setTypeface(AppState.regularFont);

        dateLayout = view.findViewById(R.id.tranDte);
        dateLayout.setTypeface(AppState.regularFont);

        accountLayout = view.findViewById(R.id.debitAc);
        accountLayout.setTypeface(AppState.regularFont);

        accountInput = view.findViewById(R.id.edt_debitAc);
        accountSpinner = view.findViewById(R.id.debitSpinner);

        fraudLayout = view.findViewById(R.id.fraudLayout);
        // Stays hidden until showTransactions finds at least one row.
        fraudLayout.setVisibility(View.GONE);

        lblTransaction = view.findViewById(R.id.lbltransaction);
        lblTransaction.setTypeface(AppState.regularFont);

        // Today's date is read once into local values that the touch lambda captures, so they must
        // be effectively final.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        c.add(Calendar.DAY_OF_MONTH, 1);

        // Removing the key listener blocks typing, so the field's text comes only from the picker
        // or from setText calls such as the one in onAccountChanged.
        dateField.setKeyListener(null);
        dateField.addTextChangedListener(new DateTextWatcher(dateField));

        // The lambda returns whatever onDateFieldTouch returns, so the picker path decides whether
        // the touch is consumed.
        dateField.setOnTouchListener(
                (v, event) -> onDateFieldTouch(year, month, day, v, event));

        recyclerView = view.findViewById(R.id.recycleView);
        // Fixed size lets the RecyclerView skip re-measuring itself when its content changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with the still-empty shared list, so nothing shows until the first successful
        // fetch.
        adapter = new FraudTranAdapter(transactions, listener, getActivity());
        recyclerView.setAdapter(adapter);

        // Hands the account layout, input and spinner to the base fragment helper with an empty
        // string as its last argument.
        setupCcaAccountSpinner(accountLayout, accountInput, accountSpinner, "");

    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public JSONObject addRequestParams(String flag, JSONObject json) {
        // getFraudTxnList sends the typed account with spaces removed and the date exactly as
        // shown (dd-MM-yyyy). reportFraudTxn sends the fields cached by onAction, which stay
        // "" until a row has been tapped.
        if (flag.equalsIgnoreCase("getFraudTxnList")) {
            // Spaces are stripped, so "1234 5678" is sent as "12345678"; onServiceResponse stores
            // the same form on each row.
            json.put("ACNT_NUM", String.valueOf(accountInput.getText()).replace(" ", ""));
            json.put("TXN_DATE", String.valueOf(dateField.getText()));
        } else if (flag.equalsIgnoreCase("reportFraudTxn")) {
            json.put("ACNT_NUM", accountNumber);
            json.put("TXN_DATE", txnDate);
            json.put("TXN_AMOUNT", txnAmount);
            json.put("TXN_ID", txnId);
            json.put("TXN_TYPE", txnType);
            json.put("TXN_SUBTYPE", txnSubType);
            json.put("PART_TXN_TYPE", partTxnType);
            json.put("TXN_PART", txnPart);
            json.put("TXN_REM", txnRemarks);
        }
        return json;
    }

    @Override
    public void onServiceResponse(String opType, JSONObject json) {

        try {
            // With no active session neither operation is handled; the session-expired message is
            // shown instead.
            if (AppState.isSessionActive()) {
                if (opType.equalsIgnoreCase("getFraudTxnList")) {
                    if (hasError()) {

                        // resetList touches views, so it is posted to the UI thread, while the
                        // error text is shown through showErrorOnUi.
                        getActivity().runOnUiThread(() -> resetList());

                        if (hasError()) {
                            showErrorOnUi(getErrorMessage());
                        }

                    } else {

                        // A refresh requested by onResume is consumed here so that it applies to a
                        // single response.
                        if (refreshRequested) {
                            refreshRequested = false;
                            transactions.clear();
                        }

                        transactions.clear();

                        // A missing "fraudTxnList" key gives null, which skips the loop and leads
                        // to the empty-list branch of showTransactions.
                        JSONArray fraudTxnList = (JSONArray) json.get("fraudTxnList");
                        if (fraudTxnList != null && fraudTxnList.size() > 0) {
                            for (Object o : fraudTxnList) {
                                JSONObject jsonItem = (JSONObject) o;
                                FraudTransaction transaction = new FraudTransaction();
                                
                                // The account is read from the input with spaces removed, the same
                                // form addRequestParams sends as ACNT_NUM. A later report therefore
                                // carries that account.
                                transaction.setAccountNumber(String.valueOf(accountInput.getText()).replace(" ",""));

                                // Each field is copied only when its key is present; a missing key
                                // leaves that setter uncalled for the row.
                                if (jsonItem.containsKey("tranId")) {
                                    transaction.setTranId(jsonItem.get("tranId").toString());
                                }
                                if (jsonItem.containsKey("tranDate")) {
                                    // Parsing and formatting with the same pattern normalises the
                                    // date: a lenient value such as 7-3 followed by the year comes
                                    // back as 07-03 followed by the year. Text that does not parse
                                    // throws, ending the whole response in the catch below.
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    Date parsedDate = inputFormat.parse(jsonItem.get("tranDate").toString());
                                    String goodDate = inputFormat.format(parsedDate);
                                    transaction.setTranDate(goodDate);
                                }
                                if (jsonItem.containsKey("transactionAmount")) {
                                    transaction.setAmount(jsonItem.get("transactionAmount").toString());
                                }
                                if (jsonItem.containsKey("transactionType")) {
                                    transaction.setTxnType(jsonItem.get("transactionType").toString());
                                }
                                if (jsonItem.containsKey("transactionSubType")) {
                                    transaction.setTxnSubType(jsonItem.get("transactionSubType").toString());
                                }
                                if (jsonItem.containsKey("partTranType")) {
                                    transaction.setPartTranType(jsonItem.get("partTranType").toString());
                                }
                                if (jsonItem.containsKey("tranParticulars")) {
                                    transaction.setParticulars(jsonItem.get("tranParticulars").toString());
                                }
                                if (jsonItem.containsKey("tranRmks")) {
                                    transaction.setRemarks(jsonItem.get("tranRmks").toString());
                                }

                                // Rows keep the server's order, and that order is the index that
                                // row taps later send back through onAction.
                                transactions.add(transaction);
                            }
                        }

                        // The raw array goes along so showTransactions can tell an empty page from
                        // a missing list.
                        getActivity().runOnUiThread(() -> showTransactions(fraudTxnList));
                    }
                } else if (opType.equalsIgnoreCase("reportFraudTxn")) {
                    // On success a message is shown only when the response carries
                    // "successMessage"; with no such key nothing is shown.
                    if (hasError()) {
                        if (hasError()) {
                            showErrorOnUi(getErrorMessage());
                        }
                    } else {
                        if (json.containsKey("successMessage")) {
                            showFinishMessageOnUi(String.valueOf(json.get("successMessage")));
                        }
                    }
                }
            } else {
                showSessionExpiredOnUi();
            }
        } catch (Exception e) {
            // Recording the exception keeps it from propagating to the service layer.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared AppState flag is cleared before the fetch, so the refresh runs once per
        // pending request. requestFetch still checks the account and date, and shows its message
        // instead of fetching when either is empty.
        if (AppState.refreshPending) {
            nextPageKey = "";
            refreshRequested = true;
            AppState.refreshPending = false;
            requestFetch("getFraudTxnList");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == DATA_REQUEST_CODE) {

            Integer.parseInt(data.getStringExtra("DATA"));

        } else if (requestCode == AppConstants.CODE_90) {
            if (resultCode == RESULT_OK) {
                String next = data.getStringExtra("NEXT");
                Intent tranIntent = new Intent();
                tranIntent.putExtra("NEXT", next);
                getActivity().setResult(RESULT_OK, tranIntent);
                getActivity().finish();
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Adapter
    // ─────────────────────────────────────────────────────────────────────────────

    public static class FraudTranAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the fragment's own list instance, so rows added or cleared there are what this
         * adapter counts and binds.
         */
        public final List<FraudTransaction> transactions;
        public Context context;
        public ServiceCallback listener;

        public FraudTranAdapter(List<FraudTransaction> transactions, ServiceCallback listener, Context context) {
            this.transactions = transactions;
            this.listener = listener;
            this.context = context;
        }

        /**
         * View type 1 inflates a transaction row and type 2 a load-more row, matching
         * getItemViewType; any other type yields null.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            switch (viewType) {
                case 1:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lc_fraudtran_sub, parent, false);
                    return new TxnViewHolder(itemView);
                case 2:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lc_mirrortran_sub_more, parent, false);
                    return new LoadMoreViewHolder(itemView);
                default:
                    return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            FraudTransaction item = transactions.get(position);
            if (item.getLoadMoreKey() != null) {
                return 2; // load more
            }
            return 1; // normal transaction
        }

        // region Button Handlers

        private void onReportTapped(View view) {
            // The tag holds the adapter position set in bindTxnViewHolder, unboxed from Integer.
            // It is sent as text and parsed back in onAction.
            final int position = (int) view.getTag();
            if (isClickAllowed()) {
                listener.onAction("REPORT", String.valueOf(position));
            }
        }

        private void onReportTappedAlt(View view) {
            final int position = (int) view.getTag();
            if (isClickAllowed()) {
                listener.onAction("REPORT", String.valueOf(position));
            }
        }

        /**
         * Sends the row's load-more key, not its position, as the onAction payload; onAction keeps
         * it as nextPageKey.
         */
        private void onLoadMoreTapped(View view) {
            final int position = (int) view.getTag();
            if (isClickAllowed()) {
                listener.onAction("LOAD_MORE",
                        transactions.get(position).getLoadMoreKey());
            }
        }

        // endregion

        // region View Binding

        public final void bindTxnViewHolder(TxnViewHolder holder, int position) {
            TxnViewHolder.getPayeeName(holder).setTypeface(AppState.mediumFont);
            TxnViewHolder.getTranTime(holder).setTypeface(AppState.regularFont);
            TxnViewHolder.getTranAmount(holder).setTypeface(AppState.boldFont);
            TxnViewHolder.getStatus(holder).setTypeface(AppState.regularFont);
            TxnViewHolder.getPayeeTitle(holder).setTypeface(AppState.mediumFont);
            TxnViewHolder.getDate(holder).setTypeface(AppState.mediumFont);
            TxnViewHolder.getParticulars(holder).setTypeface(AppState.mediumFont);

            // The same transaction date fills both the time view and the date view.
            TxnViewHolder.getTranTime(holder).setText(transactions.get(position).getTranDate());
            // The amount gets a "` " prefix and every ".00" removed, so "1500.00" shows as "`
            // 1500" while "1500.50" keeps its decimals.
            TxnViewHolder.getTranAmount(holder).setText("` " + transactions.get(position).getAmount().replace(".00", ""));
            TxnViewHolder.getDate(holder).setText(transactions.get(position).getTranDate());
            TxnViewHolder.getParticulars(holder).setText(transactions.get(position).getParticulars());

            try {
                Resources res = this.context.getResources();
                // getIdentifier returns 0 when no drawable has that name; getDrawable then throws,
                // the catch records it, and the icon keeps its previous state.
                @SuppressLint("DiscouragedApi") final int resID = res.getIdentifier("@drawable/ic_bank_jaka", null,
                        this.context.getPackageName());
                Drawable drawable = this.context.getResources().getDrawable(resID);
                TxnViewHolder.getPayeeIcon(holder).setImageDrawable(drawable);
                TxnViewHolder.getPayeeIcon(holder).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Both the row layout and the arrow carry the position as a tag and report the same
            // "REPORT" action, so either tap opens the details screen.
            TxnViewHolder.getTranLayout(holder).setTag(position);
            TxnViewHolder.getTranLayout(holder).setOnClickListener(
                    (view) -> onReportTapped(view));

            TxnViewHolder.getArrow(holder).setTag(position);
            TxnViewHolder.getArrow(holder).setOnClickListener(
                    (view) -> onReportTappedAlt(view));
        }

        public final void bindLoadMoreHolder(LoadMoreViewHolder holder, int position) {
            LoadMoreViewHolder.getLoadMoreView(holder).setTypeface(AppState.mediumFont);
            // The tag lets onLoadMoreTapped find this row and read its load-more key.
            LoadMoreViewHolder.getLoadMoreView(holder).setTag(position);
            LoadMoreViewHolder.getLoadMoreView(holder).setOnClickListener(v -> onLoadMoreTapped(v));
        }

        // endregion

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder's own view type picks the bind method; a type outside 1 and 2 is left
            // unbound.
            switch (holder.getItemViewType()) {
                case 1:
                    bindTxnViewHolder((TxnViewHolder) holder, position);
                    break;
                case 2:
                    bindLoadMoreHolder((LoadMoreViewHolder) holder, position);
                    break;
            }
        }

        /**
         * Looks up each view of a transaction row once, when the holder is created, so binds only
         * set their contents.
         */
        public static class TxnViewHolder extends RecyclerView.ViewHolder {

            public TextView payeeName;
            public TextView tranTime;
            public TextView tranAmount;
            public TextView status;
            public RelativeLayout payeeLayout;
            public LinearLayout tranLayout;
            public RelativeLayout payeeBg;
            public TextView payeeTitle;
            public ImageView payeeIcon;
            public ImageView arrow;
            public ImageView refresh;
            public TextView date;
            public TextView particulars;

            public TxnViewHolder(@NonNull View itemView) {
                super(itemView);
                payeeIcon = itemView.findViewById(R.id.payeeIcon);
                payeeName = itemView.findViewById(R.id.payeeName);
                tranTime = itemView.findViewById(R.id.tranTime);
                particulars = itemView.findViewById(R.id.txtParticulars);
                date = itemView.findViewById(R.id.txtdate);
                tranAmount = itemView.findViewById(R.id.tranAmount);
                status = itemView.findViewById(R.id.status);
                payeeLayout = itemView.findViewById(R.id.payeeLayout);
                tranLayout = itemView.findViewById(R.id.tranLayout);
                payeeBg = itemView.findViewById(R.id.payeeBg);
                payeeTitle = itemView.findViewById(R.id.payeeTitle);
                arrow = itemView.findViewById(R.id.arrow);
                refresh = (ImageView) itemView.findViewById(R.id.refresh);
                // The refresh icon is hidden for every transaction row.
                refresh.setVisibility(View.GONE);
            }

            public static TextView getPayeeName(TxnViewHolder holder) {
                return holder.payeeName;
            }

            public static ImageView getArrow(TxnViewHolder holder) {
                return holder.arrow;
            }

            public static TextView getTranTime(TxnViewHolder holder) {
                return holder.tranTime;
            }

            public static TextView getTranAmount(TxnViewHolder holder) {
                return holder.tranAmount;
            }

            public static TextView getStatus(TxnViewHolder holder) {
                return holder.status;
            }

            public static TextView getPayeeTitle(TxnViewHolder holder) {
                return holder.payeeTitle;
            }

            public static TextView getDate(TxnViewHolder holder) {
                return holder.date;
            }

            public static TextView getParticulars(TxnViewHolder holder) {
                return holder.particulars;
            }

            public static ImageView getPayeeIcon(TxnViewHolder holder) {
                return holder.payeeIcon;
            }

            public static LinearLayout getTranLayout(TxnViewHolder holder) {
                return holder.tranLayout;
            }
        }

        public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

            public TextView loadMoreView;

            /**
             * Looks up the single "load more" text view that bindLoadMoreHolder fills and wires.
             */
            public LoadMoreViewHolder(@NonNull View itemView) {
                super(itemView);
                loadMoreView = itemView.findViewById(R.id.loadMore);
            }

            public static TextView getLoadMoreView(LoadMoreViewHolder holder) {
                return holder.loadMoreView;
            }
        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {
        dateField.setText("");
    }

    @Override
    public void onAction(String action, String tran) {
        if (action.equalsIgnoreCase("REPORT")) {
            // tran is the adapter position as text, taken from the row's tag set at bind time, so
            // it indexes the transactions list as it stood then. The selected row's fields are
            // kept for the reportFraudTxn request built in addRequestParams.
            final int position = Integer.parseInt(tran);
            FraudTransaction selectedTransaction = transactions.get(position);
            accountNumber = selectedTransaction.getAccountNumber();
            txnDate = selectedTransaction.getTranDate();
            txnAmount = selectedTransaction.getAmount();
            txnId = selectedTransaction.getTranId();
            txnType = selectedTransaction.getTxnType();
            txnSubType = selectedTransaction.getTxnSubType();
            partTxnType = selectedTransaction.getPartTranType();
            txnPart = selectedTransaction.getParticulars();
            txnRemarks = selectedTransaction.getRemarks();

            // PostLanding opens the details screen named by the "OPEN" extra; PAYEE_NAME and
            // TXN_PART both carry the row's particulars.
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("OPEN", "FRAUD_TRAN_DTLS");
            intent.putExtra("TITLE", getResources().getString(R.string.transaction_details));
            intent.putExtra("AMOUNT", txnAmount);
            intent.putExtra("DATE", txnDate);
            intent.putExtra("ACC", accountNumber);
            intent.putExtra("TRANID", txnId);
            intent.putExtra("REMARKS", txnRemarks);
            intent.putExtra("PAYEE_NAME", selectedTransaction.getParticulars());
            intent.putExtra("PART_TXN_TYPE", partTxnType);
            intent.putExtra("TXN_PART", txnPart);
            intent.putExtra("TXN_TYPE", txnType);
            intent.putExtra("TXN_SUBTYPE", txnSubType);
            startActivity(intent);

        } else if (action.equalsIgnoreCase("LOAD_MORE")) {
            // Offset and filters are reset and the page key is stored before the fetch.
            // onServiceResponse clears the list before adding rows, so the next page replaces the
            // rows shown rather than being appended to them.
            pageOffset = "";
            nextPageKey = tran;
            filterDate = "";
            filterType = "";
            filterAmount = "";
            filterStatus = "";
            filterChannel = "";

            // Goes through the same account and date checks as any other list fetch.
            requestFetch("getFraudTxnList");
        }
    }
}

/*
 * Shows an account statement from the transaction list passed in the fragment arguments, filters
 * it through a search box, and requests the statement through the "generateAcntStmt" service.
 * onViewCreated splits the SELECTED_DATE argument into the request fields, wires the views and
 * listeners, and binds the TRAN_LIST argument to a StatementAdapter. Each keystroke in the search
 * field builds a fresh adapter over the matching entries of the full transactions list, so
 * filtering never alters that list. The email button triggers the service request, whose
 * parameters addRequestParams fills from the parsed fields. Tapping a row sends its fields, joined
 * by "|", back through the callback to onAction, which opens PostLanding with them.
 */
package com.jalnolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class StatementFragment extends BankingBaseFragment implements ServiceCallback {
    public CustomEditText searchEdit;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public StatementAdapter adapter;
    /**
     * The full, unfiltered list, replaced by TRAN_LIST in onViewCreated; every search filters from
     * it, so clearing the query brings all entries back.
     */
    public ArrayList<TransactionEntry> transactions = new ArrayList<>();
    /**
     * Set to this in onCreateView, which runs before onViewCreated builds the first adapter with
     * it; adapters route row taps through it to onAction.
     */
    public ServiceCallback callback;
    public TextView noRecordView,statementLabel,monthLabel,categoryLabel,filterLabel;
    public RelativeLayout filterButton,categoryButton,monthButton,emailButton;
    public TextInputLayout searchLayout;
    public ImageView searchIcon;
    /**
     * These stay empty strings until onViewCreated parses "SELECTED_DATE"; addRequestParams
     * sends whatever they hold when the request is built.
     */
    public String accountNumber = "",extraParam = "",fromDate = "",uptoDate = "",tranType = "";

    /**
     * Swaps the title row for the search field: hides the email button, label and icon, focuses
     * the field and asks for the soft keyboard. The view argument serves only to reach the View
     * visibility constants.
     */
    private void showSearchBarFromLabel(View view) {
        searchLayout.setVisibility(view.VISIBLE);
        searchEdit.setVisibility(view.VISIBLE);
        emailButton.setVisibility(view.GONE);
        statementLabel.setVisibility(view.GONE);
        searchIcon.setVisibility(view.GONE);
        searchEdit.requestFocus();
        // getActivity() must be non-null, so this works only while the fragment is attached;
        // INPUT_METHOD_SERVICE is the Context constant, reached through an instance.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Performs the same steps as showSearchBarFromLabel for a tap on the search icon; keep the two
     * in step when changing either.
     */
    private void showSearchBarFromIcon(View view) {
        searchLayout.setVisibility(view.VISIBLE);
        searchEdit.setVisibility(view.VISIBLE);
        emailButton.setVisibility(view.GONE);
        statementLabel.setVisibility(view.GONE);
        searchIcon.setVisibility(view.GONE);
        searchEdit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * The view given at construction picks the branch in onTextChanged; R.id.edt_search is the
     * only id handled, so on any other view the watcher does nothing.
     */
    public class SearchTextWatcher implements TextWatcher {
        public View view;

        public SearchTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.edt_search:

                    ArrayList<TransactionEntry> tranEntries = new ArrayList<TransactionEntry>();
                    for(int lp=0;lp<transactions.size();lp++) {
                        TransactionEntry transactionEntry = transactions.get(lp);

                        // Each entry is matched against one string holding amount and balance both
                        // as shown and after stripAmountFormatting, plus date and name, so a query
                        // can hit either form of a number; a null date or name is appended as the
                        // text "null".
                        String strTranDetails = transactionEntry.getAmount() +
                                stripAmountFormatting(transactionEntry.getAmount()) +
                                transactionEntry.getBalance() +
                                stripAmountFormatting(transactionEntry.getBalance()) +
                                transactionEntry.getDate() +
                                transactionEntry.getName();

                        // Case-insensitive substring test; an empty query gives indexOf 0, so
                        // every entry matches and the full list is shown again.
                        if (strTranDetails.toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase()) > -1) {
                            tranEntries.add(transactionEntry);
                        }
                    }

                    // A new adapter on each change replaces the adapter field; row tags are
                    // positions in this filtered list, which is the list that adapter's clicks
                    // read from.
                    adapter = new StatementAdapter(tranEntries,callback,getActivity());
                    recyclerView.setAdapter(adapter);

                    if(tranEntries.size()>0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noRecordView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noRecordView.setVisibility(View.VISIBLE);
                        noRecordView.setText("No transactions available");
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    }

    @Override
    public void handleOtpAction(String actionValue) {

    }

    /**
     * Replies are handled only while AppState.isLoggedIn() is true; otherwise the session-expired
     * message is shown for any service. For generateAcntStmt, a local error takes priority over
     * the server MESSAGE. String.valueOf turns a missing MESSAGE into the text "null".
     */
    @Override
    public void onServiceResponse(String pszServiceId, JSONObject jsonResponse) {

        if(AppState.isLoggedIn()) {

            // Any casing of the id matches; replies for other service ids get no UI while logged
            // in.
            if(pszServiceId.equalsIgnoreCase("generateAcntStmt")) {
                if(hasError()) {
                    showErrorOnUi(getErrorMessage());
                } else {
                    showErrorOnUi(String.valueOf(jsonResponse.get("MESSAGE")));
                }
            }
        } else showSessionExpiredOnUi();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        callback = this;
        return inflater.inflate(R.layout.lc_request_stmt, container, false);
    }
    /**
     * Static accessors take the fragment explicitly; the touch listener in onViewCreated reads the
     * search views through them with StatementFragment.this.
     */
    public static CustomEditText getSearchEdit(StatementFragment fragment) {
        return fragment.searchEdit;
    }

    public static ServiceCallback getCallback(StatementFragment fragment){return fragment.callback;}



    public static StatementAdapter setAdapter(StatementFragment fragment,StatementAdapter adapter) {
        fragment.adapter = adapter;
        return adapter;
    }

    public static StatementAdapter getAdapter(StatementFragment fragment){
        return fragment.adapter;
    }
    /**
     * Returns the live list as a raw ArrayList, not a copy; changes made through it are what the
     * next search filters.
     */
    public static ArrayList getTransactions(StatementFragment fragment){
        return fragment.transactions;
    }
    public static RecyclerView getRecyclerView(StatementFragment fragment){
        return fragment.recyclerView;
    }
    public static TextView getNoRecordView(StatementFragment fragment){
        return fragment.noRecordView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null. SELECTED_DATE needs four "@"-separated parts:
        // "F@U@DEBIT@A1" gives fromDate "F", uptoDate "U", tranType "DEBIT" and accountNumber
        // "A1", while "F@U@DEBIT@" splits to three parts, since trailing empties are dropped, and
        // strings[3] throws.
        if (getArguments().getString("SELECTED_DATE") != null) {
            // Format: fromDate@uptoDate@tranType@accountNumber
            String date = getArguments().getString("SELECTED_DATE");
            String[] strings = date.split("@");
            fromDate = strings[0];
            uptoDate = strings[1];
            tranType = strings[2];
            accountNumber = strings[3];
        }


        noRecordView = (TextView) view.findViewById(R.id.no_record);
        noRecordView.setTypeface(AppState.boldFont);

        statementLabel = (TextView) view.findViewById(R.id.lblstatement);
        statementLabel.setTypeface(AppState.boldFont);

        monthLabel = (TextView) view.findViewById(R.id.month);
        monthLabel.setTypeface(AppState.regularFont);

        categoryLabel = (TextView) view.findViewById(R.id.cat);
        categoryLabel.setTypeface(AppState.regularFont);

        filterLabel = (TextView) view.findViewById(R.id.filter);
        filterLabel.setTypeface(AppState.regularFont);

        filterButton = (RelativeLayout) view.findViewById(R.id.filterBtn);
        emailButton = (RelativeLayout) view.findViewById(R.id.emailBtn);
         searchEdit = (CustomEditText) view.findViewById(R.id.edt_search);
        // The search field and its layout start hidden until the label or icon is tapped.
        searchEdit.setVisibility(View.GONE);
        statementLabel.setOnClickListener(v -> showSearchBarFromLabel(v));
        searchIcon = (ImageView) view.findViewById(R.id.search);
        searchIcon.setOnClickListener(v -> showSearchBarFromIcon(v));
        searchEdit.addTextChangedListener(new SearchTextWatcher(searchEdit));

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 in getCompoundDrawables, whose order is left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2; // Right-hand drawable.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A lift within the right drawable's width from the right edge counts as the
                    // clear button: with width 600 and a 48-wide drawable, x from 552 on. The
                    // right drawable must be set, or the array slot is null.
                    if (event.getX() >= (getSearchEdit(StatementFragment.this).getWidth() - getSearchEdit(StatementFragment.this).getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Clearing the text fires SearchTextWatcher with an empty query, which
                        // restores the full list before the bar is hidden again.
                        getSearchEdit(StatementFragment.this).setText("");
                        getSearchLayout(StatementFragment.this).setVisibility(View.GONE);
                        getSearchEdit(StatementFragment.this).setVisibility(View.GONE);
                        getEmailButton(StatementFragment.this).setVisibility(View.VISIBLE);
                        getStatementLabel(StatementFragment.this).setVisibility(View.VISIBLE);
                        getSearchIcon(StatementFragment.this).setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSearchEdit(StatementFragment.this).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getSearchEdit(StatementFragment.this).getWindowToken(), 0);
                        }

                        // Consuming the lift stops the field from handling it as a normal tap; any
                        // other touch returns false and goes through as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        categoryButton = (RelativeLayout) view.findViewById(R.id.catBtn);
        monthButton = (RelativeLayout) view.findViewById(R.id.monthBtn);

        searchLayout = (TextInputLayout) view.findViewById(R.id.seachLayout);

        searchLayout.setVisibility(View.GONE);

        view.findViewById(R.id.monthBtn).setOnClickListener(v -> onMonthClick(v));
        view.findViewById(R.id.catBtn).setOnClickListener(v -> onCategoryClick(v));
        view.findViewById(R.id.filterBtn).setOnClickListener(v -> onFilterClick(v));
        emailButton.setOnClickListener(v -> onEmailClick(v));


        // Unchecked cast of the serialized list; with no TRAN_LIST argument, transactions becomes
        // null and the size check below throws.
        transactions = (ArrayList<TransactionEntry>)getArguments().getSerializable("TRAN_LIST");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleViewMiniState);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StatementAdapter(transactions,callback,getActivity());
        recyclerView.setAdapter(adapter);

        // Shows the list or the "No transactions available" text, the same rule the search applies
        // to its results.
        if(transactions.size()>0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRecordView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);
            noRecordView.setText("No transactions available");
        }
    }

    /**
     * Consults the isClickAllowed throttle and returns; nothing else happens either way, and the
     * category and filter handlers below behave the same.
     */
    public static void onMonthClick(View v)
    {
        if (!isClickAllowed()) return;
    }

    public static void onCategoryClick(View v)
    {
        if (!isClickAllowed()) return;
    }

    public static void onFilterClick(View v)
    {
        if (!isClickAllowed()) return;
    }

    /**
     * Passes the isClickAllowed throttle first. The "generateAcntStmt" id must match the one
     * tested in addRequestParams and onServiceResponse.
     */
    private void onEmailClick(View v) {
             if (!isClickAllowed()) return;
           requestStatement("generateAcntStmt");
    }


    @Override
    public JSONObject addRequestParams(String pszServiceId, JSONObject requestParams) {
        // Fills the request from the fields parsed in onViewCreated and returns the same object it
        // was given.
        if (pszServiceId.equalsIgnoreCase("generateAcntStmt")) {
            requestParams.put("ACNT_NUMBER", accountNumber);
            requestParams.put("FROM_DATE", fromDate);
            requestParams.put("UPTO_DATE", uptoDate);
            // DEBIT maps to "D", CREDIT to "C" and BOTH to an empty TRAN_TYPE, all ignoring case;
            // any other tranType, including the default "", leaves TRAN_TYPE out of the request.
            if (tranType.equalsIgnoreCase("DEBIT")) {
                requestParams.put("TRAN_TYPE", "D");
            } else if (tranType.equalsIgnoreCase("CREDIT")) {
                requestParams.put("TRAN_TYPE", "C");
            } else if (tranType.equalsIgnoreCase("BOTH")) {
                requestParams.put("TRAN_TYPE", "");
            }
        }
        return requestParams;
    }


    @Override
    public void onAction(String element, String tranEntry) {
        // The pipe-joined row text, date|reference|type|name|amount|balance, goes out as both
        // HISTORY_DTL and SELECTED_ACC; any other element is ignored.
        if(element.equalsIgnoreCase("MINI_DETAILS")) {
            Intent intent = new Intent(getActivity(), PostLanding.class);
            intent.putExtra("HISTORY_DTL", tranEntry);
            intent.putExtra("OPEN", "MINI_DETAILS");
            intent.putExtra("TITLE", getResources().getString(R.string.mini_details));
            intent.putExtra("SELECTED_ACC",tranEntry);
            startActivity(intent);

        }
    }

    public final void requestStatement(String action) {
        requestService(action);
    }

    @Override
    public void onAccountChanged(HashMap<String, String> entrys) {

    }


    /**
     * Binds TransactionEntry rows, keeping the list it is given rather than a copy, and routes row
     * taps to the callback.
     */
    public static class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.StatementViewHolder> {
        public final List<TransactionEntry> items;
        public ServiceCallback callback;
        public static String RUPEE_SYMBOL = "\u20B9";

        public Context context;

        public StatementAdapter(final List<TransactionEntry> items, ServiceCallback callback, Context context) {
            this.items = items;
            this.callback = callback;
            this.context = context;
        }


        /**
         * Removes the rupee sign, spaces, backticks and commas so the text can be parsed: "₹
         * 1,250.50" becomes "1250.50". On null input the replace call throws, the exception is
         * recorded with Crashlytics and "" is returned.
         */
        public final String stripFormatting(String pszInputAmount) {

            String pszOutputAmount = "";

            try {
                pszOutputAmount = pszInputAmount.replace(RUPEE_SYMBOL, "").replace(" ", "").replace("`", "").replace(",", "");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return pszOutputAmount;
        }


        private void onItemClick(View view) {
            // The tag is the position set in onBindViewHolder, unboxed to an int, so it indexes
            // this adapter's own items.
            int tag = (int) view.getTag();
            callback.onAction("MINI_DETAILS", items.get(tag).getDate() + "|" +
                    items.get(tag).getReference() + "|" +
                    items.get(tag).getType() + "|" +
                    items.get(tag).getName() + "|" +
                    items.get(tag).getAmount() + "|" +
                    items.get(tag).getBalance());
        }


        @Override
        public StatementViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_request_stmt_sub, parent, false);
            return new StatementViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StatementViewHolder holder, final int position) {

            holder.dateView.setTypeface(AppState.boldFont);
            holder.tranNameView.setTypeface(AppState.regularFont);
            holder.tranAmtView.setTypeface(AppState.boldFont);
            holder.avlBalanceLabelView.setTypeface(AppState.regularFont);
            holder.avlBalanceView.setTypeface(AppState.boldFont);




            // Type "D", in any case, shows red with a minus prefix; any other type shows green.
            // The backtick is the same character stripFormatting removes.
            if(items.get(position).getType().equalsIgnoreCase("D")) {
                holder.tranAmtView.setTextColor(context.getResources().getColor(R.color.amtred));
                holder.tranAmtView.setText("- ` " +  items.get(position).getAmount());
            } else {
                holder.tranAmtView.setTextColor(context.getResources().getColor(R.color.amtgreen));
                holder.tranAmtView.setText("` " + items.get(position).getAmount());
            }

            // The balance must be numeric once stripped, or the BigDecimal constructor throws.
            BigDecimal balance = new BigDecimal(stripFormatting(items.get(position).getBalance()));

            int balanceComparision = balance.compareTo(BigDecimal.ZERO);

            // compareTo below 1 means zero or negative. Such a balance is negated and shown
            // through formatAmount with a minus prefix: "-1,500.00" strips to "-1500.00", times -1
            // gives 1500.00, shown as "- ` " plus formatAmount("1500.00"); zero likewise gets the
            // minus prefix. A positive balance is shown as received.
            if (balanceComparision < 1) {
                BigDecimal bigDecimalBalance = new BigDecimal("-1");
                holder.avlBalanceView.setText("- ` " + formatAmount(String.valueOf(balance.multiply(bigDecimalBalance))));

            } else {
                holder.avlBalanceView.setText("` " + items.get(position).getBalance());
            }


            holder.dateView.setText(items.get(position).getDate());
            holder.tranNameView.setText(items.get(position).getName());
            // The position is stored as the tag for onItemClick; the listener is set on every bind
            // because row views are reused.
            holder.mainLayout.setTag(position);
            holder.mainLayout.setOnClickListener(v -> {
                onItemClick(v);
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public static class StatementViewHolder extends RecyclerView.ViewHolder {
            public TextView dateView, tranNameView, tranAmtView, avlBalanceLabelView, avlBalanceView;
            public RelativeLayout mainLayout;

            public StatementViewHolder(View itemView) {
                super(itemView);
                dateView = (TextView) itemView.findViewById(R.id.date);
                tranNameView = (TextView) itemView.findViewById(R.id.tran_name);
                tranAmtView = (TextView) itemView.findViewById(R.id.tran_amt);
                avlBalanceLabelView = (TextView) itemView.findViewById(R.id.lblavlbalance);
                avlBalanceView = (TextView) itemView.findViewById(R.id.avlbalance);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainlayout);
            }
        }

    }

    public static TextInputLayout getSearchLayout(StatementFragment fragment) {
        return fragment.searchLayout;
    }

    public static RelativeLayout getEmailButton(StatementFragment fragment) {
        return fragment.emailButton;
    }

    public static TextView getStatementLabel(StatementFragment fragment) {
        return fragment.statementLabel;
    }

    public static ImageView getSearchIcon(StatementFragment fragment) {
        return fragment.searchIcon;
    }

}

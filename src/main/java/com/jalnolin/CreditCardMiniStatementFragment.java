/*
 * Shows a credit card's recent transactions in a list and opens the full statement on request.
 * onCreate keeps the card number and display number from the fragment arguments, and onCreateView
 * inflates the data-bound layout. onViewCreated then fills the RecyclerView from the transaction
 * array held in AppState and wires the statement button. The adapter turns each TransactionItem
 * into a row, colouring the amount by its sign.
 */
package com.jalnolin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CreditCardMiniStatementFragment extends BankingBaseFragment {

    /**
     * Both come from the arguments in onCreate and are forwarded unchanged to the statement
     * screen; they stay null if the fragment has no arguments.
     */
    public String cardNum;
    public String cardDispNum;
    /**
     * Set in onCreateView; onViewCreated and populateTransactions read it, so they must run after
     * the view is inflated.
     */
    public CreditCardMiniStatementBinding binding;

    /**
     * Response data is never read here; the list is built from AppState in populateTransactions
     * instead.
     */
    @Override
    public void onServiceResponse(String pageIndentifier, JSONObject dataResObj) {
        try {

            // When AppState.isLoggedIn() is false, the session-expired UI is shown. Nothing else is
            // done with the response, and exceptions go to Crashlytics instead of propagating.
            if(!AppState.isLoggedIn()){
                showSessionExpiredOnUi();
                return;
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void handleOtpAction(String additionalData) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> currentAccount) {
    }

    /**
     * Each array element is cast to JSONObject and every missing key becomes an empty string, so
     * an object with none of the keys still gives a row with blank text. With no transactions no
     * adapter is attached and the list shows nothing.
     */
    public final void populateTransactions(){

        List<TransactionItem> items = new ArrayList<>();
        JSONArray transactions = AppState.getOffersArray();
        for(Object o: transactions){
            JSONObject output = (JSONObject) o;
            TransactionItem item =
                    new TransactionItem(
                            output.containsKey("businessDateOfTransaction") ? output.get("businessDateOfTransaction").toString() : "",
                            output.containsKey("transactionLabel") ? output.get("transactionLabel").toString() : "",
                            output.containsKey("txnamount") ? output.get("txnamount").toString() : "",
                            output.containsKey("billingAmt") ? output.get("billingAmt").toString() : "",
                            output.containsKey("transactionSign") ? output.get("transactionSign").toString() : "");
            items.add(item);
        }

        if(items.size() > 0){
            TransactionAdapter adapter = new TransactionAdapter(items);
            binding.transactionList.setAdapter(adapter);
        }
    }


    /**
     * Adds nothing: requests go out with dataObj unchanged.
     */
    @Override
    public JSONObject addRequestParams(String serviceID, JSONObject dataObj) {
        return dataObj;
    }

    public CreditCardMiniStatementFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            cardNum = getArguments().containsKey("CARD_NUM") ?
                    getArguments().getString("CARD_NUM") : "";
            cardDispNum = getArguments().containsKey("CARD_DISP_NUM") ?
                    getArguments().getString("CARD_DISP_NUM") : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.lc_creditcard_mini_statement, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.btnViewStatement.setTypeface(AppState.primaryTypeface);

        // Fixed size lets RecyclerView skip re-measuring itself when its adapter contents change.
        binding.transactionList.setHasFixedSize(true);

        binding.transactionList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        populateTransactions();

        binding.btnViewStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card extras reuse the keys of this fragment's own arguments, so the
                // statement screen receives the same card identifiers.
                Intent intent = new Intent(getActivity(), PostLanding.class);
                intent.putExtra("OPEN", "CARD_STATEMENT");
                intent.putExtra("TITLE", getResources().getString(R.string.credit_card_statement));
                intent.putExtra("CARD_NUM", cardNum);
                intent.putExtra("CARD_DISP_NUM", cardDispNum);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
           getContext();
        }
    }


    /**
     * Inner class so binding can use the fragment's getString and requireContext; requireContext
     * throws if a row is bound while the fragment is detached.
     */
    public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

        public final List<TransactionItem> items;

        public TransactionAdapter(List<TransactionItem> items){
            this.items = items;
        }

        @NonNull
        @Override
        public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.lc_creditcard_mini_statement_sub, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
            holder.dateView.setTypeface(AppState.contentTypeface);
            holder.billAmountView.setTypeface(AppState.contentTypeface);
            holder.descView.setTypeface(AppState.contentTypeface);
            holder.tranAmountView.setTypeface(AppState.contentTypeface);
            holder.descView.setText(items.get(position).getDescription());
            holder.dateView.setText(items.get(position).getDate());
            holder.tranAmountView.setText("\u20b9" + items.get(position).getAmount());
            holder.billAmountView.setText(getString(R.string.billing_amt) + " \u20b9" + items.get(position).getAmount());

            // The comparison ignores case, so Dr, DR and dr show red, and anything else, including
            // an empty sign from a missing key, shows green.
            if(items.get(position).getSign().equalsIgnoreCase("Dr")){
                holder.tranAmountView.setTextColor(requireContext().getColor(R.color.red));
            }else{
                holder.tranAmountView.setTextColor(requireContext().getColor(R.color.green));
            }

            // The divider is set in both branches because a recycled view may come from position 0
            // with the divider already hidden.
            if(position == 0){
                holder.lineView.setVisibility(View.GONE);
            }else{
                holder.lineView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Looks up the row's views once when the holder is created, so each bind reuses them
         * instead of searching the hierarchy.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder{

            public TextView dateView;
            public TextView descView;
            public TextView tranAmountView;
            public TextView billAmountView;
            public View lineView;

            public TransactionViewHolder(View view){
                super(view);
                dateView = view.findViewById(R.id.txtDate);
                descView = view.findViewById(R.id.txtDesc);
                tranAmountView = view.findViewById(R.id.txtTranAmt);
                billAmountView = view.findViewById(R.id.txtBillAmt);
                lineView = view.findViewById(R.id.line);
            }

        }
    }
}

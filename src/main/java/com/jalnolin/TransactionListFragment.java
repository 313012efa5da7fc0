/*
 * Shows a credit card summary and a list of its recent transactions. onCreate reads the card
 * number from the arguments. onViewCreated styles the bound views, hides the transaction section,
 * requests the mini statement and fills the summary from AppState's menu object. The base class's
 * request cycle calls addRequestParams to attach the card number and later calls
 * onServiceResponse. On success, onServiceResponse posts the list to the UI thread, where
 * renderTransactions turns each JSON entry into a TransactionItem, hands them to the RecyclerView
 * adapter and shows the section only if at least one entry exists.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TransactionListFragment extends BankingBaseFragment
{
    public CreditCardDetailBinding binding;
    /**
     * Stays empty unless onCreate finds CARD_NUM; it is sent as CCARD_NUMBER with the
     * mini-statement request.
     */
    public String cardNumber = "";

    /**
     * Forwards to the instance method; the UI-thread runnable in onServiceResponse goes through
     * this helper.
     */
    public static void showTransactions(TransactionListFragment fragment, JSONArray txnList) {
        fragment.renderTransactions(txnList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If there are no arguments or no CARD_NUM key, the card number stays the empty
            // string.
            cardNumber = getArguments().containsKey("CARD_NUM") ? getArguments().getString("CARD_NUM"): "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field because bindSummary and renderTransactions use it, so
        // both depend on this method having run first.
        binding = (CreditCardDetailBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.lc_creditcard_detail, container, false);

        return (binding.getRoot());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception in this block is swallowed, and every step after the failing line is
        // skipped; for example, a throw while setting fonts means the mini statement is never
        // requested.
        try
        {
            binding.cardTitleView.setTypeface(AppState.boldFont);
            binding.outstandingWithLoanView.setTypeface(AppState.regularFont);
            binding.outstandingWithLoanLabel.setTypeface(AppState.boldFont);
            binding.outstandingWithoutLoanView.setTypeface(AppState.regularFont);
            binding.outstandingWithoutLoanLabel.setTypeface(AppState.boldFont);
            binding.lastPaymentAmountView.setTypeface(AppState.regularFont);
            binding.lastPaymentAmountLabel.setTypeface(AppState.boldFont);
            binding.lastPaymentDateView.setTypeface(AppState.regularFont);
            binding.lastPaymentDateLabel.setTypeface(AppState.boldFont);
            binding.availableCreditLimitView.setTypeface(AppState.regularFont);
            binding.availableCreditLimitLabel.setTypeface(AppState.boldFont);
            binding.availableCashLimitView.setTypeface(AppState.regularFont);
            binding.availableCashLimitLabel.setTypeface(AppState.boldFont);
            binding.tadView.setTypeface(AppState.regularFont);
            binding.tadLabel.setTypeface(AppState.boldFont);
            binding.madView.setTypeface(AppState.regularFont);
            binding.madLabel.setTypeface(AppState.boldFont);
            binding.paymentDueDateView.setTypeface(AppState.regularFont);
            binding.paymentDueDateLabel.setTypeface(AppState.boldFont);
            binding.rewardPointsView.setTypeface(AppState.regularFont);
            binding.rewardPointsTitleView.setTypeface(AppState.regularFont);
            // This tells the RecyclerView that its own size does not change with the adapter's
            // contents.
            binding.transactionsList.setHasFixedSize(true);
            binding.transactionsList.setLayoutManager(new LinearLayoutManager(requireActivity()));
            // The section stays hidden until renderTransactions finds at least one entry.
            binding.transactionsContainer.setVisibility(View.GONE);
            // The mini statement is requested before the summary is filled; its result comes back
            // later through onServiceResponse.
            requestData("getMCardMiniStatement");
            bindSummary();
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    public void onAccountChanged(HashMap<String, String> newAccount) {
        // addRequestParams adds nothing for this request type, and onServiceResponse only acts on
        // the mini statement.
        requestData("getAccountBalance");
    }

    public final void bindSummary() {
        try {
            // Each key is optional, and absent ones leave the view's text unchanged. Amounts get a
            // rupee prefix and dates and points are shown as they are, so a tad of "1200.50" shows
            // "₹ 1200.50". A key that maps to null throws on toString, and the catch then skips
            // every field after it.
            HashMap<String, String> menuObject = AppState.getMenuObject();

            if (menuObject.containsKey("totalOutStandingWithLoan")) {
                binding.outstandingWithLoanView.setText("₹ " + menuObject.get("totalOutStandingWithLoan").toString());
            }
            if (menuObject.containsKey("totalOutStandingWOLoan")) {
                binding.outstandingWithoutLoanView.setText("₹ " + menuObject.get("totalOutStandingWOLoan").toString());
            }
            if (menuObject.containsKey("lastPaymentAmount")) {
                binding.lastPaymentAmountView.setText("₹ " + menuObject.get("lastPaymentAmount").toString());
            }
            if (menuObject.containsKey("lastPaymentDate")) {
                binding.lastPaymentDateView.setText(menuObject.get("lastPaymentDate").toString());
            }
            if (menuObject.containsKey("availableCreditLimit")) {
                binding.availableCreditLimitView.setText("₹ " + menuObject.get("availableCreditLimit").toString());
            }
            if (menuObject.containsKey("availableCashLimit")) {
                binding.availableCashLimitView.setText("₹ " + menuObject.get("availableCashLimit").toString());
            }
            if (menuObject.containsKey("tad")) {
                binding.tadView.setText("₹ " + menuObject.get("tad").toString());
            }
            if (menuObject.containsKey("mad")) {
                binding.madView.setText("₹ " + menuObject.get("mad").toString());
            }
            if (menuObject.containsKey("paymentDueDate")) {
                binding.paymentDueDateView.setText(menuObject.get("paymentDueDate").toString());
            }
            if (menuObject.containsKey("rewardPointsAvailable")) {
                binding.rewardPointsView.setText(menuObject.get("rewardPointsAvailable").toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Nothing is caught here, so an element that is not a JSONObject throws a ClassCastException
     * out of this method.
     */
    public final void renderTransactions(JSONArray txnList) {
        List<TransactionItem> items = new ArrayList<>();

        for (Object item : txnList) {
            JSONObject txnItem = (JSONObject) item;
            // Missing keys become empty strings. The arguments are passed in this order: date,
            // label, transaction amount, billing amount, sign.
            TransactionItem transaction = new TransactionItem(
                    txnItem.containsKey("businessDateOfTransaction") ? txnItem.get("businessDateOfTransaction").toString() : "",
                    txnItem.containsKey("transactionLabel") ? txnItem.get("transactionLabel").toString() : "",
                    txnItem.containsKey("txnamount") ? txnItem.get("txnamount").toString() : "",
                    txnItem.containsKey("billingAmt") ? txnItem.get("billingAmt").toString() : "",
                    txnItem.containsKey("transactionSign") ? txnItem.get("transactionSign").toString() : ""
            );
            items.add(transaction);
        }

        // An empty txnList hides the section, and any adapter set by an earlier call stays
        // attached but unseen.
        if (items.size() > 0) {
            binding.transactionsContainer.setVisibility(View.VISIBLE);
            // Each call builds a new adapter that replaces the previous one.
            TransactionAdapter adapter = new TransactionAdapter(items);
            binding.transactionsList.setAdapter(adapter);
        } else {
            binding.transactionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is an inner class rather than a static one, so binding can call the fragment's
     * getString and requireContext.
     */
    public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

        public final List<TransactionItem> items;

        public TransactionAdapter(List<TransactionItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.lc_creditcard_mini_statement_sub, parent, false);

            return new TransactionViewHolder(rowView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
            // Fonts are applied on every bind because holders are reused across rows.
            holder.dateView.setTypeface(AppState.boldFont);
            holder.billAmountView.setTypeface(AppState.boldFont);
            holder.descriptionView.setTypeface(AppState.boldFont);
            holder.amountView.setTypeface(AppState.boldFont);

            holder.descriptionView.setText(items.get(position).getDescription());
            holder.dateView.setText(items.get(position).getDate());
            holder.amountView.setText("₹" + items.get(position).getAmount());
            holder.billAmountView.setText(getString(R.string.billing_amt) + " ₹" + items.get(position).getAmount());

            // A sign of "Dr" in any case turns the amount red; anything else, including the empty
            // string for a missing sign, turns it green.
            if (items.get(position).getSign().equalsIgnoreCase("Dr")) {
                holder.amountView.setTextColor(requireContext().getColor(R.color.red));
            } else {
                holder.amountView.setTextColor(requireContext().getColor(R.color.green));
            }

            // No divider above the first row
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                // A reused holder may come from row 0 with its divider hidden, so the divider must
                // be made visible again explicitly.
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up each row's child views once per holder, so binding does not search the view
         * tree again.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder {
            public TextView dateView;
            public TextView descriptionView;
            public TextView amountView;
            public TextView billAmountView;
            public View divider;

            public TransactionViewHolder(@NonNull View itemView) {
                super(itemView);

                dateView = (TextView) itemView.findViewById(R.id.txtDate);
                descriptionView = (TextView) itemView.findViewById(R.id.txtDesc);
                amountView = (TextView) itemView.findViewById(R.id.txtTranAmt);
                billAmountView = (TextView) itemView.findViewById(R.id.txtBillAmt);
                divider = itemView.findViewById(R.id.line);
            }
        }
    }

    /**
     * The base class's requestService then calls addRequestParams with this same request type.
     */
    public final void requestData(String requestType) {
        requestService(requestType);
    }

    @Override
    public JSONObject addRequestParams(String requestType, JSONObject requestParams) {
        // Only the mini statement gets an extra parameter; every other type passes through
        // unchanged.
        switch (requestType) {
            case "getMCardMiniStatement": {
                requestParams.put("CCARD_NUMBER", cardNumber);
                break;
            }
        }

        return requestParams;
    }

    @Override
    public void handleOtpAction(String message) {

    }

    @Override
    public void onServiceResponse(String requestType, JSONObject result) {
        // An expired session takes precedence over every request type and every result.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        } else {
            if (requestType.equalsIgnoreCase("getMCardMiniStatement")) {
                if (!hasError()) {
                    if (result.containsKey("txnList")) {
                        // The views may only be changed on the UI thread, so rendering is posted
                        // there.
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The value under txnList is assumed to be a JSONArray; any other
                                // type throws a ClassCastException inside the runnable.
                                showTransactions(TransactionListFragment.this, (JSONArray) result.get("txnList"));
                            }
                        });
                    } else {
                        // When the key is missing, the transaction section stays hidden, as
                        // onViewCreated left it.
                        showErrorOnUi("No data found.");
                    }
                }
            }
        }
    }
}

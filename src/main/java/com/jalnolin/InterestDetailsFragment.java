/*
 * Shows account interest rows in a RecyclerView, built from the JSON objects returned by
 * AppState.getOffersList(). onCreateView inflates the layout, creates the adapter over the
 * fragment's accounts list and attaches it, then calls loadAccounts, which refills that same list
 * in place. The adapter stores the list reference it is given, so both always see the same
 * contents. The ServiceCallback methods do nothing; the fragment passes itself as the adapter's
 * listener, and onDestroyView uses that to tell whether the static adapter still belongs to this
 * instance.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class InterestDetailsFragment extends BankingBaseFragment implements ServiceCallback {
    /**
     * Static and replaced on every onCreateView, so it points at the adapter of the most recent
     * view until that view is destroyed.
     */
    public static InterestDetailsFragment.AccountAdapter adapter = null;
    public LinearLayoutManager layoutManager;
    public TextView noRecordView;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Passed to the adapter as its items; replacing this field instead of its contents would leave
     * the adapter on the old list.
     */
    public ArrayList<AccountInfo2> accounts = new ArrayList();
    public ServiceCallback listener;

    /**
     * Rebuilds accounts only when the offers list has at least one item; a null or empty list
     * leaves earlier contents untouched. Each item must be a JSONObject or the cast throws
     * ClassCastException. A missing key becomes the text "null", since String.valueOf on a null
     * Object returns that string, so an entry without TaxDeduct shows null in the tax column.
     */
    public void loadAccounts() {
        AbstractCollection list = AppState.getOffersList();
        boolean hasItems = true;
        if (list == null || list.size() <= 0) {
            hasItems = false;
        }
        if (hasItems) {
            this.accounts.clear();
            for (Object item : list) {
                JSONObject entry = (JSONObject) item;
                AccountInfo2 accountInfo2 = new AccountInfo2();
                accountInfo2.setAccountNumber(String.valueOf(entry.get("AcntNumber")));
                accountInfo2.setAccountType(String.valueOf(entry.get("AcntType")));
                accountInfo2.setInterestAmount(String.valueOf(entry.get("InterestAmount")));
                accountInfo2.setTaxDeduct(String.valueOf(entry.get("TaxDeduct")));
                this.accounts.add(accountInfo2);
            }
        }
    }

    /**
     * Binds AccountInfo2 items to rows of lc_form15gh_details_sub, reading from the list it was
     * constructed with.
     */
    public static class AccountAdapter extends RecyclerView.Adapter<InterestDetailsFragment.AccountAdapter.AccountViewHolder> {
        public Context context;
        public final List<AccountInfo2> items;
        public ServiceCallback listener;

        public static class AccountViewHolder extends RecyclerView.ViewHolder {
            public TextView accountNumberLabel;
            public TextView accountNumberValue;
            public TextView accountTypeLabel;
            public TextView accountTypeValue;
            public TextView interestLabel;
            public TextView interestValue;
            public LinearLayout rowFour;
            public LinearLayout rowOne;
            public LinearLayout rowThree;
            public LinearLayout rowTwo;
            public TextView taxLabel;
            public TextView taxValue;

            /**
             * Each view is looked up once when the row is created, so binding only sets text and
             * typefaces.
             */
            public AccountViewHolder(View view) {
                super(view);
                this.rowOne = (LinearLayout) view.findViewById(R.id.lay1);
                this.rowTwo = (LinearLayout) view.findViewById(R.id.lay2);
                this.rowThree = (LinearLayout) view.findViewById(R.id.lay3);
                this.rowFour = (LinearLayout) view.findViewById(R.id.lay4);
                this.accountNumberLabel = (TextView) view.findViewById(R.id.lblaccNum);
                this.accountNumberValue = (TextView) view.findViewById(R.id.txtaccNum);
                this.accountTypeLabel = (TextView) view.findViewById(R.id.lblaccType);
                this.accountTypeValue = (TextView) view.findViewById(R.id.txtaccType);
                this.interestLabel = (TextView) view.findViewById(R.id.lblinterestAmt);
                this.interestValue = (TextView) view.findViewById(R.id.txtinterestAmt);
                this.taxLabel = (TextView) view.findViewById(R.id.lbltax);
                this.taxValue = (TextView) view.findViewById(R.id.txttax);
            }
        }

        public AccountAdapter(List<AccountInfo2> list, ServiceCallback serviceCallback, Context context) {
            this.items = list;
            this.listener = serviceCallback;
            this.context = context;
        }

        @Override
        public InterestDetailsFragment.AccountAdapter.AccountViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new InterestDetailsFragment.AccountAdapter.AccountViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_form15gh_details_sub, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(InterestDetailsFragment.AccountAdapter.AccountViewHolder accountViewHolder, int position) {
            accountViewHolder.accountNumberLabel.setTypeface(AppState.typefaceRegular);
            accountViewHolder.accountTypeLabel.setTypeface(AppState.typefaceRegular);
            accountViewHolder.interestLabel.setTypeface(AppState.typefaceRegular);
            accountViewHolder.taxLabel.setTypeface(AppState.typefaceRegular);
            accountViewHolder.accountNumberValue.setTypeface(AppState.typefaceBold);
            accountViewHolder.accountTypeValue.setTypeface(AppState.typefaceBold);
            accountViewHolder.interestValue.setTypeface(AppState.typefaceMedium);
            accountViewHolder.taxValue.setTypeface(AppState.typefaceBold);
            accountViewHolder.accountNumberValue.setText(this.items.get(position).getAccountNumber());
            accountViewHolder.accountTypeValue.setText(this.items.get(position).getAccountType());
            accountViewHolder.interestValue.setText("` " + this.items.get(position).getInterestAmount());
            accountViewHolder.taxValue.setText(this.items.get(position).getTaxDeduct());
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    @Override
    public JSONObject addRequestParams(String methodName, JSONObject request) {
        return null;
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }

    @Override
    public void onServiceResponse(String methodName, JSONObject response) {
    }

    @Override
    public void onAction(String action, String value) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        this.rootView = layoutInflater.inflate(R.layout.lc_form15gh_details, viewGroup, false);
        this.listener = this;
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycleView);
        this.noRecordView = (TextView) this.rootView.findViewById(R.id.no_record);
        this.noRecordView.setTypeface(AppState.typefaceText);
        // Tells RecyclerView that adapter changes do not alter its own size, letting it skip some
        // layout passes.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Overwrites the static, so after another instance's onCreateView it refers to that
        // instance's adapter.
        adapter = new AccountAdapter(this.accounts, this.listener, getActivity());
        this.recyclerView.setAdapter(adapter);
        // Runs after setAdapter; the list the adapter already holds is filled in place.
        loadAccounts();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static only if it still belongs to this instance, judged by the listener set
        // to this in onCreateView, so destroying an older view does not drop a newer view's
        // adapter.
        if (adapter != null && adapter.listener == this) {
            adapter = null;
        }
    }
}

/*
 * Shows the loan offers the service returns for the logged-in user as a list of cards, or a
 * not-found message when there are none. onCreateView wires a RecyclerView to an adapter over the
 * fragment's offers list and calls fetchOffers; setMenuVisibility also calls it whenever the tab
 * becomes visible. addRequestParams adds the user's mobile number to the request.
 * onServiceResponse parses the reply into BillerRecord rows, swaps them into the shared list on
 * the UI thread, and refreshOffers toggles the views. Tapping a card sends its product URL back
 * through onAction, which opens the image viewer.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class OffersFragment2 extends BankingBaseFragment implements ServiceCallback {
    public View rootView;

    public ServiceCallback callback;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TextView noRecordView;
    /**
     * Static, so every instance of this fragment shares one field; each onCreateView replaces it
     * with an adapter over that instance's own offers list.
     */
    public static OfferAdapter adapter;
    /**
     * The adapter keeps this same list instance, so it must be changed in place with clear and
     * addAll and never reassigned. Otherwise the adapter would go on showing the old rows.
     */
    public ArrayList<BillerRecord> offers = new ArrayList<>();

    private void hideNoOffersMessage(){
        noRecordView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showNoOffers(){
        noRecordView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noRecordView.setText("Details Not Found.");
    }

    /**
     * Touches views, so it must run on the UI thread; onServiceResponse posts it with
     * runOnUiThread. A non-empty list shows the RecyclerView and has its adapter rebind every row,
     * while an empty one shows the message instead.
     */
    private void refreshOffers(){
        if(this.offers.size() > 0){
            hideNoOffersMessage();
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }else {
            showNoOffers();
        }
    }

    /**
     * The same name is matched in onServiceResponse and addRequestParams.
     */
    public final void fetchOffers(String procedureName){
        requestService(procedureName);
    }

    @Override
    public void onServiceResponse(String methodName, org.json.simple.JSONObject response) {
        try {
            // When the user is not logged in, the reply is dropped and only the session-expired
            // notice is shown.
            if (AppState.isLoggedIn()) {
                if (methodName.equalsIgnoreCase("checkPreOfferedLoan")) {
                    if(!hasError())
                    {
                        // Rows are collected into a separate list, so a row that fails to parse
                        // leaves the shown list as it was. The shared list is cleared before the
                        // refill because onCreateView and setMenuVisibility can each trigger a
                        // fetch, which would otherwise add duplicate rows.
                        ArrayList<BillerRecord> loaded = new ArrayList<>();
                        // A missing offers key gives null, which leaves loaded empty, so the list
                        // is cleared and the not-found message shown. A value that is not an array
                        // throws here and is recorded below, leaving the list untouched.
                        org.json.simple.JSONArray table = (org.json.simple.JSONArray) response.get("offers");

                        if(table != null && table.size() >0){
                            for (Object rowObject : table) {
                                org.json.simple.JSONObject rowObj = (org.json.simple.JSONObject) rowObject;
                                BillerRecord record = new BillerRecord();

                                // Response keys land in BillerRecord fields with other names:
                                // productName in code, eligibleAmount in name, productUrl in type
                                // and proposedRate in reference. Values go through toString, so a
                                // number such as 50000 becomes the text 50000.
                                if(rowObj.containsKey("productName")) {
                                    record.setCode(rowObj.get("productName").toString());
                                }
                                if(rowObj.containsKey("eligibleAmount")) {
                                    record.setName(rowObj.get("eligibleAmount").toString());
                                }
                                if(rowObj.containsKey("productUrl")) {
                                    record.setType(rowObj.get("productUrl").toString());
                                }
                                if(rowObj.containsKey("proposedRate")) {
                                    record.setReference(rowObj.get("proposedRate").toString());
                                }

                                loaded.add(record);
                            }
                        }
                        // The list swap and the refresh run together on the UI thread, so the
                        // adapter never sees a list that changed without a notify.
                        getActivity().runOnUiThread(() -> {
                            offers.clear();
                            offers.addAll(loaded);
                            refreshOffers();
                        });
                    }
                    else
                    {
                        // On an error the shared list is only hidden behind the message, not
                        // cleared; the next successful reply replaces it.
                        showErrorOnUi(getErrorMessage());
                        getActivity().runOnUiThread(this::showNoOffers);
                    }
                }
            } else {
                showSessionExpiredOnUi();
            }

        } catch (Exception ex) {
            // Any failure, such as a cast error, is recorded to Crashlytics and swallowed, so the
            // screen keeps whatever it showed before.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onAction(String action, String data) {
        EventBus bus;
        bus = EventBus.getDefault();
        // Only OPEN_URL is acted on. Here data is the record's type field, which holds the product
        // URL.
        if (action.equalsIgnoreCase("OPEN_URL")) {
            openImageViewer(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_preoffered_loan_tab1, container, false);
        callback = this;
        recyclerView = rootView.findViewById(R.id.recycleView);
        noRecordView = rootView.findViewById(R.id.no_record);
        noRecordView.setTypeface(AppState.typefaceText);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Built over this.offers itself, so later changes to that list show once the adapter is
        // notified.
        adapter = new OfferAdapter(offers, callback, getActivity());
        recyclerView.setAdapter(adapter);
        fetchOffers("checkPreOfferedLoan");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // The context check skips the fetch while the fragment is not attached, for example when
        // visibility is set before the view exists.
        if (visible && getContext() != null) {
            fetchOffers("checkPreOfferedLoan");
        }
    }

    @Override
    public org.json.simple.JSONObject addRequestParams(String methodName, JSONObject request) {
        if (methodName.equalsIgnoreCase("checkPreOfferedLoan")) {
            // The user id from AppState is sent as the mobile number; requests for other names
            // pass through unchanged.
            request.put("MOBILE_NUMBER", AppState.getUserId());
        }
        return request;
    }

    public static class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

        /**
         * This is the same list object the fragment fills, not a copy, so getItemCount and binding
         * follow its changes.
         */
        public final List<BillerRecord> offers;
        public ServiceCallback callback;
        public Context context;


        public OfferAdapter(List<BillerRecord> offers, ServiceCallback callback, Context context) {
            this.offers = offers;
            this.callback = callback;
            this.context = context;
        }

        private void onItemClick(View v) {
            // The record is picked by the position stored as the card's tag at bind time.
            int index = (Integer) v.getTag();
            // The callback is told only when isClickAllowed returns true and the record's URL,
            // held in type, is neither null nor empty.
            if (isClickAllowed()) {
                if(offers.get(index).getType() != null && !offers.get(index).getType().equalsIgnoreCase(""))
                this.callback.onAction("OPEN_URL", offers.get(index).getType());
            }
        }

        @Override
        public void onBindViewHolder(OfferViewHolder holder, int position) {
            OfferViewHolder.getProductNameLabel(holder).setTypeface(AppState.textTypeface);
            OfferViewHolder.getProductNameText(holder).setTypeface(AppState.textTypeface);
            OfferViewHolder.getEligibleAmountLabel(holder).setTypeface(AppState.textTypeface);
            OfferViewHolder.getEligibleAmountText(holder).setTypeface(AppState.amountTypeface);
            OfferViewHolder.getProductNameText(holder).setText(offers.get(position).getCode());
            // The amount shown comes from the record's name field, which holds eligibleAmount,
            // after a fixed prefix.
            OfferViewHolder.getEligibleAmountText(holder).setText("` " + offers.get(position).getName());
            // Holders are recycled, so the tag is reset on each bind and a reused card reports the
            // position it now shows.
            OfferViewHolder.getCardView(holder).setTag(position);
            OfferViewHolder.getCardView(holder).setOnClickListener(v -> {
                onItemClick(v);
            });
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lc_preoffered_loan_tab1_sub, viewGroup, false);
            return new OfferViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }


        public static class OfferViewHolder extends RecyclerView.ViewHolder {
            public MaterialCardView cardView;
            public TextView productNameLabel;
            public TextView productNameText;
            public TextView eligibleAmountLabel;
            public TextView eligibleAmountText;


            public OfferViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.materialCardView);
                productNameLabel = itemView.findViewById(R.id.lblProductName);
                productNameText = itemView.findViewById(R.id.txtProductName);

                eligibleAmountLabel = itemView.findViewById(R.id.lblEligibleAmount);
                eligibleAmountText = itemView.findViewById(R.id.txtEligibleAmount);
            }

            public static TextView getProductNameLabel(OfferViewHolder holder) {
                return holder.productNameLabel;
            }

            public static TextView getProductNameText(OfferViewHolder holder) {
                return holder.productNameText;
            }

            public static TextView getEligibleAmountLabel(OfferViewHolder holder) {
                return holder.eligibleAmountLabel;
            }

            public static TextView getEligibleAmountText(OfferViewHolder holder) {
                return holder.eligibleAmountText;
            }

            public static MaterialCardView getCardView(OfferViewHolder holder) {
                return holder.cardView;
            }
        }
    }

}

/*
 * Shows the card tokens held in AppState as a tappable list and opens a details screen for the one
 * tapped. onViewCreated builds a CardTokenAdapter over the fragment's own cards list, then
 * loadCards fills that list from AppState and refreshes the adapter through the static
 * notifyAdapter. A tap flows from the adapter to onAction through the ServiceCallback interface,
 * which copies the row's fields into an Intent for PostLanding. That screen's result comes back to
 * onActivityResult, which closes the host activity and may pass a NEXT destination upward.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class CardTokenListFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Shared by every instance and replaced in each onViewCreated, so notifyAdapter always
     * refreshes the most recently created list. It is cleared when that list's view is destroyed,
     * and notifyAdapter does nothing while it is unset.
     */
    public static CardTokenAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ServiceCallback listener;
    public ArrayList<TransactionRecord2> cards = new ArrayList<>();
    /**
     * Scratch values that onAction fills for the tapped row and copies into the details Intent.
     */
    public String merchantName = "", status = "", createdDate = "", updatedDate = "", tranRefId = "", requesterId = "";

    public static void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onAccountChanged(HashMap<String, String> value) {

    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        // Service responses carry no data for this screen; the only thing handled is an expired
        // login.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
        }
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        // Returns the params unchanged, so this screen adds nothing to outgoing requests.
        return params;
    }

    /**
     * The action argument is ignored. The row index arrives in value as a decimal string, which
     * onItemClick builds with String.valueOf(pos).
     */
    @Override
    public void onAction(String action, String value) {
        // A null getter leaves the field as "".
        int position = Integer.parseInt(value);
        // Cleared first so values from a previously tapped row never leak into this one.
        merchantName = status = createdDate = updatedDate = tranRefId = requesterId = "";
        // The generic record's getters carry token fields: balance is the merchant, name the
        // state, date the creation time, reference the last state change, amount the token
        // reference and type the requester, matching how loadCards fills them.
        if (cards.get(position).getBalance() != null)
            merchantName = cards.get(position).getBalance();
        if (cards.get(position).getName() != null)
            status = cards.get(position).getName();
        if (cards.get(position).getDate() != null)
            createdDate = cards.get(position).getDate();
        if (cards.get(position).getReference() != null)
            updatedDate = cards.get(position).getReference();
        if (cards.get(position).getAmount() != null)
            tranRefId = cards.get(position).getAmount();
        if (cards.get(position).getType() != null)
            requesterId = cards.get(position).getType();
        Intent intent = new Intent(getActivity(), PostLanding.class);
        intent.putExtra("OPEN", "CARD_TOKENISATION");
        intent.putExtra("TITLE", getResources().getString(R.string.saved_card_dtls));
        intent.putExtra("MERCHANT", merchantName);
        intent.putExtra("STATUS", status);
        intent.putExtra("CREATEDDATE", createdDate);
        intent.putExtra("UPDATEDDATE", updatedDate);
        intent.putExtra("TRANREFID", tranRefId);
        intent.putExtra("REQUESTERID", requesterId);
        // Both card extras are copied from the fragment arguments, so the fragment needs arguments
        // containing MASKED_CARD and CARD_TYPE.
        intent.putExtra("MASKED_CARD", getArguments().getString("MASKED_CARD"));
        intent.putExtra("CARD_TYPE", getArguments().getString("CARD_TYPE"));
        // The CODE_90 request code is what onActivityResult checks to recognise this screen's
        // result.
        startActivityForResult(intent, AppConstants.CODE_90);
    }

    /**
     * Appends one TransactionRecord2 per token to cards without clearing the list first, and does
     * nothing when the token list is null or empty.
     */
    public final void loadCards() {
        try {
            if (AppState.getTokenList() != null && AppState.getTokenList().size() > 0) {
                for (Object obj : AppState.getTokenList()) {
                    // Each token must be a JSONObject; any other element throws, the exception is
                    // recorded, and the loop stops with the cards added so far kept but no refresh
                    // issued.
                    JSONObject json = (JSONObject) obj;
                    TransactionRecord2 staticCard = new TransactionRecord2();
                    // Keys missing from a token leave that record field unset, so the adapter
                    // hides the matching label.
                    if(json.containsKey("merchantName"))
                    staticCard.setBalance(json.get("merchantName").toString());
                    if(json.containsKey("tokenState"))
                    staticCard.setName(json.get("tokenState").toString());
                    if(json.containsKey("tokenReferenceId"))
                    staticCard.setAmount(json.get("tokenReferenceId").toString());
                    if(json.containsKey("tokenRequestorId"))
                    staticCard.setType(json.get("tokenRequestorId").toString());
                    if(json.containsKey("tokenCreationDateTime"))
                    staticCard.setDate(json.get("tokenCreationDateTime").toString());
                    if(json.containsKey("lastTokenStateChangeDateTime"))
                    staticCard.setReference(json.get("lastTokenStateChangeDateTime").toString());
                    cards.add(staticCard);
                }
                // The refresh is posted to the UI thread because the adapter may only be notified
                // there.
                getActivity().runOnUiThread(CardTokenListFragment::notifyAdapter);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Logs a CRDTKN_LIST analytics event carrying the message and the card type from the
     * arguments; failures, such as missing arguments, are recorded rather than thrown.
     */
    public final void logCardListEvent(String message) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", message);
            bundle.putString("CARDTYPE", getArguments().getString("CARD_TYPE"));
            analytics.logEvent("CRDTKN_LIST", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or without RESULT_OK, are ignored and leave this screen
        // open.
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("NEXT")) {
                // Only HOME_LAND or FUND_LAND, compared ignoring case, are forwarded to the caller
                // as a RESULT_OK with the same NEXT value; any other outcome just finishes the
                // activity without setting a result.
                if (data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND") ||
                        data.getStringExtra("NEXT").equalsIgnoreCase("FUND_LAND")) {
                    Intent output = new Intent();
                    output.putExtra("NEXT", data.getStringExtra("NEXT"));
                    getActivity().setResult(Activity.RESULT_OK, output);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_card_token_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is its own ServiceCallback, so adapter taps arrive in onAction.
        listener = this;
        recyclerView = view.findViewById(R.id.recycleView);
        // Row size never changes the RecyclerView's own size, so item changes skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the same cards list instance, so records loadCards appends show up
        // once the adapter is notified.
        adapter = new CardTokenAdapter(cards, listener, getActivity());
        recyclerView.setAdapter(adapter);
        // Must run after the adapter is assigned, otherwise notifyAdapter would refresh nothing or
        // an older list.
        loadCards();
        logCardListEvent("loading card list");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only if the static adapter is still this view's, so a newer fragment's adapter
        // is not dropped.
        if (recyclerView != null && adapter == recyclerView.getAdapter())
            adapter = null;
    }

    /**
     * Lists saved card tokens, each showing its merchant and state, and reports taps through
     * ServiceCallback.onAction.
     */
    public static class CardTokenAdapter extends RecyclerView.Adapter<CardTokenAdapter.CardTokenViewHolder> {
        /**
         * The same list instance the fragment fills; the adapter never copies it.
         */
        public final List<TransactionRecord2> cards;
        public ServiceCallback listener;
        public Context context;

        public CardTokenAdapter(List<TransactionRecord2> cardMetaDataList, ServiceCallback listener, Context context) {
            this.cards = cardMetaDataList;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public CardTokenAdapter.CardTokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_card_token_sub, parent, false);
            return new CardTokenViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardTokenAdapter.CardTokenViewHolder holder, int position) {
            // All four text views get the shared AppState typeface on every bind, since recycled
            // holders may have been styled elsewhere.
            CardTokenViewHolder.getMerchantNameLabel(holder).setTypeface(AppState.typeface);
            CardTokenViewHolder.getMerchantNameText(holder).setTypeface(AppState.typeface);
            CardTokenViewHolder.getStatusLabel(holder).setTypeface(AppState.typeface);
            CardTokenViewHolder.getStatusText(holder).setTypeface(AppState.typeface);
            // A null merchant hides both its label and value instead of showing an empty row.
            if (cards.get(position).getBalance() != null) {
                CardTokenViewHolder.getMerchantNameLabel(holder).setVisibility(View.VISIBLE);
                CardTokenViewHolder.getMerchantNameText(holder).setVisibility(View.VISIBLE);
                CardTokenViewHolder.getMerchantNameText(holder).setText(cards.get(position).getBalance());
            } else {
                CardTokenViewHolder.getMerchantNameLabel(holder).setVisibility(View.GONE);
                CardTokenViewHolder.getMerchantNameText(holder).setVisibility(View.GONE);
            }
            if (cards.get(position).getName() != null) {
                CardTokenViewHolder.getStatusLabel(holder).setVisibility(View.VISIBLE);
                CardTokenViewHolder.getStatusText(holder).setVisibility(View.VISIBLE);
                // Shown in upper case, for example "active" becomes "ACTIVE".
                CardTokenViewHolder.getStatusText(holder).setText(cards.get(position).getName().toUpperCase());
            } else {
                CardTokenViewHolder.getStatusLabel(holder).setVisibility(View.GONE);
                CardTokenViewHolder.getStatusText(holder).setVisibility(View.GONE);
            }
            // The colour follows the text shown: a status containing SUSPEND or UNLINK, such as
            // "SUSPENDED", turns red-coded failure, and anything else, such as "ACTIVE", the
            // success colour.
            if (String.valueOf(CardTokenViewHolder.getStatusText(holder).getText()).toUpperCase().contains("SUSPEND")) {
                CardTokenViewHolder.getStatusText(holder).setTextColor(context.getResources().getColor(R.color.failure));
            } else if (String.valueOf(CardTokenViewHolder.getStatusText(holder).getText()).toUpperCase().contains("UNLINK")) {
                CardTokenViewHolder.getStatusText(holder).setTextColor(context.getResources().getColor(R.color.failure));
            } else {
                CardTokenViewHolder.getStatusText(holder).setTextColor(context.getResources().getColor(R.color.success));
            }
            // The position is stored as a tag so the shared click handler knows which row was
            // tapped.
            CardTokenViewHolder.getCardView(holder).setTag(position);
            CardTokenViewHolder.getCardView(holder).setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // Unboxes the Integer tag set in onBindViewHolder.
            int pos = (int) v.getTag();
            // The tap is forwarded only when isClickAllowed returns true.
            if (isClickAllowed())
                listener.onAction("TOKEN_DTLS", String.valueOf(pos));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Looks up the card and its four text views once per created view.
         */
        public static class CardTokenViewHolder extends RecyclerView.ViewHolder {
            public MaterialCardView cardView;
            public TextView merchantNameLabel, statusLabel, merchantNameText,
                    statusText;

            public CardTokenViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.materialCardView);

                merchantNameLabel = itemView.findViewById(R.id.lblmerchantName);
                statusLabel = itemView.findViewById(R.id.lblstatus);

                merchantNameText = itemView.findViewById(R.id.txtmerchantName);
                statusText = itemView.findViewById(R.id.txtstatus);
            }

            /**
             * Static accessors used by onBindViewHolder to reach the holder's views.
             */
            public static TextView getMerchantNameLabel(CardTokenViewHolder holder) {
                return holder.merchantNameLabel;
            }

            public static TextView getMerchantNameText(CardTokenViewHolder holder) {
                return holder.merchantNameText;
            }

            public static TextView getStatusLabel(CardTokenViewHolder holder) {
                return holder.statusLabel;
            }

            public static TextView getStatusText(CardTokenViewHolder holder) {
                return holder.statusText;
            }

            public static MaterialCardView getCardView(CardTokenViewHolder holder) {
                return holder.cardView;
            }
        }
    }
}

/*
 * Shows the user's cards for the QR payment passed in the arguments and, when one is chosen,
 * checks the QR's merchant identifier for that card's network before opening the payment screen.
 * onViewCreated attaches a RecyclerView to CardListAdapter, which is backed by the shared cards
 * list, and then requests "getBQRCards". onServiceResponse refills that same list from the BQRLIST
 * array and notifies the adapter on the UI thread. A tap on a row calls back into onAction with
 * the row position as a string tag, and that tag indexes cards. onActivityResult passes a
 * HOME_LAND result up to the host activity and closes it.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.pelvinex.mvisa.tlvparser.QrCodeParser;
import com.pelvinex.mvisa.tlvparser.QrCodeParserResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import androidx.core.content.ContextCompat;

public class BharatQrListFragment extends BankingBaseFragment implements ServiceCallback {
    public RecyclerView recyclerView;
    public ServiceCallback callback;
    public LinearLayoutManager layoutManager;
    public CardListAdapter adapter;
    /**
     * The adapter holds this same list instance, so clearing and refilling it in place is enough
     * for the adapter to see new data without being recreated. Row positions used as click tags
     * index into it.
     */
    public ArrayList<CardInfo> cards = new ArrayList<CardInfo>();

    /**
     * Adapter notifications must run on the UI thread, which is why onServiceResponse posts this
     * method through runOnUiThread.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceResponse(String methodNme, JSONObject jresponse) {
        try {
            // The session check comes before any method-name handling. A logged-out user only sees
            // the expiry message, and responses for other method names are ignored.
            if(!AppState.isLoggedIn()) {
                this.showSessionExpiredOnUi();
                return;
            }
            if (methodNme.equalsIgnoreCase( "getBQRCards")) {
                if (super.hasError()) {
                    this.showFinishMessageOnUi(super.getErrorMessage());

                } else {

                    // The list is cleared before parsing, so a repeated response replaces the rows
                    // instead of appending to them. A missing or empty BQRLIST leaves the list
                    // empty, and the refresh then shows no rows.
                    cards.clear();
                    JSONArray cardJarray = (JSONArray) jresponse.get("BQRLIST");
                    if (cardJarray != null && cardJarray.size() > 0) {
                        // Each array element is treated as a JSONObject. If an element is not one,
                        // the exception is caught below and recorded, and the refresh at the end
                        // is not reached.
                        Iterator<JSONObject> iterator = cardJarray.iterator();
                        while (iterator.hasNext()) {
                            JSONObject aCard = iterator.next();
                            CardInfo card = new CardInfo();
                            // A missing key leaves the matching CardInfo field null.
                            if (aCard.containsKey("DcNum")) {
                                card.setDcNumber(aCard.get("DcNum").toString());
                            }
                            if(aCard.containsKey("MaskDcNum")){
                                card.setMaskedDcNumber(aCard.get("MaskDcNum").toString());
                            }
                            if(aCard.containsKey("DbAccNum")){
                                card.setAccountNumber(aCard.get("DbAccNum").toString());
                            }
                            // Maps the server's one-letter code to the internal type: V→VD, M→MD,
                            // R→RD, X→MA. Any other code leaves cardType null, and so does a
                            // missing one, because String.valueOf(null) gives "null". The card is
                            // still added to the list.
                            if(String.valueOf(aCard.get("cardType")).equalsIgnoreCase("V"))
                            {
                                card.setCardType("VD");
                            }
                            else if(String.valueOf(aCard.get("cardType")).equalsIgnoreCase("M"))
                            {
                                card.setCardType("MD");
                            }
                            else if(String.valueOf(aCard.get("cardType")).equalsIgnoreCase("R"))
                            {
                                card.setCardType("RD");
                            }
                            else if(String.valueOf(aCard.get("cardType")).equalsIgnoreCase("X"))
                            {
                                card.setCardType("MA");
                            }
                            cards.add(card);
                        }

                    }
                    // Runs only on the success path. After an error, the list keeps its previous
                    // contents.
                    getActivity().runOnUiThread(this::refreshList);}
            }

        }
        catch (Exception e)
        {
            // Any exception is recorded in Crashlytics and swallowed, and no message is shown to
            // the user.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> args) {

    }

    @Override
    public void onAction(String action, final String tag) {
        // Only the adapter's CLICK action is handled. The other callback methods in this class do
        // nothing.
        if (action.equalsIgnoreCase("CLICK")) {
            String qrData = getArguments().getString( "QR_DATA" );
            QrCodeParser parser = new QrCodeParser();
            // If the parser returns no QR data, the tap does nothing and shows no message.
            QrCodeParserResponse parsersResponse = parser.parseQrData( qrData );
            if ( parsersResponse.getQrCodeData() != null ) {
                // The tag is the row position that the adapter set in onBindViewHolder, turned
                // back into an index into cards.
                String cardType =  cards.get(Integer.parseInt(tag)).getCardType();

                // Each network reads a different identifier from the QR: VD uses the mVisa
                // merchant id, MD uses MasterCard PAN 1, and RD uses NPCI id 1. The identifier
                // must be non-empty and at most 16 characters, so a 17-character id shows "Invalid
                // MPAN". An MA card matches no branch, and tapping it does nothing.
                if(cardType.equalsIgnoreCase("VD")) {
                    if(parsersResponse.getQrCodeData().getmVisaMerchantId() != null && !parsersResponse.getQrCodeData().getmVisaMerchantId().equalsIgnoreCase("")) {
                        if ( parsersResponse.getQrCodeData().getmVisaMerchantId().length() > 16 ) {
                            showErrorOnUi( "Invalid MPAN" );
                            return;
                        }
                        // Passes the raw QR string and the chosen CardInfo (Serializable) to
                        // PostLanding under BHARATQR_PAY. The request code CODE_90 is the one
                        // onActivityResult checks.
                        Intent in = new Intent(getActivity(), PostLanding.class );
                        in.putExtra( "OPEN","BHARATQR_PAY" );
                        in.putExtra( "TITLE",getResources().getString( R.string.bharatqr ) );
                        in.putExtra( "QR_DATA", qrData );
                        in.putExtra( "CARD",cards.get(Integer.parseInt(tag)) );


                        startActivityForResult(in,AppConstants.CODE_90);
                    }
                    else{
                        showErrorOnUi( "MPAN Missing" );
                    }
                }
                else if(cardType.equalsIgnoreCase("MD")) {
                    // The missing check comes before the length check, so a null id never reaches
                    // length().
                    if (parsersResponse.getQrCodeData().getMasterCardPan1() == null || parsersResponse.getQrCodeData().getMasterCardPan1().equalsIgnoreCase("")) {
                        showErrorOnUi( "MPAN Missing" );
                        return;
                    } else if(parsersResponse.getQrCodeData().getMasterCardPan1().length() > 16) {
                        showErrorOnUi( "Invalid MPAN" );
                        return;
                    }


                    Intent in = new Intent(getActivity(), PostLanding.class );
                    in.putExtra( "OPEN","BHARATQR_PAY" );
                    in.putExtra( "TITLE",getResources().getString( R.string.bharatqr ) );
                    in.putExtra( "QR_DATA", qrData );
                    in.putExtra( "CARD",cards.get(Integer.parseInt(tag)) );


                    startActivityForResult(in,AppConstants.CODE_90);


                }
                else if(cardType.equalsIgnoreCase("RD")) {
                    // Follows the same rule as the VD branch, applied to the NPCI id.
                    if(parsersResponse.getQrCodeData().getNpciid1() != null && !parsersResponse.getQrCodeData().getNpciid1().equalsIgnoreCase("")) {
                        if ( parsersResponse.getQrCodeData().getNpciid1().length() > 16 ) {
                            showErrorOnUi( "Invalid MPAN" );
                            return;
                        }


                        Intent in = new Intent(getActivity(), PostLanding.class );
                        in.putExtra( "OPEN","BHARATQR_PAY" );
                        in.putExtra( "TITLE",getResources().getString( R.string.bharatqr ) );
                        in.putExtra( "QR_DATA", qrData );
                        in.putExtra( "CARD",cards.get(Integer.parseInt(tag)) );


                        startActivityForResult(in,AppConstants.CODE_90);
                    }
                    else{
                        showErrorOnUi( "MPAN Missing" );
                    }
                }
            }
        }
    }

    /**
     * The reply arrives in onServiceResponse under the same method name.
     */
    public final void fetchCards(String methodName) {
        requestService(methodName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a CODE_90 result with RESULT_OK and NEXT equal to HOME_LAND closes this screen. Any
        // other result leaves the card list showing.
        if (requestCode == AppConstants.CODE_90 && resultCode == Activity.RESULT_OK) {
            // The null and hasExtra checks come before getStringExtra, so equalsIgnoreCase is
            // never called on a missing extra.
            if (data != null && data.hasExtra("NEXT") && data.getStringExtra("NEXT").equalsIgnoreCase("HOME_LAND")) {
                Intent intent = new Intent();
                intent.putExtra("NEXT", data.getStringExtra("NEXT"));
                // Forwards the same NEXT value so the activity that started the host also receives
                // HOME_LAND.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate( R.layout.lc_bharatqr_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself receives the adapter's click events through onAction.
        callback = this;

        Bundle bundle = new Bundle();
        // Setup any handles to view objects here
        recyclerView =  view.findViewById( R.id.recycleView );
        // The RecyclerView's own size does not depend on how many cards the adapter holds.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the fragment's own cards list and this fragment as its listener.
        adapter = new CardListAdapter(cards, callback, getActivity());
        recyclerView.setAdapter(adapter);
        // The fetch starts after the adapter is attached, so the refresh in onServiceResponse has an
        // adapter to notify.
        fetchCards("getBQRCards");


    }

    /**
     * Adds no extra parameters for any API and returns the request object unchanged.
     */
    @Override
    public JSONObject addRequestParams(String apiName, JSONObject jresponse) {
        return jresponse;
    }

    /**
     * Binds each CardInfo to a row showing the masked card number, the masked account number and a
     * network icon. The row's button reports its position to the listener as a CLICK action.
     */
    public static class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {

        public final List<CardInfo> cards;
        public ServiceCallback listener;
        public Context context;


        public CardListAdapter(List<CardInfo> mList, ServiceCallback callback, Context c) {

            cards = mList;
            listener = callback;
            context = c;


        }


        /**
         * The view's tag is the position set at bind time. The tap is forwarded only when
         * BankingBaseFragment.isClickAllowed() returns true.
         */
        private void onItemClicked(View view) {

            int tag = (Integer) view.getTag();

            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction("CLICK", String.valueOf(tag));
            }
        }



        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {

            CardViewHolder.getAccountNumberLabel(holder).setTypeface(AppState.typeface);
            CardViewHolder.getAccountNumber(holder).setTypeface(AppState.typeface);
            CardViewHolder.getCardNumberLabel(holder).setTypeface(AppState.typeface);
            CardViewHolder.getCardNumber(holder).setTypeface(AppState.typeface);
            CardViewHolder.getCardNumber(holder).setText(cards.get(position).getMaskedDcNumber());
            // The account number is passed through BankingBaseFragment.maskAccountNumber before
            // display. The card number comes already masked from MaskDcNum.
            CardViewHolder.getAccountNumber(holder).setText(BankingBaseFragment.maskAccountNumber((cards.get(position).getAccountNumber())));

            // MA reuses the MasterCard icon. A type that matches no branch sets no icon, so a
            // recycled row keeps whatever icon it showed before.
            if(cards.get(position).getCardType().equalsIgnoreCase("VD")) {
                CardViewHolder.getCardIcon(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vd_icon));
            }
            else if(cards.get(position).getCardType().equalsIgnoreCase("MD")) {
                CardViewHolder.getCardIcon(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.md_icon));
            }else if(cards.get(position).getCardType().equalsIgnoreCase("RD")) {
                CardViewHolder.getCardIcon(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rd_icon));
            }
            else if(cards.get(position).getCardType().equalsIgnoreCase("MA")) {
                CardViewHolder.getCardIcon(holder).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.md_icon));
            }

            // The tag and listener are reset on every bind because rows are recycled, which keeps
            // the tag equal to the row's current position.
            CardViewHolder.getCheckButton(holder).setTag( position );
            CardViewHolder.getCheckButton(holder).setOnClickListener( view -> {
                CardListAdapter.this.onItemClicked(view);
            } );
        }



        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout parameters but not attached, because the
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate( R.layout.lc_bharatqr_sub, parent, false);
            CardViewHolder vh = new CardViewHolder(view); // pass the view to View Holder
            return vh;
        }

        @Override
        public int getItemCount() {
            // Follows the shared list directly, so the count changes as soon as the fragment
            // refills it.
            return cards.size();
        }


        /**
         * Looks up a row's views once, when the row is created. The static getters return them for
         * onBindViewHolder.
         */
        public static class CardViewHolder extends RecyclerView.ViewHolder {

            public AppCompatButton checkButton;
            public ImageView cardIcon;
            public TextView accountNumberLabel;
            public TextView accountNumber;
            public TextView cardNumberLabel;
            public TextView cardNumber;

            public CardViewHolder(View view) {
                super(view);

                checkButton  = (AppCompatButton) view.findViewById(R.id.check_button) ;
                cardIcon = view.findViewById(R.id.cardIcon);
                accountNumberLabel = view.findViewById(R.id.lblaccountNumber);
                accountNumber = view.findViewById(R.id.accountNumber);
                cardNumberLabel = view.findViewById(R.id.lblcardNumber);
                cardNumber = view.findViewById(R.id.cardNumber);


            }

            public static TextView getAccountNumberLabel(CardViewHolder holder) {
                return holder.accountNumberLabel;
            }

            public static TextView getAccountNumber(CardViewHolder holder) {
                return holder.accountNumber;
            }

            public static TextView getCardNumberLabel(CardViewHolder holder) {
                return holder.cardNumberLabel;
            }

            public static TextView getCardNumber(CardViewHolder holder) {
                return holder.cardNumber;
            }
            public static ImageView getCardIcon(CardViewHolder holder) {
                return holder.cardIcon;
            }

            public static AppCompatButton getCheckButton(CardViewHolder holder) {
                return holder.checkButton;
            }


        }

    }
}

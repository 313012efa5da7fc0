/*
 * Requests the contact-us details when its view is created, turns the service's JSON answer into a
 * list of titled contact groups, and shows each group as one card of up to ten rows. onViewCreated
 * sets up the RecyclerView and sets pCallback before it sends the request. onServiceResponse
 * rebuilds contactGroups and then hands it to setupAdapter on the UI thread. The nested
 * ContactAdapter reads that same list, not a copy, and sends row taps back through the
 * ServiceCallback to onAction. onAction starts a dialer or email intent depending on the row's
 * one-letter type.
 */
package com.jalnolin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import androidx.core.content.ContextCompat;

/**
 * Lists the contact groups returned by the "getContactUsDtls" service call. The fragment is also
 * the click listener, so row taps come back to onAction.
 */
public class ContactUsFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Rebuilt on each successful getContactUsDtls response; setupAdapter hands this exact list to
     * the adapter, so it must be assigned before setupAdapter runs.
     */
    public ArrayList<ContactGroup> contactGroups;
    public RecyclerView mRecyclerView;
    public LinearLayoutManager mLayoutManager;
    /**
     * Points at this fragment once onViewCreated runs; the adapter calls onAction on it for row
     * taps, so it must be set before setupAdapter.
     */
    public ServiceCallback pCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lc_contactus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the request is sent, so pCallback is ready by the time the response leads to
        // setupAdapter.
        pCallback = this;
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // Tells RecyclerView that adapter changes don't change its own size, so it can skip a full
        // relayout.
        mRecyclerView.setHasFixedSize(true);
        // A default LinearLayoutManager is vertical, so the group cards are stacked one below
        // another.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The request goes out each time the view is created, so coming back to this screen with a
        // new view reloads the list.
        requestContactUs("getContactUsDtls");
    }

    /**
     * Account changes don't affect the contact list, so nothing is done here.
     */
    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onServiceResponse(String type, JSONObject resp) {
        // Session expiry is shown only when all three checks hold together: not logged in, no IMEI
        // number and no customer name; any one of them present lets the response through.
        if (!AppState.isLoggedIn() && AppState.getImeiNumber() == null && AppState.getCustomerName() == null) {
            showSessionExpiredOnUi();
        } else if (type.equals("getContactUsDtls")) {
            // hasError takes no argument, so the error state is not read from resp here; on error
            // contactGroups keeps its previous list and the adapter is not rebuilt.
            if (hasError()) {
                showErrorOnUi(getErrorMessage());
            }
            else {
                ArrayList<ContactGroup> contactList = new ArrayList<>();
                // The new list is published before parsing, so a missing or empty CUS array, or a
                // parse failure, still ends in setupAdapter with whatever groups were added,
                // possibly none.
                this.contactGroups = contactList;
                // CUS holds JSON text as strings, not objects, so its first element is parsed a
                // second time below. Example: if that element is the text
                // {"Branch":[{"Type":"P","Value":"12345"}]}, one group titled Branch is built with
                // one entry whose parts are Branch, P and 12345.
                JSONArray CUSArr = (JSONArray) resp.get("CUS");
                JSONObject cusObj;
                // An absent or empty CUS array skips parsing, leaving contactGroups empty so the
                // adapter shows no cards.
                if (CUSArr != null && CUSArr.size() > 0) {
                    JSONParser parser = new JSONParser();
                    // Only the first entry of the list is parsed
                    try {
                        // If the text is not valid JSON, the ParseException is swallowed below;
                        // groups built before the failure are kept and the adapter is still set
                        // up.
                        cusObj = (JSONObject) parser.parse((String) CUSArr.get(0));
                        ContactGroup sc;
                        // json-simple's JSONObject is a HashMap, so groups come out in hash order,
                        // not in the order they appear in the text.
                        for (Object o1 : cusObj.keySet()) {
                            String groupTitle = (String) o1;
                            sc = new ContactGroup();
                            sc.setTitle(groupTitle);
                            ArrayList<StringTriple> st = new ArrayList<>();
                            // Each key should map to an array of objects with Type and Value; a
                            // missing or empty array still yields a group, just with no entries
                            // and so no visible rows.
                            JSONArray summObj = (JSONArray) cusObj.get(groupTitle);
                            if (summObj != null && summObj.size()>0) {
                                for (Object o : summObj) {
                                    JSONObject entry = (JSONObject) o;
                                    StringTriple s = new StringTriple();
                                    // First repeats the group title; the adapter reads only the
                                    // second part (type) and the third part (value).
                                    s.setFirst(groupTitle);
                                    // String.valueOf turns a missing Type or Value into the text
                                    // "null", so such an entry still gets a row; a "null" type
                                    // sets no icon and a tap on it matches no branch in onAction.
                                    s.setSecond(String.valueOf(entry.get("Type")));
                                    s.setThird(String.valueOf(entry.get("Value")));
                                    st.add(s);
                                }
                            }
                            sc.setItems(st);
                            contactList.add(sc);
                        }
                    } catch (ParseException ignored) {
                    }
                }
                // RecyclerView may only be changed on the main thread, so the adapter is set
                // through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                });
            }
        }
    }

    /**
     * Nothing happens for OTP actions on this screen.
     */
    @Override
    public void handleOtpAction(String type) {

    }

    /**
     * Adds METHOD_NAME to the outgoing request when the method is getContactUsDtls
     * (case-insensitive match) and returns the same object; any other method name passes through
     * unchanged.
     */
    @Override
    public JSONObject addRequestParams(String methodname, JSONObject evmj) {
        if (methodname.equalsIgnoreCase("getContactUsDtls")) {
            evmj.put("METHOD_NAME", "getContactUsDtls");
        }
        return evmj;
    }

    @Override
    public void onAction(String type, String data) {
        if(type.equalsIgnoreCase("P")){
            // Example: data 12345 becomes the URI tel:12345.
            Uri number = Uri.parse("tel:" + data);
            Intent dial = new Intent(Intent.ACTION_DIAL, number);
            startActivity(dial);
        }else if(type.equalsIgnoreCase("I")){
            openImageViewer(data);
        }else if(type.equalsIgnoreCase("S")){
            // Skype entries have no click action
        }else if(type.equalsIgnoreCase("E")){
            // If no installed app accepts mailto, ActivityNotFoundException is caught and the tap
            // simply does nothing.
            try {
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{data});
                // The subject line is a fixed string, the same for every email row.
                intent.putExtra(Intent.EXTRA_SUBJECT, "ExampleWallet");
                startActivity(intent);
            }catch (ActivityNotFoundException ignored){ }

        }
    }

    /**
     * Builds a fresh adapter over contactGroups on each call rather than updating the old one; any
     * exception while doing so is reported to Crashlytics and the list keeps its previous adapter.
     */
    public void setupAdapter() {
        try {
            ContactAdapter mAdapter = new ContactAdapter(contactGroups, pCallback,getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * The same "getContactUsDtls" string must be used here, in addRequestParams and in
     * onServiceResponse, or the response will not be recognised.
     */
    public final void requestContactUs(String servmode) {
        requestService(servmode);
    }

    /**
     * Shows one card per ContactGroup; each card has a title and ten fixed row slots, so a group
     * with more than ten entries shows only its first ten.
     */
    public static class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
        /**
         * The fragment's own list, not a copy; no notify calls are made, so changes to it reach
         * the screen only when a new adapter is set.
         */
        public final List<ContactGroup> mStrings;
        public Context context;
        public ServiceCallback listener;
        /**
         * Looks up every view once per inflated card so onBindViewHolder can reuse them on
         * recycling; slot n is layoutn holding rowTextn and rowIconn.
         */
        public static class ContactViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText, rowText1, rowText2, rowText3, rowText4, rowText5, rowText6, rowText7, rowText8, rowText9, rowText10;
            public ImageView rowIcon1, rowIcon2, rowIcon3, rowIcon4, rowIcon5, rowIcon6, rowIcon7, rowIcon8, rowIcon9, rowIcon10;
            public View line1, line2, line3, line4, line5, line6, line7, line8, line9;
            public LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10;

            public ContactViewHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.title);
                layout1 = (LinearLayout) v.findViewById(R.id.layout1);
                layout2 = (LinearLayout) v.findViewById(R.id.layout2);
                layout3 = (LinearLayout) v.findViewById(R.id.layout3);
                layout4 = (LinearLayout) v.findViewById(R.id.layout4);
                layout5 = (LinearLayout) v.findViewById(R.id.layout5);
                layout6 = (LinearLayout) v.findViewById(R.id.layout6);
                layout7 = (LinearLayout) v.findViewById(R.id.layout7);
                layout8 = (LinearLayout) v.findViewById(R.id.layout8);
                layout9 = (LinearLayout) v.findViewById(R.id.layout9);
                layout10 = (LinearLayout) v.findViewById(R.id.layout10);
                rowText1 = (TextView) v.findViewById(R.id.text1);
                rowText2 = (TextView) v.findViewById(R.id.text2);
                rowText3 = (TextView) v.findViewById(R.id.text3);
                rowText4 = (TextView) v.findViewById(R.id.text4);
                rowText5 = (TextView) v.findViewById(R.id.text5);
                rowText6 = (TextView) v.findViewById(R.id.text6);
                rowText7 = (TextView) v.findViewById(R.id.text7);
                rowText8 = (TextView) v.findViewById(R.id.text8);
                rowText9 = (TextView) v.findViewById(R.id.text9);
                rowText10 = (TextView) v.findViewById(R.id.text10);
                rowIcon1 = (ImageView) v.findViewById(R.id.img1);
                rowIcon2 = (ImageView) v.findViewById(R.id.img2);
                rowIcon3 = (ImageView) v.findViewById(R.id.img3);
                rowIcon4 = (ImageView) v.findViewById(R.id.img4);
                rowIcon5 = (ImageView) v.findViewById(R.id.img5);
                rowIcon6 = (ImageView) v.findViewById(R.id.img6);
                rowIcon7 = (ImageView) v.findViewById(R.id.img7);
                rowIcon8 = (ImageView) v.findViewById(R.id.img8);
                rowIcon9 = (ImageView) v.findViewById(R.id.img9);
                rowIcon10 = (ImageView) v.findViewById(R.id.img10);
                line1 =  v.findViewById(R.id.line1);
                line2 =  v.findViewById(R.id.line2);
                line3 =  v.findViewById(R.id.line3);
                line4 =  v.findViewById(R.id.line4);
                line5 =  v.findViewById(R.id.line5);
                line6 =  v.findViewById(R.id.line6);
                line7 =  v.findViewById(R.id.line7);
                line8 =  v.findViewById(R.id.line8);
                line9 =  v.findViewById(R.id.line9);

            }
        }

        /**
         * listener receives row taps; context is used only to load the icon drawables.
         */
        public ContactAdapter(List<ContactGroup> items, ServiceCallback listener, Context context) {
            mStrings = items;
            this.listener = listener;
            this.context = context;
        }


        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every card is inflated from lc_contactus_sub, which must contain all the ids
            // ContactViewHolder looks up, since each one is used without a null check.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_contactus_sub, parent, false);
            return new ContactViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            // Typefaces come from AppState and are applied on every bind, so a recycled card picks
            // up the current ones.
            holder.titleText.setTypeface(AppState.headerTypeface);
            holder.rowText1.setTypeface(AppState.bodyTypeface);
            holder.rowText2.setTypeface(AppState.bodyTypeface);
            holder.rowText3.setTypeface(AppState.bodyTypeface);
            holder.rowText4.setTypeface(AppState.bodyTypeface);
            holder.rowText5.setTypeface(AppState.bodyTypeface);
            holder.rowText6.setTypeface(AppState.bodyTypeface);
            holder.rowText7.setTypeface(AppState.bodyTypeface);
            holder.rowText8.setTypeface(AppState.bodyTypeface);
            holder.rowText9.setTypeface(AppState.bodyTypeface);
            holder.rowText10.setTypeface(AppState.bodyTypeface);
            holder.titleText.setText(mStrings.get(position).getTitle());
            // All ten slots are hidden first because a recycled card may still show rows from the
            // group it held before; the visibility checks below then act as a fill counter.
            // Example: with three entries, slots 1 to 3 become visible and slots 4 to 10 stay
            // hidden.
            holder.layout1.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.GONE);
            holder.layout3.setVisibility(View.GONE);
            holder.layout4.setVisibility(View.GONE);
            holder.layout5.setVisibility(View.GONE);
            holder.layout6.setVisibility(View.GONE);
            holder.layout7.setVisibility(View.GONE);
            holder.layout8.setVisibility(View.GONE);
            holder.layout9.setVisibility(View.GONE);
            holder.layout10.setVisibility(View.GONE);
            // Each entry fills the first row that is not yet visible
            for (final StringTriple st : mStrings.get(position).getItems()) {

                // Entries are placed in list order, so slot 1 always takes the group's first
                // entry.
                if(holder.layout1.getVisibility()!= View.VISIBLE){
                    holder.layout1.setVisibility(View.VISIBLE);
                    holder.rowText1.setText(st.getThird());
                    holder.rowIcon1.setTag(st.getThird());
                    // The type letter picks the icon: P phone, E email, S Skype; any other letter
                    // leaves the icon as it already was.
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                       holder.rowIcon1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    // The layout's tag carries the type to the click handler, which reads it back
                    // from the clicked view at tap time.
                    holder.layout1.setTag(st.getSecond());
                    holder.layout1.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        // isClickAllowed is checked on every tap; when it returns false the tap is
                        // dropped.
                        if (BankingBaseFragment.isClickAllowed()
                        ) {

                            // The value passed on is read from the row's text at tap time, which
                            // was set from the entry's value during this bind.
                            listener.onAction(tag, String.valueOf(holder.rowText1.getText()));
                        }
                    });

                } else if(holder.layout2.getVisibility()!= View.VISIBLE){
                    // Slots 2 to 10 repeat slot 1's steps, each with its own views, so a change to
                    // one slot has to be made in all ten.
                    holder.layout2.setVisibility(View.VISIBLE);
                    holder.rowText2.setText(st.getThird());
                    holder.rowIcon2.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout2.setTag(st.getSecond());
                    holder.layout2.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText2.getText()));
                        }
                    });

                }else if(holder.layout3.getVisibility()!= View.VISIBLE){
                    holder.layout3.setVisibility(View.VISIBLE);
                    holder.rowText3.setText(st.getThird());
                    holder.rowIcon3.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout3.setTag(st.getSecond());
                    holder.layout3.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText3.getText()));
                        }
                    });

                }else if(holder.layout4.getVisibility()!= View.VISIBLE){
                    holder.layout4.setVisibility(View.VISIBLE);
                    holder.rowText4.setText(st.getThird());
                    holder.rowIcon4.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout4.setTag(st.getSecond());
                    holder.layout4.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText4.getText()));
                        }
                    });

                }else if(holder.layout5.getVisibility()!= View.VISIBLE){
                    holder.layout5.setVisibility(View.VISIBLE);
                    holder.rowText5.setText(st.getThird());
                    holder.rowIcon5.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout5.setTag(st.getSecond());
                    holder.layout5.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText5.getText()));
                        }
                    });

                }else if(holder.layout6.getVisibility()!= View.VISIBLE){
                    holder.layout6.setVisibility(View.VISIBLE);
                    holder.rowText6.setText(st.getThird());
                    holder.rowIcon6.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon6.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon6.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon6.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout6.setTag(st.getSecond());
                    holder.layout6.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText6.getText()));
                        }
                    });

                }else if(holder.layout7.getVisibility()!= View.VISIBLE){
                    holder.layout7.setVisibility(View.VISIBLE);
                    holder.rowText7.setText(st.getThird());
                    holder.rowIcon7.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon7.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon7.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon7.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout7.setTag(st.getSecond());
                // Same tap handling as the other slots: the type comes from layout7's tag and the
                // value from rowText7.
                holder.layout7.setOnClickListener(view -> {
                    final String tag = (String) view.getTag();
                    if (BankingBaseFragment.isClickAllowed()
                    ) {
                        listener.onAction(tag, String.valueOf(holder.rowText7.getText()));
                    }
                });

                }else if(holder.layout8.getVisibility()!= View.VISIBLE){
                    holder.layout8.setVisibility(View.VISIBLE);
                    holder.rowText8.setText(st.getThird());
                    holder.rowIcon8.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon8.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon8.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon8.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout8.setTag(st.getSecond());
                    holder.layout8.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText8.getText()));
                        }
                    });

                }else if(holder.layout9.getVisibility()!= View.VISIBLE){
                    holder.layout9.setVisibility(View.VISIBLE);
                    holder.rowText9.setText(st.getThird());
                    holder.rowIcon9.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon9.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon9.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon9.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout9.setTag(st.getSecond());
                    holder.layout9.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText9.getText()));
                        }
                    });

                }else if(holder.layout10.getVisibility()!= View.VISIBLE){
                    // Slot 10 is the last; an entry that finds all ten slots already visible
                    // matches no branch and is skipped.
                    holder.layout10.setVisibility(View.VISIBLE);
                    holder.rowText10.setText(st.getThird());
                    holder.rowIcon10.setTag(st.getThird());
                    if(st.getSecond().equalsIgnoreCase("P")){
                        holder.rowIcon10.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                    }else if(st.getSecond().equalsIgnoreCase("E")){
                        holder.rowIcon10.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                    }else if(st.getSecond().equalsIgnoreCase("S")){
                        holder.rowIcon10.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                    }
                    holder.layout10.setTag(st.getSecond());
                    holder.layout10.setOnClickListener(view -> {
                        final String tag = (String) view.getTag();
                        if (BankingBaseFragment.isClickAllowed()
                        ) {
                            listener.onAction(tag, String.valueOf(holder.rowText10.getText()));
                        }
                    });

                }

            }
        }

        @Override
        public int getItemCount() {
            // One card per group, so the count is the number of groups in the shared list.
            return mStrings.size();
        }
    }

}

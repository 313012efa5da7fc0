/*
 * Shows a customer's contact details as a list of cards, each card a titled group with up to ten
 * contact rows, and turns row taps into dial or email intents. Once the view exists, the fragment
 * asks the base class's service layer for "getRMDetails". onServiceResponse parses the reply into
 * a fresh list of RelationshipGroup objects, then on the UI thread installs a new
 * RelationshipAdapter over that list and logs an analytics event. The adapter sends each tap back
 * through the ServiceCallback listener, which is this fragment, to onAction. The groups list is
 * the only data the fragment and adapter share, and each response replaces it rather than editing
 * it.
 */
package com.jalnolin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import androidx.core.content.ContextCompat;

/**
 * Holds the screen's state: the parsed groups, the RecyclerView and its adapter. It is also its
 * own ServiceCallback, so service replies and row actions coming back from the adapter both land
 * in this class.
 */
public class RelationshipFragment extends BankingBaseFragment implements ServiceCallback {

    /**
     * Starts empty, so the first adapter shows no cards until a reply arrives. onServiceResponse
     * assigns a new ArrayList here instead of clearing this one, so an adapter built earlier keeps
     * the list it was given.
     */
    public ArrayList<RelationshipGroup> groups = new ArrayList<>();
    public RelationshipAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager ;
    public TextView noRecordView;
    /**
     * Set to this in onViewCreated and handed to every adapter, which calls onAction on it when a
     * filled row is tapped.
     */
    public ServiceCallback listener;
    public TextView titleView;
    public String  serviceCode = "", serviceName = "";
    public boolean isLoading = false;
    public String customerId = "",  phoneNumber = "",emailAddress = "",skypeId = "", errorMessage = "";

    /**
     * Static entry point so the UI-thread Runnable in onServiceResponse can fire the load event on this
     * fragment.
     */
    public static void triggerLoadLog(RelationshipFragment fragment) {
        fragment.logEmergencyContactLoad();
    }

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_relationship, container, false);
    }

    /**
     * Wires up the list, installs an empty adapter and only then requests the data, so every view
     * the response handler touches already exists when a reply can arrive.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced here without a check.
        serviceCode = getArguments().getString("SERVICE_CODE");
        // Must be set before the adapter below is built, because the adapter keeps this reference
        // and calls onAction on it for taps.
        listener = this;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        titleView = (TextView) view.findViewById(R.id.lblscreen_title);
        titleView.setTypeface(AppState.bodyTypeface);
        // Tells RecyclerView that adapter content changes do not change the list's own size, which
        // lets it skip a full layout pass when items change.
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager with no orientation argument lays the cards out as a single
        // vertical column.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps a reference to the groups list as it is now. onServiceResponse later swaps
        // groups for a new list, so setupAdapter builds a new adapter instead of notifying this
        // one.
        adapter = new RelationshipAdapter(groups, listener,getActivity());
        recyclerView.setAdapter(adapter);
        noRecordView = (TextView) view.findViewById(R.id.no_record);
        noRecordView.setTypeface(AppState.typefaceText);
        // Get RM details
        requestRmDetails("getRMDetails");
    }

    /**
     * Returns the request JSON unchanged, so the "getRMDetails" call carries only what the caller
     * already put into jsonObjectInput.
     */
    @Override
    public JSONObject addRequestParams(String function, JSONObject jsonObjectInput) {
        return jsonObjectInput;
    }

    /**
     * Maps an action code to a system intent, comparing case-insensitively: "P" opens the dialer
     * and "E" opens an email composer, while any other code, including "S", "N" and "Z", does
     * nothing. The value is the text the tapped row currently shows, as passed by the adapter's
     * row handlers.
     */
    @Override
    public void onAction(String action, String value) {

        if (action.equalsIgnoreCase("P")) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call itself, so no call permission is needed.
            Uri number = Uri.parse("tel:" + value);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        } else if (action.equalsIgnoreCase("S")) {
            // Skype entries have no action
        }else if (action.equalsIgnoreCase("E")) {
            try {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps. The
                // recipient goes into EXTRA_EMAIL as a one-element array, because that extra takes
                // a String array.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse("mailto:"));
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "ExampleApp");
                // If no email app can handle the intent, startActivity throws
                // ActivityNotFoundException, and the catch below drops the tap without any
                // message.
                startActivity(mailIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    public void handleOtpAction(String otp) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> accountDetail) {
    }

    /**
     * Checks the login state first, then acts only on the "getRMDetails" reply and ignores any
     * other function name. Parsing runs on whichever thread delivered the reply; only the adapter
     * swap and the analytics event are posted to the UI thread.
     */
    @Override
    public void onServiceResponse(String function, JSONObject jsonObjectInput) {
        // Runs before the function and error checks, so an expired session takes priority over
        // both error and success replies, and nothing is parsed.
        if (!AppState.isLoggedIn()) {
            showSessionExpiredOnUi();
            return;
        }
        if (function.equals("getRMDetails")) {
            // On an error reply, groups is left as it was, and no adapter swap or analytics event
            // takes place.
            if (hasError()) {
                final String errorMessage = getErrorMessage();
                showErrorOnUi(errorMessage);
            } else {
            	// Gives each reply a fresh list, so groups from an earlier reply are dropped. The
            	// adapter still showing the old list is unaffected until setupAdapter replaces it.
            	groups = new ArrayList<>();
                // Expected shape: CUS is a JSON array whose first element is a string holding a
                // JSON object. Each key of that object names a group and maps to an array of
                // {Type, Value} objects. If CUS is absent, groups stays empty and an empty list is
                // shown.
                Object object = jsonObjectInput.get("CUS");
                if (object != null) {
                    // A CUS value that is not an array throws ClassCastException here, outside the
                    // try block below, so this method does not catch it.
                    JSONArray sectionArray = (JSONArray) object;
                    // An empty CUS array skips parsing and leaves groups empty; the adapter swap
                    // below still runs and shows zero cards.
                    if (sectionArray != null && sectionArray.size() > 0) {
                        // only the first element of CUS is parsed
                        Iterator sectionIterator = sectionArray.iterator();
                        if (sectionIterator.hasNext()) {
                            try {
                                // The first element must be a String of JSON text, not an object
                                // that has already been parsed. Any other type throws
                                // ClassCastException, which the ParseException catch does not
                                // handle.
                                final String sectionString = (String) sectionIterator.next();
                                // If the text is not valid JSON, the ParseException is swallowed
                                // before any group is added, so the screen shows no cards instead
                                // of an error.
                                final JSONObject sectionJSONObject = (JSONObject) new JSONParser().parse(sectionString);
                                final Set sectionKeySet = sectionJSONObject.keySet();
                                // Group order follows the key iteration of the parsed JSONObject.
                                // In json-simple that class is a HashMap, so cards need not appear
                                // in the order the keys had in the text.
                                for (final Object keyObject : sectionKeySet) {
                                    final String sectionKey = (String) keyObject;
                                    // create section
                                    RelationshipGroup relationshipGroup = new RelationshipGroup();
                                    relationshipGroup.setName(sectionKey);
                                    // --- ENTRIES
                                    final ArrayList<RelationshipEntry> entryArrayList = new ArrayList<>();
                                    final Object entryKeyObject = sectionJSONObject.get(sectionKey);
                                    final JSONArray entryJSONArray = (JSONArray) entryKeyObject;
                                    // A key mapped to null or to an empty array still produces a
                                    // group, which appears as a card with its title and every row
                                    // hidden. A value that is not an array throws
                                    // ClassCastException at the cast above, which the
                                    // ParseException catch does not cover.
                                    if (entryJSONArray != null && entryJSONArray.size() > 0) {
                                        for (Object arrayObject : entryJSONArray) {
                                            // Each array element must be a JSON object; any other
                                            // element type throws ClassCastException.
                                            final JSONObject arrayJSONObject = (JSONObject) arrayObject;
                                            final RelationshipEntry entry = new RelationshipEntry();
                                            // Every entry also stores its group's name as its key.
                                            entry.setKey(sectionKey);
                                            // String.valueOf on a missing field yields the text
                                            // "null". A missing Type therefore becomes type
                                            // "null", which the adapter never places in a row, and
                                            // a missing Value shows as the word null.
                                            entry.setType(String.valueOf(arrayJSONObject.get("Type")));
                                            entry.setValue(String.valueOf(arrayJSONObject.get("Value")));
                                            entryArrayList.add(entry);
                                        }
                                    }
                                    // --- ENTRIES
                                    relationshipGroup.setEntries(entryArrayList);
                                    groups.add(relationshipGroup);
                                }
                            } catch (ParseException ignored) {
                            }
                        }
                    }
                }
                // onServiceResponse may arrive off the main thread, and RecyclerView must only be changed
                // on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter swap runs before the analytics event, so the event is logged
                        // after the new list is installed, including when that list is empty.
                        setupAdapter();
                        triggerLoadLog(RelationshipFragment.this);
                    }
                });
            }
        }
    }

    /**
     * Builds a new adapter over the current groups list and installs it, which makes RecyclerView
     * rebind every card. Any exception is recorded to Crashlytics instead of crashing the screen.
     */
    public void setupAdapter() {
        try {
            // listener and getActivity() are read at call time, so the new adapter gets the
            // fragment's current activity as the Context it loads row icons from.
            RelationshipAdapter relationshipAdapter = new RelationshipAdapter(groups, listener,getActivity());
            recyclerView.setAdapter(relationshipAdapter);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Passes the function name straight to the base class's requestService. onServiceResponse acts
     * only on the name "getRMDetails", which is the one onViewCreated passes here.
     */
    public final void requestRmDetails(String function) {
        requestService(function);
    }

    /**
     * Logs the load event with an empty Bundle through the base class's analytics field. Any
     * exception is recorded to Crashlytics, so an analytics failure does not interrupt the screen.
     */
    public final void logEmergencyContactLoad() {
        try {
            Bundle bundle = new Bundle();
            analytics.logEvent("EMERGENCY_CONTACT_LOAD", bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Renders one card per RelationshipGroup. Each card has a fixed set of ten row slots, filled
     * from the group's entries. It keeps the list it was given rather than a copy and calls the
     * given ServiceCallback when a filled row is tapped.
     */
    public static class RelationshipAdapter extends RecyclerView.Adapter<RelationshipAdapter.RelationshipViewHolder> {

        /**
         * The exact list passed to the constructor. getItemCount and onBindViewHolder read it
         * directly, and the adapter itself never adds to it or removes from it.
         */
        public final List<RelationshipGroup> items;
        /**
         * Used only to load the row icon drawables in onBindViewHolder.
         */
        public Context context;
        public ServiceCallback listener;

        /**
         * Stores the three references as given; nothing is copied or checked, so a null list fails
         * later, in getItemCount.
         */
        public RelationshipAdapter(List<RelationshipGroup> items, ServiceCallback listener, Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        /**
         * Each card inflates the same layout, which must contain the title, ten rows, ten texts,
         * ten icons and nine dividers that the holder looks up by id.
         */
        @Override
        public RelationshipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_relationman_sub, parent, false);
            return new RelationshipViewHolder(v);
        }
        /**
         * All ten row handlers follow the same rule. The action comes from the row's tag (the
         * entry type), and the value is the text currently shown in that row's TextView, not the
         * entry object. Taps are dropped while BankingBaseFragment.isClickAllowed() is false.
         */
        private void onRowOneClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {

                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText1View(holder).getText()));
            }
        }

        private void onRowTwoClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText2View(holder).getText()));
            }
        }

        private void onRowThreeClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText3View(holder).getText()));
            }
        }

        private void onRowFourClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText4View(holder).getText()));
            }
        }

        private void onRowFiveClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText5View(holder).getText()));
            }
        }

        private void onRowSixClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText6View(holder).getText()));
            }
        }

        private void onRowSevenClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText7View(holder).getText()));
            }
        }

        private void onRowEightClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText8View(holder).getText()));
            }
        }

        private void onRowNineClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText9View(holder).getText()));
            }
        }

        /**
         * The tenth slot is the last one. Entries that find no free slot during the bind never get
         * a row, so they can never be tapped.
         */
        private void onRowTenClick(RelationshipViewHolder holder, View view) {
            String type = (String) view.getTag();
            if (BankingBaseFragment.isClickAllowed()) {
                listener.onAction(type, String.valueOf(RelationshipViewHolder.getText10View(holder).getText()));
            }
        }

        /**
         * One card per group, so an empty, failed or unparsed reply gives zero cards.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Hides all ten rows, then walks the group's entries in order and puts each entry of type
         * Z, P or N into the first row that is still hidden, so visibility doubles as the
         * slot-used marker. Entries of any other type take no row. Once ten rows are filled,
         * further matching entries are dropped. For example, entries (N, A), (E, x), (P, 123) fill
         * row one with A and row two with 123, and rows three to ten stay hidden.
         */
        @Override
        public void onBindViewHolder(RelationshipViewHolder holder, int i) {

            // Fonts come from AppState and are applied to the title and all ten texts on every
            // bind, not once when the holder is created.
            RelationshipViewHolder.getTitleView(holder).setTypeface(AppState.headerTypeface);
            RelationshipViewHolder.getText1View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText2View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText3View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText4View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText5View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText6View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText7View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText8View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText9View(holder).setTypeface(AppState.bodyTypeface);
            RelationshipViewHolder.getText10View(holder).setTypeface(AppState.bodyTypeface);



            // The group's name becomes the card title; i is the adapter position, used directly as
            // an index into items.
            RelationshipViewHolder.getTitleView(holder).setText(items.get(i).getName());
            ArrayList<RelationshipEntry> entries = items.get(i).getEntries();
            // Holders are reused, so every row starts hidden before this group's entries are placed.
            RelationshipViewHolder.getRowLayout1(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout2(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout3(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout4(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout5(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout6(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout7(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout8(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout9(holder).setVisibility(View.GONE);
            RelationshipViewHolder.getRowLayout10(holder).setVisibility(View.GONE);
            for( RelationshipEntry entry : entries) {
                // The type checks ignore case, so "p" and "P" are treated alike. Only these three
                // types ever occupy a row.
                if (entry.getType().equalsIgnoreCase("Z") || entry.getType().equalsIgnoreCase("P") || entry.getType().equalsIgnoreCase("N")) {
                    // The else-if chain picks the lowest-numbered row that is not yet visible.
                    // Because every row was set GONE above, the Nth matching entry lands in row N.
                    if (RelationshipViewHolder.getRowLayout1(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout1(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText1View(holder).setText(entry.getValue());
                        // Only row one centres its text for a Z entry; the later rows have no such
                        // step.
                        if (entry.getType().equalsIgnoreCase("Z")) {
                        	RelationshipViewHolder.getText1View(holder).setGravity(Gravity.CENTER);
                        }
                        // The icon's tag holds the entry's value, but the tap path reads the row's
                        // TextView instead.
                        RelationshipViewHolder.getIcon1(holder).setTag(entry.getValue());
                        // A P entry shows the landline drawable, loaded through the adapter's
                        // Context.
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon1(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon1(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon1(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        // The row's tag carries the entry type, which onRowOneClick passes to
                        // onAction as the action. A P row therefore dials the shown number, while
                        // Z and N rows reach the branches of onAction that do nothing.
                        RelationshipViewHolder.getRowLayout1(holder).setTag(entry.getType());
                        // Each bind sets a new listener that replaces any earlier one. The lambda
                        // captures this holder, so a tap reads this row's text as it stands at the
                        // moment of the tap.
                        RelationshipViewHolder.getRowLayout1(holder).setOnClickListener(view->onRowOneClick(holder, view));
                    } else if (RelationshipViewHolder.getRowLayout2(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout2(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText2View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon2(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon2(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon2(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon2(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout2(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout2(holder).setOnClickListener(view->onRowTwoClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout3(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout3(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText3View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon3(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon3(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon3(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon3(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout3(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout3(holder).setOnClickListener(view->onRowThreeClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout4(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout4(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText4View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon4(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon4(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon4(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon4(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout4(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout4(holder).setOnClickListener(view->onRowFourClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout5(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout5(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText5View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon5(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon5(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon5(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon5(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout5(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout5(holder).setOnClickListener(view->onRowFiveClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout6(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout6(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText6View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon6(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon6(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon6(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon6(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout6(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout6(holder).setOnClickListener(view->onRowSixClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout7(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout7(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText7View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon7(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon7(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon7(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon7(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout7(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout7(holder).setOnClickListener(view->onRowSevenClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout8(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout8(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText8View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon8(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon8(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon8(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon8(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout8(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout8(holder).setOnClickListener(view->onRowEightClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout9(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout9(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText9View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon9(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon9(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon9(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon9(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout9(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout9(holder).setOnClickListener(view->onRowNineClick(holder, view));
                    }else if (RelationshipViewHolder.getRowLayout10(holder).getVisibility() != View.VISIBLE) {
                        RelationshipViewHolder.getRowLayout10(holder).setVisibility(View.VISIBLE);
                        RelationshipViewHolder.getText10View(holder).setText(entry.getValue());
                        RelationshipViewHolder.getIcon10(holder).setTag(entry.getValue());
                        if (entry.getType().equalsIgnoreCase("P")) {
                            RelationshipViewHolder.getIcon10(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_landline));
                        } else if (entry.getType().equalsIgnoreCase("E")) {
                            RelationshipViewHolder.getIcon10(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icn_contact_email));
                        } else if (entry.getType().equalsIgnoreCase("S")) {
                            RelationshipViewHolder.getIcon10(holder).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_skype));
                        }
                        RelationshipViewHolder.getRowLayout10(holder).setTag(entry.getType());
                        RelationshipViewHolder.getRowLayout10(holder).setOnClickListener(view->onRowTenClick(holder, view));
                    }
                }
            }
        }


        /**
         * Looks up every view of one card once, when the holder is created, so a bind does not
         * search the layout again. The adapter reaches these fields through the static getters
         * below.
         */
        public static class RelationshipViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, text1View, text2View,text3View,text4View,text5View,text6View,text7View,text8View,text9View,text10View;
            public LinearLayout rowLayout1,rowLayout2,rowLayout3,rowLayout4,rowLayout5,rowLayout6,rowLayout7,rowLayout8,rowLayout9,rowLayout10;
            public ImageView icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8,icon9,icon10;
            public View divider1,divider2,divider3,divider4,divider5,divider6,divider7,divider8,divider9;

            public RelationshipViewHolder(View view) {
                super(view);
                // findViewById returns null when no view has the id, and each cast assumes the
                // view has the matching type. The layout must therefore provide every id used here
                // with that type, or the adapter fails when it first touches the field.
                titleView = (TextView) view.findViewById(R.id.title);
                rowLayout1 = (LinearLayout) view.findViewById(R.id.layout1);
                rowLayout2 = (LinearLayout) view.findViewById(R.id.layout2);
                rowLayout3 = (LinearLayout) view.findViewById(R.id.layout3);
                rowLayout4 = (LinearLayout) view.findViewById(R.id.layout4);
                rowLayout5 = (LinearLayout) view.findViewById(R.id.layout5);
                rowLayout6 = (LinearLayout) view.findViewById(R.id.layout6);
                rowLayout7 = (LinearLayout) view.findViewById(R.id.layout7);
                rowLayout8 = (LinearLayout) view.findViewById(R.id.layout8);
                rowLayout9 = (LinearLayout) view.findViewById(R.id.layout9);
                rowLayout10 = (LinearLayout) view.findViewById(R.id.layout10);
                text1View =(TextView) view.findViewById(R.id.text1);
                text2View =(TextView) view.findViewById(R.id.text2);
                text3View =(TextView) view.findViewById(R.id.text3);
                text4View =(TextView) view.findViewById(R.id.text4);
                text5View =(TextView) view.findViewById(R.id.text5);
                text6View =(TextView) view.findViewById(R.id.text6);
                text7View =(TextView) view.findViewById(R.id.text7);
                text8View =(TextView) view.findViewById(R.id.text8);
                text9View =(TextView) view.findViewById(R.id.text9);
                text10View =(TextView) view.findViewById(R.id.text10);
                icon1 =(ImageView) view.findViewById(R.id.img1);
                icon2 =(ImageView) view.findViewById(R.id.img2);
                icon3 =(ImageView) view.findViewById(R.id.img3);
                icon4 =(ImageView) view.findViewById(R.id.img4);
                icon5 =(ImageView) view.findViewById(R.id.img5);
                icon6 =(ImageView) view.findViewById(R.id.img6);
                icon7 =(ImageView) view.findViewById(R.id.img7);
                icon8 =(ImageView) view.findViewById(R.id.img8);
                icon9 =(ImageView) view.findViewById(R.id.img9);
                icon10 =(ImageView) view.findViewById(R.id.img10);
                divider1 = (View) view.findViewById(R.id.line1);
                divider2 = (View) view.findViewById(R.id.line2);
                divider3 = (View) view.findViewById(R.id.line3);
                divider4 = (View) view.findViewById(R.id.line4);
                divider5 = (View) view.findViewById(R.id.line5);
                divider6 = (View) view.findViewById(R.id.line6);
                divider7 = (View) view.findViewById(R.id.line7);
                divider8 = (View) view.findViewById(R.id.line8);
                divider9 = (View) view.findViewById(R.id.line9);
            }

            /**
             * Each static getter returns one field of the given holder. The adapter calls these
             * instead of reading the public fields directly, and the getters do no checks of their
             * own.
             */
            public static TextView getText4View(RelationshipViewHolder holder) {
                return holder.text4View;
            }

            public static TextView getText5View(RelationshipViewHolder holder) {
                return holder.text5View;
            }

            public static TextView getText6View(RelationshipViewHolder holder) {
                return holder.text6View;
            }

            public static TextView getText7View(RelationshipViewHolder holder) {
                return holder.text7View;
            }

            public static TextView getText8View(RelationshipViewHolder holder) {
                return holder.text8View;
            }

            public static TextView getTitleView(RelationshipViewHolder holder) {
                return holder.titleView;
            }

            public static TextView getText9View(RelationshipViewHolder holder) {
                return holder.text9View;
            }

            public static TextView getText10View(RelationshipViewHolder holder) {
                return holder.text10View;
            }

            /**
             * Slots are matched by number: rowLayoutN, iconN and textNView together make up slot
             * N, and onBindViewHolder always fills the three together.
             */
            public static LinearLayout getRowLayout1(RelationshipViewHolder holder) {
                return holder.rowLayout1;
            }

            public static ImageView getIcon1(RelationshipViewHolder holder) {
                return holder.icon1;
            }

            public static LinearLayout getRowLayout2(RelationshipViewHolder holder) {
                return holder.rowLayout2;
            }

            public static ImageView getIcon2(RelationshipViewHolder holder) {
                return holder.icon2;
            }

            public static LinearLayout getRowLayout3(RelationshipViewHolder holder) {
                return holder.rowLayout3;
            }

            public static ImageView getIcon3(RelationshipViewHolder holder) {
                return holder.icon3;
            }

            public static LinearLayout getRowLayout4(RelationshipViewHolder holder) {
                return holder.rowLayout4;
            }

            public static ImageView getIcon4(RelationshipViewHolder holder) {
                return holder.icon4;
            }

            /**
             * Read during the bind and again by onRowOneClick when row one is tapped, so the
             * dialled or mailed value is whatever text this view shows at that moment.
             */
            public static TextView getText1View(RelationshipViewHolder holder) {
                return holder.text1View;
            }

            public static LinearLayout getRowLayout5(RelationshipViewHolder holder) {
                return holder.rowLayout5;
            }

            public static ImageView getIcon5(RelationshipViewHolder holder) {
                return holder.icon5;
            }

            public static LinearLayout getRowLayout6(RelationshipViewHolder holder) {
                return holder.rowLayout6;
            }

            public static ImageView getIcon6(RelationshipViewHolder holder) {
                return holder.icon6;
            }

            public static LinearLayout getRowLayout7(RelationshipViewHolder holder) {
                return holder.rowLayout7;
            }

            public static ImageView getIcon7(RelationshipViewHolder holder) {
                return holder.icon7;
            }

            public static LinearLayout getRowLayout8(RelationshipViewHolder holder) {
                return holder.rowLayout8;
            }

            public static ImageView getIcon8(RelationshipViewHolder holder) {
                return holder.icon8;
            }

            public static LinearLayout getRowLayout9(RelationshipViewHolder holder) {
                return holder.rowLayout9;
            }

            public static ImageView getIcon9(RelationshipViewHolder holder) {
                return holder.icon9;
            }

            public static TextView getText2View(RelationshipViewHolder holder) {
                return holder.text2View;
            }

            /**
             * Once this row is visible, onBindViewHolder has no slot left, and any later matching
             * entry in the same group is skipped.
             */
            public static LinearLayout getRowLayout10(RelationshipViewHolder holder) {
                return holder.rowLayout10;
            }

            public static ImageView getIcon10(RelationshipViewHolder holder) {
                return holder.icon10;
            }

            public static TextView getText3View(RelationshipViewHolder holder) {
                return holder.text3View;
            }
        }
    }
}

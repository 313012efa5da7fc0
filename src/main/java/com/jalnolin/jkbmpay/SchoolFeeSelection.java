/*
 * Activity that shows a searchable list of states, institutions or fee-payment organisations and
 * returns the one the user taps. The "TYPE" intent extra picks the list. onCreate reads the
 * matching JSON array from SlotRecord, turns each entry into a SlotRecord row and fills
 * name-to-code maps, then binds the rows to a RecyclerView through SelectionAdapter. A TextWatcher
 * filters the rows once two or more characters are typed, swapping in a new adapter over the
 * matches. A tap in the adapter calls onAction on this activity, which returns the row as a
 * pipe-joined string with RESULT_OK and closes the screen; the type field must hold the same value
 * in the setup, the filter and the adapter.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.ServiceCallback;
import com.jalnolin.SlotRecord;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SchoolFeeSelection extends CommonActivity implements ServiceCallback {
    public TextInputEditText searchEdit;
    public TextInputLayout searchLayout;
    public RecyclerView recycleView;
    public Activity activity;
    public LinearLayoutManager layoutManager;
    public ServiceCallback listener;
    /**
     * Display names in the order the server listed them, one per entry of the chosen list.
     */
    public List<String> names = new ArrayList<>();
    public SelectionAdapter adapter;
    /**
     * Full, unfiltered row list; the filter builds new lists from it and leaves it unchanged, so
     * clearing the search can restore every row.
     */
    public ArrayList<SlotRecord> records = new ArrayList<>();
    /**
     * Map from state name to state code; a repeated name keeps the code of its last entry.
     */
    public HashMap<String, String> stateCodes = new HashMap<String, String>();
    /**
     * Map from institution name to its code, filled only for the INSTITUTE list.
     */
    public HashMap<String, String> institutionCodes = new HashMap<String, String>();
    /**
     * Map from organisation name to its code, filled only for the FEETYPE list.
     */
    public HashMap<String, String> feeTypeCodes = new HashMap<String, String>();
    public TextView noBillText;
    /**
     * One of "STATE", "INSTITUTE" or "FEETYPE", or empty when the extra matched none; it picks
     * which SlotRecord fields are shown, searched and returned.
     */
    public String type = "";
    public TextView titleView6;

    @Override
    public JSONObject addRequestParams(String requestTag, JSONObject messageDetails) {
        return messageDetails;
    }

    @Override
    public void onServiceResponse(String transactionResponse, JSONObject response) {

    }

    /**
     * Called by SelectionAdapter on a tap; resultCode is not read. For example, a FEETYPE row
     * gives data of the form name|code|account|uploadType|loginVal, while STATE and INSTITUTE rows
     * give name|code.
     */
    @Override
    public void onAction(String resultCode, String data) {
        Intent intent = new Intent();
        intent.putExtra("SELECT_BILLER", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try{
            activity = this;
            listener = this;
            ImageView image=findViewById(R.id.imageView);
            try{
                // If loading the remote header image throws, the catch below falls back to the
                // local top-background drawable, and a failure there is reported to Crashlytics.
                String imageUrl=CommonActivity.getImageMainPref(context);
                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.app_topbg)
                        .into(image);
            }
            catch (Exception e){
                try{
                    image.setBackgroundResource(R.drawable.app_topbg);
                }
                catch (Exception r){FirebaseCrashlytics.getInstance().recordException(r);}
            }

            titleView6=findViewById(R.id.title);
            searchLayout = findViewById(R.id.search);
            searchEdit = findViewById(R.id.edt_search);
            recycleView = findViewById(R.id.recycleView);
            noBillText = findViewById(R.id.txt_nobill);
            noBillText.setTypeface(AppState.primaryTypeface);
            // Hidden until a search finds no match.
            noBillText.setVisibility(View.GONE);

            // The TYPE comparison ignores case, so "state" also selects this branch. If TYPE is
            // absent or matches none of the three values, records stays empty, type stays empty
            // and the list shows no rows.
            if (getIntent().hasExtra("TYPE") && !getIntent().getStringExtra("TYPE").equalsIgnoreCase("")
                    && getIntent().getStringExtra("TYPE").equalsIgnoreCase("STATE")) {
                titleView6.setText(getResources().getString(R.string.search_state));
                searchLayout.setHint(getResources().getString(R.string.search_state));
                type = "STATE";
                // A missing "stateList" key yields null, and the null check below then skips the
                // loop, leaving the list empty.
                JSONArray array = (JSONArray) ((JSONObject) SlotRecord.getFeeStates()).get("stateList");
                if (array != null && array.size() > 0) {
                    for (Iterator it = array.iterator(); it.hasNext(); ) {
                        JSONObject object = (JSONObject) it.next();
                        // String.valueOf turns a missing key into the text "null" instead of
                        // throwing.
                        stateCodes.put(String.valueOf(object.get("stateName")), String.valueOf(object.get("stateCode")));

                        names.add(String.valueOf(object.get("stateName")));


                        // A slot field is set only when its key is present. STATE uses stateName
                        // and stateCode; the other types use other slots and must match the slots read in the
                        // filter and in onBindViewHolder.
                        SlotRecord slot = new SlotRecord();
                        if (object.containsKey("stateName"))
                            slot.setStateName(object.get("stateName").toString());
                        if (object.containsKey("stateCode"))
                            slot.setStateCode(object.get("stateCode").toString());


                        // Rows keep the server order, and both the filter and the adapter index
                        // into this list.
                        records.add(slot);


                    }
                }
            } else if (getIntent().hasExtra("TYPE") && !getIntent().getStringExtra("TYPE").equalsIgnoreCase("")
                    && getIntent().getStringExtra("TYPE").equalsIgnoreCase("INSTITUTE")) {
                titleView6.setText(getResources().getString(R.string.selectinstitution));
                searchLayout.setHint(getResources().getString(R.string.searchinstitution));
                type = "INSTITUTE";
                // INSTITUTE rows go into masterOrgName and masterOrgCode.
                JSONArray array = (JSONArray) ((JSONObject) SlotRecord.getFeeInstitutes()).get("masterOrgList");

                if (array != null && array.size() > 0) {
                    for (Iterator it = array.iterator(); it.hasNext(); ) {
                        JSONObject object = (JSONObject) it.next();
                        institutionCodes.put(String.valueOf(object.get("masterOrgName")), String.valueOf(object.get("masterOrgCode")));

                        names.add(String.valueOf(object.get("masterOrgName")));


                        SlotRecord slot = new SlotRecord();
                        if (object.containsKey("masterOrgName"))
                            slot.setMasterOrgName(object.get("masterOrgName").toString());
                        if (object.containsKey("masterOrgCode"))
                            slot.setMasterOrgCode(object.get("masterOrgCode").toString());


                        records.add(slot);
                    }
                }
            } else if (getIntent().hasExtra("TYPE") && !getIntent().getStringExtra("TYPE").equalsIgnoreCase("")
                    && getIntent().getStringExtra("TYPE").equalsIgnoreCase("FEETYPE")) {
                titleView6.setText(getResources().getString(R.string.search_organization_name));
                searchLayout.setHint(getResources().getString(R.string.search_organization_name));
                type = "FEETYPE";
                // Fee-type entries also carry accountNumber, uploadType and loginVal; only the
                // FEETYPE tap result includes them.
                JSONArray array = (JSONArray) ((JSONObject) SlotRecord.getFeePaymentTypes()).get("orgList");
                if (array != null && array.size() > 0) {
                    for (Iterator it = array.iterator(); it.hasNext(); ) {
                        JSONObject object = (JSONObject) it.next();
                        feeTypeCodes.put(String.valueOf(object.get("orgName")), String.valueOf(object.get("orgCode")));

                        names.add(String.valueOf(object.get("orgName")));
                        SlotRecord slot = new SlotRecord();
                        if (object.containsKey("orgName"))
                            slot.setOrgName(object.get("orgName").toString());
                        if (object.containsKey("orgCode"))
                            slot.setOrgCode(object.get("orgCode").toString());
                        if (object.containsKey("accountNumber"))
                            slot.setAccountNumber(object.get("accountNumber").toString());
                        if (object.containsKey("uploadType"))
                            slot.setUploadType(object.get("uploadType").toString());
                        if (object.containsKey("loginVal"))
                            slot.setLoginVal(object.get("loginVal").toString());


                        records.add(slot);
                    }
                }
            }


            recycleView = (RecyclerView) findViewById(R.id.recycleView);
            // Tells the RecyclerView that adapter changes do not change its own size, so it can
            // skip a layout pass.
            recycleView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(activity);
            recycleView.setLayoutManager(layoutManager);
            // The adapter holds the records list itself, not a copy.
            adapter = new SelectionAdapter(records, listener, activity, type);
            recycleView.setAdapter(adapter);


            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String enteredString = getSearchEdit(SchoolFeeSelection.this).getText().toString().toLowerCase();
                        // filter only once at least two characters are typed
                        if (enteredString.length() >= 2) {
                            ArrayList<SlotRecord> resultRecords = new ArrayList<>();
                            String searchText = "";
                            for (int i = 0; i < records.size(); i++) {
                                SlotRecord record = records.get(i);
                                if (type.equalsIgnoreCase("STATE"))
                                    searchText = record.getStateName() + " " + record.getStateCode();
                                else if (type.equalsIgnoreCase("INSTITUTE"))
                                    searchText = record.getMasterOrgName() + " " + record.getMasterOrgCode();
                                else if (type.equalsIgnoreCase("FEETYPE"))
                                    searchText = record.getOrgName() + " " + record.getOrgCode();

                                if (searchText.toLowerCase().indexOf(enteredString) > -1) {
                                    resultRecords.add(record);
                                }


                            }
                            // A new adapter is built for each filtered result and stored in the
                            // field through setAdapter before it is attached.
                            if (resultRecords.size() > 0) {
                                getRecycleView(SchoolFeeSelection.this).setVisibility(View.VISIBLE);
                                getNoBillText(SchoolFeeSelection.this).setVisibility(View.GONE);
                                setAdapter(SchoolFeeSelection.this, new SelectionAdapter(resultRecords,
                                        getListener(SchoolFeeSelection.this), getActivity(SchoolFeeSelection.this), type));
                                getRecycleView(SchoolFeeSelection.this).setAdapter(getAdapter(SchoolFeeSelection.this));

                            } else {
                                // With no match the list is hidden and the message is shown in its
                                // place.
                                getRecycleView(SchoolFeeSelection.this).setVisibility(View.GONE);
                                getNoBillText(SchoolFeeSelection.this).setText("No results found");
                                getNoBillText(SchoolFeeSelection.this).setVisibility(View.VISIBLE);

                            }

                        } else {
                            // Fewer than two characters, including a cleared field, restores an
                            // adapter over the full list.
                            setAdapter(SchoolFeeSelection.this, new SelectionAdapter(records,
                                    getListener(SchoolFeeSelection.this), getActivity(SchoolFeeSelection.this), type));
                            getRecycleView(SchoolFeeSelection.this).setAdapter(getAdapter(SchoolFeeSelection.this));
                            getRecycleView(SchoolFeeSelection.this).setVisibility(View.VISIBLE);
                            getNoBillText(SchoolFeeSelection.this).setVisibility(View.GONE);

                        }
                    } catch (Exception e) {

                    }

                }
            });


        }
        catch (Exception e){
            // Any exception during setup is reported to Crashlytics, and the rest of setup after
            // the failing step is skipped.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Binds SlotRecord rows to the lc_schoolfee_selection_sub layout, reading the name and code
     * fields that match type, and turns a tap into a listener.onAction call.
     */
    public static class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {
        public final ArrayList<SlotRecord> items;
        public ServiceCallback listener;
        public Context context;
        public String type;


        /**
         * Holds the name, code and row-layout views found once when a row is inflated, so binding
         * does not search the view tree again.
         */
        public static class SelectionViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView, codeView;
            public LinearLayout layoutView;

            public SelectionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.billerName);
                codeView = itemView.findViewById(R.id.billerCode);
                layoutView = itemView.findViewById(R.id.billerLayout);
            }

            public static TextView getNameView(SelectionViewHolder holder) {
                return holder.nameView;
            }

            public static TextView getCodeView(SelectionViewHolder holder) {
                return holder.codeView;
            }

            public static LinearLayout getLayoutView(SelectionViewHolder holder) {
                return holder.layoutView;
            }

        }

        /**
         * type must use the same values as the activity, or no field is bound or returned.
         */
        public SelectionAdapter(ArrayList<SlotRecord> items, ServiceCallback listener, Context context, String type) {
            this.items = items;
            this.listener = listener;
            this.context = context;
            this.type = type;
        }

        @Override
        public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View corebill = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_schoolfee_selection_sub, parent, false);
            // Return a new holder instance
            SelectionViewHolder viewHolder = new SelectionViewHolder(corebill);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SelectionViewHolder holder, int position) {
            if (type.equalsIgnoreCase("STATE")) {
                SelectionViewHolder.getNameView(holder).setTypeface(AppState.typefaceText);
                SelectionViewHolder.getNameView(holder).setText(items.get(position).getStateName());
                SelectionViewHolder.getCodeView(holder).setTypeface(AppState.typefaceText);
                SelectionViewHolder.getCodeView(holder).setText(items.get(position).getStateCode());
            } else if (type.equalsIgnoreCase("INSTITUTE")) {
                SelectionViewHolder.getNameView(holder).setTypeface(AppState.typefaceText);
                SelectionViewHolder.getNameView(holder).setText(items.get(position).getMasterOrgName());
                SelectionViewHolder.getCodeView(holder).setTypeface(AppState.typefaceText);
                SelectionViewHolder.getCodeView(holder).setText(items.get(position).getMasterOrgCode());
            } else if (type.equalsIgnoreCase("FEETYPE")) {
                SelectionViewHolder.getNameView(holder).setTypeface(AppState.typefaceText);
                SelectionViewHolder.getNameView(holder).setText(items.get(position).getOrgName());
                SelectionViewHolder.getCodeView(holder).setTypeface(AppState.typefaceText);
                SelectionViewHolder.getCodeView(holder).setText(items.get(position).getOrgCode());
            }
            // Stores the adapter position on the row so that onItemClick can find the record;
            // setting it on every bind keeps recycled rows pointing at their current item.
            SelectionViewHolder.getLayoutView(holder).setTag(position);



            // A new listener is set on each bind and replaces the one from the row's previous
            // item.
            SelectionViewHolder.getLayoutView(holder).setOnClickListener(v -> onItemClick(v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        private void onItemClick(View v) {
            // Reads back the Integer tag set in onBindViewHolder and unboxes it.
            int position = (int) v.getTag();
            // A tap is acted on only when CommonActivity.allowClick() returns true.
            if (CommonActivity.allowClick()) {
                if (type.equalsIgnoreCase("STATE"))
                    listener.onAction("SELECT_BILLER", items.get(position).getStateName() + "|" +
                            items.get(position).getStateCode());
                else if (type.equalsIgnoreCase("INSTITUTE"))
                    listener.onAction("SELECT_BILLER", items.get(position).getMasterOrgName() + "|" + items.get(position).getMasterOrgCode());
                else if (type.equalsIgnoreCase("FEETYPE"))
                    listener.onAction("SELECT_BILLER", items.get(position).getOrgName() + "|" + items.get(position).getOrgCode() + "|" +
                            items.get(position).getAccountNumber() + "|" + items.get(position).getUploadType() + "|" + items.get(position).getLoginVal());
            }


        }
    }

    /**
     * Static accessors that let the TextWatcher reach this activity's fields through the explicit
     * instance.
     */
    public static TextInputEditText getSearchEdit(SchoolFeeSelection schoolFeeSelection) {
        return schoolFeeSelection.searchEdit;
    }

    public static RecyclerView getRecycleView(SchoolFeeSelection schoolFeeSelection) {
        return schoolFeeSelection.recycleView;
    }

    public static TextView getNoBillText(SchoolFeeSelection schoolFeeSelection) {
        return schoolFeeSelection.noBillText;
    }

    public static SelectionAdapter getAdapter(SchoolFeeSelection schoolFeeSelection) {
        return schoolFeeSelection.adapter;
    }

    /**
     * Stores the new adapter on the activity and returns it, so the caller can attach the same
     * instance.
     */
    public static SelectionAdapter setAdapter(SchoolFeeSelection schoolFeeSelection, SelectionAdapter resultAdapter) {
        schoolFeeSelection.adapter = resultAdapter;
        return  resultAdapter;
    }

    public static ServiceCallback getListener(SchoolFeeSelection schoolFeeSelection) {
        return schoolFeeSelection.listener;
    }

    public static Activity getActivity(SchoolFeeSelection schoolFeeSelection) {
        return schoolFeeSelection.activity;
    }
}

/*
 * Shows a searchable list of the countries passed in the launching intent and returns the one
 * picked to the caller. onCreate sorts the COUNTRY_LIST extra, shows it through a CountryAdapter,
 * and builds a new adapter each time the search text changes. A tapped row reports through
 * onAction, which puts the row's name, code and regex, joined by "|", into SELECT_COUNTRY and
 * finishes with RESULT_OK. No service requests or responses are handled here.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.CountryInfo;
import com.jalnolin.ServiceCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONObject;

public class FatcaCountry extends CommonActivity implements ServiceCallback {

    public Activity activity;
    public TextInputLayout searchLayout;
    public TextInputEditText searchEditText;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public CountryAdapter adapter;
    public ArrayList<CountryInfo> countries = new ArrayList<>();
    /**
     * Set to this activity and handed to every adapter, so row taps arrive at onAction.
     */
    public ServiceCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            listener = this;
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            try {
                String imageUrl = CommonActivity.getImageMainPref(context);
                Picasso.get().load(imageUrl).placeholder(R.drawable.app_topbg).into(imageView);
            } catch (Exception ex) {
                try {
                    imageView.setBackgroundResource(R.drawable.app_topbg);
                } catch (Exception ex1) {
                    FirebaseCrashlytics.getInstance().recordException(ex1);
                }
            }
            searchLayout = (TextInputLayout) findViewById(R.id.search);
            searchLayout.setTypeface(AppState.regularFont);
            searchEditText = (TextInputEditText)findViewById(R.id.edt_search);
            recyclerView = (RecyclerView) findViewById(R.id.recycleView);
            // The COUNTRY_LIST extra must be an ArrayList of CountryInfo. Collections.sort orders
            // it in place by CountryInfo's natural ordering. A missing extra gives null, so sort
            // throws and the outer handler only records the exception.
            countries = (ArrayList)getIntent().getSerializableExtra("COUNTRY_LIST");
            Collections.sort(countries);
            recyclerView = (RecyclerView) findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CountryAdapter(countries,listener,activity);
            recyclerView.setAdapter(adapter);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // filter by name once at least two characters are typed, else show the full list
                        String constraint = searchEditText.getText().toString().toLowerCase();
                        // Matching is a case-insensitive substring test against the unfiltered
                        // list: "IN" becomes "in" and keeps every name containing it, such as
                        // India. A single character shows the full list again.
                        if (constraint.length() >= 2) {
                            ArrayList<CountryInfo> filterList = new ArrayList<>();
                            for (int i = 0; i < countries.size(); i++) {
                                CountryInfo country = countries.get(i);
                                if (country.getName().toLowerCase().indexOf(constraint) > -1) {
                                    filterList.add(country);
                                }
                            }
                            // A new adapter is set on every change rather than updating the old
                            // one, so row positions always index the list currently shown.
                            adapter = new CountryAdapter(filterList, listener, activity);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter = new CountryAdapter(countries, listener, activity);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                    catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Nothing is added to requests, and responses are ignored; both exist only to satisfy
     * ServiceCallback.
     */
    @Override
    public JSONObject addRequestParams(String method, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String method, JSONObject response) {

    }

    @Override
    public void onAction(String name, String data) {
        // Any action ends the screen. data is the name|code|regex string built in
        // onCountryClicked, returned under SELECT_COUNTRY.
        Intent countryIntent = new Intent();
        countryIntent.putExtra("SELECT_COUNTRY",data);
        setResult(RESULT_OK,countryIntent);
        finish();

    }

    /**
     * Static, so it holds its own listener and context instead of the activity; items is either
     * the full list or a filtered copy.
     */
    public static class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        public final List<CountryInfo> items;
        public ServiceCallback listener;
        public Context context;


        public CountryAdapter(List<CountryInfo> items,ServiceCallback listener,Context context) {
            this.items = items;
            this.listener = listener;
            this.context = context;
        }

        @NonNull
        @Override
        public CountryAdapter.CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lc_fatca_country_sub, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryAdapter.CountryViewHolder holder, int position) {
            holder.countryName.setTypeface(AppState.labelFont);
            holder.countryName.setText(items.get(position).getName());
            // The tag holds the row's position within this adapter's items, which may be the
            // filtered list.
            holder.countryLayout.setTag(position);
            holder.countryLayout.setOnClickListener(view -> onCountryClicked(view));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class CountryViewHolder extends RecyclerView.ViewHolder {

            public TextView countryName;
            public LinearLayout countryLayout;

            public CountryViewHolder(@NonNull View itemView) {
                super(itemView);
                countryName = (TextView) itemView.findViewById(R.id.countryName);
                countryLayout = (LinearLayout) itemView.findViewById(R.id.countryLayout);
            }
        }

        private void onCountryClicked(View view) {
            int position = (int) view.getTag();
            if (CommonActivity.allowClick()) {
                // The three values are joined with "|", so a name, code or regex that contains "|"
                // would shift the fields the caller reads.
                listener.onAction("SELECT_COUNTRY",items.get(position).getName() + "|" +  items.get(position).getCode() + "|" + items.get(position).getRegex());
            }
        }
    }
}

/*
 * Shows a searchable list of cities and reports the tapped city by posting a sticky EventBus
 * event. onCreateView fills the shared cities list from one of two AppState arrays, chosen by the
 * "TYPE" argument, and binds it to a CityAdapter. A text watcher then builds filtered copies and
 * swaps in new adapters. Each adapter gets this fragment as its listener, so a row tap comes back
 * to onAction, which posts the city as "name|code".
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.greenrobot.eventbus.EventBus;
public class NomineeCitySelectionFragment  extends BankingBaseFragment implements ServiceCallback {
    public TextInputEditText searchEdit;
    public RecyclerView recyclerView;
    public TextView noDataText;
    /**
     * Always this fragment, handed to every adapter so row taps reach onAction; it must be set
     * before the first adapter is built.
     */
    public ServiceCallback listener;
    public LinearLayoutManager layoutManager;
    /**
     * Replaced on each search change, so it always wraps whichever list, full or filtered, is on
     * screen.
     */
    public CityAdapter adapter;
    public View rootView;
    /**
     * Full unfiltered list. It is cleared and reloaded on every onCreateView call. Filtering
     * builds separate lists and never changes this one.
     */
    public ArrayList<CityItem> cities = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onServiceResponse(String requestTag, JSONObject response){}

    @Override
    public void handleOtpAction(String s) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> data) {

    }

    @Override
    public JSONObject addRequestParams(String flag, JSONObject payload) {
        return payload;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_nominee_city_selection, container, false);
        // Assigned before the adapters are created; an adapter built while this was still null
        // would fail on the first row tap.
        listener = this;
        try {
            searchEdit = (TextInputEditText)rootView.findViewById(R.id.edt_search);
            recyclerView = (RecyclerView)rootView.findViewById(R.id.recycleView);
            noDataText = (TextView)rootView.findViewById(R.id.txt_nodata);
            noDataText.setTypeface(AppState.typefaceLight);
            noDataText.setVisibility(View.GONE);
            // Clearing first keeps a recreated view from appending a second copy of every city to
            // the retained list.
            cities.clear();

            try {
                // "LOCKER" (any case) reads the statements array, which holds only "cityName". Any
                // other TYPE reads the favorites array with "CITY_CODE" and "CITY_DESCN". If the
                // TYPE argument is missing, the NullPointerException is recorded by the inner
                // catch, and the view still builds with an empty list.
                if (getArguments().getString("TYPE").equalsIgnoreCase("LOCKER")) {
                    JSONArray cityArray =  AppState.getStatementsArray();
                    if (cityArray != null && cityArray.size() > 0){
                        for (Iterator iterator = cityArray.iterator(); iterator.hasNext(); ) {
                            JSONObject cityObject = (JSONObject) iterator.next();
                            // The city code is never set in this branch, so a later tap sends
                            // whatever getCityCode returns for an unset item.
                            CityItem cityItem = new CityItem();
                            if (cityObject.containsKey("cityName")){
                                cityItem.setCityName(cityObject.get("cityName").toString());
                            }
                            // An item is added even when its name key is absent; such rows show no
                            // text and never match a search.
                            cities.add(cityItem);
                        }
                    }
                }else {
                    JSONArray cityArray =  AppState.getFavoritesArray();
                    if (cityArray != null && cityArray.size() > 0){
                        for (Iterator iterator = cityArray.iterator(); iterator.hasNext(); ) {
                            JSONObject cityObject = (JSONObject) iterator.next();
                            CityItem cityItem = new CityItem();
                            if (cityObject.containsKey("CITY_CODE")){
                                cityItem.setCityCode(cityObject.get("CITY_CODE").toString());
                            }
                            if (cityObject.containsKey("CITY_DESCN")){
                                cityItem.setCityName(cityObject.get("CITY_DESCN").toString());
                            }
                            cities.add(cityItem);
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }


            recyclerView =(RecyclerView) rootView.findViewById(R.id.recycleView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The first adapter wraps the cities list itself, so both must refer to the same
            // contents.
            adapter = new CityAdapter(cities, listener, getActivity());
            recyclerView.setAdapter(adapter);

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Both the query and each city name are lowercased, which makes the match
                        // case-insensitive.
                        String searchText = searchEdit.getText().toString().toLowerCase();
                        // Filter only once at least three characters are typed
                        if (searchText.length() >= 3) {
                            // A match is a substring anywhere in the name, not only a prefix. For
                            // example, "abc" matches "Xabcy". One or two characters leave the full
                            // list showing.
                            ArrayList<CityItem> items = new ArrayList<>();
                            for (int i = 0; i < cities.size(); i++) {
                                CityItem item = cities.get(i);
                                // A city with no name never matches.
                                if (item.getCityName() != null && item.getCityName().toLowerCase().indexOf(searchText) > -1) {
                                    items.add(item);
                                }
                            }
                            // With no match, the recycler is hidden but keeps its previous
                            // adapter, and only the message shows.
                            if (items.size() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setText("No data found.");
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                                adapter = new CityAdapter(items, listener, getActivity());
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            // Below three characters, including after deleting text, a fresh
                            // adapter over the full list restores every city.
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            adapter = new CityAdapter(cities, listener, getActivity());
                            recyclerView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return rootView;
    }

    @Override
    public void onAction(String action, String searchCode) {
        // The action argument is ignored. A tap on name "X" with code "7" posts
        // "NOMCITY_SEARCH@@@X|7". Posting it as sticky lets a subscriber that registers later
        // still receive the last value.
        EventBus.getDefault().postSticky(new ServiceCodeEvent("NOMCITY_SEARCH@@@" + searchCode));
    }

    /**
     * Holds a reference to the given list without copying it, so a new instance is created for
     * each filtered list.
     */
    public static class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

        public Context context;
        public final List<CityItem> cities;

        public ServiceCallback listener;

        public CityAdapter(List<CityItem> cities, ServiceCallback listener, Context context) {
            this.cities = cities;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lc_nominee_city_selection_sub, parent, false);
            return new CityViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.nameView.setTypeface(AppState.typefaceText);
            holder.nameView.setText(cities.get(position).getCityName());
            // The adapter position is stored as the tag, so the one shared click handler can find
            // which city was tapped.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(this::onCityClicked);
        }


        private void onCityClicked(View vw) {
            // Relies on the Integer tag set in onBindViewHolder; the position indexes this
            // adapter's own list.
            int position = (int) vw.getTag();
            // The listener is called only while isClickAllowed() returns true; otherwise the tap
            // does nothing.
            if (isClickAllowed()) {
                // String concatenation turns a null name or code into "null". For example, name
                // "X" with no code sends "X|null".
                listener.onAction("SELECT_CITY", cities.get(position).getCityName() + "|" + cities.get(position).getCityCode());
            }
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        /**
         * Looks up the name text and the clickable row layout once per inflated row, for reuse on
         * every bind.
         */
        public static class CityViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public LinearLayout layout;
            public CityViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.cityName);
                layout = (LinearLayout) itemView.findViewById(R.id.cityLayout);
            }


        }
    }
}

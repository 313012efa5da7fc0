package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Virtual ATM points near the phone (OPEN VIRTUAL_ATM_LOCATE, the second choice of
 * ChooseAtmAccountFragment): getMapLocation with REQ_TYPE "V" and the current coordinates, as the
 * ATM and branch locator asks with "A" and "B"; each MAPLIST entry is one row.
 */
public class VatmLocatorFragment extends BankingBaseFragment {

    public final ArrayList<String> rows = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView noRecordText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_vatm_locator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noRecordText = view.findViewById(R.id.no_record);
        noRecordText.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setPadding(0, 16, 0, 16);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        requestService("getMapLocation");
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        params.put("REQ_TYPE", "V");
        params.put("LATITUDE", AppState.getLatitude());
        params.put("LONGITUDE", AppState.getLongitude());
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
        if (hasError()) {
            showFinishMessageOnUi(getErrorMessage());
            return;
        }
        ArrayList<String> found = new ArrayList<>();
        if (response.get("MAPLIST") instanceof JSONArray) {
            for (Object obj : (JSONArray) response.get("MAPLIST")) {
                JSONObject place = (JSONObject) obj;
                found.add(place.get("addr1") + "\n" + (place.containsKey("addr2") ? place.get("addr2") + "\n" : "")
                        + (place.containsKey("distance") ? place.get("distance") + " km" : ""));
            }
        }
        getActivity().runOnUiThread(() -> {
            rows.clear();
            rows.addAll(found);
            recyclerView.getAdapter().notifyDataSetChanged();
            noRecordText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

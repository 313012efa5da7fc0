package com.jalnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;

/**
 * One tab of the own-account picker (AccountTabsFragment): the customer's FRMAC accounts of the
 * scheme type in the "TYPE" argument, other than "SELECTED_AC", with the same DC_FLG rule the tab
 * counts use. A tap returns RESULT_OK with DATA "scheme type|scheme description|account|scheme code"
 * and closes the screen.
 */
public class AccountListFragment extends Fragment {
    public final ArrayList<JSONObject> accounts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadAccounts(getArguments().getString("TYPE"), getArguments().getString("SELECTED_AC"));
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                JSONObject account = accounts.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(String.valueOf(account.get("AC_NO_FORMATTED")));
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(String.valueOf(account.get("SCHEME_DESC")));
                holder.itemView.setOnClickListener(v -> onAccountPicked(account));
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }
        });
        return recyclerView;
    }

    public void loadAccounts(String type, String selectedAccount) {
        accounts.clear();
        try {
            JSONObject settings = AppState.setSettings.getSettingsJson();
            JSONArray list = settings == null ? null : (JSONArray) settings.get("FRMAC");
            if (list == null) {
                return;
            }
            for (Object item : list) {
                JSONObject account = (JSONObject) item;
                if (account.containsKey("AC_NO_FORMATTED") && !String.valueOf(account.get("AC_NO_FORMATTED")).equalsIgnoreCase(selectedAccount)
                        && String.valueOf(account.get("SCHEME_TYPE")).equalsIgnoreCase(type)
                        && (!account.containsKey("DC_FLG") || String.valueOf(account.get("DC_FLG")).equalsIgnoreCase("D"))) {
                    accounts.add(account);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onAccountPicked(JSONObject account) {
        Intent data = new Intent();
        data.putExtra("DATA", account.get("SCHEME_TYPE") + "|" + account.get("SCHEME_DESC") + "|"
                + account.get("AC_NO_FORMATTED") + "|" + account.get("SCHEME_CODE"));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}

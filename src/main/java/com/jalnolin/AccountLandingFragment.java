package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnolin.jkbmpay.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accounts landing (OPEN ACC_LAND): one AccountTabFragment tab per scheme type the customer
 * holds, counted from the FRMAC list of the settings. The TYPE argument, when given, picks the
 * tab shown first.
 */
public class AccountLandingFragment extends BankingBaseFragment {

    public static final String[][] TYPES = {{"SBA", "Savings"}, {"CAA", "Current"}, {"CCA", "Cash Credit"},
            {"ODA", "Overdraft"}, {"TDA", "Fixed Deposit"}, {"RDA", "Recurring Deposit"}, {"LAA", "Loan"}, {"DEMAT", "Demat"}};

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_account_landing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        Map<String, Integer> counts = countAccounts();
        String wanted = getArguments() != null ? getArguments().getString("TYPE") : null;
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        int selected = 0, index = 0;
        for (String[] type : TYPES) {
            int count = counts.containsKey(type[0]) ? counts.get(type[0]) : 0;
            if (count == 0) {
                continue;
            }
            Bundle arguments = new Bundle();
            arguments.putString("type", type[0]);
            arguments.putInt("size", count);
            Fragment tab = new AccountTabFragment();
            tab.setArguments(arguments);
            pagerAdapter.addFragment(tab, type[1] + " (" + count + ")");
            if (type[0].equalsIgnoreCase(wanted)) {
                selected = index;
            }
            index++;
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selected);
    }

    public Map<String, Integer> countAccounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        JSONObject accounts = AppState.setSettings.getAccountsMap();
        if (accounts != null && accounts.get("FRMAC") instanceof JSONArray) {
            for (Object obj : (JSONArray) accounts.get("FRMAC")) {
                JSONObject account = (JSONObject) obj;
                if (account.containsKey("AC_NO_FORMATTED") && account.containsKey("SCHEME_TYPE")) {
                    String type = String.valueOf(account.get("SCHEME_TYPE")).toUpperCase();
                    counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
                }
            }
        }
        return counts;
    }

    @Override
    public void handleOtpAction(String action) {
    }

    @Override
    public void onAccountChanged(HashMap<String, String> map) {
    }
}

/*
 * Builds a tabbed list of the user's accounts, with one tab for each account kind that has at
 * least one entry to show. onViewCreated first resets the counters and then calls countAccounts,
 * which fills them from the FRMAC array in AppState settings. Only after that are tabs added, each
 * an AccountListFragment given a TYPE code and the host intent's SELECTED_AC extra. Tabs go in a
 * fixed order of savings, current, cash credit, then overdraft, and the pager is then attached to
 * the tab layout. The callback overrides are empty, and addRequestParams returns its request
 * unchanged.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountTabsFragment extends BankingBaseFragment implements ServiceCallback {

    //region Declarations

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Filled from the SERVICE_CODE fragment argument when the view is created.
     */
    public String serviceCode = "";
    /**
     * Per-kind totals that countAccounts writes and onViewCreated reads while building tabs; a
     * zero count means that tab is left out.
     */
    public int savingsCount = 0, currentCount = 0, overdraftCount = 0, sweepCount = 0,
            lienCount = 0, cashCreditCount = 0;

    //endregion

    @Override
    public void onServiceResponse(String serviceCode, JSONObject jsonObject) {
    }

    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onAction(String action, String value) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain the viewPager and tabLayout views that onViewCreated
        // looks up.
        return inflater.inflate(R.layout.lc_own_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serviceCode = getArguments().getString("SERVICE_CODE");

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        savingsCount = currentCount = cashCreditCount = overdraftCount = 0;
        // Counting must finish before the adapter is filled, because each tab is added only when
        // its counter is non-zero.
        countAccounts();

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Example: three savings entries give the title "Savings(3)". With no savings entry this
        // tab is not created, so tab positions shift with the data.
        if (savingsCount != 0) {
            Bundle arguments = new Bundle();
            // Passes on the same SELECTED_AC extra that countAccounts left out of the counts.
            arguments.putString("SELECTED_AC", getActivity().getIntent().getStringExtra("SELECTED_AC"));
            arguments.putString("TYPE", "SBA");
            Fragment tabFragment = new AccountListFragment();
            tabFragment.setArguments(arguments);
            pagerAdapter.addFragment(tabFragment, "Savings(" + savingsCount + ")");
        }
        if (currentCount != 0) {
            Bundle arguments = new Bundle();
            arguments.putString("SELECTED_AC", getActivity().getIntent().getStringExtra("SELECTED_AC"));
            arguments.putString("TYPE", "CAA");
            Fragment tabFragment = new AccountListFragment();
            tabFragment.setArguments(arguments);
            pagerAdapter.addFragment(tabFragment, "Current" + "(" + currentCount + ")");
        }

        // Unlike the other titles, this one has a space before the bracket, as in "Cash Credit
        // (2)".
        if (cashCreditCount != 0) {
            Bundle arguments = new Bundle();
            arguments.putString("SELECTED_AC", getActivity().getIntent().getStringExtra("SELECTED_AC"));
            arguments.putString("TYPE", "CCA");
            Fragment tabFragment = new AccountListFragment();
            tabFragment.setArguments(arguments);
            pagerAdapter.addFragment(tabFragment, "Cash Credit" + " (" + cashCreditCount + ")");
        }

        if (overdraftCount != 0) {
            Bundle arguments = new Bundle();
            arguments.putString("SELECTED_AC", getActivity().getIntent().getStringExtra("SELECTED_AC"));
            arguments.putString("TYPE", "ODA");
            Fragment tabFragment = new AccountListFragment();
            tabFragment.setArguments(arguments);
            pagerAdapter.addFragment(tabFragment, "Overdraft" + "(" + overdraftCount + ")");
        }

        // If every counter is zero, the pager gets an adapter with no fragments added.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Counts FRMAC entries by SCHEME_TYPE. An entry is skipped when it lacks AC_NO_FORMATTED or
     * matches the SELECTED_AC extra. It is also skipped when its scheme type is not one of the
     * four, or when it has a DC_FLG other than "D". The counters only grow here; onViewCreated
     * resets them before each count.
     */
    public void countAccounts() {
        try {
            JSONObject setSettings = AppState.setSettings.getSettingsJson();
            if (setSettings != null) {
                if (setSettings.containsKey("FRMAC")) {
                    // A FRMAC value that is not a JSONArray, or an element that is not a
                    // JSONObject, throws ClassCastException, and the catch below then ends the
                    // counting.
                    JSONArray jsonArray = (JSONArray) setSettings.get("FRMAC");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (Object obj : jsonArray) {
                            JSONObject jsonObject = (JSONObject) obj;
                            // The match ignores case. If the intent has no SELECTED_AC extra,
                            // equalsIgnoreCase(null) returns false, so no entry is skipped for
                            // matching it.
                            if (jsonObject.containsKey("AC_NO_FORMATTED") && !(String.valueOf(jsonObject.get("AC_NO_FORMATTED")).equalsIgnoreCase(getActivity().getIntent().getStringExtra("SELECTED_AC")))) {
                                if (jsonObject.containsKey("SCHEME_TYPE") && (jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA") || jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))) {
                                    if (!jsonObject.containsKey("DC_FLG") || (jsonObject.get("DC_FLG").toString().equalsIgnoreCase("D"))) {
                                        // Each kept entry raises exactly one counter, chosen by
                                        // its scheme type.
                                        if (jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")) {
                                            savingsCount++;
                                        } else if (jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")) {
                                            currentCount++;
                                        } else if (jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("CCA")) {
                                            cashCreditCount++;
                                        } else if (jsonObject.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                                            overdraftCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is recorded and swallowed, and counts made before it are kept, so tabs
            // are built from a partial count instead of the view failing.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonObject) {
        return jsonObject;
    }

}

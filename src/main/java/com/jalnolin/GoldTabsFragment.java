/*
 * Builds a two-tab screen: the layout is inflated, the title label gets the shared title typeface,
 * and a TabPagerAdapter links a ViewPager to a TabLayout. onViewCreated then copies a fixed list
 * of string arguments into one Bundle, gives it to a SovereignGoldBondFragment and a
 * SovereignGoldBondsFragment, and adds them as the apply and view-requests pages. The other
 * BankingBaseFragment callbacks do nothing, and addRequestParams passes its JSON object back
 * unchanged.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnolin.jkbmpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class GoldTabsFragment extends BankingBaseFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public ArrayList<StringRecord> pages = new ArrayList<>();
    public String TitleText = "", subtitleText = "", alertText = "", statusText = "", codeText = "";

    /**
     * Empty overrides: OTP actions, account changes and service responses leave this screen as it
     * is.
     */
    @Override
    public void handleOtpAction(String action) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing true would also attach it here.
        return inflater.inflate(R.layout.lc_sovereign_gold, container, false);

    }

    @Override
    public void onAccountChanged(HashMap<String, String> account) {

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.lblscreen_title)).setTypeface(AppState.titleTypeface);
        // Initialize the ViewPager and TabLayout
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);

        // Set up the pager adapter for managing the tabs and fragments
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tabs are linked here before either page has been added, and linked again once both
        // pages are in.
        tabLayout.setupWithViewPager(viewPager);
        Bundle bundle = new Bundle();
        // getArguments() must not be null, since every lookup reads from it directly. A key
        // missing from the arguments gives null from getString, and that null is stored in the new
        // bundle under the same key.
        bundle.putString("PAN_NUM", getArguments().getString("PAN_NUM"));
        bundle.putString("EMAIL_ID", getArguments().getString("EMAIL_ID"));
        bundle.putString("DOB", getArguments().getString("DOB"));
        bundle.putString("GENDER", getArguments().getString("GENDER"));
        bundle.putString("CATEGORY", getArguments().getString("CATEGORY"));
        bundle.putString("TOTALGRAMS", getArguments().getString("TOTALGRAMS"));
        bundle.putString("TRANCHESTARTDATE", getArguments().getString("TRANCHESTARTDATE"));
        bundle.putString("ISSUEPRICEONLINE", getArguments().getString("ISSUEPRICEONLINE"));
        bundle.putString("TRANCHDUEDATE", getArguments().getString("TRANCHDUEDATE"));
        bundle.putString("TRANCHNUMBER", getArguments().getString("TRANCHNUMBER"));
        bundle.putString("INVESTID", getArguments().getString("INVESTID"));
        bundle.putString("CUST_ADDR1", getArguments().getString("CUST_ADDR1"));
        bundle.putString("CUST_ADDR2", getArguments().getString("CUST_ADDR2"));
        bundle.putString("CUST_ADDR3", getArguments().getString("CUST_ADDR3"));
        bundle.putString("CUST_STATE", getArguments().getString("CUST_STATE"));
        bundle.putString("CUST_PIN", getArguments().getString("CUST_PIN"));
        bundle.putString("TOTALSGBGRAMS", getArguments().getString("TOTALSGBGRAMS"));
        // TRANCH_CLOSED is copied only when present, so when the caller never set it the child
        // fragments find the key absent rather than mapped to null.
        if (getArguments().containsKey("TRANCH_CLOSED")) {
            bundle.putString("TRANCH_CLOSED", getArguments().getString("TRANCH_CLOSED"));
        }
        Fragment fragment = new SovereignGoldBondFragment();
        fragment.setArguments(bundle);
        // The apply page is added first and the view-requests page second, both given the same
        // bundle.
        pagerAdapter.addFragment(fragment, getResources().getString(R.string.lblapply));
        Fragment fragment1 = new SovereignGoldBondsFragment();
        fragment1.setArguments(bundle);
        pagerAdapter.addFragment(fragment1, getResources().getString(R.string.view_requests));
        viewPager.setAdapter(pagerAdapter);
        // Reconnect the tabs now that both pages are added
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onServiceResponse(String response, JSONObject jsonResponse) {
    }

    /**
     * Returns the same JSON object it received, adding no parameters; the response string is not
     * read.
     */
    @Override
    public JSONObject addRequestParams(String response, JSONObject jsonResponse) {
        return jsonResponse;
    }
}

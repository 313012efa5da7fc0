/*
 * Hosts two payee-adding tabs in a ViewPager tied to a TabLayout: IntraBankPayeeFragment first,
 * then PayeeAddFragment, both given getCollectionPayload() under FRM_KEY. It sends no requests
 * itself: addRequestParams returns params unchanged, and the response, OTP and account callbacks
 * are empty.
 */
package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnolin.jkbmpay.R;

import java.util.HashMap;

import org.json.simple.JSONObject;

public class PayeeAddFragment2 extends BankingBaseFragment {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FragmentTabAdapter pagerAdapter;

    @Override
    public void onAccountChanged(HashMap<String, String> acct) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind views and setup pager
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);

        // One Bundle instance is given to both fragments, so they share the same arguments object.
        Bundle args = new Bundle();
        args.putString("FRM_KEY", getCollectionPayload());

        // The adapter uses the activity's fragment manager rather than getChildFragmentManager(),
        // and the addFragment order fixes the tab order.
        pagerAdapter = new FragmentTabAdapter(getActivity().getSupportFragmentManager());
        Fragment sibAlias = new IntraBankPayeeFragment();
        sibAlias.setArguments(args);
        pagerAdapter.addFragment(sibAlias, getResources().getString(R.string.sib_account));
        Fragment otherBank = new PayeeAddFragment();
        otherBank.setArguments(args);
        pagerAdapter.addFragment(otherBank, getResources().getString(R.string.other_bank));

        viewPager.setAdapter(pagerAdapter);
        // Tabs are set up after setAdapter so they are created from the adapter now attached.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lc_payee_add, container, false);
    }

    @Override
    public JSONObject addRequestParams(String url, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String url, JSONObject jObject) {
    }

    @Override
    public void handleOtpAction(String value) {
    }
}

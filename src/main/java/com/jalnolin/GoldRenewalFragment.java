/*
 * Shows a two-tab screen whose pages are GoldRenewalFragment2 and GoldRenewalFragment3, held in a
 * child-fragment pager. Both pages get one shared bundle that copies SERVICE_CODE and, when
 * present, NORECORDS from this fragment's arguments. The service hooks do nothing here, and
 * addRequestParams passes the body through unchanged.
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

import java.util.HashMap;

import org.json.simple.JSONObject;

public class GoldRenewalFragment extends BankingBaseFragment {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lc_goldrenewal, container, false);
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v,savedInstanceState);
        Fragment gl2,gl3;
        // One bundle is shared by both pages, so each page reads the same SERVICE_CODE and
        // NORECORDS values.
        Bundle fragBundle=new Bundle();
        // getArguments() must be non-null here. A missing SERVICE_CODE key is copied as null.
        fragBundle.putString("SERVICE_CODE",getArguments().getString("SERVICE_CODE"));
        if(getArguments().containsKey("NORECORDS"))
            fragBundle.putString("NORECORDS",getArguments().getString("NORECORDS"));
        TextView labeltitle=(TextView) v.findViewById(R.id.lblscreen_title);
        labeltitle.setTypeface(AppState.titleTypeface);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout =  (TabLayout) v.findViewById(R.id.tabLayout);
        // The child fragment manager ties the tab pages' lifecycle to this fragment rather than to
        // the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
         gl2=new GoldRenewalFragment2();
        gl2.setArguments(fragBundle);
        pagerAdapter.addFragment(gl2,getResources().getString(R.string.gold_loan_renewal));
         gl3=new GoldRenewalFragment3();
        gl3.setArguments(fragBundle);
        pagerAdapter.addFragment(gl3,getResources().getString(R.string.renewal_history));

        // Attaching again after both pages are added makes the tab strip rebuild from the
        // adapter's full page list and titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


    }
    @Override
    public JSONObject addRequestParams(String serviceCode,JSONObject reqBodyData){

        return reqBodyData;
    }
    @Override
    public void onServiceResponse(String serviceCode,JSONObject serviceResults){

    }
    @Override
    public void handleOtpAction(String type){

    }
    @Override
    public void onAccountChanged(HashMap<String, String> accountData){

    }
}

package com.jalnolin.jkbmpay;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jalnolin.CommonActivity;
import com.jalnolin.ComplaintFragment;
import com.jalnolin.ComplaintsTab1Fragment;
import com.jalnolin.GrievanceTabFragment;
import com.jalnolin.TabPagerAdapter;
import org.json.simple.JSONObject;

/**
 * Grievances (layout lc_complaints): three tabs, the disputed transactions, the complaint form and
 * the grievance status; each gets the launch extras as its arguments.
 */
public class Complaints extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonActivity sets no layout while its root or screen-share dialog blocks the screen.
        if (findViewById(R.id.viewPager) == null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment[] tabs = {new ComplaintsTab1Fragment(), new ComplaintFragment(), new GrievanceTabFragment()};
        int[] titles = {R.string.transactions, R.string.register, R.string.status};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setArguments(new Bundle(args));
            pagerAdapter.addFragment(tabs[i], getResources().getString(titles[i]));
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
    }
}

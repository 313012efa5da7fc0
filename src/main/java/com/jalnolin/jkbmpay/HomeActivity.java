package com.jalnolin.jkbmpay;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jalnolin.BillPayHomeFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.HomeFragment;
import com.jalnolin.HomeFundTransferFragment;
import com.jalnolin.NavigationEvent;
import com.jalnolin.TabPagerAdapter;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.simple.JSONObject;

/**
 * Home screen after start-up (layout home_activity): HomeFragment and the fund transfer and bill
 * pay tabs. The launch extras (NEXT, UPI_DATA, NOTIFY_ACTION ...) are handed to every tab as its
 * arguments. currentInstance is the running home screen, for fragments that start screens from it.
 * It starts the bill poll (Service), which hands the due bills to the home screen through AppState.
 * The screens' NavigationEvent HOME, FUND and RECHARGE (e.g. the bill payment tile) bring up the tab of that name;
 * SCAN (a scan-and-pay action or notification) opens the scanner (UPI_SCANPAY).
 */
public class HomeActivity extends CommonActivity {
    public static HomeActivity currentInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        startService(new Intent(this, Service.class));
        // CommonActivity sets no layout while its root or screen-share dialog blocks the screen.
        if (findViewById(R.id.viewPager) == null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment[] tabs = {new HomeFragment(), new HomeFundTransferFragment(), new BillPayHomeFragment()};
        int[] titles = {R.string.home, R.string.fund_transfer, R.string.pay_bills};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setArguments(new Bundle(args));
            pagerAdapter.addFragment(tabs[i], getResources().getString(titles[i]));
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNavigation(NavigationEvent event) {
        int tab = Arrays.asList("HOME", "FUND", "RECHARGE").indexOf(event.action);
        ViewPager viewPager = findViewById(R.id.viewPager);
        if (event.action.equals("SCAN")) {
            EventBus.getDefault().removeStickyEvent(event);
            startActivity(new Intent(this, PostLanding.class).putExtra("OPEN", "UPI_SCANPAY")
                    .putExtra("TITLE", getResources().getString(R.string.scanpay)));
        } else if (tab >= 0 && viewPager != null) {
            EventBus.getDefault().removeStickyEvent(event);
            viewPager.setCurrentItem(tab);
        }
    }

    @Override
    public void onDestroy() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public JSONObject addRequestParams(String serviceType, JSONObject params) {
        return params;
    }

    @Override
    public void onServiceResponse(String serviceType, JSONObject response) {
    }
}

/*
 * Shows the available plans as tabs, one tab for each distinct plan category in the plan
 * configuration. onCreate reads the CATEGORY array from ConfigStore.getPlanConfig and collects
 * each entry's plan_category_name. It then drops duplicates and sorts the names, after which
 * setupViewPager builds one PlanFragment per name and the TabLayout takes its tabs from the pager.
 * When onAction is called, the response string goes back to the caller under GET_TARIFF with
 * RESULT_OK, and the screen closes.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.ConfigStore;
import androidx.fragment.app.FragmentPagerAdapter;
import com.jalnolin.PlanFragment;
import com.jalnolin.FragmentTabAdapter;
import com.jalnolin.ServiceCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.simple.JSONObject;

public class MobilePlans extends CommonActivity implements ServiceCallback {
    public LinearLayout toolbar;
    /**
     * After onCreate, tabNames and uniqueCategories refer to the same sorted array, and categories
     * keeps the raw names, duplicates included.
     */
    public String[] tabNames;
    public String[] uniqueCategories;
    public String[] categories;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FragmentTabAdapter tabAdapter;

    private void onToolbarClicked(View v) {
        if (allowClick()) {
            finish();
        }
    }

    /**
     * tabNames must already be set before this runs. Each page gets the name at its index as both
     * its tab title and its KEY argument, so the tab order follows the sorted names.
     */
    public final void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < tabNames.length; i++) {
            PlanFragment fragment = new PlanFragment();
            adapter.addFragment(fragment, tabNames[i]);
        }
        viewPager.setAdapter(adapter);
    }

    // Tab Adapter
    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists, where index i of each belongs to page i;
         * addFragment appends to both to keep them aligned.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The arguments are attached before the fragment is handed to the pager, so the
         * PlanFragment can read its category name under KEY.
         */
        public void addFragment(Fragment fragment, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY", title);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public JSONObject addRequestParams(String serviceCode, JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public void onServiceResponse(String serviceCode, JSONObject jsonObject) {

    }

    @Override
    public void onAction(String serviceCode, String response) {
        // The response string is passed back unchanged, and serviceCode plays no part in the
        // result.
        Intent intent = new Intent();
        intent.putExtra("GET_TARIFF", response);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ImageView imageView = findViewById(R.id.imageView);
            try{
                // Picasso loads the image asynchronously and shows app_topbg until it arrives. An
                // exception while building the request falls back to setting that same drawable as
                // the background.
                String imageUrl = getImageMainPref(context);
                Picasso.get().load(imageUrl).placeholder(R.drawable.app_topbg).into(imageView);
            }catch (Exception e){
                try { imageView.setBackgroundResource(R.drawable.app_topbg); }catch (Exception ex){ FirebaseCrashlytics.getInstance().recordException(ex); }
            }

            toolbar = findViewById(R.id.toolbar);
            toolbar.setOnClickListener(this::onToolbarClicked);

            viewPager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);
            TextView lblnote = findViewById(R.id.lblnote);
            lblnote.setTypeface(AppState.noteTypeface);

            tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
            JSONObject jsonRoot = (JSONObject) ConfigStore.getPlanConfig();
            org.json.simple.JSONArray categoryArray = (org.json.simple.JSONArray) jsonRoot.get("CATEGORY");
            // The array is sized to the full CATEGORY count, duplicates included, so i ends equal
            // to categoryArray.size().
            categories = new String[categoryArray.size()];
            int i = 0;
            for (Object planCategory : categoryArray) {
                String categoryName = ((JSONObject) planCategory).get("plan_category_name").toString();
                categories[i] = categoryName;
                i = i + 1;
            }
            // HashSet removes repeated names but has no defined order, so the sort below fixes the
            // tab order. For example, the names Data, Topup, Data give the tabs Data, Topup.
            uniqueCategories = new HashSet<>(Arrays.asList(categories)).toArray(new String[] { });
            Arrays.sort(uniqueCategories);
            tabNames = uniqueCategories;
            setupViewPager(viewPager);
            // Tabs are created from the adapter's page titles, so this call has to follow
            // setupViewPager.
            tabLayout.setupWithViewPager(viewPager);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

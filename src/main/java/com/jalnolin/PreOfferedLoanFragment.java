package com.jalnolin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jalnolin.jkbmpay.R;

/**
 * Pre-approved loans: the offers (OffersFragment2) and the status of the loans applied for (LoanStatusFragment); both tabs get this screen's arguments.
 */
public class PreOfferedLoanFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_host, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        Fragment[] tabs = {new OffersFragment2(), new LoanStatusFragment()};
        int[] titles = {R.string.offers, R.string.loan_status};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setArguments(new Bundle(args));
            pagerAdapter.addFragment(tabs[i], getResources().getString(titles[i]));
        }
        ViewPager viewPager = root.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) root.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        return root;
    }
}

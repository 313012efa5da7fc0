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
 * Positive pay: the cheques already registered (PosPayChequeFragment) and a new cheque (PositivePayFragment); both tabs get this screen's arguments.
 */
public class PosPayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_host, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        Fragment[] tabs = {new PosPayChequeFragment(), new PositivePayFragment()};
        int[] titles = {R.string.register_cheque, R.string.cheques};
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

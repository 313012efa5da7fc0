/*
 * Backs a view pager with two parallel lists, where index i holds both a fragment and its title.
 * addFragment appends to both lists, so they stay the same length. Adding to either public list
 * directly would break that pairing. Only the current page is moved to the resumed state.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged treats every page as removed
 * and rebuilds it.
 */
package com.jalnolin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    public void addFragment(final Fragment fragment, final String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }//End of method

    @Override
    public CharSequence getPageTitle(final int position) {
        return this.titles.get(position);
    }//End of method

    @Override
    public int getItemPosition(final Object object) {
        return PagerAdapter.POSITION_NONE;
    }//End of method
}//End of class

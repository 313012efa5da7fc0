/*
 * Feeds a ViewPager fragments and tab titles kept in two parallel lists. addFragment appends to
 * both, so one index gives a page and its title, and the page count follows the fragment list.
 * getItem returns the stored fragment instance rather than creating a new one for each position.
 */
package com.jalnolin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String>   titles    = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Page count.
    @Override
    public int getCount() {
        return fragments.size();
    }

    // -2 (POSITION_NONE): pages are always recreated.
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    // Page title.
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // Page fragment.
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}

/*
 * Backs a view pager with a caller-owned list of fragments and an optional list of titles matched
 * by index.
 */
package com.briravia.ispritis.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment; titles (may be null) are paired with fragments by index. Both lists are
 * kept, so callers may change them and call notifyDataSetChanged.
 */
public class MyFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;

    public MyFragmentViewPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, that list must be at least as long as the fragment list, since
        // each page index reads its title directly.
        return titles == null ? null : titles.get(position);
    }
}

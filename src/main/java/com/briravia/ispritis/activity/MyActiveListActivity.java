/*
 * Hosts a two-tab pager in which both pages are MyActiveListFragment instances that differ only in
 * the value given to setType: 1 on the first tab, 0 on the second. The titles list and the
 * fragments list are handed to MyFragmentViewPagerAdapter together, so their indexes must line up,
 * with title 0 for fragment 0. initView must run before initData, because initData wires the
 * adapter into the pager and tab strip that initView looks up.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.gxz.PagerSlidingTabStrip;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.MyFragmentViewPagerAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.fragment.MyActiveListFragment;

import java.util.ArrayList;

public class MyActiveListActivity extends BaseActivity {
    private PagerSlidingTabStrip tab;
    private ViewPager viewPager;
    private ArrayList<String> tabs = null;
    private ArrayList<Fragment> fragments = null;

    public static void lunch(Activity activity) {
        Intent i = new Intent(activity, MyActiveListActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_with_tab);
        initView();
        initData();
    }

    private void initData() {
        tabs = new ArrayList<String>();
        fragments = new ArrayList<Fragment>();

        tabs.add(getString(R.string.my_active_title_1));
        tabs.add(getString(R.string.my_active_title_2));

        MyActiveListFragment fragment1 = new MyActiveListFragment();
        // setType is called before the fragment is handed to the adapter, so the value is in place
        // before the pager can attach it.
        fragment1.setType(1);
        fragments.add(fragment1);

        MyActiveListFragment fragment2 = new MyActiveListFragment();
        fragment2.setType(0);
        fragments.add(fragment2);

        MyFragmentViewPagerAdapter viewPagerAdapter = new MyFragmentViewPagerAdapter(
                getSupportFragmentManager(), tabs, fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // The tab strip is bound after the pager has its adapter, so it can read the page titles
        // from it.
        tab.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        setTitleContent(getString(R.string.my_active_title));
        showTitleBackButton();
        tab = (PagerSlidingTabStrip) findViewById(R.id.wine_cabinet_tab);
        viewPager = (ViewPager) findViewById(R.id.wine_cabinet_viewpager);
    }
}

/*
 * Builds a two-tab screen: a ViewPager holds two child list fragments, and a sliding tab strip
 * shows their titles. initView sets the title and finds the views. initData then builds matching
 * title and fragment lists, gives them to the pager adapter, and binds the strip to the pager.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gxz.PagerSlidingTabStrip;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.MyFragmentViewPagerAdapter;
import com.briravia.ispritis.base.BaseFragment;

import java.util.ArrayList;

public class JiuyouFragment extends BaseFragment {
    View rootView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
         rootView = inflate(R.layout.fragment_home_03);
        // initView must come first because initData uses the viewPager and tabStrip it finds.
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        ArrayList<Fragment>  fragments = new ArrayList<>();
        ArrayList<String> tabs = new ArrayList<>();
        // Titles and fragments are paired by index, so jiuyou_tab_02 goes with
        // JiuyouChildFragment2 on the first page; reordering one list without the other mislabels
        // the pages.
        tabs.add(getString(R.string.jiuyou_tab_02));
        tabs.add(getString(R.string.jiuyou_tab_01));
        JiuyouChildFragment fragment1 = new JiuyouChildFragment();
        JiuyouChildFragment2 fragment2 = new JiuyouChildFragment2();
        fragments.add(fragment2);
        fragments.add(fragment1);

        MyFragmentViewPagerAdapter adapter = new MyFragmentViewPagerAdapter(getFragmentManager(), tabs, fragments);
        viewPager.setAdapter(adapter);
        // The strip builds its tabs from the pager's adapter, so it is bound only after
        // setAdapter.
        tabStrip.setViewPager(viewPager);
    }

    private void initView() {
        //设置标题栏的标题文本
        setTitleContent(R.string.jiuyou_title);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.jiuyou_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.jiuyou_viewpager);
    }
}

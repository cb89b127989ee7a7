/*
 * Pager adapter whose pages come from a list of tabs. FragmentPagerAdapter asks getItem for a new
 * fragment only when none exists under its tag. instantiateItem records the pager's view id, so
 * getFragmentTag can rebuild that tag and find an existing page. The page-change callbacks do
 * nothing.
 */
package com.zalterix.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// One page a TabInfo: its fragment is made from the class and bundle, and found again by getFragmentTag.
public class NVScrollablePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    final Context context;
    final List<TabInfo> tabs = new ArrayList<>();
    /**
     * Stays 0 until the first page is instantiated, and getFragmentTag returns null until then.
     */
    int viewId;

    public static class TabInfo {
        final String label;
        final View tabView;
        final Class<? extends Fragment> clss;
        final Bundle args;

        public TabInfo(String label, View tabView, Class<? extends Fragment> clss, Bundle args) {
            this.label = label;
            this.tabView = tabView;
            this.clss = clss;
            this.args = args;
        }
    }

    public NVScrollablePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public void addTab(TabInfo tab) {
        tabs.add(tab);
        // Notifying makes the pager read the new count.
        notifyDataSetChanged();
    }

    public View getTabView(int position) {
        return tabs.get(position).tabView;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = tabs.get(position);
        // Called only when no fragment exists under the page's tag, so a page's args take effect
        // when its fragment is first created.
        return Fragment.instantiate(context, tab.clss.getName(), tab.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container's id is part of every page tag, so the pager must have an id.
        viewId = container.getId();
        return super.instantiateItem(container, position);
    }

    // the tag under which FragmentPagerAdapter adds the page's fragment
    public String getFragmentTag(int position) {
        if (viewId == 0 || position < 0 || position >= tabs.size()) {
            return null;
        }
        // getItemId defaults to the position, so a pager with id 7 at position 1 gives
        // "android:switcher:7:1".
        return "android:switcher:" + viewId + ":" + getItemId(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).label;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

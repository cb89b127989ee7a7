/*
 * Builds one tab per adapter page inside a horizontal scroll row and keeps the row and a ViewPager
 * in step. Tapping a tab sets the pager's page, and a selected page scrolls its tab into view
 * before the event goes to pagerListener. setViewPager needs the pager to have its adapter
 * already, since it reads getAdapter() and its count at once. Tabs share the width equally through
 * weight 1.
 */
package com.zalterix.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.app.NVScrollablePagerAdapter;

// A row of tabs over a ViewPager: a tab a page, a tap selects its page, page changes go to the pager listener.
public class NVPagerTabLayout extends HorizontalScrollView {
    final LinearLayout tabsLayout;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener pagerListener;
    int scrollOffset;

    public NVPagerTabLayout(Context context) {
        this(context, null);
    }

    public NVPagerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the row made at least as wide as the view, the zero-width weight-1 tabs split the
        // visible width instead of collapsing.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The forwarder reads pagerListener as each event arrives, so a listener set after this
        // call still receives events.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pagerListener != null) {
                    pagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                scrollToTab(position);
                if (pagerListener != null) {
                    pagerListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pagerListener != null) {
                    pagerListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Tabs left from an earlier call are cleared before the row is rebuilt from the current
        // adapter.
        tabsLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // An NVScrollablePagerAdapter may supply its own tab view; a null from getTabView, or
            // any other adapter, falls back to a centred TextView showing the page title.
            View tab = adapter instanceof NVScrollablePagerAdapter ? ((NVScrollablePagerAdapter) adapter).getTabView(i) : null;
            if (tab == null) {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            // The click listener captures this final copy, because i keeps changing as the loop
            // runs.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewPager field is read at click time, so the tab switches whichever
                    // pager was set last.
                    viewPager.setCurrentItem(position);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    // the listener hears the page shown now, then each change
    public void setPagerListener(ViewPager.OnPageChangeListener listener) {
        pagerListener = listener;
        // If no pager is set yet, the listener gets no first call and hears only later selections.
        if (listener != null && viewPager != null) {
            listener.onPageSelected(viewPager.getCurrentItem());
        }
    }

    public int getTabCount() {
        return tabsLayout.getChildCount();
    }

    public View getChildTabAt(int index) {
        return tabsLayout.getChildAt(index);
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    void scrollToTab(int position) {
        View tab = getChildTabAt(position);
        if (tab != null) {
            // Puts the tab's left edge scrollOffset pixels from the row's start, clamped at 0;
            // e.g. a tab at 300 with offset 100 scrolls to 100, and with offset 400 it scrolls to
            // 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - scrollOffset), 0);
        }
    }
}

/*
 * Abstract base fragment that builds a tabbed pager. Subclasses supply up to eight tabs by index
 * through getTabLabel and getFragment, with optional icon, tab view and argument hooks.
 * onViewCreated turns every index with a non-null label into a tab on the pager adapter, attaches
 * the adapter to the view pager and binds the tab strip to it. It then opens the default tab,
 * mapped through tabPosition. Right-to-left layouts add the tabs in reverse, so a tab index and
 * its pager position differ there.
 */
package com.zalterix.app;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterix.config.ConfigService;
import com.zalterix.lib.R;
import com.zalterix.util.Utils;
import com.zalterix.widget.NVPagerTabLayout;
import com.zalterix.widget.NVViewPager;

public abstract class NVScrollableTabFragment extends NVFragment {
    /**
     * Only indexes 0 to 7 are probed, so a label for a higher index is never asked for.
     */
    private final static int MAX_TABS = 8;
    NVScrollablePagerAdapter mPagerAdapter;
    NVPagerTabLayout scrollableTabLayout;
    NVViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scrollable_tab_fragment_layout, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollableTabLayout = (NVPagerTabLayout) view.findViewById(R.id.tabs);
        mViewPager = (NVViewPager) view.findViewById(R.id.viewpager);
        mPagerAdapter = new NVScrollablePagerAdapter(getContext(), getChildFragmentManager());
        // Swiping between pages is turned off when a subclass returns false from isScrollable.
        mViewPager.disableScroll = !isScrollable();
        // The adapter itself receives the pager's page-change callbacks.
        mViewPager.addOnPageChangeListener(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(defaultOffScreenPage());
        // right-to-left layouts add the tabs in reverse order
        if(Utils.isRtl()) {

            for (int i = MAX_TABS-1; i >=0 ; i--) {
                // An index whose label is null is skipped, so the labelled indexes need not be
                // contiguous.
                if(getTabLabel(i) != null){
                    NVScrollablePagerAdapter.TabInfo tabInfo = new NVScrollablePagerAdapter.TabInfo(getTabLabel(i), getTabView(getTabLabel(i), getIconDrawable(i)), getFragment(i), getBundles(i));
                    mPagerAdapter.addTab(tabInfo);

                }
            }
        } else {

            for (int i = 0; i < MAX_TABS ; i++) {
                if(getTabLabel(i) != null){
                    NVScrollablePagerAdapter.TabInfo tabInfo = new NVScrollablePagerAdapter.TabInfo(getTabLabel(i), getTabView(getTabLabel(i), getIconDrawable(i)), getFragment(i), getBundles(i));
                    mPagerAdapter.addTab(tabInfo);

                }
            }
        }

        // The adapter is attached only after every tab has been added, and the tab layout is bound
        // to the pager after that.
        mViewPager.setAdapter(mPagerAdapter);

        scrollableTabLayout.setViewPager(mViewPager);


        // setBackground exists from API 16 on, so older versions fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollableTabLayout.setBackground(tabLayoutBackground());
        } else {
            scrollableTabLayout.setBackgroundDrawable(tabLayoutBackground());
        }

        // With three tabs in a right-to-left layout, default index 0 maps to pager position 2, and
        // the same position goes to updateTabView.
        mViewPager.setCurrentItem(tabPosition(defaultTabIndex()));
        updateTabView(tabPosition(defaultTabIndex()));
    }

    private boolean isRtl() {
        // This also needs at least one tab, so with an empty strip tabPosition returns the index
        // unchanged.
        return Utils.isRtl() && scrollableTabLayout.getTabCount() > 0;
    }

    // the pager position of a tab index: right-to-left layouts hold the tabs in reverse order
    protected int tabPosition(int tabIndex) {
        return isRtl() ? mPagerAdapter.getCount() - 1 - tabIndex : tabIndex;
    }

    protected void updateTabView(int tabIndex) {

    }


    public int defaultOffScreenPage () {
        return 1;
    }

    public Drawable tabLayoutBackground() {
        // The default background is a solid fill of the primary color from the theme of the
        // "config" service.
        ConfigService config = getService("config");
        return new ColorDrawable(config.getTheme().colorPrimary());
    }

    protected boolean isScrollable() {
        return  true;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (scrollableTabLayout != null)
            scrollableTabLayout.setPagerListener(listener);

    }

    public void setTabLayoutBackground(Drawable drawable){
        if(scrollableTabLayout != null) {
            // Unlike onViewCreated, this uses setBackgroundDrawable on every API level.
            scrollableTabLayout.setBackgroundDrawable(drawable);
        }
    }

    public NVPagerTabLayout getTabLayout() {
        return scrollableTabLayout;
    }


    public int getCurIndex() {
        // This returns a pager position, not a tab index, and the two differ in right-to-left
        // layouts; it returns 0 before the view exists.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    protected abstract Class<? extends NVFragment> getFragment(int i);

    protected Drawable getIconDrawable(int i){
        return null;
    }

    protected abstract String getTabLabel(int i);

    protected Bundle getBundles(int i){
        return null;
    }

    protected View getTabView(String s, Drawable iconDrawable){
        return null;
    }



    protected int defaultTabIndex() {
        return 0;
    }

    public void setTabIndex(int i) {
        // The value is used as a pager position without going through tabPosition.
        if (mViewPager != null)
            mViewPager.setCurrentItem(i);
    }

    public NVScrollablePagerAdapter getAdapter() {
        return mPagerAdapter;
    }

    //get current active fragment
    public Fragment getCurrentFragment(){
        // The pager is read without a null check, so onViewCreated must have run first.
        return getFragmentAtIndex(mViewPager.getCurrentItem());
    }

    public Fragment getFragmentAtIndex(int i) {
        // This looks up the child fragment under the tag the adapter gives position i, and yields
        // null if no fragment with that tag has been added.
        return getChildFragmentManager().findFragmentByTag(mPagerAdapter.getFragmentTag(i));
    }
}

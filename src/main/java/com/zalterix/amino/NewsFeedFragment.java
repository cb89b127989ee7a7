/*
 * Hosts the news feed's tab pager and shows one of two pop-ups (an announcement or a row of
 * suggested communities) in the host DrawerActivity's bottom container. BottomDrawerHelper reports
 * a pop-up through onStatusChangeListener. The pop-up is shown at once only while the fragment is
 * resumed on the front feed tab. Otherwise it is held in pendingBottomAction and
 * pendingBottomObject, which are retried from onResume and onPageSelected and saved as JSON across
 * instance state. Animation listeners record shown times in SharedPreferencesHelper once a pop-up
 * has appeared. While the user swipes between pages 0 and 1, the tab bar background fades between
 * opaque and targetAlpha.
 */
package com.zalterix.amino;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.announcement.AnnouncementListFragment;
import com.zalterix.app.DrawerActivity;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.app.NVFragment;
import com.zalterix.app.NVScrollableTabFragment;
import com.zalterix.chat.hangout.OpenHangoutListFragment;
import com.zalterix.community.CommunityRecycleAdapter;
import com.zalterix.community.MyCommunityListResponse;
import com.zalterix.config.ConfigService;
import com.zalterix.feed.BlogAllListFragment;
import com.zalterix.feed.BlogFollowingListFragment;
import com.zalterix.feed.FrontFeedListFragment;
import com.zalterix.list.NVListFragment;
import com.zalterix.master.BottomDrawerHelper;
import com.zalterix.master.CommunityHelper;
import com.zalterix.master.MasterThemeHelper;
import com.zalterix.master.explorer.CommunitySearchListFragment;
import com.zalterix.master.explorer.ExplorerCommunityListFragment;
import com.zalterix.model.Blog;
import com.zalterix.model.Community;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.SharedPreferencesHelper;
import com.zalterix.util.Utils;
import com.zalterix.util.blur.NativeBlurProcess;
import com.zalterix.util.image.Screenshot;
import com.zalterix.widget.NVPagerTabLayout;
import com.zalterix.widget.ThumbImageView;

import java.util.Date;
import java.util.List;

public class NewsFeedFragment extends NVScrollableTabFragment {
    /**
     * Request code for every activity launched from a pop-up. onActivityResult matches on it to
     * bring the bottom layout back.
     */
    private static final int FLAG_OPEN_COMMUNITY = 101;
    /**
     * Tab indices used by the switch methods below. INDEX_ALL_POLL has no case in them, so
     * getTabLabel and getFragment return null for it.
     */
    public static final int INDEX_ALL_FEED = 3;
    public static final int INDEX_ALL_POLL = 4;
    public static final int INDEX_FOLLOWING_FEED = 0;
    public static final int INDEX_FRONT_FEED = 1;
    public static final int INDEX_PUBLIC_CHAT = 2;
    BottomDrawerHelper bottomDrawerHelper;
    ConfigService configService;
    MasterThemeHelper masterThemeHelper;
    /**
     * Zero means nothing is pending; checkPendingBottomAction skips that case. A non-zero value is
     * a BottomDrawerHelper status, and pendingBottomObject holds its data. Both are set together
     * and cleared together.
     */
    private int pendingBottomAction;
    private Object pendingBottomObject;
    NVPagerTabLayout scrollableTabLayout;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Tab bar background alpha on page 1, in the 0-255 range that Color.argb takes. The default
     * 153 is 60% of 255.
     */
    int targetAlpha = 153;
    /**
     * Both listeners are created when the fragment is constructed, so they already exist when
     * onCreate hands one to BottomDrawerHelper and onViewCreated registers the other.
     */
    BottomDrawerHelper.OnStatusChangeListener onStatusChangeListener = new StatusChangeListener();
    ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener();

    class StatusChangeListener implements BottomDrawerHelper.OnStatusChangeListener {
        /**
         * A pop-up whose data does not have the expected type is dropped silently, as is any
         * pop-up that arrives while the activity is missing or finishing.
         */
        public void onStatusChanged(int status, Object data) {
            if (status == BottomDrawerHelper.STATUS_ANNOUNCEMENT) {
                if (data instanceof Blog) {
                    if (!(getActivity() == null || getActivity().isFinishing())) {
                        // When the fragment is paused or another tab is showing, the pop-up is
                        // stashed. This overwrites any earlier pending pop-up, so only the latest
                        // one survives.
                        if (!isResumed() || getCurIndex() != tabPosition(INDEX_FRONT_FEED)) {
                            pendingBottomAction = status;
                            pendingBottomObject = data;
                        } else {
                            showAnnouncement((Blog) data);
                        }
                    }
                }
            } else if (status == BottomDrawerHelper.STATUS_SUGGEST_COMMUNITY) {
                if (data instanceof MyCommunityListResponse) {
                    if (!(getActivity() == null || getActivity().isFinishing())) {
                        // Same rule as the announcement branch, written the other way round: show
                        // and return when resumed on the front feed, otherwise stash.
                        if (isResumed() && getCurIndex() == tabPosition(INDEX_FRONT_FEED)) {
                            showSuggestCommunity(((MyCommunityListResponse) data).communityList);
                            return;
                        }
                        pendingBottomAction = status;
                        pendingBottomObject = data;
                    }
                }
            }
        }
    }

    class SearchClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Handles the search button on the suggested-communities pop-up.
            showSearchCommunityList();
        }
    }

    class HideClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A null listener means the hide animation triggers no follow-up.
            hideBottomLayoutWithAnimation(null);
        }
    }

    class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        // Fades the tab bar background between full opacity and targetAlpha while swiping around the front page.
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            // Only positions 0 and 1 change the background. While the user scrolls between later
            // pages, the last colour set stays.
            int newColor;
            if (position == 0) {
                // Sets the theme's primary colour to full alpha so only its RGB parts are used.
                // The alpha is worked out separately below.
                newColor = 0xFF000000 | (configService.getTheme().colorPrimary() & 0x00FFFFFF);
                // Fades out when moving from page 0 to page 1. With targetAlpha 153 and
                // positionOffset 0.5 the result is 255 - 102 * 0.5 = 204, and at offset 1 it
                // reaches 153.
                float alpha = 255.0f - ((float) (255 - targetAlpha)) * positionOffset;
                Drawable background = new ColorDrawable(Color.argb(alpha > 255.0f ? 255 : (int) alpha, Color.red(newColor), Color.green(newColor), Color.blue(newColor)));
                setTabLayoutBackground(background);
            }
            if (position == 1) {
                newColor = 0xFF000000 | (configService.getTheme().colorPrimary() & 0x00FFFFFF);
                // Fades back in when moving from page 1 to page 2. At offset 0 the value is
                // targetAlpha (153), at 0.5 it is 204, and it nears 255 as the offset grows.
                // Values above 255 are capped before Color.argb.
                float alpha2 = targetAlpha + ((float) (255 - targetAlpha)) * positionOffset;
                Drawable background2 = new ColorDrawable(Color.argb(alpha2 > 255.0f ? 255 : (int) alpha2, Color.red(newColor), Color.green(newColor), Color.blue(newColor)));
                setTabLayoutBackground(background2);
            }
        }

        /**
         * Styles every tab child: the selected tab gets a bold, fully opaque title and icon, and
         * the others are dimmed with the default typeface.
         */
        public void onPageSelected(int position) {
            View curChildView;
            TextView title;
            if (scrollableTabLayout != null) {
                for (int i = 0; i < scrollableTabLayout.getTabCount(); i++) {
                    curChildView = scrollableTabLayout.getChildTabAt(i);
                    if (curChildView != null) {
                        // Tab views come from getTabView, and a missing title or icon view is
                        // skipped rather than failing.
                        title = (TextView) curChildView.findViewById(R.id.tab_title);
                        ImageView icon = (ImageView) curChildView.findViewById(R.id.tab_icon);
                        if (i == position) {
                            if (title != null) {
                                title.setAlpha(1.0f);
                                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            }
                            if (icon != null) {
                                icon.setAlpha(1.0f);
                            }
                        } else {
                            if (title != null) {
                                title.setAlpha(0.8f);
                                title.setTypeface(null);
                            }
                            if (icon != null) {
                                icon.setAlpha(0.85f);
                            }
                        }
                    }
                }
            }
            // Selecting a tab is one of the two triggers that can show a stashed pop-up, so
            // switching to the front feed displays it.
            checkPendingBottomAction();
        }

        public void onPageScrollStateChanged(int i) {
        }
    }

    class AnnouncementAnimationListener implements Animation.AnimationListener {
        /**
         * The announcement whose id and creation time are stored once its pop-up has finished
         * appearing.
         */
        private final Blog blog;

        AnnouncementAnimationListener(Blog blog) {
            this.blog = blog;
        }

        public void onAnimationStart(Animation animation) {
        }

        /**
         * Runs after the show animation completes, so the stored times only change for a pop-up
         * that actually appeared. blog.createdTime is dereferenced, so it must be non-null.
         */
        public void onAnimationEnd(Animation animation) {
            sharedPreferencesHelper.saveBottomDrawerGlobalShownTime(new Date().getTime());
            sharedPreferencesHelper.saveLastAnnouncementShownId(this.blog.blogId);
            sharedPreferencesHelper.saveLastAnnouncementToastTime(this.blog.createdTime.getTime());
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    class AnnouncementClickListener implements View.OnClickListener {
        /**
         * Hides the pop-up without animation before opening the announcement list with source
         * "Toast".
         */
        public void onClick(View view) {
            hideBottomLayout();
            Intent intent = FragmentWrapperActivity.intent(AnnouncementListFragment.class);
            intent.putExtra("source", "Toast");
            startActivity(intent);
        }
    }

    class SuggestAnimationListener implements Animation.AnimationListener {
        /**
         * Image view in the suggested-communities pop-up that receives the blurred screenshot.
         */
        private final ImageView bgView;

        SuggestAnimationListener(ImageView bgView) {
            this.bgView = bgView;
        }

        public void onAnimationStart(Animation animation) {
            // The isAdded check guards getResources, which throws when the fragment is not
            // attached. blurScreenShot returns null on any failure, and that null clears the
            // image.
            if (isAdded()) {
                int height = getResources().getDimensionPixelSize(R.dimen.bottom_drawer_suggest_community_height);
                this.bgView.setImageBitmap(blurScreenShot(height));
            }
        }

        public void onAnimationEnd(Animation animation) {
            // Both the suggestion-specific time and the global time are set to the same moment
            // when the show animation ends.
            sharedPreferencesHelper.saveLastSuggestCommunityShowTime(new Date().getTime());
            sharedPreferencesHelper.saveBottomDrawerGlobalShownTime(new Date().getTime());
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    class ExplorerAnimationListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Starts the explorer only after the hide animation has finished. The theme background is
         * saved first, as showSearchCommunityList also does.
         */
        public void onAnimationEnd(Animation animation) {
            masterThemeHelper.saveDynamicThemeBg(getActivity());
            // Uses FLAG_OPEN_COMMUNITY, so onActivityResult shows the bottom layout again when the
            // explorer returns.
            startActivityForResult(FragmentWrapperActivity.intent(ExplorerCommunityListFragment.class), FLAG_OPEN_COMMUNITY);
            getActivity().overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_right_out);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Adapter for the horizontal suggested-communities list, with an end item turned on through
     * showEnd.
     */
    class SuggestedCommunityAdapter extends CommunityRecycleAdapter {
        SuggestedCommunityAdapter(List<Community> list) {
            super(NewsFeedFragment.this, list);
        }

        protected boolean showEnd() {
            return true;
        }

        protected int itemLayoutId() {
            return R.layout.suggest_community_item;
        }

        protected void onEndItemClicked(View view) {
            super.onEndItemClicked(view);
            // After the parent's handling, the pop-up slides away, and ExplorerAnimationListener
            // then opens the explorer.
            hideBottomLayoutWithAnimation(new ExplorerAnimationListener());
        }

        protected void onItemClick(Community community) {
            // Opens the community detail with source "toast". When CommunityHelper returns no
            // intent, the tap does nothing.
            Intent intent = new CommunityHelper(NewsFeedFragment.this).communityDetailIntent(community, "toast", null);
            if (intent != null) {
                startActivityForResult(intent, FLAG_OPEN_COMMUNITY);
            }
        }
    }

    public void onAttach(Context activity) {
        // Only forwards to the superclass.
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The helpers are created here before any saved pop-up is restored, so later callbacks can
        // count on them.
        this.configService = getService("config");
        this.masterThemeHelper = new MasterThemeHelper(this);
        this.bottomDrawerHelper = new BottomDrawerHelper(this, this.onStatusChangeListener);
        this.sharedPreferencesHelper = new SharedPreferencesHelper(this);
        if (savedInstanceState != null) {
            // Restores the pending pop-up saved by onSaveInstanceState. The JSON is parsed into
            // the class that matches the saved status.
            this.pendingBottomAction = savedInstanceState.getInt("pendingAction");
            String json = savedInstanceState.getString("pendingObj");
            if (!TextUtils.isEmpty(json)) {
                // If parsing fails, the exception is swallowed and pendingBottomObject stays null.
                // checkPendingBottomAction then skips the pop-up, because it needs a non-null
                // object.
                try {
                    if (this.pendingBottomAction == BottomDrawerHelper.STATUS_ANNOUNCEMENT) {
                        this.pendingBottomObject = JacksonUtils.readAs(json, Blog.class);
                    } else if (this.pendingBottomAction == BottomDrawerHelper.STATUS_SUGGEST_COMMUNITY) {
                        this.pendingBottomObject = JacksonUtils.readAs(json, MyCommunityListResponse.class);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newsfeed_tab_fragment_layout, container, false);
        // scrollableTabLayout is assigned only here, which is why onPageSelected checks it for
        // null.
        this.scrollableTabLayout = (NVPagerTabLayout) view.findViewById(R.id.tabs);
        this.scrollableTabLayout.setScrollOffset(getResources().getDimensionPixelSize(R.dimen.tab_scroll_offset));
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page listener is registered only after the view, and so the pager, exists.
        setPageChangeListener(this.pageChangeListener);
    }

    public void onResume() {
        super.onResume();
        // Assumes the fragment is attached when resumed, because getActivity is dereferenced
        // without a check.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        // A pop-up that was stashed while the fragment was paused is shown here if the front feed
        // tab is current.
        checkPendingBottomAction();
    }

    public void onDetach() {
        // Hides a visible bottom container before detaching so that no pop-up outlives the
        // fragment.
        if (getActivity() instanceof DrawerActivity) {
            View view = ((DrawerActivity) getActivity()).getBottomContainer();
            if (view != null && view.getVisibility() == View.VISIBLE) {
                ((DrawerActivity) getActivity()).hideBottomLayout();
            }
        }
        super.onDetach();
    }

    public void beginToCheckBottom() {
        // Starts BottomDrawerHelper's check. Results come back through the onStatusChangeListener
        // given to it in onCreate.
        if (this.bottomDrawerHelper != null) {
            this.bottomDrawerHelper.startCheckBottomDrawer();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the status together with the data's JSON. If serialisation fails, str stays null
        // and onCreate finds an empty string, so nothing is restored.
        outState.putInt("pendingAction", this.pendingBottomAction);
        String str = null;
        try {
            str = JacksonUtils.writeAsString(this.pendingBottomObject);
        } catch (Exception e) {
        }
        outState.putString("pendingObj", str);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The string resource id doubles as the menu item id. onOptionsItemSelected matches on
        // that same id.
        menu.add(Menu.NONE, R.string.main_users_drawer, Menu.NONE, R.string.main_users_drawer).setIcon(R.drawable.ic_open_right_drawer).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setTargetAlpha(int targetAlpha) {
        // Takes effect on the next onPageScrolled call. The background already drawn is not
        // repainted.
        this.targetAlpha = targetAlpha;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.string.main_users_drawer) {
            return super.onOptionsItemSelected(item);
        }
        ((DrawerActivity) getActivity()).openRightDrawer();
        return true;
    }

    public int defaultTabIndex() {
        // The front feed is also the only tab on which pop-ups are allowed to appear.
        return INDEX_FRONT_FEED;
    }

    protected String getTabLabel(int index) {
        // Maps tab indices to labels. The tab index constants are the case values, and any other
        // index gives null.
        switch (index) {
            case INDEX_FOLLOWING_FEED:
                return getString(R.string.news_feed_following);
            case INDEX_FRONT_FEED:
                return getString(R.string.news_feed_front);
            case INDEX_PUBLIC_CHAT:
                return getString(R.string.news_feed_public_chat);
            case INDEX_ALL_FEED:
                return getString(R.string.news_feed_latest);
            default:
                return null;
        }
    }

    protected Class<? extends NVFragment> getFragment(int index) {
        // Uses the same index mapping as getTabLabel. Any index outside 0-3 gives null.
        switch (index) {
            case INDEX_FOLLOWING_FEED:
                return BlogFollowingListFragment.class;
            case INDEX_FRONT_FEED:
                return FrontFeedListFragment.class;
            case INDEX_PUBLIC_CHAT:
                return OpenHangoutListFragment.class;
            case INDEX_ALL_FEED:
                return BlogAllListFragment.class;
            default:
                return null;
        }
    }

    protected Drawable getIconDrawable(int index) {
        switch (index) {
            case INDEX_FOLLOWING_FEED:
                return getResources().getDrawable(R.drawable.newsfeed_tab_following);
            case INDEX_FRONT_FEED:
                return getResources().getDrawable(R.drawable.newsfeed_tab_front);
            case INDEX_PUBLIC_CHAT:
                return getResources().getDrawable(R.drawable.newsfeed_tab_chats);
            case INDEX_ALL_FEED:
                return getResources().getDrawable(R.drawable.newsfeed_tab_latest);
            default:
                // Indices without their own icon fall back to the superclass's drawable.
                return super.getIconDrawable(index);
        }
    }

    public int defaultOffScreenPage() {
        return 3;
    }

    protected Bundle getBundles(int index) {
        switch (index) {
            // Only the public chat tab gets its own arguments, which turn off its search.
            case INDEX_PUBLIC_CHAT:
                Bundle b = new Bundle();
                b.putBoolean("showSearch", false);
                return b;
            default:
                return super.getBundles(index);
        }
    }

    protected View getTabView(String title, Drawable icon) {
        // Tab titles are white at 12dp. The icon stays empty when null is passed.
        View v = getActivity().getLayoutInflater().inflate(R.layout.tab_layout, null);
        ((TextView) v.findViewById(R.id.tab_title)).setText(title);
        ((TextView) v.findViewById(R.id.tab_title)).setTextColor(Color.WHITE);
        ((TextView) v.findViewById(R.id.tab_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        if (icon != null) {
            ((ImageView) v.findViewById(R.id.tab_icon)).setImageDrawable(icon);
        }
        return v;
    }

    public void smoothScrollToTop() {
        // The current tab's child fragment is found through the adapter's tag. Only an
        // NVListFragment that has a list view is scrolled, and an unknown tag does nothing.
        String tag = getAdapter().getFragmentTag(getCurIndex());
        if (tag != null) {
            Fragment frag = getChildFragmentManager().findFragmentByTag(tag);
            if ((frag instanceof NVListFragment) && ((NVListFragment) frag).getListView() != null) {
                ((NVFragment) frag).smoothScrollToTop();
            }
        }
    }

    private void checkPendingBottomAction() {
        // Follows the same conditions as onStatusChanged. The pending pop-up is cleared only after
        // it has been shown, so if a condition fails it waits for the next onResume or page
        // selection.
        if (this.pendingBottomAction != 0 && this.pendingBottomObject != null) {
            if (this.pendingBottomAction == BottomDrawerHelper.STATUS_ANNOUNCEMENT) {
                if ((this.pendingBottomObject instanceof Blog) && getActivity() != null && !getActivity().isFinishing() && isResumed() && getCurIndex() == tabPosition(INDEX_FRONT_FEED)) {
                    showAnnouncement((Blog) this.pendingBottomObject);
                    this.pendingBottomObject = null;
                    this.pendingBottomAction = 0;
                }
            } else if (this.pendingBottomAction == BottomDrawerHelper.STATUS_SUGGEST_COMMUNITY && (this.pendingBottomObject instanceof MyCommunityListResponse) && getActivity() != null && !getActivity().isFinishing() && isResumed() && getCurIndex() == tabPosition(INDEX_FRONT_FEED)) {
                showSuggestCommunity(((MyCommunityListResponse) this.pendingBottomObject).communityList);
                this.pendingBottomObject = null;
                this.pendingBottomAction = 0;
            }
        }
    }

    private void showAnnouncement(Blog blog) {
        // Works only inside a DrawerActivity while the fragment is added. In any other host the
        // announcement is dropped, even when it came from the pending state.
        if ((getActivity() instanceof DrawerActivity) && getActivity() != null && isAdded()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_announcement, null);
            ((DrawerActivity) getActivity()).addBottomView(view);
            View container = view.findViewById(R.id.announcement_layout);
            ThumbImageView imageView = (ThumbImageView) view.findViewById(R.id.image);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView contentView = (TextView) view.findViewById(R.id.content);
            if (imageView != null) {
                // An announcement without media hides the image instead of leaving an empty slot.
                if (blog.firstMedia() == null) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setImageMedia(blog.firstMedia());
                }
            }
            if (titleView != null) {
                titleView.setText(blog.getShowTitle());
            }
            if (contentView != null) {
                contentView.setText(blog.getShowContent());
            }
            View hideBtn = view.findViewById(R.id.hide_button);
            // The hide button is used without a null check, so the layout must contain it.
            hideBtn.setOnClickListener(new HideClickListener());
            // The listener records shown times for this blog once the slide-in animation ends.
            showBottomLayout(new AnnouncementAnimationListener(blog));
            if (container != null) {
                container.setOnClickListener(new AnnouncementClickListener());
            }
        }
    }

    private void showSuggestCommunity(List<Community> list) {
        // Follows the same host rule as showAnnouncement. The communities are listed horizontally,
        // and the search and hide buttons must both exist in the layout.
        if ((getActivity() instanceof DrawerActivity) && getActivity() != null && isAdded()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_suggest_community, null);
            ((DrawerActivity) getActivity()).addBottomView(view);
            RecyclerView suggestedListView = (RecyclerView) view.findViewById(R.id.suggest_communities_list_layout);
            LinearLayoutManager linearLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            suggestedListView.setLayoutManager(linearLayout);
            suggestedListView.setAdapter(new SuggestedCommunityAdapter(list));
            View searchBtn = view.findViewById(R.id.search_btn_layout);
            View hideBtn = view.findViewById(R.id.hide_button);
            ImageView bgView = (ImageView) view.findViewById(R.id.blur_bg);
            searchBtn.setOnClickListener(new SearchClickListener());
            hideBtn.setOnClickListener(new HideClickListener());
            // The blurred background is created at animation start by SuggestAnimationListener,
            // not here.
            showBottomLayout(new SuggestAnimationListener(bgView));
        }
    }

    private void showBottomLayout(Animation.AnimationListener animationListener) {
        // Each bottom-layout helper below does nothing when the host is not a DrawerActivity.
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).showBottomLayout(animationListener);
        }
    }

    private void hideBottomLayout() {
        // Hides at once, with no animation and no listener.
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).hideBottomLayout();
        }
    }

    private void hideBottomLayoutWithAnimation(Animation.AnimationListener listener) {
        // Passes the listener on so that follow-up work runs after the hide animation ends.
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).hideBottomLayoutWithAnimation(listener);
        }
    }

    private void showSearchCommunityList() {
        // Hides the pop-up at once, because the search screen is about to slide in over it.
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).hideBottomLayout();
        }
        this.masterThemeHelper.saveDynamicThemeBg(getActivity());
        Intent intent = FragmentWrapperActivity.intent(CommunitySearchListFragment.class);
        // Formats the colour as six uppercase hex digits, giving "#0C172A".
        intent.putExtra("overlayBackground", String.format("#%06X", 0x0C172A));
        intent.putExtra("showMyCommunity", false);
        intent.putExtra("source", "toast");
        // The search screen uses FLAG_OPEN_COMMUNITY, so the bottom layout comes back when it
        // returns.
        startActivityForResult(intent, FLAG_OPEN_COMMUNITY);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity launched from a pop-up brings the bottom layout back on return, whatever
        // its result code. The null listener means no shown times are recorded again.
        if (requestCode == FLAG_OPEN_COMMUNITY) {
            showBottomLayout(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap blurScreenShot(int heightPx) {
        // Catches every Throwable, so a failure anywhere in capture, blur or crop gives null
        // instead of stopping the animation.
        try {
            Activity ac = getActivity();
            // Captures the activity's screen with a factor of 0.3, then blurs it with the radius
            // from resources.
            Bitmap bit = Screenshot.takeScreenshot(ac, 0.3f);
            bit = new NativeBlurProcess().blur(bit, ac.getResources().getDimensionPixelSize(R.dimen.blur_radius));
            Point point = Utils.getScreenSize(getActivity());
            // Crops to the screen width and the requested height, with both position factors at
            // 0.5.
            return Utils.crop(bit, point.x, heightPx, 0.5f, 0.5f);
        } catch (Throwable e) {
            return null;
        }
    }
}

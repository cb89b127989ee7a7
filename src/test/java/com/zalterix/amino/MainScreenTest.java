package com.zalterix.amino;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.announcement.AnnouncementListFragment;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.chat.hangout.OpenHangoutListFragment;
import com.zalterix.community.CommunityDetailFragment;
import com.zalterix.feed.BlogFollowingListFragment;
import com.zalterix.list.NVListFragment;
import com.zalterix.feed.FrontFeedListFragment;
import com.zalterix.master.BottomDrawerHelper;
import com.zalterix.master.explorer.CommunitySearchListFragment;
import com.zalterix.members.LeadersListFragment;
import com.zalterix.onboarding.OnBoardingActivity;
import com.zalterix.stub.StubServer;
import com.zalterix.widget.NVViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts a fresh stub server and main activity; the stub server is stopped afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    StubServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer("u-tom");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleFor(100);
    }

    @After
    public void stop() {
        server.stop();
    }

    MainActivity activity() {
        return controller.get();
    }

    NewsFeedFragment newsFeed() {
        return (NewsFeedFragment) activity().getSupportFragmentManager().findFragmentByTag("main");
    }

    TextView tabTitle(int i) {
        return (TextView) newsFeed().getTabLayout().getChildTabAt(i).findViewById(R.id.tab_title);
    }

    boolean bold(int i) {
        Typeface tf = tabTitle(i).getTypeface();
        // A tab title may have no typeface set, which counts as not bold.
        return tf != null && tf.isBold();
    }

    View bottom() {
        return activity().getBottomContainer();
    }

    /**
     * Starts the bottom check and waits for the drawer to reach the given state, then runs frames
     * so its slide finishes.
     */
    void check(final boolean shown) throws Exception {
        newsFeed().beginToCheckBottom();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (bottom().getVisibility() == View.VISIBLE) == shown;
            }
        });
        TestSupport.frames(activity(), 400);
    }

    // the next screen opened, past the onboarding that the start-up checks open in their own time
    Intent nextActivity() {
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        // Onboarding screens are skipped, since the start-up checks may open them at any point.
        while (intent != null && OnBoardingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(activity()).getNextStartedActivity();
        }
        return intent;
    }

    static String fragmentOf(Intent intent) {
        return intent.getStringExtra(FragmentWrapperActivity.KEY_FRAGMENT);
    }

    @Test
    public void opensOnTheFrontTabAndChangesTabs() throws Exception {
        assertEquals(0, activity().getCurrentFragment());
        assertEquals(4, newsFeed().getTabLayout().getTabCount());
        String[] labels = {"Following", "Front", "Chats", "Latest"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], tabTitle(i).getText().toString());
            assertNotNull(((ImageView) newsFeed().getTabLayout().getChildTabAt(i).findViewById(R.id.tab_icon)).getDrawable());
        }
        // The feed opens on index 1, the front tab.
        assertEquals(1, newsFeed().getCurIndex());
        assertTrue(bold(1));
        assertFalse(bold(0));
        assertTrue(newsFeed().getCurrentFragment() instanceof FrontFeedListFragment);

        newsFeed().getTabLayout().getChildTabAt(2).performClick();
        TestSupport.idleFor(500);
        assertEquals(2, newsFeed().getCurIndex());
        assertTrue(bold(2));
        assertFalse(bold(1));
        assertTrue(newsFeed().getCurrentFragment() instanceof OpenHangoutListFragment);
        // the chats tab came without its search bar, and lists the public chats
        final OpenHangoutListFragment chats = (OpenHangoutListFragment) newsFeed().getCurrentFragment();
        // No header view means no search bar.
        assertEquals(0, chats.getListView().getHeaderViewsCount());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats.getListView().getAdapter().getCount() == 2;
            }
        });
        assertEquals("General chat | 3 members", TestSupport.rows(chats.getListView()).get(0));

        // a swipe to the right goes back a tab, twice to the following tab
        for (int i = 0; i < 2; i++) {
            NVViewPager pager = (NVViewPager) newsFeed().getView().findViewById(R.id.viewpager);
            pager.beginFakeDrag();
            // Dragging right by 70% of the width moves back one tab.
            pager.fakeDragBy(pager.getWidth() * 0.7f);
            pager.endFakeDrag();
            TestSupport.frames(activity(), 600);
        }
        assertEquals(0, newsFeed().getCurIndex());
        assertTrue(bold(0));
        // the following tab shows the posts of the users the account follows, newest first
        final BlogFollowingListFragment following = (BlogFollowingListFragment) newsFeed().getCurrentFragment();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return following.getListView().getAdapter().getCount() == 3;
            }
        });
        assertEquals("Behind the scenes | Interview with the crew", TestSupport.rows(following.getListView()).get(0));
        assertEquals("Fan art thread | Post your best drawings", TestSupport.rows(following.getListView()).get(1));
    }

    @Test
    public void theUsersButtonOpensTheLeadersDrawer() throws Exception {
        assertFalse(activity().isRightDrawerOpen());
        assertTrue(shadowOf(activity()).clickMenuItem(R.string.main_users_drawer));
        TestSupport.frames(activity(), 500);
        assertTrue(activity().isRightDrawerOpen());
        Fragment drawer = activity().getSupportFragmentManager().findFragmentByTag("rightDrawer");
        assertTrue(drawer instanceof LeadersListFragment);
        assertTrue(drawer.isVisible());
    }

    @Test
    public void aNewAnnouncementSlidesUpOnTheFrontTabOnce() throws Exception {
        // Away from the front tab, a due drawer is held back.
        newsFeed().setTabIndex(3);
        TestSupport.idleFor(500);
        newsFeed().beginToCheckBottom();
        TestSupport.frames(activity(), 1000);
        // held while another tab is shown
        assertEquals(View.GONE, bottom().getVisibility());
        // Back on the front tab, the held drawer slides up.
        newsFeed().setTabIndex(1);
        TestSupport.idleFor(500);
        TestSupport.frames(activity(), 400);
        assertEquals(View.VISIBLE, bottom().getVisibility());
        assertEquals("Summer event", ((TextView) bottom().findViewById(R.id.title)).getText().toString());
        assertEquals("Join the summer art contest!", ((TextView) bottom().findViewById(R.id.content)).getText().toString());

        bottom().findViewById(R.id.announcement_layout).performClick();
        assertEquals(View.GONE, bottom().getVisibility());
        // Clicking the announcement hides the drawer and opens the announcement list.
        assertEquals(AnnouncementListFragment.class.getName(), fragmentOf(nextActivity()));

        // shown once: the same announcement does not come back, even after the interval
        TestSupport.prefs().edit().putLong("bottomDrawerGlobalShownTime", 0).putLong("lastSuggestCommunityShowTime",
                System.currentTimeMillis()).commit();
        check(false);
    }

    @Test
    public void suggestedCommunitiesLeadToTheirDetailTheExplorerAndTheSearch() throws Exception {
        // The newest announcement counts as already shown, so the drawer comes up with suggested
        // communities instead.
        TestSupport.prefs().edit().putString("lastAnnouncementShownId", "a2")
                .putLong("lastAnnouncementToastTime", System.currentTimeMillis()).commit();
        check(true);
        // behind it, the feed blurred
        assertNotNull(((BitmapDrawable) ((ImageView) bottom().findViewById(R.id.blur_bg)).getDrawable()).getBitmap());
        RecyclerView list = (RecyclerView) bottom().findViewById(R.id.suggest_communities_list_layout);
        assertEquals(3, list.getAdapter().getItemCount());
        // Measuring and laying out makes the recycler view create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        assertEquals("Anime Amino", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = nextActivity();
        assertEquals(CommunityDetailFragment.class.getName(), fragmentOf(detail));
        // The first suggested community has id 101.
        assertEquals(101, detail.getIntExtra("id", 0));

        // The third item is the "Explore more" entry.
        list.getChildAt(2).performClick();
        TestSupport.frames(activity(), 400);
        assertEquals(View.GONE, bottom().getVisibility());
        // "Explore more" opens the explorer over the saved background
        ListView explorer = screen(nextActivity());
        assertTrue(((FragmentWrapperActivity) explorer.getContext()).getContentFragment().getView().getBackground() instanceof BitmapDrawable);
        TestSupport.waitFor(rowsOf(explorer, 4));
        assertEquals("Art Amino | Draw every day | 54000 members", TestSupport.rows(explorer).get(2));

        // Made visible again by hand to reach its other buttons.
        bottom().setVisibility(View.VISIBLE);
        bottom().findViewById(R.id.search_btn_layout).performClick();
        Intent search = nextActivity();
        assertEquals(CommunitySearchListFragment.class.getName(), fragmentOf(search));
        // The search opened from the drawer leaves out the account's own communities.
        assertFalse(search.getBooleanExtra("showMyCommunity", true));

        // the hide button slides it away; within the interval nothing comes back
        bottom().setVisibility(View.VISIBLE);
        bottom().findViewById(R.id.hide_button).performClick();
        TestSupport.frames(activity(), 400);
        assertEquals(View.GONE, bottom().getVisibility());
        // Hiding saves the time, so within GLOBAL_INTERVAL the check finds nothing to show.
        assertTrue(System.currentTimeMillis() - TestSupport.prefs().getLong("bottomDrawerGlobalShownTime", 0) < BottomDrawerHelper.GLOBAL_INTERVAL);
        check(false);
    }

    @Test
    public void thePendingDrawerSurvivesARecreation() throws Exception {
        // On the following tab the due drawer is held, and it must still be pending after the
        // recreation.
        newsFeed().setTabIndex(0);
        TestSupport.idleFor(500);
        newsFeed().beginToCheckBottom();
        TestSupport.frames(activity(), 1000);
        assertEquals(View.GONE, bottom().getVisibility());
        controller.recreate();
        TestSupport.idleFor(500);
        newsFeed().setTabIndex(1);
        TestSupport.idleFor(500);
        TestSupport.frames(activity(), 400);
        assertEquals(View.VISIBLE, bottom().getVisibility());
        assertEquals("Summer event", ((TextView) bottom().findViewById(R.id.title)).getText().toString());
    }

    // the announcements, the community search and a community's detail, as the drawer opens them
    @Test
    public void theScreensItOpensShowWhatTheServerHas() throws Exception {
        final ListView announcements = screen(FragmentWrapperActivity.intent(AnnouncementListFragment.class));
        TestSupport.waitFor(rowsOf(announcements, 2));
        assertEquals("Summer event | Join the summer art contest!", TestSupport.rows(announcements).get(0));

        Intent searchIntent = FragmentWrapperActivity.intent(CommunitySearchListFragment.class).putExtra("showMyCommunity", false);
        ListView search = screen(searchIntent);
        CommunitySearchListFragment searching = (CommunitySearchListFragment) ((FragmentWrapperActivity) search.getContext()).getContentFragment();
        searching.search("amino");
        // A leading row comes before the three results, so row 1 and item position 1 are the first
        // result.
        TestSupport.waitFor(rowsOf(search, 1 + 3));
        assertEquals("Anime Amino | All things anime | 120000 members", TestSupport.rows(search).get(1));
        search.performItemClick(null, 1, 0);
        Intent detailIntent = shadowOf((FragmentWrapperActivity) search.getContext()).getNextStartedActivity();
        final FragmentWrapperActivity detail = Robolectric.buildActivity(FragmentWrapperActivity.class, detailIntent).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.texts(detail.getContentFragment().getView()).equals("Anime Amino | Talk about every season. | 120000 members");
            }
        });
        assertEquals("Anime Amino", detail.getTitle().toString());
    }

    static ListView screen(Intent intent) {
        FragmentWrapperActivity a = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        return ((NVListFragment) a.getContentFragment()).getListView();
    }

    static Callable<Boolean> rowsOf(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == n;
            }
        };
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftLayoutsReverseTheTabs() throws Exception {
        // The default locale is set besides the qualifier, and it is put back in finally because
        // it is shared by the whole JVM and would carry into later tests.
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.idleFor(100);
            assertEquals("Latest", tabTitle(0).getText().toString());
            assertEquals("Following", tabTitle(3).getText().toString());
            // it still opens on the front tab, where the bottom drawer comes up
            assertTrue(bold(2));
            assertTrue(newsFeed().getCurrentFragment() instanceof FrontFeedListFragment);
            check(true);
        } finally {
            java.util.Locale.setDefault(java.util.Locale.US);
        }
    }
}

/*
 * Drives MainActivity under Robolectric against a StubServer and checks the order of its start-up
 * prompts: the onboarding screen, the upgrade and probation dialogs, the rate dialog and the
 * delayed bottom drawer. A test either lets start create the server or creates it first, so that
 * it can edit server.data before the activity reads it. quiet strips the welcome and
 * recommendation data, so the dialogs queued after them come first. Time moves only through
 * TestSupport.run, which idles the main looper in 50 ms steps, so every delay asserted here is
 * looper time, not wall time.
 */
package com.zalterix.amino;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalterix.account.AccountService;
import com.zalterix.community.CommunityService;
import com.zalterix.config.ConfigService;
import com.zalterix.onboarding.OnBoardingActivity;
import com.zalterix.rate.RateDialog;
import com.zalterix.stub.StubServer;
import com.zalterix.util.DateTimeFormatter;
import com.zalterix.util.dialog.AlertDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {
    /**
     * Every test sets this, through start or directly, before stop runs after it; a second start
     * in the same test reuses it, so data edits made earlier survive.
     */
    StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only the first call starts a server, but the uid is written on every call, so a later call
     * can switch accounts. The 3500 ms of looper time lets the start-up checks send their requests
     * and get their answers before the caller asserts.
     */
    MainActivity start(String uid) throws Exception {
        if (server == null) {
            server = TestSupport.startServer(uid);
        }
        TestSupport.prefs().edit().putString("uid", uid).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.run(3500);
        return activity;
    }

    /**
     * Throws ClassCastException if the view under id is not a TextView.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first child of R.id.buttons whose text equals label exactly, so every child must
     * be a TextView. When nothing matches, the test fails with the missing label in the message.
     */
    static void click(Dialog d, String label) {
        LinearLayout buttons = (LinearLayout) d.findViewById(R.id.buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    // no welcome and no recommendations: the dialogs after them come next
    void quiet() {
        // Turning the welcome off here only works if it happens before start, because start reads
        // the configuration from the server.
        server.data.with("configuration").put("welcomeMessageEnabled", false);
        for (String array : new String[]{"users", "blogs"}) {
            // Each element of both arrays is cast to ObjectNode, so each one must be a JSON
            // object.
            for (JsonNode node : server.array(array)) {
                ((ObjectNode) node).remove("recommended");
            }
        }
    }

    /**
     * With welcome and recommendations present, the order is onboarding, then the rate dialog once
     * onboarding returns OK, then the bottom drawer a few seconds after the rate dialog closes; a
     * second start shows neither again.
     */
    @Test
    public void aNewAccountIsWelcomedThenAskedToRateThenGetsTheBottomDrawer() throws Exception {
        MainActivity activity = start("u-tom");
        Intent onBoarding = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OnBoardingActivity.class.getName(), onBoarding.getComponent().getClassName());
        // 2 | 4 | 8 is 14; the failed-recommendation test below expects only 2 | 4, which is 6,
        // for the same account.
        assertEquals(2 | 4 | 8, onBoarding.getIntExtra("flags", 0));

        // The onboarding activity is built on its own from the captured intent, so its RESULT_OK
        // reaches MainActivity only by the receiveResult call below.
        Activity welcome = Robolectric.buildActivity(OnBoardingActivity.class, onBoarding).setup().get();
        assertEquals("Welcome to Zalterix Amino", ((TextView) welcome.findViewById(R.id.name)).getText().toString());
        assertEquals("Be kind, share your art and have fun!", ((TextView) welcome.findViewById(R.id.message)).getText().toString());
        assertEquals("Lea | Ana", TestSupport.texts(welcome.findViewById(R.id.users)));
        assertEquals("Welcome to Zalterix | Season two theories", TestSupport.texts(welcome.findViewById(R.id.feeds)));
        welcome.findViewById(R.id.close).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        shadowOf(activity).receiveResult(onBoarding, Activity.RESULT_OK, null);
        TestSupport.run(500);

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        assertTrue(rate.isShowing());
        // Besides opening the store link, the click must dismiss the dialog, which the isShowing
        // check after it confirms.
        click(rate, "Rate now");
        assertEquals("market://details?id=com.zalterix.amino", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        // 5 seconds later the bottom drawer shows the newest announcement on the front tab
        TestSupport.run(4000);
        // 4000 ms after the click is still short of the 5 s mark, so the container stays GONE;
        // 1500 ms more makes 5500 ms, and the 400 ms of drawn frames let the show animation
        // finish.
        assertEquals(View.GONE, activity.getBottomContainer().getVisibility());
        TestSupport.run(1500);
        TestSupport.frames(activity, 400);
        assertEquals(View.VISIBLE, activity.getBottomContainer().getVisibility());

        // not again: no welcome, no rate dialog
        AccountService account = TestSupport.app().getService("account");
        // The welcome-shown flag is kept in the account service's prefs under a key with a numeric
        // suffix, not in TestSupport.prefs.
        assertTrue(account.getPrefs().getBoolean("welcomeShown_77", false));
        // Drains the queue of started activities, so the loop after the second start sees only
        // what that start opened.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the first start opened
        }
        MainActivity again = start("u-tom");
        // Anything the second start opens must be an ACTION_VIEW intent; the onboarding intent
        // does not pass this check. The intent's toString becomes the failure message.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertEquals(next.toString(), Intent.ACTION_VIEW, next.getAction());
        }
        // The same dialog instance still being the latest proves the second start created no
        // dialog.
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOldVersionIsAskedToUpgradeOnceADayOrForcedBelowTheLowest() throws Exception {
        // The server is created here rather than in start, so that quiet and the version settings
        // are in place before the activity asks for them.
        server = TestSupport.startServer("u-tom");
        quiet();
        server.data.with("configuration").put("latestVersionCode", 130);
        MainActivity activity = start("u-tom");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("A new version is out", text(upgrade, R.id.title));
        // The stored date is what holds the dialog back on a second start the same day.
        assertEquals(DateTimeFormatter.today(), TestSupport.prefs().getString("upgradeShowDate", null));
        click(upgrade, "Later");
        assertFalse(upgrade.isShowing());
        // 1500 ms is enough for the next queued dialog, the rate dialog, to appear; dismissing it
        // keeps it from being the latest dialog in the same-day check.
        TestSupport.run(1500);
        // the next step: the rate dialog
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // the same day: no upgrade dialog
        Dialog before = ShadowDialog.getLatestDialog();
        start("u-tom");
        assertEquals(before, ShadowDialog.getLatestDialog());

        // below the lowest supported version it cannot be dismissed
        server.data.with("configuration").put("minVersionCode", 125);
        activity = start("u-tom");
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("This version is no longer supported. Please upgrade to go on.", text(forced, R.id.message));
        // One button only: no "Later" choice here.
        assertEquals(1, ((LinearLayout) forced.findViewById(R.id.buttons)).getChildCount());
        click(forced, "Upgrade");
        assertEquals("market://details?id=com.zalterix.amino", shadowOf(activity).getNextStartedActivity().getDataString());
        // Unlike "Later", "Upgrade" leaves the dialog showing after it starts the store, and
        // neither dismiss nor back closes it.
        assertTrue(forced.isShowing());
        forced.dismiss();
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        // a newer latest version read from the server is told to the screens
        final boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(ConfigService.ACTION_PUBLISH_CHANGED));
        ConfigService config = TestSupport.app().getService("config");
        // With the latest version unchanged, an update sends no ACTION_PUBLISH_CHANGED within 1000
        // ms; only the rise from 130 to 140 must trigger it.
        config.update();
        TestSupport.run(1000);
        assertFalse(told[0]);
        server.data.with("configuration").put("latestVersionCode", 140);
        config.update();
        // Polls for up to 10 s, idling the looper between checks, and fails the test on timeout.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0];
            }
        });
    }

    /**
     * With probationStatus 1 on the community, a leader sees a probation alert before the rate
     * dialog, and its message is the newest one the server holds.
     */
    @Test
    public void aLeaderOnProbationGetsTheNewestProbationMessage() throws Exception {
        server = TestSupport.startServer("u-lea");
        quiet();
        server.data.with("community").put("probationStatus", 1);
        start("u-lea");
        Dialog probation = ShadowDialog.getLatestDialog();
        assertTrue(probation instanceof AlertDialog);
        assertEquals("Your community is on probation", text(probation, R.id.title));
        assertEquals("Please remove the spam posts reported last week.", text(probation, R.id.message));
        // OK closes the alert, and 500 ms later the queue moves on to the rate dialog.
        click(probation, "OK");
        TestSupport.run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);

        // the community asked for is the one kept under its id
        final CommunityService communities = TestSupport.app().getService("community");
        // refreshCommunity answers asynchronously, so the test polls until the community is cached
        // under 103, then checks it is the community asked for.
        communities.refreshCommunity(103);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return communities.getCommunity(103) != null;
            }
        });
        assertEquals("Gaming Amino", communities.getCommunity(103).name);
    }

    /**
     * When the blogs request fails, start-up still goes on to onboarding, and the recommendation
     * step is dropped for the day.
     */
    @Test
    public void aFailedRecommendationRequestLeadsOn() throws Exception {
        server = TestSupport.startServer("u-tom");
        // Replacing the blogs array with a plain string makes the server's blogs data unusable.
        server.data.put("blogs", "broken");
        MainActivity activity = start("u-tom");
        Intent onBoarding = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The 8 included in the first test is missing here.
        assertEquals(2 | 4, onBoarding.getIntExtra("flags", 0));
        // and the recommendations wait for tomorrow
        assertFalse(new com.zalterix.onboarding.OnBoardingRecommendHelper(
                (com.zalterix.app.NVFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogs")).canShowNow());
    }
}

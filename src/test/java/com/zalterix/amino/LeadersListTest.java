/*
 * Robolectric tests of the leaders page against a stub server. The list is built from section
 * titles and user rows merged into one adapter. The tests check sections and dates, the hint for a
 * leader with no curators, a page that stays open after an error, and curator paging with a stop
 * time. open returns the controller, so a test can recreate the activity and build a second one in
 * the same test.
 */
package com.zalterix.amino;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.app.NVFragment;
import com.zalterix.config.ConfigService;
import com.zalterix.list.MergeAdapter;
import com.zalterix.list.NVListFragment;
import com.zalterix.members.LeadersListFragment;
import com.zalterix.model.User;
import com.zalterix.notification.Notification;
import com.zalterix.stub.StubServer;
import com.zalterix.user.list.UserListAdapter;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.statistics.StatisticsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeadersListTest {
    StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The "source" extra is set to "Drawer" for each open.
     */
    ActivityController<FragmentWrapperActivity> open() {
        Intent intent = FragmentWrapperActivity.intent(LeadersListFragment.class).putExtra("source", "Drawer");
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
    }

    static ListView list(Activity activity) {
        return ((NVListFragment) ((FragmentWrapperActivity) activity).getContentFragment()).getListView();
    }

    /**
     * The adapter count includes the section titles, so 6 rows means two titles plus four users.
     */
    static void waitForRows(final Activity activity, final int n) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getCount() == n;
            }
        });
    }

    @Test
    public void leadersAndCuratorsAreListedWithTheirJoinDates() throws Exception {
        server = TestSupport.startServer("u-tom");
        ActivityController<FragmentWrapperActivity> controller = open();
        FragmentWrapperActivity activity = controller.get();
        waitForRows(activity, 6);
        assertEquals("Leaders", activity.getTitle().toString());
        List<String> rows = TestSupport.rows(list(activity));
        assertEquals(Arrays.asList("LEADERS", "Lea | Member since Mar 4, 2019", "Kai | Member since Nov 30, 2018",
                "CURATORS", "Max | Member since Jun 12, 2019", "Ana | Member since Jan 20, 2020"), rows);
        // Row 0 is the LEADERS title, whose text takes the theme's primary colour.
        View title = list(activity).getAdapter().getView(0, null, list(activity));
        int primary = ((ConfigService) TestSupport.app().getService("config")).getTheme().colorPrimary();
        assertEquals(primary, ((TextView) title.findViewById(R.id.title)).getCurrentTextColor());

        StatisticsService statistics = TestSupport.app().getService("statistics");
        // The open counter stays at 1 across recreate, so rebuilding the activity does not count
        // as another open.
        assertEquals(1, statistics.getUserProp("Leaders Page Opened Total"));
        controller.recreate();
        waitForRows(controller.get(), 6);
        assertEquals(1, statistics.getUserProp("Leaders Page Opened Total"));
    }

    @Test
    public void aLeaderWithoutCuratorsGetsTheHint() throws Exception {
        server = TestSupport.startServer("u-lea");
        for (Iterator<JsonNode> it = server.array("users").iterator(); it.hasNext(); ) {
            // Removes every role 101 user, the role the paging test gives a new curator, so no
            // curators remain.
            if (it.next().path("role").asInt() == 101) {
                it.remove();
            }
        }
        final FragmentWrapperActivity activity = open().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four rows: the LEADERS title, two leaders, and one curators row that carries the
                // empty message and hint.
                return list(activity).getAdapter().getCount() == 4
                        && TestSupport.rows(list(activity)).get(3).contains("No curators yet");
            }
        });
        assertEquals("CURATORS | No curators yet | Curators help leaders look after the community. Promote members from their profiles.",
                TestSupport.rows(list(activity)).get(3));

        // a member sees no curators section at all
        TestSupport.prefs().edit().putString("uid", "u-tom").commit();
        // The same server with no curators, now seen as u-tom, gives 3 rows: the LEADERS title and
        // two leaders, with no curators row.
        final FragmentWrapperActivity other = open().get();
        waitForRows(other, 3);
        assertEquals("LEADERS", TestSupport.rows(list(other)).get(0));
    }

    @Test
    public void anErrorAnswerLeavesTheListEmpty() throws Exception {
        server = TestSupport.startServer("u-tom");
        // ApiService appends the request path to this base, so every call goes under "/missing".
        // The stub answers 404, and with no non-zero envelope status that HTTP code is what the
        // adapters receive.
        TestSupport.prefs().edit().putString(ConfigService.KEY_API_SERVER, server.address() + "/missing").commit();
        final FragmentWrapperActivity activity = open().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MergeAdapter merge = (MergeAdapter) list(activity).getAdapter();
                // Entries 1 and 3 of the merge are the two user lists; both must have failed
                // before checking.
                return ((UserListAdapter) merge.getAdapters().get(1)).errorCode == 404
                        && ((UserListAdapter) merge.getAdapters().get(3)).errorCode == 404;
            }
        });
        // Only the LEADERS title remains, because the curators section shows nothing when its list
        // failed.
        assertEquals(Arrays.asList("LEADERS"), TestSupport.rows(list(activity)));
        assertTrue(!activity.isFinishing());
    }

    // pages of one, each asking for what stood at the first page: a curator who joins meanwhile waits for a refresh
    @Test
    public void pagesFollowTheFirstPagesTime() throws Exception {
        server = TestSupport.startServer("u-tom");
        final FragmentWrapperActivity activity = open().get();
        waitForRows(activity, 6);
        final NVFragment fragment = (NVFragment) activity.getContentFragment();
        // Asks for one curator per page and passes stoptime only when the adapter supplies one.
        final UserListAdapter adapter = new UserListAdapter(fragment) {
            @Override
            protected ApiRequest createRequest(int start, int size, String stopTime) {
                ApiRequest.Builder b = ApiRequest.builder().path("/user-profile").param("type", "curators")
                        .param("start", start).param("size", size);
                if (stopTime != null) {
                    b.param("stoptime", stopTime);
                }
                return b.build();
            }

            @Override
            protected int pageSize() {
                return 1;
            }
        };
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == 1;
            }
        });
        assertEquals("Max", adapter.list().get(0).nickname);
        // The new curator's createdTime is now, later than the moment the first page was fetched.
        server.array("users").addObject().put("uid", "u-new").put("nickname", "New").put("role", 101)
                .put("createdTime", java.time.Instant.now().toString());
        ListView lv = list(activity);
        // Drawing the last row asks for the next page, which brings the list to 2.
        adapter.getView(0, null, lv);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == 2;
            }
        });
        adapter.getView(1, null, lv);
        // The pause gives a third page time to arrive. The size staying at 2 shows that u-new
        // falls after the stop time and is not returned.
        Thread.sleep(300);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == 2;
            }
        });
        assertEquals(Arrays.asList("u-max", "u-ana"), Arrays.asList(adapter.list().get(0).uid, adapter.list().get(1).uid));
        // A refresh starts again from one row with a new stop time, so u-new is reachable on the
        // third page.
        adapter.refresh(0, null);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == 1;
            }
        });
        adapter.getView(0, null, lv);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == 2;
            }
        });
        adapter.getView(1, null, lv);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == 3;
            }
        });
        assertEquals("u-new", adapter.list().get(2).uid);

        // a user put in here is not in the server's pages: the next page goes on after what the server sent
        adapter.refresh(0, null);
        waitForSize(adapter, 1);
        User mine = new User();
        mine.uid = "u-mine";
        // A locally inserted user goes first. The next page still asks from start 1, the count of
        // server rows, so Ana comes next and is not skipped.
        adapter.editList(new Notification("new", mine), true);
        adapter.getView(1, null, lv);
        waitForSize(adapter, 3);
        assertEquals(Arrays.asList("u-mine", "u-max", "u-ana"), uids(adapter));

        // a next page asked for before a refresh is dropped; the rows drawn meanwhile ask for the pages in turn
        adapter.refresh(0, null);
        waitForSize(adapter, 1);
        // Each change draws the last row, so every page that arrives asks for the one after it.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.getView(adapter.getCount() - 1, null, lv);
            }
        });
        // The page request made by this getView is overtaken by the refresh. Its answer must be
        // dropped, or u-max would appear twice.
        adapter.getView(0, null, lv);
        adapter.refresh(0, null);
        waitForSize(adapter, 3);
        // Extra time for any late answer; the list must still hold exactly three uids, in server
        // order.
        TestSupport.run(300);
        assertEquals(Arrays.asList("u-max", "u-ana", "u-new"), uids(adapter));
    }

    static void waitForSize(final UserListAdapter adapter, final int n) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.list().size() == n;
            }
        });
    }

    static List<String> uids(UserListAdapter adapter) {
        List<String> uids = new ArrayList<>();
        for (User u : adapter.list()) {
            uids.add(u.uid);
        }
        return uids;
    }
}

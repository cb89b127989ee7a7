/*
 * Robolectric tests that drive ChatActivity and the public chat list against a stub server. open
 * starts the server unless one is already running, stores the user id in preferences, launches the
 * chat for the given thread id, and waits until the thread has loaded. The tests then check the
 * invitation banner, a successful join and a refused one, and which threads show no banner. The
 * last test opens a public chat row from the list.
 */
package com.zalterix.amino;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.chat.ChatActivity;
import com.zalterix.chat.MultiAvatarView;
import com.zalterix.chat.hangout.OpenHangoutListFragment;
import com.zalterix.list.NVListFragment;
import com.zalterix.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatInvitationTest {
    StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    ChatActivity open(String uid, String threadId) throws Exception {
        // A second open in the same test keeps the first server and changes only the stored uid.
        // The no-invitation test does this to switch to u-max.
        server = server != null ? server : TestSupport.startServer(uid);
        // commit writes the uid synchronously, so it is in place before the activity is built on
        // the next line.
        TestSupport.prefs().edit().putString("uid", uid).commit();
        Intent intent = new Intent(TestSupport.app(), ChatActivity.class).putExtra("id", threadId);
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getThread() != null;
            }
        });
        TestSupport.run(600);
        return activity;
    }

    static View invitation(ChatActivity activity) {
        // The banner is the view of the fragment tagged "invitation". If that fragment is missing,
        // getView is called on null.
        return activity.getSupportFragmentManager().findFragmentByTag("invitation").getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void anInvitedMemberJoinsAGroupChat() throws Exception {
        final ChatActivity activity = open("u-tom", "t-group");
        View invitation = invitation(activity);
        assertEquals(View.VISIBLE, invitation.getVisibility());
        assertEquals("Sketch club", text(invitation, R.id.title));
        assertEquals("invited you to a group chat", text(invitation, R.id.subTitle));
        // The banner shows two avatars.
        assertEquals(2, ((MultiAvatarView) invitation.findViewById(R.id.chat_avatars)).getChildCount());

        // Clearing the log makes the first "amino.statistics" entry checked below the one written
        // by this join.
        ShadowLog.clear();
        invitation.findViewById(R.id.action).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the local membership change to 1 and the members line to include
                // the new member.
                return activity.getThread().membershipStatus == 1 && text(activity.getWindow().getDecorView(), R.id.members).contains("Tom");
            }
        });
        TestSupport.frames(activity, 300);
        assertEquals(View.GONE, invitation.getVisibility());
        // Joining a group thread logs the event with Type=Group.
        assertEquals("Join Chat Thread {Type=Group}", ShadowLog.getLogsForTag("amino.statistics").get(0).msg);
        assertEquals("Max, Ana, Tom", text(activity.getWindow().getDecorView(), R.id.members));
        // The fourth chatThreads entry in the stub is the group thread. After the join, the stub's
        // own data lists u-tom as a member.
        assertTrue(server.array("chatThreads").get(3).get("members").toString().contains("u-tom"));
    }

    @Test
    public void aOneToOneInvitationIsTitledWithTheOtherMember() throws Exception {
        ChatActivity activity = open("u-tom", "t-single");
        assertEquals(View.VISIBLE, invitation(activity).getVisibility());
        assertEquals("Ana", text(invitation(activity), R.id.title));
        assertEquals("invited you to a private chat", text(invitation(activity), R.id.subTitle));
    }

    @Test
    public void publicOrJoinedThreadsShowNoInvitation() throws Exception {
        assertEquals(View.GONE, invitation(open("u-tom", "t-pub1")).getVisibility());
        // Two cases: a public thread for u-tom, and the group thread for u-max, who is already a
        // member.
        assertEquals(View.GONE, invitation(open("u-max", "t-group")).getVisibility());
    }

    @Test
    public void aFailedJoinKeepsTheInvitationAndShowsTheError() throws Exception {
        ChatActivity activity = open("u-tom", "t-group");
        ((ArrayNode) server.array("chatThreads").get(3).get("invited")).removeAll();
        invitation(activity).findViewById(R.id.action).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("You are not invited to this chat.", ShadowToast.getTextOfLatestToast());
        TestSupport.run(600);
        assertEquals(View.VISIBLE, invitation(activity).getVisibility());
        // The status stays 2 after a refused join, whereas a successful join sets it to 1.
        assertEquals(2, activity.getThread().membershipStatus);
    }

    @Test
    public void aPublicChatRowOpensItsThread() throws Exception {
        server = TestSupport.startServer("u-tom");
        final FragmentWrapperActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class,
                FragmentWrapperActivity.intent(OpenHangoutListFragment.class)).setup().get();
        final ListView list = ((NVListFragment) activity.getContentFragment()).getListView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ListView.getAdapter wraps the header, so a count of 3 means one header and two
                // chats. Position 0 is the search bar, 1 is t-pub1 and 2 is t-pub2.
                return list.getAdapter().getCount() == 3;
            }
        });
        // the search bar heads the list when it is not turned off
        assertEquals(1, list.getHeaderViewsCount());
        list.performItemClick(null, 2, 0);
        // Robolectric records the started intent rather than launching the activity, so its target
        // and extras can be checked.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("t-pub2", chat.getStringExtra("id"));
    }
}

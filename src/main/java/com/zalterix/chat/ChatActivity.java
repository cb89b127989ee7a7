/*
 * Chat screen host. It starts from the thread JSON in the intent, adds a ChatInvitationFragment on
 * first creation only, and fetches the thread from the chat server by the "id" extra. Each new
 * thread value, whether from that load or from a matching ChatThread notification, goes through
 * setThread. setThread updates the title and member names, then calls onThreadChanged on each
 * attached fragment that implements Listener. The activity registers with NotificationCenter in
 * onCreate and unregisters in onDestroy.
 */
package com.zalterix.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVActivity;
import com.zalterix.chat.invite.ChatInvitationFragment;
import com.zalterix.chat.util.ChatHelper;
import com.zalterix.model.ChatThread;
import com.zalterix.model.User;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationCenter;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

import java.util.ArrayList;
import java.util.List;

// A chat thread, loaded from the chat server by its "id"; its fragments hear when the thread changes.
public class ChatActivity extends NVActivity implements NotificationCenter.Listener {

    /**
     * Fragments implement this to hear that the thread field was replaced; they read the new value
     * through getThread.
     */
    public interface Listener {
        void onThreadChanged();
    }

    public static class ThreadResponse extends ApiResponse {
        public ChatThread thread;
    }

    ChatThread thread;

    /**
     * The id drives the server load, and the serialized thread lets the screen show something
     * before that load returns.
     */
    public static Intent intent(Context context, ChatThread thread) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("id", thread.threadId);
        intent.putExtra("thread", JacksonUtils.writeAsString(thread));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        thread = JacksonUtils.readAs(getIntent().getStringExtra("thread"), ChatThread.class);
        // Only on first creation: after recreation the fragment manager restores the existing
        // invitation fragment, so adding it again would create a second one.
        if (savedInstanceState == null) {
            Fragment invitation = new ChatInvitationFragment();
            // The invitation fragment gets the same extras, id and thread included.
            invitation.setArguments(getIntent().getExtras());
            // commitNow adds it synchronously, so it is already attached when setThread walks the
            // fragments.
            getSupportFragmentManager().beginTransaction().add(R.id.invitation_container, invitation, "invitation").commitNow();
        }
        NotificationCenter.register(this);
        // Draws from the intent's thread first; with no thread extra, updateViews returns early
        // until load supplies one.
        updateViews();
        load();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.unregister(this);
        super.onDestroy();
    }

    public ChatThread getThread() {
        return thread;
    }

    void load() {
        ApiService api = getService("api");
        api.exec(ApiRequest.builder().chatServer().path("/chat/thread/" + getIntent().getStringExtra("id")).build(),
                new ApiResponseListener<ThreadResponse>(ThreadResponse.class) {
                    @Override
                    public void onFinish(ApiRequest request, ThreadResponse response) throws Exception {
                        // The response can arrive after the screen started closing; a finishing
                        // activity ignores it.
                        if (!isFinishing()) {
                            setThread(response.thread);
                        }
                    }
                });
    }

    void setThread(ChatThread thread) {
        this.thread = thread;
        updateViews();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Listener) {
                ((Listener) f).onThreadChanged();
            }
        }
    }

    void updateViews() {
        if (thread == null) {
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(new ChatHelper(this).getThreadTitle(thread));
        List<String> names = new ArrayList<>();
        // A null member summary leaves the members line empty; e.g. nicknames "a" and "b" show "a,
        // b".
        if (thread.membersSummary != null) {
            for (User u : thread.membersSummary) {
                names.add(u.nickname);
            }
        }
        ((TextView) findViewById(R.id.members)).setText(TextUtils.join(", ", names));
    }

    @Override
    public void onNotification(Notification n) {
        // Only a notification carrying an equal thread applies. It is shown at once, then load
        // fetches the server's copy.
        if (n.obj instanceof ChatThread && thread != null && thread.equals(n.obj) && !isFinishing()) {
            setThread((ChatThread) n.obj);
            load();
        }
    }
}

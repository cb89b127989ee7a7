/*
 * Shows a banner inviting the user to join a chat thread, and sends the join request when its
 * action is tapped. The host calls onThreadChanged, which gets the thread from a ChatActivity or
 * else from the "thread" argument. For a qualifying thread it schedules show after half a second;
 * otherwise it cancels that pending show and hides the banner. On a tap, onClick posts the current
 * user as a member and hands the dialog's dismissListener to the request; its successListener,
 * when run, sends an "update" notification with a joined copy of the thread.
 */
package com.zalterix.chat.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.chat.ChatActivity;
import com.zalterix.chat.MultiAvatarView;
import com.zalterix.chat.util.ChatHelper;
import com.zalterix.model.ChatThread;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.notification.Notification;
import com.zalterix.util.Callback;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.Utils;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.statistics.StatisticsService;

import java.util.List;

public class ChatInvitationFragment extends NVFragment implements ChatActivity.Listener, View.OnClickListener {
    /**
     * Set in onViewCreated; show and hide use it without a null check.
     */
    View view;

    /**
     * One shared instance, so removeCallbacks in onThreadChanged can cancel exactly the show that
     * is still waiting.
     */
    private final Runnable showLater = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public ChatInvitationFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_invitation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    /**
     * The join request path takes its id from the "id" argument, not from the ChatThread object.
     */
    public String getThreadId() {
        return getStringParam("id");
    }

    /**
     * Inside a ChatActivity the activity's current thread is used; elsewhere the thread is parsed
     * from the JSON string in the "thread" argument.
     */
    public ChatThread getThread() {
        if (getActivity() instanceof ChatActivity) {
            return ((ChatActivity) getActivity()).getThread();
        } else {
            return JacksonUtils.readAs(getStringParam("thread"), ChatThread.class);
        }
    }

    @Override
    public void onThreadChanged() {
        ChatThread thread = getThread();
        // show the invitation only for 1-1 / group threads the user has been invited to but not yet joined
        if (thread != null && (thread.type == 0 || thread.type == 1) && (thread.condition == 0 || thread.condition == 1) && thread.membershipStatus == 2 && !thread.isJumpstart()) {
            // Example: type 0, condition 1, membershipStatus 2 and not jumpstart shows the banner
            // after 500 ms; the same thread with membershipStatus 1 hides it at once.
            Utils.postDelayed(showLater, 500);
        } else {
            // a show still waiting was for the thread before this change
            Utils.handler.removeCallbacks(showLater);
            hide();
        }
    }

    public void show() {
        // The delayed runnable can fire after the fragment is destroyed, so this returns before
        // any view is touched.
        if (isDestoryed())
            return;
        ChatThread thread = getThread();
        ChatHelper helper = new ChatHelper(getContext());
        MultiAvatarView mav = (MultiAvatarView) view.findViewById(R.id.chat_avatars);
        List<String> avatars = helper.getAvatarList(thread);
        mav.setAvatars(avatars);
        ((TextView) view.findViewById(R.id.title)).setText(helper.getThreadTitle(thread));
        ((TextView) view.findViewById(com.zalterix.lib.R.id.subTitle)).setText(thread.type == 0 ? R.string.chat_invitation_single : R.string.chat_invitation_group);
        // The subtitle above uses the single-chat text only for type 0; every other type gets the
        // group text.
        view.findViewById(com.zalterix.lib.R.id.action).setOnClickListener(this);
        // Repeated calls refresh the avatars and texts but start the fade-in only when the banner
        // was not already visible.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    public void hide() {
        if (isDestoryed())
            return;
        // Only a visible banner is changed and animated, so calling hide twice does nothing the
        // second time.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_fast));
        }
    }

    @Override
    public void onClick(View v) {
        ChatThread thread = getThread();
        // With no thread a tap does nothing: no dialog, no statistics and no request.
        if (thread != null) {
            ProgressDialog dlg = new ProgressDialog(getContext());
            dlg.successListener = new Callback<ApiResponse>() {
                @Override
                public void call(ApiResponse obj) {
                    // The joined status is set on the result of clone rather than on thread
                    // itself.
                    ChatThread t = (ChatThread) thread.clone();
                    // mark the local copy as joined
                    t.membershipStatus = 1;
                    Notification n = new Notification("update", t);
                    sendNotification(n);
                }
            };
            dlg.show();

            // Analytics label: type 0 gives "1-1", 1 gives "Group", 2 gives "Public"; any other
            // type stays "Others".
            String type = "Others";
            if (thread.type == 0) {
                type = "1-1";
            } else if (thread.type == 1) {
                type = "Group";
            } else if (thread.type == 2) {
                type = "Public";
            }
            ((StatisticsService) getService("statistics")).event("Join Chat Thread").userPropInc("Join Chat Thread Total").param("Type", type);
            AccountService account = getService("account");
            String myUid = account.getUserId();
            // Posts to /chat/thread/{id}/member/{uid} on the chat server, where uid is the current
            // account's user id.
            ApiRequest req = ApiRequest.builder().chatServer().post().path("/chat/thread/" + getThreadId() + "/member/" + myUid).build();
            ApiService api = getService("api");
            api.exec(req, dlg.dismissListener);
        }
    }
}

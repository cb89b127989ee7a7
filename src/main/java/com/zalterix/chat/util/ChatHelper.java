/*
 * Works out from a chat thread's member summary who the members other than the signed-in account
 * are, and builds from them the thread's avatar list and fallback title. Both public methods go
 * through others(), so a thread without a member summary gives an empty avatar list and, when it
 * has no title, an empty joined title.
 */
package com.zalterix.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalterix.account.AccountService;
import com.zalterix.model.ChatThread;
import com.zalterix.model.User;
import com.zalterix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatHelper {
    /**
     * Fetched once in the constructor from the app context's "account" service. Its user id is
     * read again on each comparison, so the filter follows whatever account is current at call
     * time.
     */
    final AccountService account;

    public ChatHelper(Context context) {
        account = Utils.getNVContext(context).getService("account");
    }

    // the other members of the thread
    List<User> others(ChatThread thread) {
        // A fresh list is returned each time. A null thread or a null summary leaves it empty
        // rather than null.
        List<User> list = new ArrayList<>();
        if (thread != null && thread.membersSummary != null) {
            for (User u : thread.membersSummary) {
                // The signed-in account's own entry is dropped by comparing uids through
                // Utils.isEquals.
                if (!Utils.isEquals(u.uid, account.getUserId())) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    public List<String> getAvatarList(ChatThread thread) {
        List<String> avatars = new ArrayList<>();
        for (User u : others(thread)) {
            avatars.add(u.icon);
        }
        return avatars;
    }

    // its title, or the other members' nicknames
    public String getThreadTitle(ChatThread thread) {
        if (thread == null) {
            return null;
        }
        if (!TextUtils.isEmpty(thread.title)) {
            return thread.title;
        }
        List<String> names = new ArrayList<>();
        for (User u : others(thread)) {
            names.add(u.nickname);
        }
        // Example: other members named Ann and Bo give "Ann, Bo". A thread with no other members
        // gives the empty string, not null.
        return TextUtils.join(", ", names);
    }
}

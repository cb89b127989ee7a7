/*
 * A chat thread as read from JSON, equal to another when the two share a non-null threadId.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zalterix.util.JacksonUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatThread implements Cloneable {
    public String threadId;
    public String title;
    public String icon;
    // 0: 1-1, 1: group, 2: public
    public int type;
    public int condition;
    // 0: not a member, 1: member, 2: invited
    public int membershipStatus;
    public int membersCount;
    public String uid;
    public List<User> membersSummary;
    public boolean jumpstart;

    public boolean isJumpstart() {
        return jumpstart;
    }

    @Override
    public Object clone() {
        // Copies by writing the thread to a string and reading it back with JacksonUtils, so the
        // copy is a separate object built from that string rather than a field-by-field copy.
        return JacksonUtils.readAs(JacksonUtils.writeAsString(this), ChatThread.class);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatThread && threadId != null && threadId.equals(((ChatThread) o).threadId);
    }

    @Override
    public int hashCode() {
        return threadId == null ? 0 : threadId.hashCode();
    }
}

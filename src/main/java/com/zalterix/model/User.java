/*
 * A user as read from JSON: role codes decide the leader and curator checks, and identity rests on
 * uid alone.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    public static final int ROLE_LEADER = 100;
    public static final int ROLE_CURATOR = 101;
    public static final int ROLE_AGENT = 102;

    public String uid;
    public String nickname;
    public String icon;
    public int role;
    // ISO 8601, the day the user joined the community
    public String createdTime;

    public boolean isLeader() {
        // An agent counts as a leader, and isCurator in turn includes every leader.
        return role == ROLE_LEADER || role == ROLE_AGENT;
    }

    public boolean isCurator() {
        return role == ROLE_CURATOR || isLeader();
    }

    // a uid of zeros stands for nobody
    public static String eliminateZeroUid(String uid) {
        // Removing every 0 and - leaves nothing for e.g. "0000-0000", so that maps to null; "00a0"
        // keeps "a" and is returned whole.
        if (uid == null || uid.replace("0", "").replace("-", "").isEmpty()) {
            return null;
        }
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        // Users with a null uid never equal anything, not even themselves; hashCode gives them 0
        // to match.
        return o instanceof User && uid != null && uid.equals(((User) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}

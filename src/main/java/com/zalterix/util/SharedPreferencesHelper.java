/*
 * Stores and reads back a few values in the preferences from the fragment's "prefs" service. Each
 * save/get pair uses one fixed key.
 */
package com.zalterix.util;

import android.content.SharedPreferences;

import com.zalterix.app.NVFragment;

// what the bottom drawer has shown, and when
public class SharedPreferencesHelper {
    final SharedPreferences prefs;

    public SharedPreferencesHelper(NVFragment fragment) {
        prefs = fragment.getService("prefs");
    }

    public void saveBottomDrawerGlobalShownTime(long time) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value. Times are whatever long the caller passes.
        prefs.edit().putLong("bottomDrawerGlobalShownTime", time).apply();
    }

    public long getBottomDrawerGlobalShownTime() {
        // 0 means no time has been recorded yet.
        return prefs.getLong("bottomDrawerGlobalShownTime", 0);
    }

    public void saveLastAnnouncementShownId(String id) {
        prefs.edit().putString("lastAnnouncementShownId", id).apply();
    }

    public String getLastAnnouncementShownId() {
        // null means no announcement id has been recorded yet.
        return prefs.getString("lastAnnouncementShownId", null);
    }

    public void saveLastAnnouncementToastTime(long time) {
        prefs.edit().putLong("lastAnnouncementToastTime", time).apply();
    }

    public long getLastAnnouncementToastTime() {
        return prefs.getLong("lastAnnouncementToastTime", 0);
    }

    public void saveLastSuggestCommunityShowTime(long time) {
        prefs.edit().putLong("lastSuggestCommunityShowTime", time).apply();
    }

    public long getLastSuggestCommunityShowTime() {
        return prefs.getLong("lastSuggestCommunityShowTime", 0);
    }
}

/*
 * Community push sub-flags; setAllSubSetting sets its single broadcasts flag.
 */
package com.zalterix.master.setting;

public class CommunitySubPushSetting {
    public boolean communityBroadcastsEnabled;

    public void setAllSubSetting(boolean enable) {
        communityBroadcastsEnabled = enable;
    }
}

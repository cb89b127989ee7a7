/*
 * API response with the community push master switch and sub-settings.
 */
package com.zalterix.master.setting;

import com.zalterix.model.api.ApiResponse;

public class CommunityPushResponse extends ApiResponse {

    public boolean pushEnabled;

    public CommunitySubPushSetting pushExtensions;
}

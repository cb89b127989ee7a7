/*
 * Keeps each community's info in shared preferences as JSON under "community_" plus its id:
 * refreshCommunity asks the server's /community/info and stores the reply, and getCommunity reads
 * back whatever was stored last without sending any request.
 */
package com.zalterix.community;

import android.content.SharedPreferences;

import com.zalterix.app.NVContext;
import com.zalterix.model.Community;
import com.zalterix.model.api.CommunityResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

public class CommunityService {
    final NVContext nvContext;
    final SharedPreferences prefs;

    public CommunityService(NVContext nvContext) {
        this.nvContext = nvContext;
        prefs = nvContext.getService("prefs");
    }

    public Community getCommunity(int id) {
        return JacksonUtils.readAs(prefs.getString("community_" + id, null), Community.class);
    }

    /**
     * Asynchronous; a reply without a community leaves the stored copy as it was, so getCommunity
     * keeps answering the older data.
     */
    public void refreshCommunity(final int id) {
        ApiService api = nvContext.getService("api");
        api.exec(ApiRequest.builder().path("/community/info").param("ndcId", id).build(), new ApiResponseListener<CommunityResponse>(CommunityResponse.class) {
            @Override
            public void onFinish(ApiRequest request, CommunityResponse response) throws Exception {
                if (response.community != null) {
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // getCommunity sees the new value right away.
                    prefs.edit().putString("community_" + id, JacksonUtils.writeAsString(response.community)).apply();
                }
            }
        });
    }
}

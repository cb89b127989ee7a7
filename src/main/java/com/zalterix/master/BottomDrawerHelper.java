/*
 * Picks what the bottom drawer should show and reports it through OnStatusChangeListener, or
 * reports nothing. startCheckBottomDrawer first compares the stored shown time with the global
 * interval, then fetches the newest announcement. Only when that announcement is not new does it
 * go on to checkSuggestCommunity, which has its own interval and fetches suggested communities.
 * The stored times and ids are only read here through SharedPreferencesHelper, never written, and
 * both fetches run through the api service.
 */
package com.zalterix.master;

import com.zalterix.app.NVFragment;
import com.zalterix.community.MyCommunityListResponse;
import com.zalterix.model.Blog;
import com.zalterix.model.api.BlogListResponse;
import com.zalterix.util.SharedPreferencesHelper;
import com.zalterix.util.Utils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

// Decides what the bottom drawer shows: a new announcement (1), else suggested communities (2), not too often.
public class BottomDrawerHelper {
    public static final int STATUS_ANNOUNCEMENT = 1;
    public static final int STATUS_SUGGEST_COMMUNITY = 2;
    // the drawer shows at most once in this time, whatever it shows
    public static final long GLOBAL_INTERVAL = 6 * 3600 * 1000L;
    // suggested communities come back after this time
    public static final long SUGGEST_COMMUNITY_INTERVAL = 3 * 24 * 3600 * 1000L;

    public interface OnStatusChangeListener {
        void onStatusChanged(int status, Object data);
    }

    final NVFragment fragment;
    final OnStatusChangeListener listener;
    final SharedPreferencesHelper prefs;

    public BottomDrawerHelper(NVFragment fragment, OnStatusChangeListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        prefs = new SharedPreferencesHelper(fragment);
    }

    public void startCheckBottomDrawer() {
        // If the drawer was last shown two hours ago, 7,200,000 ms is under the 21,600,000 ms of
        // GLOBAL_INTERVAL, so nothing is fetched.
        if (System.currentTimeMillis() - prefs.getBottomDrawerGlobalShownTime() < GLOBAL_INTERVAL) {
            return;
        }
        ApiService api = fragment.getService("api");
        // Asks for a single announcement, the first one the server returns from offset 0.
        api.exec(ApiRequest.builder().path("/announcement").param("start", 0).param("size", 1).build(),
                new ApiResponseListener<BlogListResponse>(BlogListResponse.class) {
                    @Override
                    public void onFinish(ApiRequest request, BlogListResponse response) throws Exception {
                        // A missing or empty list leaves blog null, which isNew rejects, so the
                        // flow falls through to the community suggestions.
                        Blog blog = response.blogList == null || response.blogList.isEmpty() ? null : response.blogList.get(0);
                        if (isNew(blog)) {
                            listener.onStatusChanged(STATUS_ANNOUNCEMENT, blog);
                        } else {
                            checkSuggestCommunity();
                        }
                    }
                });
    }

    /**
     * New means the id differs from the last shown one and the blog was created after the last
     * recorded announcement time; a blog without createdTime never counts.
     */
    boolean isNew(Blog blog) {
        return blog != null && blog.createdTime != null && !Utils.isEquals(blog.blogId, prefs.getLastAnnouncementShownId())
                && blog.createdTime.getTime() > prefs.getLastAnnouncementToastTime();
    }

    void checkSuggestCommunity() {
        // The same kind of gate as the global one, over three days or 259,200,000 ms.
        if (System.currentTimeMillis() - prefs.getLastSuggestCommunityShowTime() < SUGGEST_COMMUNITY_INTERVAL) {
            return;
        }
        ApiService api = fragment.getService("api");
        api.exec(ApiRequest.builder().path("/community/suggested").build(),
                new ApiResponseListener<MyCommunityListResponse>(MyCommunityListResponse.class) {
                    @Override
                    public void onFinish(ApiRequest request, MyCommunityListResponse response) throws Exception {
                        if (response.communityList != null && !response.communityList.isEmpty()) {
                            // The whole response goes to the listener, not just the list.
                            listener.onStatusChanged(STATUS_SUGGEST_COMMUNITY, response);
                        }
                    }
                });
    }
}

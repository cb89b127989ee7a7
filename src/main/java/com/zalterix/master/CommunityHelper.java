/*
 * Builds the intent that opens a community's detail screen, passing its id, the community written
 * as a string by JacksonUtils, and where the user came from.
 */
package com.zalterix.master;

import android.content.Intent;
import android.os.Bundle;

import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.app.NVFragment;
import com.zalterix.community.CommunityDetailFragment;
import com.zalterix.model.Community;
import com.zalterix.util.JacksonUtils;

public class CommunityHelper {
    final NVFragment fragment;

    public CommunityHelper(NVFragment fragment) {
        this.fragment = fragment;
    }

    // the community's detail screen; extras, when given, go with it
    public Intent communityDetailIntent(Community community, String source, Bundle extras) {
        // No community gives a null intent, which callers must check.
        if (community == null) {
            return null;
        }
        Intent intent = FragmentWrapperActivity.intent(CommunityDetailFragment.class);
        intent.putExtra("id", community.ndcId);
        intent.putExtra("community", JacksonUtils.writeAsString(community));
        intent.putExtra("source", source);
        if (extras != null) {
            // These are added last, so an extra with the same key as id, community or source
            // replaces the value set above.
            intent.putExtras(extras);
        }
        return intent;
    }
}

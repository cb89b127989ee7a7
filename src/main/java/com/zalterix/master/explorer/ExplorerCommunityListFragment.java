/*
 * A list screen of communities to explore, paged from the /community/explore path and drawn over
 * the theme background.
 */
package com.zalterix.master.explorer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.zalterix.amino.R;
import com.zalterix.community.CommunityListAdapter;
import com.zalterix.list.NVListFragment;
import com.zalterix.master.MasterThemeHelper;
import com.zalterix.util.http.ApiRequest;

// communities to explore
public class ExplorerCommunityListFragment extends NVListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.explore_communities);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // view here is the FrameLayout root built by NVListFragment.onCreateView, so the
        // background sits behind the list.
        view.setBackground(new MasterThemeHelper(this).getDynamicThemeBg());
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new CommunityListAdapter(this, "Explorer") {
            @Override
            protected ApiRequest createRequest(int start, int size, String stopTime) {
                // Pages by start and size only; stopTime is not sent.
                return ApiRequest.builder().path("/community/explore").param("start", start).param("size", size).build();
            }
        };
    }
}

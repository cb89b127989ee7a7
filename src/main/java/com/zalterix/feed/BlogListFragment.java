package com.zalterix.feed;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.zalterix.list.NVListFragment;

// a tab of posts fed by the server
public abstract class BlogListFragment extends NVListFragment {

    protected abstract String feedPath();

    @Override
    public boolean isSwipeRefresh() {
        return true;
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new BlogListAdapter(this, feedPath());
    }
}

/*
 * Lists announcements as blog entries through BlogListAdapter, loaded from the "/announcement" API
 * path; the screen title is set when the fragment is created.
 */
package com.zalterix.announcement;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.zalterix.amino.R;
import com.zalterix.feed.BlogListAdapter;
import com.zalterix.list.NVListFragment;

// the community's announcements, newest first
public class AnnouncementListFragment extends NVListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.announcements);
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new BlogListAdapter(this, "/announcement");
    }
}

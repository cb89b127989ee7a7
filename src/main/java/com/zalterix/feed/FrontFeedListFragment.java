package com.zalterix.feed;

// the community's featured posts
public class FrontFeedListFragment extends BlogListFragment {

    @Override
    protected String feedPath() {
        return "/feed/featured";
    }
}

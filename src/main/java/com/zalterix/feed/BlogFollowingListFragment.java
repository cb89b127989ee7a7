package com.zalterix.feed;

// posts of the users the account follows
public class BlogFollowingListFragment extends BlogListFragment {

    @Override
    protected String feedPath() {
        return "/feed/blog-following";
    }
}

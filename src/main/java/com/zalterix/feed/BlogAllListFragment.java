/*
 * Feeds BlogListFragment's list from the server's blog-all feed path.
 */
package com.zalterix.feed;

// the latest posts
public class BlogAllListFragment extends BlogListFragment {

    @Override
    protected String feedPath() {
        return "/feed/blog-all";
    }
}

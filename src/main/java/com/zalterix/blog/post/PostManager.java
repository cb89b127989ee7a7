/*
 * Keeps the draft of one post type in the given preferences under "postDraft_" plus the type. The
 * constructor loads the draft, or starts an empty post when nothing can be read. Each save writes
 * the post as JSON and then asks the fragment to update its views.
 */
package com.zalterix.blog.post;

import android.content.SharedPreferences;

import com.zalterix.util.JacksonUtils;

// keeps the draft of one post type in the preferences, so that it comes back after a restart
public class PostManager {
    final SharedPreferences prefs;
    final String key;
    final BlogEditFragment fragment;
    BlogPost post;

    PostManager(BlogEditFragment fragment, SharedPreferences prefs, String type) {
        this.fragment = fragment;
        this.prefs = prefs;
        key = "postDraft_" + type;
        // For type "x" the key is "postDraft_x".
        post = JacksonUtils.readAs(prefs.getString(key, null), BlogPost.class);
        if (post == null) {
            post = new BlogPost();
        }
    }

    public boolean isEdit() {
        return post.blogId != null;
    }

    public BlogPost getPost() {
        return post;
    }

    public void savePost(BlogPost p) {
        // Null keeps the current post, which is still written and the views are still refreshed.
        if (p != null) {
            post = p;
        }
        prefs.edit().putString(key, JacksonUtils.writeAsString(post)).apply();
        fragment.updateViews();
    }

    public void clear() {
        prefs.edit().remove(key).apply();
        // Unlike savePost, clear does not call updateViews.
        post = new BlogPost();
    }
}

package com.zalterix.link.post;

import android.os.Bundle;

import com.zalterix.app.NVActivity;

// a link post: from a shared text, an opened link, or plainly
public class LinkPostActivity extends NVActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LinkEditFragment(), "edit").commit();
        }
    }
}

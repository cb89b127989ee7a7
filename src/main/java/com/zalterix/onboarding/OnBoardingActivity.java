/*
 * Reads a bit mask from the intent's "flags" extra and shows one section per set bit, filling each
 * from JSON in the "community", "message", "users" and "feeds" extras. Sections whose bit is clear
 * are hidden and their extras are not read. The close button ends the screen with RESULT_OK.
 */
package com.zalterix.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVActivity;
import com.zalterix.model.Blog;
import com.zalterix.model.Community;
import com.zalterix.model.User;
import com.zalterix.util.JacksonUtils;

import java.util.List;

// The welcome message with the community's name, the recommended users and posts, as "flags" say.
public class OnBoardingActivity extends NVActivity {
    /**
     * Bits that may be ORed together. For example, flags 6 is 2|4, which shows the welcome and
     * user sections and hides the feeds section.
     */
    public static final int FLAG_WELCOME = 2;
    public static final int FLAG_USERS = 4;
    public static final int FLAG_FEEDS = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);
        // A missing extra gives 0, which hides all three sections.
        int flags = getIntent().getIntExtra("flags", 0);
        show(R.id.welcome_layout, (flags & FLAG_WELCOME) != 0);
        show(R.id.users_layout, (flags & FLAG_USERS) != 0);
        show(R.id.feeds_layout, (flags & FLAG_FEEDS) != 0);
        if ((flags & FLAG_WELCOME) != 0) {
            // readAs gives null for an absent or unreadable extra, and the name line is then left
            // empty.
            Community community = JacksonUtils.readAs(getIntent().getStringExtra("community"), Community.class);
            ((TextView) findViewById(R.id.name)).setText(community == null ? null : getString(R.string.welcome_to, community.name));
            ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("message"));
        }
        if ((flags & FLAG_USERS) != 0) {
            List<User> users = JacksonUtils.readListAs(getIntent().getStringExtra("users"), User.class);
            for (User u : users) {
                // Each user adds one line with its nickname, in list order.
                addLine(R.id.users, u.nickname);
            }
        }
        if ((flags & FLAG_FEEDS) != 0) {
            List<Blog> feeds = JacksonUtils.readListAs(getIntent().getStringExtra("feeds"), Blog.class);
            for (Blog b : feeds) {
                // Each Blog adds one line with its getShowTitle text, in list order.
                addLine(R.id.feeds, b.getShowTitle());
            }
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets RESULT_OK; leaving any other way keeps the activity's
                // default result.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    void show(int id, boolean show) {
        // GONE rather than INVISIBLE, so a hidden section takes no room.
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void addLine(int containerId, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        // Padding here is in pixels, not dp.
        line.setPadding(0, 8, 0, 8);
        ((LinearLayout) findViewById(containerId)).addView(line);
    }
}

/*
 * Hosts the main screen. On first creation it puts the news feed in the main container and adds a
 * view-less dialog fragment whose arguments carry a bitmask of the dialogs it may show.
 * getCurrentFragment finds the page through the "main" tag.
 */
package com.zalterix.amino;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalterix.app.DrawerActivity;

public class MainActivity extends DrawerActivity {
    public static final int FRAGMENT_NEWS_FEED = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores both fragments,
        // and adding them again would duplicate them.
        if (savedInstanceState == null) {
            MainDialogFragment dialogs = new MainDialogFragment();
            Bundle args = new Bundle();
            // The flags are ORed into one int under "flag", to be tested bit by bit by
            // MainDialogFragment.
            args.putInt("flag", MainDialogFragment.UPGRADE | MainDialogFragment.RECOMMEND
                    | MainDialogFragment.WELCOME_MESSAGE | MainDialogFragment.COMMUNITY_PROBATION);
            dialogs.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new NewsFeedFragment(), "main")
                    .add(dialogs, "dialogs")
                    .commit();
        }
    }

    // the page shown: 0 for the news feed
    public int getCurrentFragment() {
        Fragment main = getSupportFragmentManager().findFragmentByTag("main");
        // Returns -1 when the "main" fragment is missing, is of another type, or is not visible.
        return main instanceof NewsFeedFragment && main.isVisible() ? FRAGMENT_NEWS_FEED : -1;
    }
}

/*
 * Base activity for the app. Services are looked up through NVApplication. On first creation it
 * starts the profile, community and configuration refreshes. It reports resume and pause to the
 * application, so the autostart services follow the visible activity. Back presses are offered to
 * the fragments before the default handling runs.
 */
package com.zalterix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalterix.account.AccountService;
import com.zalterix.community.CommunityService;
import com.zalterix.config.ConfigService;

public class NVActivity extends FragmentActivity implements NVContext {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // in this order: the configuration's news wakes the screens, which then have the profile and the community
            ((AccountService) getService("account")).refreshProfile();
            ((CommunityService) getService("community")).refreshCommunity(((ConfigService) getService("config")).getCommunityId());
            ((ConfigService) getService("config")).update();
        }
    }

    @Override
    public <T> T getService(String name) {
        return ((NVApplication) getApplication()).getService(name);
    }

    @Override
    protected void onResume() {
        // The platform's resume runs first, then the application resumes its autostart services.
        super.onResume();
        ((NVApplication) getApplication()).onActivityResume();
    }

    @Override
    protected void onPause() {
        ((NVApplication) getApplication()).onActivityPause();
        // Services are paused before the platform's own pause runs.
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first added fragment that implements FragmentOnBackListener and returns true
        // consumes the press, in the manager's list order; if none does, the default back handling
        // finishes or pops as usual.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentOnBackListener && f.isAdded() && ((FragmentOnBackListener) f).onBackPressed(this)) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }
}

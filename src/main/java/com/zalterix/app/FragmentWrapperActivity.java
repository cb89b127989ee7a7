/*
 * Hosts one fragment, whose class name is carried in the Intent. intent() builds an Intent that
 * names this activity inside a fixed package and stores the fragment's class name. onCreate
 * instantiates that class with all of the Intent's extras as its arguments, including the class
 * name itself. The fragment is added under the tag "content", which getContentFragment uses to
 * find it.
 */
package com.zalterix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

// Shows one fragment, with the Intent's extras as its arguments: every screen is opened this way.
public class FragmentWrapperActivity extends NVActivity {
    public static final String KEY_FRAGMENT = "fragmentClass";
    static final String PACKAGE = "com.zalterix.amino";

    public static Intent intent(Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent();
        // The target is named by package and class strings, so the Intent can be built without a
        // Context.
        intent.setClassName(PACKAGE, FragmentWrapperActivity.class.getName());
        intent.putExtra(KEY_FRAGMENT, fragmentClass.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the "content" fragment, so it is only
        // instantiated on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(KEY_FRAGMENT), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "content").commit();
        }
    }

    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentByTag("content");
    }
}

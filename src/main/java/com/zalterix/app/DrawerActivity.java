/*
 * Base activity that inflates the drawer layout and, on first creation, fills the end-side drawer
 * with LeadersListFragment. It also manages a bottom container. addBottomView replaces the
 * container's content. showBottomLayout makes the container visible and slides it in. The two hide
 * methods remove it at once or after a slide-out. Both fields are set in onCreate, so a subclass
 * must call super.onCreate before it touches the views or the container.
 */
package com.zalterix.app;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalterix.amino.R;
import com.zalterix.members.LeadersListFragment;

// The content, a right drawer with the community's users, and a bottom container that slides up over the content.
public class DrawerActivity extends NVActivity {
    DrawerLayout drawerLayout;
    ViewGroup bottomContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before findViewById; until this runs both fields are null.
        setContentView(R.layout.drawer_activity);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        // Only on first creation, because the fragment manager restores the drawer fragment after
        // recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.right_drawer, new LeadersListFragment(), "rightDrawer").commit();
        }
    }

    public void openRightDrawer() {
        // END is the right side in left-to-right layouts and the left side in right-to-left ones.
        drawerLayout.openDrawer(GravityCompat.END);
    }

    public boolean isRightDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public View getBottomContainer() {
        return bottomContainer;
    }

    public void addBottomView(View view) {
        // The container holds at most one child: the old view is removed before the new one is
        // added.
        bottomContainer.removeAllViews();
        bottomContainer.addView(view);
    }

    public void showBottomLayout(final Animation.AnimationListener listener) {
        // An empty container is not shown, and the listener is never called in that case.
        if (bottomContainer.getChildCount() == 0) {
            return;
        }
        bottomContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        if (listener != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                // as on a device, the start is posted to the looper, not called from inside the draw
                @Override
                public void onAnimationStart(final Animation animation) {
                    // Only the start callback is posted; the end and repeat callbacks are passed
                    // straight through.
                    bottomContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAnimationStart(animation);
                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }
        bottomContainer.startAnimation(anim);
    }

    public void hideBottomLayout() {
        // Stops any slide in progress, so the container does not keep animating after it is
        // hidden.
        bottomContainer.clearAnimation();
        bottomContainer.setVisibility(View.GONE);
    }

    public void hideBottomLayoutWithAnimation(final Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is made GONE only once the slide-out ends, so the animation stays
                // visible; repeats are ignored.
                bottomContainer.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomContainer.startAnimation(anim);
    }
}

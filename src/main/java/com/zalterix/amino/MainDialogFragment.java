/*
 * Shows the main screen's startup prompts one at a time, in a fixed order: an upgrade prompt, then
 * an onboarding screen with recommended users, recommended feeds and a welcome message, then a
 * community probation notice, then a rate prompt, and finally a delayed bottom drawer check on the
 * news feed. The checkpoint Runnable drives the whole sequence. It is posted after each resume,
 * after a tracked dialog is dismissed, after the onboarding activity returns, and when a config
 * publish broadcast arrives. Each run picks the first step that the "flag" param enables and that
 * the boolean fields have not yet marked done, and most steps post checkpoint again when they end.
 * The helper and the receiver are set up in onCreate, so the resume-driven runs depend on it.
 */
package com.zalterix.amino;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVActivity;
import com.zalterix.app.NVApplication;
import com.zalterix.app.NVFragment;
import com.zalterix.community.CommunityService;
import com.zalterix.community.ProbationLogResponse;
import com.zalterix.config.ConfigService;
import com.zalterix.model.Community;
import com.zalterix.model.User;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.model.api.BlogListResponse;
import com.zalterix.model.api.UserListResponse;
import com.zalterix.onboarding.OnBoardingActivity;
import com.zalterix.onboarding.OnBoardingRecommendHelper;
import com.zalterix.rate.RateDialog;
import com.zalterix.util.Callback;
import com.zalterix.util.DateTimeFormatter;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.Utils;
import com.zalterix.util.dialog.AlertDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.http.NameValuePair;

import java.util.List;

public class MainDialogFragment extends NVFragment {

    /**
     * Bit masks tested against the fragment's "flag" int param. For example, a flag of 0x9
     * (UPGRADE | RECOMMEND) enables only the upgrade and recommendation steps, and the welcome,
     * probation and bottom drawer steps stay off.
     */
    public static final int UPGRADE = 0x1;
    public static final int RECOMMEND = 0x8;
    public static final int WELCOME_MESSAGE = 0x20;
    public static final int COMMUNITY_PROBATION = 0x4;
    /**
     * Request code for the onboarding activity; onActivityResult uses it to move on to the next
     * prompt.
     */
    public static final int REQUEST_WELCOME_MESSAGE = 1;
    private MainDialogHelper helper;
    /**
     * Once set, each of these four flags makes checkpoint skip its step for the life of this
     * fragment instance; they are kept only in memory.
     */
    private boolean upgradeShown;
    private boolean welcomeShown;
    private boolean rateShown;
    private boolean probationShown;
    /**
     * The upgrade dialog currently tracked by checkpoint; while it is showing, checkpoint returns
     * without doing anything, and dismissListener clears it.
     */
    private Dialog dialog;
    /**
     * Rebuilt on each checkpoint run that gets past the upgrade step; the recommendation callbacks
     * and startOnBoarding OR their bits into its "flags" extra.
     */
    private Intent mOnBoardingIntent;
    private AlertDialog mAlertDialog;
    /**
     * Ensures the bottom drawer check is posted at most once; onDestroy resets it along with
     * removing the pending Runnable.
     */
    private boolean isBottomDrawerCheckCalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new MainDialogHelper(this);
        // A published config change can enable new prompts, so the receiver re-runs checkpoint; it
        // is unregistered in onDestroy.
        registerLocalReceiver(receiver, new IntentFilter(ConfigService.ACTION_PUBLISH_CHANGED));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Waits 2 seconds after every resume before checking which prompt to show.
        Utils.postDelayed(checkpoint, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Drops a pending run while paused; checkpoint also checks isResumed, because other paths
        // post it too.
        Utils.handler.removeCallbacks(checkpoint);
    }

    @Override
    public void onDestroy() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
        unregisterLocalReceiver(receiver);
        Utils.handler.removeCallbacks(clockInForBottomDrawer);
        isBottomDrawerCheckCalled = false;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the onboarding screen moves the sequence on to the next prompt after 200
        // ms.
        if (requestCode == REQUEST_WELCOME_MESSAGE)
            Utils.postDelayed(checkpoint, 200);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while paused are ignored; onResume will post its own check
            // anyway.
            if (isResumed)
                Utils.postDelayed(checkpoint, 100);
        }
    };

    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The probation AlertDialog also uses this listener but is not stored in the dialog
            // field, so the field is cleared only for the tracked dialog; in both cases the next
            // step runs.
            if (dialog == MainDialogFragment.this.dialog)
                MainDialogFragment.this.dialog = null;
            Utils.postDelayed(checkpoint, 200);
        }
    };

    private boolean isResumed;
    /**
     * Reset at the start of every checkpoint run. recommendFetched is never reset, so the
     * recommendation requests go out at most once per instance.
     */
    boolean showWelcome;
    boolean recommendFollowFinished;
    boolean recommendFeedsFinished;
    boolean recommendFetched;

    private final Runnable checkpoint = new Runnable() {
        @Override
        public void run() {
            // Nothing happens once the fragment is destroyed, while a tracked dialog is up, or
            // while paused.
            if (isDestoryed())
                return;
            if (dialog != null && dialog.isShowing())
                return;
            if (!isResumed)
                return;

            int flag = getIntParam("flag");

            boolean showUpgrade = false;
            boolean forceUpgrade = false;

            showWelcome = false;
            recommendFollowFinished = false;
            recommendFeedsFinished = false;

            if ((flag & UPGRADE) != 0) {
                // A forced upgrade is shown on every run, ignoring upgradeShown and the stored
                // date.
                forceUpgrade = helper.forceUpgrade();
                if (forceUpgrade) {
                    showUpgrade = true;
                } else if (!upgradeShown && helper.hasNewVersion()) {
                    String today = DateTimeFormatter.today();
                    SharedPreferences prefs = getService("prefs");
                    // An optional upgrade appears at most once a day: if the stored date equals
                    // today, it is marked shown without a dialog.
                    if (today.equals(prefs.getString("upgradeShowDate", null))) {
                        upgradeShown = true;
                    } else {
                        showUpgrade = true;
                    }
                }
            }
            if (showUpgrade) {
                dialog = helper.showUpgradeDialog(forceUpgrade);
                dialog.setOnDismissListener(dismissListener);
                upgradeShown = true;
                String today = DateTimeFormatter.today();
                SharedPreferences prefs = getService("prefs");
                // Stores today's date, which the check above reads to hold off the optional
                // upgrade until the next day.
                prefs.edit().putString("upgradeShowDate", today).apply();
            } else {
                AccountService account = getService("account");
                ConfigService config = getService("config");
                CommunityService communityService = getService("community");
                SharedPreferences prefs = account.getPrefs();
                Community community = communityService.getCommunity(config.getCommunityId());

                if ((flag & WELCOME_MESSAGE) != 0) {
                    String msg = config.getString("welcomeMessageText");
                    boolean welcomeEnable = account.hasAccount() && config.getBoolean("welcomeMessageEnabled")
                            && !TextUtils.isEmpty(msg);

                    boolean hasShown = prefs.getBoolean("welcomeShown_" + config.getCommunityId(), false);
                    // The welcome message needs an account, the enabled config flag and non-empty
                    // text; it is kept from repeating per community in the account prefs and per
                    // instance by welcomeShown.
                    showWelcome = !hasShown && welcomeEnable && !welcomeShown;
                }

                mOnBoardingIntent = new Intent(getContext(), OnBoardingActivity.class);
                OnBoardingRecommendHelper onBoardingRecommendHelper = new OnBoardingRecommendHelper(MainDialogFragment.this);
                User user = account == null ? null : account.getUserProfile();
                // The two recommendation requests run in parallel. Each callback marks its half
                // finished and calls tryStartOnBoarding, which acts only after both halves are
                // done. If the welcome message is also due, startOnBoarding adds it to the same
                // screen.
                if (user != null && (flag & RECOMMEND) != 0 && !recommendFetched && onBoardingRecommendHelper.canShowNow()) {
                    ApiRequest recommendFollowRequest = ApiRequest.builder().path("/user-profile/recommended").build();
                    ApiService api = getService("api");
                    api.exec(recommendFollowRequest, new ApiResponseListener<UserListResponse>(UserListResponse.class) {
                        @Override
                        public void onFinish(ApiRequest request, UserListResponse response) throws Exception {
                            super.onFinish(request, response);
                            recommendFollowFinished = true;
                            if (response.userList != null && response.userList.size() != 0) {
                                // OR-ing with the current extra keeps the bit that the other
                                // callback may have set first.
                                mOnBoardingIntent.putExtra("flags", mOnBoardingIntent.getIntExtra("flags", 0) | OnBoardingActivity.FLAG_USERS);
                                mOnBoardingIntent.putExtra("users", JacksonUtils.writeAsString(response.userList));
                            }
                            tryStartOnBoarding();
                        }

                        @Override
                        public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
                            super.onFail(request, code, headers, errMsg, response, exception);
                            recommendFollowFinished = true;
                            tryStartOnBoarding();
                        }
                    });

                    ApiRequest recommendFeedsRequest = ApiRequest.builder().path("/feed/blog-recommended").build();
                    api.exec(recommendFeedsRequest, new ApiResponseListener<BlogListResponse>(BlogListResponse.class) {
                        @Override
                        public void onFinish(ApiRequest request, BlogListResponse response) throws Exception {
                            super.onFinish(request, response);
                            recommendFeedsFinished = true;
                            if (response.blogList != null && response.blogList.size() != 0) {
                                mOnBoardingIntent.putExtra("flags", mOnBoardingIntent.getIntExtra("flags", 0) | OnBoardingActivity.FLAG_FEEDS);
                                mOnBoardingIntent.putExtra("feeds", JacksonUtils.writeAsString(response.blogList));
                            }
                            tryStartOnBoarding();
                        }

                        @Override
                        public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
                            super.onFail(request, code, headers, errMsg, response, exception);
                            recommendFeedsFinished = true;
                            tryStartOnBoarding();
                        }
                    });
                    // Set right away, so a checkpoint run that happens before the responses arrive
                    // does not fetch again.
                    recommendFetched = true;
                } else if (showWelcome) {
                    startOnBoarding();
                } else {
                    // The probation notice is only for a community leader whose community has
                    // probationStatus 1, and appears at most once per instance.
                    boolean showProbation = (flag & COMMUNITY_PROBATION) != 0 && !probationShown && community != null &&
                            community.probationStatus == 1 && user != null && user.isLeader();

                    if (showProbation) {
                        // Asks only for the newest log entry (start 0, size 1); its message
                        // becomes the dialog text.
                        ApiRequest req = ApiRequest.builder().path("/community/probation-log")
                                .param("start", 0)
                                .param("size", 1)
                                .build();
                        ApiService api = getService("api");
                        api.exec(req, new ApiResponseListener<ProbationLogResponse>(ProbationLogResponse.class) {
                            @Override
                            public void onFinish(ApiRequest req, ProbationLogResponse resp) throws Exception {
                                // A zero count or a missing first entry is handled like a failure:
                                // the notice is marked shown and the sequence moves on.
                                if (isDestoryed() || resp.communityProbationLogCount == 0 || resp.communityProbationLogList == null || resp.communityProbationLogList.get(0) == null) {
                                    onFail(req, 0, null, null, resp, null);
                                    return;
                                }
                                mAlertDialog = new AlertDialog(getContext());
                                mAlertDialog.setTitle(getString(R.string.probation_message));
                                mAlertDialog.setMessage(resp.communityProbationLogList.get(0).message);
                                mAlertDialog.setCancelable(false);
                                mAlertDialog.addButton(android.R.string.ok, 0, null);
                                mAlertDialog.setOnDismissListener(dismissListener);
                                mAlertDialog.show();
                                probationShown = true;
                            }

                            // no message to show: the dialogs after it come next
                            @Override
                            public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
                                // Marking the step done makes the next run skip to the rate
                                // prompt.
                                probationShown = true;
                                Utils.postDelayed(checkpoint, 200);
                            }
                        });
                    } else if (!rateShown) {
                        // The rate prompt is offered only when CLIENT_TYPE is 101; for any other
                        // client the step is marked done and skipped.
                        if (NVApplication.CLIENT_TYPE == 101) {
                            helper.showRateDialog(new Callback<RateDialog>() {
                                @Override
                                public void call(RateDialog rateDialog) {
                                    rateShown = true;
                                    // A null result means no dialog was shown, so the next step
                                    // runs after 200 ms instead of waiting for a dismiss.
                                    if (rateDialog != null) {
                                        rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Utils.postDelayed(checkpoint, 200);
                                            }
                                        });
                                    } else {
                                        Utils.postDelayed(checkpoint, 200);
                                    }
                                }
                            });
                        } else {
                            rateShown = true;
                            Utils.postDelayed(checkpoint, 200);
                        }
                    } else {
                        // Final step: every prompt has been handled, so the bottom drawer check is
                        // scheduled once on MainActivity.
                        if (getActivity() instanceof MainActivity && !isBottomDrawerCheckCalled) {
                            // once all dialogs are handled, start the bottom drawer check 5 seconds later
                            Utils.postDelayed(clockInForBottomDrawer, 5000);
                            isBottomDrawerCheckCalled = true;
                        }
                    }
                }
            }
        }
    };

    /**
     * Acts only once both requests are done. If neither returned content, flags is still 0 and
     * checkpoint runs again; because recommendFetched is now true, that run goes to the welcome
     * branch or the later steps.
     */
    private void tryStartOnBoarding() {
        if (recommendFollowFinished && recommendFeedsFinished) {
            if (mOnBoardingIntent.getIntExtra("flags", 0) != 0) {
                startOnBoarding();
            } else {
                Utils.postDelayed(checkpoint, 200);
            }
        }
    }

    private void startOnBoarding() {
        // Returns if paused or destroyed; a later resume runs checkpoint again.
        if (isDestoryed() || !isResumed)
            return;
        ConfigService config = getService("config");
        CommunityService communityService = getService("community");
        AccountService account = getService("account");
        Community community = communityService.getCommunity(config.getCommunityId());
        SharedPreferences prefs = account.getPrefs();
        // showInNow is called only when at least one recommendation bit is set, not for a
        // welcome-only screen.
        if (mOnBoardingIntent.getIntExtra("flags", 0) != 0) {
            OnBoardingRecommendHelper onBoardingRecommendHelper = new OnBoardingRecommendHelper(MainDialogFragment.this);
            onBoardingRecommendHelper.showInNow();
        }
        // Adds the welcome bit, the message text and the community as JSON to whatever the
        // recommendations already put in.
        if (showWelcome) {
            mOnBoardingIntent.putExtra("flags", mOnBoardingIntent.getIntExtra("flags", 0) | OnBoardingActivity.FLAG_WELCOME);
            mOnBoardingIntent.putExtra("message", config.getString("welcomeMessageText"));
            mOnBoardingIntent.putExtra("community", JacksonUtils.writeAsString(community));
        }
        // The screen is launched only from an NVActivity host, and the welcome is recorded as
        // shown only after a launch.
        if (mOnBoardingIntent.getIntExtra("flags", 0) != 0 && getContext() instanceof NVActivity) {
            NVActivity activity = (NVActivity) getContext();
            startActivityForResult(mOnBoardingIntent, REQUEST_WELCOME_MESSAGE);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            if (showWelcome) {
                prefs.edit().putBoolean("welcomeShown_" + config.getCommunityId(), true).apply();
                welcomeShown = true;
            }
        }
    }

    // Asks the news feed on the main tab to start checking its bottom drawer
    private Runnable clockInForBottomDrawer = new Runnable() {
        @Override
        public void run() {
            // Acts only when the news feed tab is current, the fragment tagged "main" is a
            // NewsFeedFragment, and the activity is not finishing; otherwise the check is dropped
            // and not retried.
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.getCurrentFragment() == MainActivity.FRAGMENT_NEWS_FEED) {
                    Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("main");
                    if (fragment instanceof NewsFeedFragment && !mainActivity.isFinishing())
                        ((NewsFeedFragment) fragment).beginToCheckBottom();
                }
            }
        }
    };
}

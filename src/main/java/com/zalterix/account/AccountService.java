/*
 * Reads the signed-in account from the uid held in the app-wide "prefs" service. Each account's
 * own data goes in a separate preferences file named after that uid. The cached profile is stored
 * as JSON under "userProfile" in that file. getUserProfile parses this cached copy. refreshProfile
 * fetches a fresh profile from the "api" service, stores it, and then posts an "update"
 * notification.
 */
package com.zalterix.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalterix.app.NVContext;
import com.zalterix.model.User;
import com.zalterix.model.api.UserResponse;
import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationCenter;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

// Sign-in is not rebuilt: the signed-in account is the uid kept in the preferences.
public class AccountService {
    /**
     * Key under which the app-wide preferences hold the signed-in uid; a missing value means there
     * is no account.
     */
    public static final String KEY_UID = "uid";

    final NVContext nvContext;
    final SharedPreferences prefs;

    public AccountService(NVContext nvContext) {
        this.nvContext = nvContext;
        prefs = nvContext.getService("prefs");
    }

    public String getUserId() {
        return prefs.getString(KEY_UID, null);
    }

    public boolean hasAccount() {
        return getUserId() != null;
    }

    // the signed-in account's own preferences
    public SharedPreferences getPrefs() {
        // String concatenation turns a null uid into "account_null", which is a file of its own,
        // so getUserProfile checks hasAccount before it reads.
        return ((Context) nvContext).getSharedPreferences("account_" + getUserId(), Context.MODE_PRIVATE);
    }

    public User getUserProfile() {
        // Null when no uid is stored; otherwise the JSON saved under "userProfile" is parsed into
        // a User.
        return hasAccount() ? JacksonUtils.readAs(getPrefs().getString("userProfile", null), User.class) : null;
    }

    // loads the profile from the server and tells the screens
    public void refreshProfile() {
        // The uid is captured now so that the answer can be compared with the account that is
        // signed in when it arrives.
        final String uid = getUserId();
        if (uid == null) {
            return;
        }
        ApiService api = nvContext.getService("api");
        api.exec(ApiRequest.builder().path("/user-profile/" + uid).build(), new ApiResponseListener<UserResponse>(UserResponse.class) {
            @Override
            public void onFinish(ApiRequest request, UserResponse response) throws Exception {
                // Skipped when the answer has no profile, or when the uid changed while the
                // request was running, so one account's profile is never written into another
                // account's file.
                if (response.userProfile != null && uid.equals(getUserId())) {
                    getPrefs().edit().putString("userProfile", JacksonUtils.writeAsString(response.userProfile)).apply();
                    // The profile is saved before the notification is posted, so a listener that
                    // calls getUserProfile already sees the new value.
                    NotificationCenter.post(new Notification("update", response.userProfile));
                }
            }
        });
    }
}

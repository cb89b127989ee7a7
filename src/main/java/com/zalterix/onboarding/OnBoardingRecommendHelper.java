/*
 * Keeps in the account preferences the local date on which recommendations last showed.
 */
package com.zalterix.onboarding;

import android.content.SharedPreferences;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVFragment;
import com.zalterix.util.DateTimeFormatter;

// the recommendations are offered at most once a day
public class OnBoardingRecommendHelper {
    static final String KEY = "onBoardingRecommendDate";
    final SharedPreferences prefs;

    public OnBoardingRecommendHelper(NVFragment fragment) {
        prefs = ((AccountService) fragment.getService("account")).getPrefs();
    }

    public boolean canShowNow() {
        // True on a first run, when nothing is stored, and whenever the stored yyyy-MM-dd text
        // differs from today's.
        return !DateTimeFormatter.today().equals(prefs.getString(KEY, null));
    }

    public void showInNow() {
        // Call when the recommendations show, so canShowNow stays false until the local date
        // changes.
        prefs.edit().putString(KEY, DateTimeFormatter.today()).apply();
    }
}

/*
 * Decides on and shows the main screen's upgrade and rate dialogs for one fragment. The installed
 * versionCode is compared with two integers from the "config" service, "minVersionCode" and
 * "latestVersionCode". The upgrade dialog sends the user to the store page. The rate dialog is
 * shown at most once, and a flag in the app-wide preferences records that it was shown.
 */
package com.zalterix.amino;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.zalterix.app.NVFragment;
import com.zalterix.config.ConfigService;
import com.zalterix.rate.RateDialog;
import com.zalterix.util.Callback;
import com.zalterix.util.dialog.AlertDialog;

// The upgrade and rate dialogs of the main screen.
public class MainDialogHelper {
    final NVFragment fragment;

    public MainDialogHelper(NVFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any exception, including one from a fragment with no activity, yields 0.
     */
    int versionCode() {
        try {
            Context c = fragment.getActivity();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A config value read as an int; a missing or non-numeric value counts as 0. Example:
     * installed 40 with "minVersionCode" "42" gives 40 < 42, so an upgrade is forced; with "abc"
     * the limit becomes 0 and nothing is forced.
     */
    int configVersion(String key) {
        String v = ((ConfigService) fragment.getService("config")).getString(key);
        try {
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // below the lowest supported version
    public boolean forceUpgrade() {
        return versionCode() < configVersion("minVersionCode");
    }

    public boolean hasNewVersion() {
        return versionCode() < configVersion("latestVersionCode");
    }

    public static void openStorePage(Context context) {
        // The market: scheme opens the store app's page for this package. NEW_TASK lets a context
        // that is not an activity start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // forced: it stays until the app is upgraded
    public Dialog showUpgradeDialog(final boolean force) {
        final Context context = fragment.getActivity();
        // When forced, dismiss does nothing, so neither button nor any other caller can close the
        // dialog; setCancelable(false) below also blocks the back key and outside touches.
        final AlertDialog dialog = new AlertDialog(context) {
            @Override
            public void dismiss() {
                if (!force) {
                    super.dismiss();
                }
            }
        };
        dialog.setTitle(context.getString(R.string.upgrade_title));
        dialog.setMessage(context.getString(force ? R.string.upgrade_message_force : R.string.upgrade_message));
        dialog.setCancelable(!force);
        if (!force) {
            dialog.addButton(R.string.upgrade_later, 0, null);
        }
        // In forced mode this is the only button, and pressing it leaves the dialog in place.
        dialog.addButton(R.string.upgrade_now, AlertDialog.FLAG_PRIMARY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(context);
            }
        });
        dialog.show();
        return dialog;
    }

    // shows the rate dialog once; the callback hears the dialog, or null when it is not due
    public void showRateDialog(Callback<RateDialog> callback) {
        SharedPreferences prefs = fragment.getService("prefs");
        // Already shown before: the callback gets null and no dialog opens.
        if (prefs.getBoolean("rateDialogShown", false)) {
            callback.call(null);
            return;
        }
        // The flag is written before showing, so even a dialog closed at once never appears again.
        prefs.edit().putBoolean("rateDialogShown", true).apply();
        RateDialog dialog = new RateDialog(fragment.getActivity());
        dialog.show();
        callback.call(dialog);
    }
}

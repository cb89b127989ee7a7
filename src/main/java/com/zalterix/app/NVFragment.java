/*
 * Base fragment for the app. It reaches services through the activity's NVContext and reads its
 * arguments with defaults for missing values. It sets the host's title only when it is the top
 * fragment of a FragmentWrapperActivity. It also wraps local broadcast registration and
 * notification posting.
 */
package com.zalterix.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationCenter;
import com.zalterix.util.Utils;

public class NVFragment extends Fragment {

    public <T> T getService(String name) {
        // A detached fragment has no activity, so null is returned without any lookup.
        NVContext context = getActivity() != null ? Utils.getNVContext(getActivity()) : null;
        return context == null ? null : context.<T>getService(name);
    }

    public String getStringParam(String key) {
        Bundle args = getArguments();
        // Any stored type becomes text: an int 5 gives "5", and a missing key gives null.
        Object value = args == null ? null : args.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getIntParam(String key) {
        Bundle args = getArguments();
        // Missing arguments or a missing key give 0; getBooleanParam likewise gives false.
        return args == null ? 0 : args.getInt(key);
    }

    public boolean getBooleanParam(String key) {
        Bundle args = getArguments();
        return args != null && args.getBoolean(key);
    }

    // the title of the screen that this fragment fills
    public void setTitle(String title) {
        // Nested fragments and fragments hosted by any other activity leave the title alone.
        if (getActivity() instanceof FragmentWrapperActivity && getParentFragment() == null) {
            getActivity().setTitle(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public boolean isDestoryed() {
        return getActivity() == null || isRemoving() || isDetached() || getActivity().isFinishing();
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        // Without an activity there is nothing to unregister through, so the call is skipped.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    public void sendNotification(Notification notification) {
        NotificationCenter.post(notification);
    }

    /**
     * Empty here; a subclass with a scrolling view can override it.
     */
    public void smoothScrollToTop() {
    }
}

/*
 * Listeners are held by weak references, so registering does not keep a screen alive. post calls
 * each one still reachable, in order of registration.
 */
package com.zalterix.notification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// hands each Notification that a screen sends to every live listener (the adapters, the chat activity)
public class NotificationCenter {
    public interface Listener {
        void onNotification(Notification n);
    }

    /**
     * A listener registered twice sits here twice and hears each post twice.
     */
    static final List<WeakReference<Listener>> listeners = new ArrayList<>();

    public static void register(Listener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes every entry for the listener, and also any whose referent is already gone.
     */
    public static void unregister(Listener listener) {
        for (Iterator<WeakReference<Listener>> it = listeners.iterator(); it.hasNext(); ) {
            Listener l = it.next().get();
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    public static void post(Notification n) {
        // Iterates a copy so a listener may register or unregister from inside onNotification
        // without a ConcurrentModificationException.
        for (WeakReference<Listener> ref : new ArrayList<>(listeners)) {
            Listener l = ref.get();
            if (l != null) {
                l.onNotification(n);
            }
        }
    }
}

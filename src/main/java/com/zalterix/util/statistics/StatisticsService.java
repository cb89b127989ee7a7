/*
 * Records analytics events in two steps: event() hands back an Event for the caller to fill in,
 * and a task queued on Utils.handler sends it later. Sending adds one to a preference counter for
 * each user property the event marks, then logs the event and passes it to FlurryAgent.
 * getUserProp reads those counters back, with 0 for a property never counted.
 */
package com.zalterix.util.statistics;

import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.zalterix.app.NVContext;
import com.zalterix.util.Log;
import com.zalterix.util.Utils;

import java.util.HashMap;
import java.util.Map;

// Events go to Flurry, the served analytics package; user-property counts are kept in the preferences.
public class StatisticsService {
    final SharedPreferences prefs;

    public StatisticsService(NVContext context) {
        prefs = context.getService("prefs");
    }

    // the event is sent once the caller has added its parameters, at the end of this turn of the main loop
    public Event event(String name) {
        final Event event = new Event(name);
        Utils.handler.post(new Runnable() {
            @Override
            public void run() {
                send(event);
            }
        });
        return event;
    }

    void send(Event event) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String prop : event.userPropIncs.keySet()) {
            // Each marked property rises by exactly one per event, however often userPropInc named
            // it, because the map holds a name only once; e.g. a stored 3 becomes 4.
            editor.putInt("userProp." + prop, getUserProp(prop) + 1);
        }
        editor.apply();
        Log.i("statistics", event.name + " " + event.params);
        FlurryAgent.logEvent(event.name, event.params);
    }

    public int getUserProp(String name) {
        return prefs.getInt("userProp." + name, 0);
    }

    public static class Event {
        final String name;
        final Map<String, String> params = new HashMap<>();
        /**
         * Only the keys matter here, since userPropInc only ever stores true.
         */
        final Map<String, Boolean> userPropIncs = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Event source(String source) {
            return param("Source", source);
        }

        public Event userPropInc(String prop) {
            userPropIncs.put(prop, true);
            return this;
        }
    }
}

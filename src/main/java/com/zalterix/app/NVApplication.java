/*
 * Acts as the app-wide service registry. getService creates each named service on first request
 * and caches it in a map shared by all callers. Autostart providers instead create their services
 * eagerly in onCreate and start them. They then get resume and pause calls from NVActivity, and
 * stop and destroy calls on termination.
 */
package com.zalterix.app;

import android.app.Application;
import android.content.Context;

import com.zalterix.account.AccountService;
import com.zalterix.community.CommunityService;
import com.zalterix.config.ConfigService;
import com.zalterix.master.language.MasterLanguageServiceProvider;
import com.zalterix.photos.PhotoManager;
import com.zalterix.services.AutostartServiceProvider;
import com.zalterix.util.gif.GifLoader;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.statistics.StatisticsService;
import com.zalterix.youtube.YoutubeService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NVApplication extends Application implements NVContext {
    // 101: the client of one community
    public static int CLIENT_TYPE = 101;

    /**
     * Accessed under its own lock in onCreate and getService, so two threads asking for the same
     * name get one instance.
     */
    final HashMap<String, Object> services = new HashMap<>();
    /**
     * Insertion order is kept, so providers are created, started, resumed, paused and stopped in
     * the order they were added.
     */
    final LinkedHashMap<String, AutostartServiceProvider> autostart = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        autostart.put("language", new MasterLanguageServiceProvider());
        for (Map.Entry<String, AutostartServiceProvider> e : autostart.entrySet()) {
            Object service = e.getValue().create(this);
            // Only the put is locked; start runs outside the lock, so getService can return the
            // service before start has finished.
            synchronized (services) {
                services.put(e.getKey(), service);
            }
            e.getValue().start(this, service);
        }
    }

    @Override
    public void onTerminate() {
        for (Map.Entry<String, AutostartServiceProvider> e : autostart.entrySet()) {
            // For each provider, stop comes before destroy; getService returns the cached instance
            // made in onCreate.
            e.getValue().stop(this, getService(e.getKey()));
            e.getValue().destroy(this, getService(e.getKey()));
        }
        super.onTerminate();
    }

    // called by NVActivity as it resumes and pauses
    void onActivityResume() {
        for (Map.Entry<String, AutostartServiceProvider> e : autostart.entrySet()) {
            e.getValue().resume(this, getService(e.getKey()));
        }
    }

    void onActivityPause() {
        for (Map.Entry<String, AutostartServiceProvider> e : autostart.entrySet()) {
            e.getValue().pause(this, getService(e.getKey()));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(String name) {
        synchronized (services) {
            Object service = services.get(name);
            // A name that createService does not know returns null and is not cached, so every
            // later call for it tries createService again.
            if (service == null) {
                service = createService(name);
                if (service != null) {
                    services.put(name, service);
                }
            }
            return (T) service;
        }
    }

    /**
     * Protected so that a subclass can add names; "prefs" yields the app-wide "amino" preferences
     * file, separate from AccountService's per-account files.
     */
    protected Object createService(String name) {
        switch (name) {
            case "prefs":
                return getSharedPreferences("amino", Context.MODE_PRIVATE);
            case "account":
                return new AccountService(this);
            case "config":
                return new ConfigService(this);
            case "community":
                return new CommunityService(this);
            case "api":
                return new ApiService(this);
            case "statistics":
                return new StatisticsService(this);
            case "photo":
                return new PhotoManager(this);
            case "youtube":
                return new YoutubeService(this);
            case "gifLoader":
                return new GifLoader(this);
            default:
                return null;
        }
    }
}

/*
 * Provides the app's settings from resources and SharedPreferences, and a community configuration
 * JSON object fetched from the server. That object is cached both in memory and in preferences.
 * configuration() loads the stored copy lazily, and getString, getBoolean and getTheme read keys
 * from it, falling back when a key or the whole object is missing. update() replaces the object
 * with the server's copy and sends a local ACTION_PUBLISH_CHANGED broadcast when
 * "latestVersionCode" changes from a previously stored value.
 */
package com.zalterix.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalterix.amino.R;
import com.zalterix.app.NVContext;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

// The app's settings (community id, server addresses) and the community's configuration from the server.
public class ConfigService {
    public static final String KEY_API_SERVER = "apiServer";
    public static final String KEY_CHAT_SERVER = "chatServer";
    public static final String KEY_CONFIGURATION = "configuration";
    public static final String ACTION_PUBLISH_CHANGED = "com.zalterix.action.GOOGLE_PLAY_PUBLISH_CHANGED";

    /**
     * The NVContext passed in is cast to Context, so it has to be both.
     */
    final Context context;
    final SharedPreferences prefs;
    ObjectNode configuration;

    public ConfigService(NVContext nvContext) {
        context = (Context) nvContext;
        prefs = nvContext.getService("prefs");
    }

    public int getCommunityId() {
        return context.getResources().getInteger(R.integer.community_id);
    }

    public String getApiServer() {
        return prefs.getString(KEY_API_SERVER, context.getString(R.string.default_api_server));
    }

    public String getChatServer() {
        // With no stored chat server, the API server is used, and that in turn falls back to the
        // default_api_server resource.
        return prefs.getString(KEY_CHAT_SERVER, getApiServer());
    }

    /**
     * When nothing is stored, an empty node is returned without being cached, so the next call
     * reads the preferences again.
     */
    ObjectNode configuration() {
        if (configuration == null) {
            configuration = JacksonUtils.readAs(prefs.getString(KEY_CONFIGURATION, null), ObjectNode.class);
        }
        return configuration == null ? JacksonUtils.createObjectNode() : configuration;
    }

    // reads the community's configuration from the server; a new latest version is told to the screens
    public void update() {
        ApiService api = ((NVContext) context).getService("api");
        api.exec(ApiRequest.builder().path("/community/configuration").build(),
                new ApiResponseListener<ConfigurationResponse>(ConfigurationResponse.class) {
                    @Override
                    public void onFinish(ApiRequest request, ConfigurationResponse response) throws Exception {
                        if (response.configuration == null) {
                            return;
                        }
                        // The old value is read only if a configuration was stored before. On a
                        // first fetch oldLatest stays null, so no broadcast is sent.
                        String oldLatest = prefs.contains(KEY_CONFIGURATION) ? getString("latestVersionCode") : null;
                        // The field is replaced before the second getString, so that read sees the
                        // server's new value.
                        configuration = response.configuration;
                        prefs.edit().putString(KEY_CONFIGURATION, configuration.toString()).apply();
                        // Example: a stored "41" and a received "42" broadcast, and so does a
                        // received copy without the key. A received "41" does not broadcast, and
                        // neither does a stored copy that lacked the key.
                        if (oldLatest != null && !oldLatest.equals(getString("latestVersionCode"))) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PUBLISH_CHANGED));
                        }
                    }
                });
    }

    public static class ConfigurationResponse extends ApiResponse {
        public ObjectNode configuration;
    }

    public String getString(String key) {
        JsonNode node = configuration().get(key);
        // A JSON null counts as absent. Other nodes become text through asText, so a number 5
        // reads as "5".
        return node == null || node.isNull() ? null : node.asText();
    }

    public boolean getBoolean(String key) {
        JsonNode node = configuration().get(key);
        // A missing key gives false. Otherwise Jackson's asBoolean decides, so a JSON true gives
        // true.
        return node != null && node.asBoolean();
    }

    public Theme getTheme() {
        String color = getString("colorPrimary");
        // colorPrimary is parsed as a color string such as "#FF8800". Without it, the
        // theme_primary resource color is used.
        return new Theme(color == null ? context.getResources().getColor(R.color.theme_primary) : Color.parseColor(color));
    }

    public static class Theme {
        final int colorPrimary;

        Theme(int colorPrimary) {
            this.colorPrimary = colorPrimary;
        }

        public int colorPrimary() {
            return colorPrimary;
        }
    }
}

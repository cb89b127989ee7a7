/*
 * Fetches playable streams for a YouTube video id from a server whose base address comes from the
 * preferences, falling back to a string resource. exec registers the callback under the video id
 * and fetches on one background thread; deliver then moves back to Utils.handler to parse the
 * reply and call onFinish or onFail. The pending map is the shared state: a callback is answered
 * only while it is still registered and is removed when answered. So abort silences it, and a
 * callback that calls exec twice for the same video hears only the first reply.
 */
package com.zalterix.youtube;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalterix.amino.R;
import com.zalterix.app.NVContext;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.UriUtils;
import com.zalterix.util.Utils;
import com.zalterix.util.http.ApiService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Asks the YouTube address of the settings for a video's streams; one pending answer per video and callback.
public class YoutubeService {
    public static final String KEY_YOUTUBE_SERVER = "youtubeServer";

    final Context context;
    final SharedPreferences prefs;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    // the callbacks waiting for each video
    final Map<String, Set<YoutubeVideoCallback>> pending = new HashMap<>();

    public YoutubeService(NVContext nvContext) {
        context = (Context) nvContext;
        prefs = nvContext.getService("prefs");
    }

    String address() {
        // The address is read on every call, so a changed preference applies to the next request.
        return prefs.getString(KEY_YOUTUBE_SERVER, context.getString(R.string.default_youtube_server));
    }

    public boolean isAvailable() {
        // exec does not check this itself; callers are expected to ask first.
        return !address().isEmpty();
    }

    public void exec(final String videoId, final YoutubeVideoCallback callback) {
        if (!pending.containsKey(videoId)) {
            pending.put(videoId, new HashSet<YoutubeVideoCallback>());
        }
        pending.get(videoId).add(callback);
        final String url = address() + "/youtube/video?id=" + UriUtils.encodeURIComponent(videoId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // code stays -1 when no status is read before a failure, and onFail then receives
                // -1.
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which may be null,
                    // so a server's error body can still reach onFail.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? null : ApiService.read(in);
                } catch (Exception e) {
                    // Any failure becomes a small JSON body whose message is the exception's class
                    // name, so deliver handles it like a server error, e.g. message
                    // "SocketTimeoutException".
                    body = "{\"message\":\"" + e.getClass().getSimpleName() + "\"}";
                }
                deliver(videoId, callback, code, body);
            }
        });
    }

    void deliver(final String videoId, final YoutubeVideoCallback callback, final int code, final String body) {
        Utils.handler.post(new Runnable() {
            @Override
            public void run() {
                // A callback that was aborted, or already answered, is dropped here; a successful
                // remove is what lets the answer through.
                if (!pending.containsKey(videoId) || !pending.get(videoId).remove(callback)) {
                    return;
                }
                // Only a 200 reply is parsed, and success also needs a first stream with a URL.
                // Anything else goes to onFail with the body's "message" field, or with null when
                // the body is not JSON or has no such field.
                YoutubeVideoList list = code == 200 ? JacksonUtils.readAs(body, YoutubeVideoList.class) : null;
                if (list != null && list.getUrl() != null) {
                    callback.onFinish(videoId, list);
                } else {
                    JsonNode error = JacksonUtils.readAs(body, JsonNode.class);
                    callback.onFail(videoId, code, error == null ? null : error.path("message").asText(null));
                }
            }
        });
    }

    // the callback will not hear of this video
    public void abort(String videoId, YoutubeVideoCallback callback) {
        if (pending.containsKey(videoId)) {
            // Removing the callback is what makes deliver drop the answer; the request itself
            // still runs on the executor.
            pending.get(videoId).remove(callback);
        }
    }

}

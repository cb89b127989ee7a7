/*
 * Pulls a video id out of a link and opens it through an ACTION_VIEW intent, skipping the id
 * currently set as blocked.
 */
package com.zalterix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YoutubeUtils {
    // the video that plays inside the app now, which the feed does not start a second time
    static String blockVideoId;

    public static String getYoutubeVideoIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("ytv://")) {
            return url.substring("ytv://".length());
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        if (host.endsWith("youtu.be")) {
            return uri.getLastPathSegment();
        }
        if (host.endsWith("youtube.com")) {
            return uri.getQueryParameter("v");
        }
        return null;
    }

    public static void setBlockVideoId(String videoId) {
        // Only one id is held at a time, and null clears the block.
        blockVideoId = videoId;
    }

    public static boolean isBlockVideoId(String videoId) {
        return blockVideoId != null && blockVideoId.equals(videoId);
    }

    public static void openYoutubeVideo(Context context, String url, boolean newTask) {
        String videoId = getYoutubeVideoIdFromUrl(url);
        // Nothing opens for an unrecognised link or for the blocked id.
        if (videoId == null || isBlockVideoId(videoId)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

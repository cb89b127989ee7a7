/*
 * Receives from YoutubeService either a video's stream list or a failure code and message.
 */
package com.zalterix.youtube;

public interface YoutubeVideoCallback {
    void onFinish(String videoId, YoutubeVideoList list);

    void onFail(String videoId, int code, String message);
}

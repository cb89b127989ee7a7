/*
 * Holds a video's URI and its playback status, which is one of the five STATUS_ constants; a new
 * Video starts as STATUS_PREPARING.
 */
package com.zalterix.media;

import android.net.Uri;

// the video a NVMediaPlayView holds, and where it stands
public class Video {
    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_STOPPED = 4;

    public final Uri videoUri;
    public int status = STATUS_PREPARING;

    public Video(Uri videoUri) {
        this.videoUri = videoUri;
    }
}

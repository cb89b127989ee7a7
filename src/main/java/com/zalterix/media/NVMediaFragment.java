/*
 * Hosts one video player with a mute toggle, a playback-time label and an overlay frame that can
 * be placed over any screen rectangle. The URL comes from the fragment parameter VIDEO_KEY_URL in
 * onViewCreated. Changes to the URL, the hidden flag and the pause state, and the player's onPlay
 * callback, all go through updateVideo. updateVideo decides whether to pause, stop, resume or load
 * a new URI, and it sets the layout's visibility. The player reports back through the status and
 * progress listener methods. Because updateVideo uses mediaPlayView and videoLayout, setVideoUrl
 * and setVideoHidden may only be called after onCreateView.
 */
package com.zalterix.media;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.util.Utils;
import com.zalterix.util.gif.GifLoader;

import java.util.HashMap;
import java.util.Locale;

public class NVMediaFragment extends NVFragment implements NVMediaStatusListener, NVMediaPlayView.MediaProgressListener {
    public static final String VIDEO_KEY_URL = "video_key_url";
    private View rootView;
    private View videoLayout;
    protected View overlayLayout;
    private NVMediaPlayView mediaPlayView;
    private boolean isHidden;
    private boolean isPlaying;
    private long pauseTime;
    private boolean isPaused;
    private String videoUrl;
    private TextView curTimeTextView;
    private ImageView volumeIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_play_layout, container, false);
        videoLayout = rootView.findViewById(R.id.media_play_frame);
        overlayLayout = rootView.findViewById(R.id.media_overlay_frame);
        mediaPlayView = (NVMediaPlayView) videoLayout.findViewById(R.id.media_play_view);
        mediaPlayView.setMediaProgressListener(this);

        volumeIcon = (ImageView) videoLayout.findViewById(R.id.volume_controller);
        videoLayout.findViewById(R.id.volumn_hit_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subtracting from 1 swaps a volume of 0 and a volume of 1, so each tap mutes or
                // unmutes the video.
                mediaPlayView.setVolume(1 - mediaPlayView.getVolume());
                updateVolumeView();
            }
        });

        curTimeTextView = (TextView) videoLayout.findViewById(R.id.volume_controller_time_current);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaPlayView.setMediaStatusListener(this);
        String url = getStringParam(VIDEO_KEY_URL);
        setVideoUrl(url);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayView != null) {
            mediaPlayView.stopPlayback();
            mediaPlayView.releasePlayer();
            mediaPlayView.releaseSurfacce();
        }
        // With the field nulled, updateVolumeView and getCurrentVideoStatus skip the released
        // player.
        mediaPlayView = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // pauseTime starts at 0, so on the first resume this difference is the whole time since
        // boot. The video is therefore muted whenever that time exceeds 30000 ms.
        long time = SystemClock.elapsedRealtime() - pauseTime;
        if (time < 0 || time > 30000) { // 暂停时长超过 30s
            mediaPlayView.setVolume(0);
            updateVolumeView();
        }
        updateVideo();
    }

    @Override
    public void onPause() {
        isPaused = true;
        // isPaused must be set before updateVideo so that it takes the pause branch. The timestamp
        // is taken only after that, for onResume to measure.
        updateVideo();
        pauseTime = SystemClock.elapsedRealtime();
        super.onPause();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        updateVideo();
    }

    public boolean isVideoHidden() {
        return isHidden;
    }

    public void setVideoHidden(boolean videoHidden) {
        this.isHidden = videoHidden;
        updateVideo();
    }

    private void updateVideo() {
        boolean visible;
        // When there is no URL, a video that is playing is paused, and in any other state the
        // player is stopped.
        if (TextUtils.isEmpty(videoUrl)) {
            visible = false;
            Video video = mediaPlayView.getCurPlayingVideo();
            if (video != null && video.status == Video.STATUS_PLAYING) {
                mediaPlayView.pause();
            } else {
                mediaPlayView.stopPlayback();
            }
        } else {
            if (isHidden || isPaused) { // 隐藏或者pause
                // In this branch the layout ends up visible only when isHidden is set.
                visible = isHidden;
                mediaPlayView.pause();
            } else {
                Uri uri = Uri.parse(videoUrl);
                Video video = mediaPlayView.getCurPlayingVideo();
                if (video != null && Utils.isEquals(uri, video.videoUri) && (video.status == Video.STATUS_PLAYING || video.status == Video.STATUS_PAUSED)) { // 相同的uri，直接启动
                    mediaPlayView.start();
                } else { // 否则重新设置uri并play
                    HashMap<String, String> extraHeaders = new HashMap<>(1);
                    extraHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:48.0) Gecko/20100101 Firefox/48.0");
                    mediaPlayView.setVideoURI(uri, extraHeaders);
                    mediaPlayView.start();
                    // The flag is cleared for the new URI, and onPlay sets it again once the
                    // player reports playback. onPlay then calls updateVideo, which finds the same
                    // URI already playing and only calls start.
                    isPlaying = false;
                }
                visible = true;
            }
        }
        videoLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Scratch buffer for getLocationInView, reused on every setVideoGlobalRect call.
     */
    private final int[] position = new int[2];

    /**
     * Turns a rectangle given in window-level coordinates into margins relative to rootView by
     * subtracting rootView's offset. Example: left=100, top=300, right=500, bottom=525 with
     * rootView at (20, 200) gives margins 80 and 100 and a size of 400x225. The same values are
     * applied to the video and overlay frames so that the two stay aligned.
     */
    public void setVideoGlobalRect(int left, int top, int right, int bottom) {
        getLocationInView(rootView, null, position);
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) videoLayout.getLayoutParams());
        lp.leftMargin = left - position[0];
        lp.topMargin = top - position[1];
        lp.width = right - left;
        lp.height = bottom - top;
        videoLayout.setLayoutParams(lp);

        lp = ((FrameLayout.LayoutParams) overlayLayout.getLayoutParams());
        lp.leftMargin = left - position[0];
        lp.topMargin = top - position[1];
        lp.width = right - left;
        lp.height = bottom - top;
        overlayLayout.setLayoutParams(lp);
    }

    private void updateVolumeView() {
        if (mediaPlayView != null) {
            if (mediaPlayView.getVolume() == 0) {
                volumeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_volume_off));
            } else {
                // Any volume other than 0 shows the animated equalizer GIF loaded through the
                // context's gifLoader service.
                GifLoader gifLoader = Utils.getNVContext(getContext()).getService("gifLoader");
                Drawable gif = gifLoader.getLocalGifDrawable("assets://equalizer.gif");
                volumeIcon.setImageDrawable(gif);
            }
        }
    }

    @Override
    public void onPlay() {
        isPlaying = true;
        updateVideo();
    }

    @Override
    public void onBuffingStart() {

    }

    @Override
    public void onBuffingEnd() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onReset() {
        // The volume icon is refreshed from the player's volume when the player resets.
        updateVolumeView();
    }

    @Override
    public void onMediaProgress(int curTime) {
        if (curTimeTextView != null) {
            // curTime is in milliseconds. For example, 3725500 gives 3725 s, so h=1, m=2 and s=5,
            // shown as "1:02:05". 65000 gives h=0 and is shown as "01:05".
            int second = curTime / 1000;
            int s = second % 60;
            int m = second / 60 % 60;
            int h = second / (60 * 60);
            String txt;
            if (h > 0) {
                txt = String.format(Locale.US, "%d:%02d:%02d", h, m, s);
            } else {
                txt = String.format(Locale.US, "%02d:%02d", m, s);
            }
            curTimeTextView.setText(txt);
        }

    }

    /**
     * Returns STOPPED when the fragment has been destroyed or when the player holds no video.
     */
    public int getCurrentVideoStatus() {
        if (mediaPlayView != null && mediaPlayView.getCurPlayingVideo() != null) {
            return mediaPlayView.getCurPlayingVideo().status;
        }
        return Video.STATUS_STOPPED;
    }

    /**
     * Sums getLeft/getTop up the parent chain, so the result reflects layout positions only. With
     * a null targetView the walk runs to the topmost View ancestor. The walk stops at a parent
     * that is not a View or that is the view itself, which avoids a self-referencing loop.
     */
    public static void getLocationInView(View currentView, View targetView, int[] result) {
        int left = 0, top = 0;
        // 逐级累加到targetView（或根部）的偏移
        while (currentView != null && currentView != targetView) {
            left += currentView.getLeft();
            top += currentView.getTop();
            ViewParent viewParent = currentView.getParent();
            if (viewParent instanceof View && viewParent != currentView) {
                currentView = (View) viewParent;
            } else {
                currentView = null;
            }
        }
        result[0] = left;
        result[1] = top;
    }
}

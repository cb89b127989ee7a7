/*
 * Plays one video on a SurfaceView through a MediaPlayer. setVideoURI releases any earlier player,
 * builds a new one with the current volume and surface, and prepares it asynchronously. The
 * player's callbacks move the Video object's status and tell the NVMediaStatusListener. start,
 * pause and stopPlayback act on that status, and while a video plays a handler tick reports the
 * position every 500 ms. The surface callbacks keep the SurfaceHolder, so a player gets its
 * display whether it is created before or after the surface.
 */
package com.zalterix.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalterix.util.Utils;

import java.util.Map;

// A video view over Android's MediaPlayer: one video at a time, its status, volume and progress ticks.
public class NVMediaPlayView extends SurfaceView implements SurfaceHolder.Callback {
    static final long PROGRESS_INTERVAL = 500;

    public interface MediaProgressListener {
        void onMediaProgress(int curTime);
    }

    MediaPlayer player;
    Video video;
    boolean startWhenReady;
    float volume = 1;
    SurfaceHolder surface;
    MediaProgressListener progressListener;
    NVMediaStatusListener statusListener;

    /**
     * Runs on Utils.handler and reposts itself only while the video is playing, so pausing,
     * completing or releasing ends the chain at the next tick.
     */
    final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && video != null && video.status == Video.STATUS_PLAYING) {
                if (progressListener != null) {
                    progressListener.onMediaProgress(player.getCurrentPosition());
                }
                Utils.handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public NVMediaPlayView(Context context) {
        this(context, null);
    }

    public NVMediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setMediaProgressListener(MediaProgressListener listener) {
        progressListener = listener;
    }

    public void setMediaStatusListener(NVMediaStatusListener listener) {
        statusListener = listener;
    }

    public Video getCurPlayingVideo() {
        return video;
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        releasePlayer();
        video = new Video(uri);
        // A new video never inherits a pending start from the previous one.
        startWhenReady = false;
        player = new MediaPlayer();
        player.setVolume(volume, volume);
        // Without a surface yet, surfaceCreated attaches the display later.
        if (surface != null) {
            player.setDisplay(surface);
        }
        // The callbacks capture this player and this video, so events from a released player only
        // touch its own Video object. The prepared callback starts playback only while mp is still
        // the current player.
        final MediaPlayer mp = player;
        final Video v = video;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // Prepared counts as paused, the status from which start plays.
                v.status = Video.STATUS_PAUSED;
                if (statusListener != null) {
                    statusListener.onReady();
                }
                if (startWhenReady && mp == player) {
                    start();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (statusListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    statusListener.onBuffingStart();
                } else if (statusListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    statusListener.onBuffingEnd();
                }
                return false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                v.status = Video.STATUS_ERROR;
                if (statusListener != null) {
                    statusListener.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                // After completion the status is STOPPED, which start ignores, so a replay needs a
                // new setVideoURI.
                v.status = Video.STATUS_STOPPED;
                if (statusListener != null) {
                    statusListener.onComplete();
                }
            }
        });
        try {
            player.setDataSource(getContext(), uri, headers);
            player.prepareAsync();
        } catch (Exception e) {
            video.status = Video.STATUS_ERROR;
            if (statusListener != null) {
                statusListener.onError();
            }
        }
        if (statusListener != null) {
            statusListener.onReset();
        }
    }

    public void start() {
        if (player == null || video == null) {
            return;
        }
        // Before preparation finishes, the start is only remembered, and onPrepared performs it.
        if (video.status == Video.STATUS_PREPARING) {
            startWhenReady = true;
        } else if (video.status == Video.STATUS_PAUSED) {
            player.start();
            video.status = Video.STATUS_PLAYING;
            // Removing first keeps a single tick chain even if start runs again.
            Utils.handler.removeCallbacks(progressTick);
            Utils.handler.post(progressTick);
            if (statusListener != null) {
                statusListener.onPlay();
            }
        }
    }

    public void pause() {
        // This also cancels a start still waiting for preparation.
        startWhenReady = false;
        if (player != null && video != null && video.status == Video.STATUS_PLAYING) {
            player.pause();
            video.status = Video.STATUS_PAUSED;
        }
    }

    public void stopPlayback() {
        if (player != null) {
            // onReset fires only when a player existed.
            releasePlayer();
            if (statusListener != null) {
                statusListener.onReset();
            }
        }
    }

    public void releasePlayer() {
        Utils.handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        if (video != null) {
            // The Video object is kept, so getCurPlayingVideo still returns it with status
            // STOPPED.
            video.status = Video.STATUS_STOPPED;
        }
    }

    public void releaseSurfacce() {
        surface = null;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }
}

package com.zalterix.media;

public interface NVMediaStatusListener {
    void onPlay();

    void onBuffingStart();

    void onBuffingEnd();

    void onError();

    void onComplete();

    // prepared, ready to play
    void onReady();

    // a new video was set, or the old one stopped
    void onReset();
}

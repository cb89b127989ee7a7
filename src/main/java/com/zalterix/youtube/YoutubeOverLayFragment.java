/*
 * Plays a YouTube video in an overlay placed over whichever list cell's thumbnail sits nearest the
 * vertical center of a host list. attachToListView registers scroll and overscroll listeners, and
 * each event runs updateVideo. updateVideo finds tagged cells through YoutubeFeedHelper, hides the
 * chosen thumbnail's play button, asks the youtube service for a URL through setVideoId and sets
 * the overlay rectangle. The service answers through onFinish or onFail. The fields videoId,
 * imageView and savedHidePlayButton are shared by these paths, and the saved play-button flag is
 * put back whenever the tracked thumbnail is dropped.
 */
package com.zalterix.youtube;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.zalterix.amino.R;
import com.zalterix.media.NVMediaFragment;
import com.zalterix.util.Log;
import com.zalterix.util.Utils;
import com.zalterix.util.YoutubeUtils;
import com.zalterix.widget.NVImageView;
import com.zalterix.widget.NVListView;

import java.util.HashMap;

public class YoutubeOverLayFragment extends NVMediaFragment implements YoutubeVideoCallback {

    private final static boolean YOUTUBE_ATTACH_ENABLE = true;

    YoutubeService youtubeService;

    private String videoId;
    private ListView hostListView;
    private View progressView;
    private NVImageView imageView;
    private boolean savedHidePlayButton;
    private String videoUrl;
    private int overscrollY;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service may be null, and setVideoId and updateVideo both check for that before using
        // it.
        youtubeService = getService("youtube");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.media_progress);
        view.findViewById(R.id.media_play_ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoId != null) {
                    YoutubeUtils.setBlockVideoId(null);
                    YoutubeUtils.openYoutubeVideo(getContext(), "ytv://" + videoId, true);
                    YoutubeUtils.setBlockVideoId(videoId);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The block is cleared while paused and set again to the current id in onPlay.
        YoutubeUtils.setBlockVideoId(null);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        YoutubeUtils.setBlockVideoId(videoId);
    }

    @Override
    public void onDestroy() {
        if (videoId != null) {
            // Aborts the pending request for the current id, with this fragment as the callback.
            youtubeService.abort(videoId, this);
        }
        super.onDestroy();
    }

    public void setVideoId(String videoId) {
        // updateVideo calls this on every scroll event, so a call with the current id returns here
        // without aborting or requesting again.
        if (Utils.isStringEquals(videoId, this.videoId)) {
            return;
        }
        // The request for the previous id is aborted before the field is replaced.
        if (youtubeService != null && !TextUtils.isEmpty(this.videoId)) {
            youtubeService.abort(this.videoId, this);
        }
        this.videoId = videoId;
        this.videoUrl = null;
        if (!TextUtils.isEmpty(videoId)) {
            Log.i("youtube", "play youtube video " + videoId);
            if (youtubeService != null && youtubeService.isAvailable()) {
                youtubeService.exec(videoId, this);
            } else {
                Log.i("youtube", "youtube service not available now");
            }
            // If onFinish already ran during exec, videoUrl holds its result and is kept;
            // otherwise the player URL is cleared until the callback arrives.
            if (videoUrl == null) {
                setVideoUrl(null);
            }
        } else {
            setVideoUrl(null);
        }
    }

    public void onFinish(String videoId, YoutubeVideoList list) {
        Log.i("youtube", "youtube video url get for " + videoId);

        HashMap params = new HashMap();
        params.put("Result", "0: Success");
        FlurryAgent.logEvent("YoutubeResult", params);

        // A result that arrives while the activity is finishing is only logged, and the player is
        // left unchanged.
        if (!getActivity().isFinishing()) {
            videoUrl = list.getUrl();
            setVideoUrl(videoUrl);
            YoutubeUtils.setBlockVideoId(videoId);
        }
    }

    public void onFail(String videoId, int code, String message) {
        Log.i("youtube", "youtube video url fail for " + videoId + ": " + code + "(" + message + ")");

        HashMap<String, String> params = new HashMap<>();
        params.put("Result", code + ": " + message);
        FlurryAgent.logEvent("YoutubeResult", params);

        // The progress view is hidden and the tracked thumbnail gets back its saved play-button
        // flag. imageView is then nulled so updateVideo does not restore the flag a second time.
        progressView.setVisibility(View.INVISIBLE);
        if (imageView != null) {
            imageView.hidePlayButton = savedHidePlayButton;
            imageView.invalidate();
            imageView = null;
        }
    }

    /**
     * Builds the overlay fragment once per FragmentManager, using the class name as its tag. It
     * needs a FragmentManager and a nonzero container id.
     */
    public static class Builder {
        private FragmentManager fragmentManager;
        Bundle arguments;
        int attachedId;

        YoutubeOverLayFragment ytFragment;

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public Builder setAttachedViewId(int attachedId) {
            this.attachedId = attachedId;
            return this;
        }

        public YoutubeOverLayFragment build() {
            if (fragmentManager == null || attachedId == 0) {
                throw new IllegalStateException();
            }
            // An existing fragment is reused as found, so new arguments are applied only when a
            // fragment is created here.
            ytFragment = (YoutubeOverLayFragment)fragmentManager.findFragmentByTag(YoutubeOverLayFragment.class.getName());
            if (ytFragment == null) {
                ytFragment = new YoutubeOverLayFragment();
                ytFragment.setArguments(arguments);
                fragmentManager.beginTransaction().add(attachedId, ytFragment, YoutubeOverLayFragment.class.getName())
                        .commit();
            }
            return ytFragment;
        }
    }

    /**
     * Overscroll stores the list's overscroll offset, which updateVideo subtracts from the
     * overlay's top.
     */
    NVListView.OnOverscrollListener overscrollListener = new NVListView.OnOverscrollListener() {
        @Override
        public void onOverscroll(NVListView listView, int overscroll) {
            overscrollY = overscroll;
            updateVideo();
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A normal scroll ends any overscroll, so the offset returns to 0.
            overscrollY = 0;
            updateVideo();
        }
    };

    public void attachToListView(ListView listView) {
        if (listView == hostListView) {
            return;
        }

        // Detaching from the previous list also stops its video through setVideoId(null).
        detachFromListView();

        hostListView = listView;
        // Listeners are only added to an NVListView; a plain ListView gets the single updateVideo
        // call below and no updates after that.
        if (hostListView instanceof NVListView) {
            NVListView l = (NVListView) hostListView;
            l.addOnScrollListener(scrollListener);
            l.addOnOverscrollListener(overscrollListener);
        }
        overscrollY = 0;
        updateVideo();
    }

    public void detachFromListView() {
        if (hostListView != null) {
            if (hostListView instanceof NVListView) {
                NVListView l = (NVListView) hostListView;
                l.removeOnScrollListener(scrollListener);
                l.removeOnOverscrollListener(overscrollListener);
            }
            setVideoId(null);
            hostListView = null;
        }
    }

    /**
     * Reused buffer for coordinates, so no array is allocated on each scroll event.
     */
    private final int[] position = new int[2];

    // plays the youtube cell closest to the vertical center of the host list
    private void updateVideo() {
        // The best distance starts at the list height. With a height of 1000 the center is 500,
        // and a thumbnail at top 300 with height 200 has its center at 400, giving d = 100. The
        // winner is the smallest d, and on a tie the earlier cell is kept.
        int distance = hostListView.getHeight();
        String videoId = null;
        View imageView = null;

        int n = hostListView.getCount();
        for (int i = 0; i < n; ++i) {
            // Past the visible children getChildAt returns null, and getYoutubeId returns null for
            // it, so those indices are skipped.
            View view = hostListView.getChildAt(i);
            String id = YoutubeFeedHelper.getYoutubeId(view);
            if (id != null) {
                View iv = YoutubeFeedHelper.getImageView(view);
                // A cell without a thumbnail id is measured as a whole.
                if (iv == null) {
                    iv = view;
                }
                getLocationInView(iv, hostListView, position);
                float d = Math.abs(position[1] + iv.getHeight() / 2f - hostListView.getHeight() / 2f);
                if (d < distance) {
                    distance = (int) d;
                    videoId = id;
                    imageView = iv;
                }
            }
        }
        // When the winning thumbnail changes, the old one gets its saved play-button flag back.
        if (imageView != this.imageView && this.imageView != null) {
            this.imageView.hidePlayButton = savedHidePlayButton;
            this.imageView.invalidate();
            this.imageView = null;
        }

        // No YouTube cell qualified: the progress view is hidden and playback stops.
        if (videoId == null || imageView == null) {
            if (progressView != null) {
                progressView.setVisibility(View.INVISIBLE);
            }
            setVideoId(null);
            return;
        }

        // Progress and the play-button swap only change on a new id, so repeated scrolls over the
        // same cell leave them alone.
        if (!Utils.isStringEquals(videoId, this.videoId)) {
            if (youtubeService == null || !youtubeService.isAvailable()) {
                if (progressView != null) {
                    progressView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
                // Only an NVImageView can have its play button hidden, and its previous flag is
                // saved first so it can be restored.
                if (imageView != this.imageView && imageView instanceof NVImageView) {
                    this.imageView = (NVImageView) imageView;
                    savedHidePlayButton = this.imageView.hidePlayButton;
                    this.imageView.hidePlayButton = true;
                    this.imageView.invalidate();
                }
            }
        }
        setVideoId(videoId);
        // The location is measured again with a null reference for the overlay rectangle.
        // Overscroll moves the rectangle up: with an overscroll of 40, y is 40 less than the
        // measured top.
        getLocationInView(imageView, null, position);
        int x = position[0], y = position[1] - overscrollY;
        setVideoGlobalRect(x, y, x + imageView.getWidth(), y + imageView.getHeight());
    }
}

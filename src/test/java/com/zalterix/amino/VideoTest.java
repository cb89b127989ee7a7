/*
 * Checks video playback under Robolectric against a StubServer: NVMediaFragment on its own, the
 * YouTube overlay in the front feed, per-tab playing in MainActivity's news feed, and
 * YoutubeService's callbacks. Robolectric's ShadowMediaPlayer only prepares data sources
 * registered with it, so each test registers the video URLs the server hands out before opening a
 * screen. @Before starts a fresh server for each test and @After stops it. Time moves through
 * TestSupport.idleFor, run and frames; openFeed fills the feed and front fields that overlay and
 * image read.
 */
package com.zalterix.amino;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.feed.BlogListFragment;
import com.zalterix.feed.FrontFeedListFragment;
import com.zalterix.media.NVMediaFragment;
import com.zalterix.media.NVMediaPlayView;
import com.zalterix.media.Video;
import com.zalterix.stub.StubServer;
import com.zalterix.widget.NVImageView;
import com.zalterix.youtube.YoutubeFeedHelper;
import com.zalterix.youtube.YoutubeOverLayFragment;
import com.zalterix.youtube.YoutubeService;
import com.zalterix.youtube.YoutubeVideoCallback;
import com.zalterix.youtube.YoutubeVideoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Started fresh before each test by start and stopped after it by stop.
     */
    StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer("u-tom");
    }

    @After
    public void stop() {
        server.stop();
    }

    // the host's MediaPlayer plays what is registered with it, as NVMediaFragment asks for it
    static void register(String url) {
        // The DataSource key includes the headers, so this map must equal the one NVMediaFragment
        // sends, User-Agent text included, or the player finds no media info.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:48.0) Gecko/20100101 Firefox/48.0");
        // The MediaInfo gives a duration of 4 * 3600 * 1000 = 14,400,000 ms (four hours) and a
        // preparation delay of 0, so playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), Uri.parse(url), headers),
                new ShadowMediaPlayer.MediaInfo(4 * 3600 * 1000, 0));
    }

    /**
     * Checks the elapsed time, the mute toggle, and that resuming after a pause of more than 30 s
     * comes back muted while a short pause keeps the sound.
     */
    @Test
    public void aVideoPlaysWithItsTimeAndVolumeButton() throws Exception {
        String url = server.address() + "/video/trailer01-720.mp4";
        register(url);
        Intent intent = FragmentWrapperActivity.intent(NVMediaFragment.class).putExtra(NVMediaFragment.VIDEO_KEY_URL, url);
        ActivityController<FragmentWrapperActivity> controller = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        NVMediaFragment f = (NVMediaFragment) controller.get().getContentFragment();
        // 1600 ms of looper time leaves the video playing with one whole second elapsed, which
        // shows as 00:01.
        TestSupport.idleFor(1600);
        assertEquals(Video.STATUS_PLAYING, f.getCurrentVideoStatus());
        View root = f.getView();
        assertEquals("00:01", ((TextView) root.findViewById(R.id.volume_controller_time_current)).getText().toString());

        ImageView volume = (ImageView) root.findViewById(R.id.volume_controller);
        // With sound on the icon is a BitmapDrawable; muted, it is the ic_volume_off resource, and
        // one click switches between them.
        assertTrue(volume.getDrawable() instanceof BitmapDrawable);
        root.findViewById(R.id.volumn_hit_area).performClick();
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        root.findViewById(R.id.volumn_hit_area).performClick();
        assertTrue(volume.getDrawable() instanceof BitmapDrawable);

        // paused for more than 30 s: back muted; the video goes on where it was
        controller.pause();
        assertEquals(Video.STATUS_PAUSED, f.getCurrentVideoStatus());
        // 31000 ms is past the 30 s limit, so on resume the view's volume is 0 and the muted icon
        // shows, while the status is back to playing.
        TestSupport.idleFor(31000);
        controller.resume();
        assertEquals(Video.STATUS_PLAYING, f.getCurrentVideoStatus());
        assertEquals(0f, ((NVMediaPlayView) root.findViewById(R.id.media_play_view)).getVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        root.findViewById(R.id.volumn_hit_area).performClick();
        assertTrue(volume.getDrawable() instanceof BitmapDrawable);
        // a short pause keeps the sound
        controller.pause();
        // 5000 ms stays under the limit, so the sound is kept; a click then mutes, which shows the
        // sound was on.
        TestSupport.idleFor(5000);
        controller.resume();
        root.findViewById(R.id.volumn_hit_area).performClick();
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    /**
     * Worked values: 65400 ms is 65 s, shown as 01:05 with the leftover 400 ms dropped; 3725000 ms
     * is 1 h 2 min 5 s, shown as 1:02:05 with an hour field; 0 shows 00:00. No URL is given, so
     * nothing plays while the calls are made by hand.
     */
    @Test
    public void theTimeShowsMinutesAndSecondsOrHours() throws Exception {
        Intent intent = FragmentWrapperActivity.intent(NVMediaFragment.class);
        NVMediaFragment f = (NVMediaFragment) Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get().getContentFragment();
        TextView time = (TextView) f.getView().findViewById(R.id.volume_controller_time_current);
        f.onMediaProgress(65400);
        assertEquals("01:05", time.getText().toString());
        f.onMediaProgress(3725000);
        assertEquals("1:02:05", time.getText().toString());
        f.onMediaProgress(0);
        assertEquals("00:00", time.getText().toString());
    }

    /**
     * Set by openFeed and read by overlay, image and the feed tests.
     */
    FragmentWrapperActivity feed;
    FrontFeedListFragment front;

    /**
     * Registers both feed videos before the feed opens, waits until the adapter holds 4 rows, then
     * draws 300 ms of frames so the rows are laid out before their positions are used.
     */
    void openFeed() throws Exception {
        register(server.address() + "/video/trailer01-720.mp4");
        register(server.address() + "/video/interview02-720.mp4");
        feed = Robolectric.buildActivity(FragmentWrapperActivity.class, FragmentWrapperActivity.intent(FrontFeedListFragment.class)).setup().get();
        front = (FrontFeedListFragment) feed.getContentFragment();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return front.getListView().getAdapter().getCount() == 4;
            }
        });
        TestSupport.frames(feed, 300);
    }

    YoutubeOverLayFragment overlay() {
        return front.getYoutubeOverlay();
    }

    /**
     * A null url waits until the overlay has no video. Each poll idles the looper another 100 ms
     * on top of the idling waitFor does.
     */
    void waitForVideo(final String url) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TestSupport.idleFor(100);
                return url == null ? overlay().getVideoUrl() == null : url.equals(overlay().getVideoUrl());
            }
        });
    }

    /**
     * child indexes the list's child views on screen, not adapter positions.
     */
    NVImageView image(int child) {
        return (NVImageView) front.getListView().getChildAt(child).findViewById(R.id.image);
    }

    // whether the spinner is seen: the overlay drawn with it and without it differs
    boolean spinnerSeen() {
        View root = overlay().getView();
        View spinner = root.findViewById(R.id.media_progress);
        if (!spinner.isShown()) {
            return false;
        }
        Bitmap with = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(with));
        spinner.setVisibility(View.INVISIBLE);
        Bitmap without = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(without));
        spinner.setVisibility(View.VISIBLE);
        return !with.sameAs(without);
    }

    /**
     * NATIVE graphics mode gives spinnerSeen real pixels to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theYoutubePostNearestTheMiddlePlaysOverItsPicture() throws Exception {
        openFeed();
        ListView list = front.getListView();
        // The first row on screen holds interview02, so its video is the one nearest the middle
        // that the overlay plays.
        assertEquals("interview02", YoutubeFeedHelper.getYoutubeId(list.getChildAt(0)));
        waitForVideo(server.address() + "/video/interview02-720.mp4");
        // hidePlayButton stays true while the overlay plays over that picture.
        assertTrue(image(0).hidePlayButton);
        TestSupport.frames(feed, 600);
        assertEquals(Video.STATUS_PLAYING, overlay().getCurrentVideoStatus());
        assertFalse(spinnerSeen());

        // scrolled on: the next one plays, the first gets its play button back; the spinner shows meanwhile
        NVImageView first = image(0);
        // Scrolling one picture height plus 60 px moves the next post nearest the middle. Right
        // after that the spinner shows, before the second video is loaded.
        list.scrollListBy(first.getHeight() + 60);
        assertTrue(spinnerSeen());
        TestSupport.frames(feed, 200);
        waitForVideo(server.address() + "/video/trailer01-720.mp4");
        assertFalse(first.hidePlayButton);
        TestSupport.frames(feed, 600);
        assertFalse(spinnerSeen());

        // the external button opens YouTube
        overlay().getView().findViewById(R.id.media_play_ex).performClick();
        Intent youtube = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=trailer01", youtube.getDataString());
    }

    /**
     * tab is the news feed's fragment index, and each tab's BlogListFragment has its own overlay.
     */
    static int status(NewsFeedFragment news, int tab) {
        return ((BlogListFragment) news.getFragmentAtIndex(tab)).getYoutubeOverlay().getCurrentVideoStatus();
    }

    /**
     * Only the tab on screen plays: at start that is tab 1; switching to tab 3 pauses tab 1 and
     * plays tab 3, and switching back reverses it. Tab 0 never plays.
     */
    @Test
    public void onlyTheTabOnScreenPlays() throws Exception {
        register(server.address() + "/video/trailer01-720.mp4");
        register(server.address() + "/video/interview02-720.mp4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NewsFeedFragment news = (NewsFeedFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        TestSupport.run(3000);
        assertEquals(Video.STATUS_PLAYING, status(news, 1));
        assertTrue(status(news, 0) != Video.STATUS_PLAYING);
        assertTrue(status(news, 3) != Video.STATUS_PLAYING);

        // the tab shown plays, the one left pauses, and plays again when shown again
        news.setTabIndex(3);
        TestSupport.run(1000);
        assertEquals(Video.STATUS_PLAYING, status(news, 3));
        assertEquals(Video.STATUS_PAUSED, status(news, 1));
        news.setTabIndex(1);
        TestSupport.run(1000);
        assertEquals(Video.STATUS_PLAYING, status(news, 1));
        assertEquals(Video.STATUS_PAUSED, status(news, 3));
        assertTrue(status(news, 0) != Video.STATUS_PLAYING);
    }

    @Test
    public void anUnknownVideoShowsThePlayButtonAgain() throws Exception {
        ((com.fasterxml.jackson.databind.node.ObjectNode) server.array("blogs").get(4).withArray("mediaList").get(0)).put("url", "ytv://gone404");
        openFeed();
        assertEquals("gone404", YoutubeFeedHelper.getYoutubeId(front.getListView().getChildAt(0)));
        TestSupport.run(1000);
        // After the failure the overlay holds no URL, the picture gets its play button back, and
        // the spinner is hidden.
        assertNull(overlay().getVideoUrl());
        assertFalse(image(0).hidePlayButton);
        assertEquals(View.INVISIBLE, overlay().getView().findViewById(R.id.media_progress).getVisibility());
    }

    /**
     * Three requests are sent and the third is aborted before the looper runs, so only two
     * callbacks arrive, in request order: a success with the video URL, then a 404 failure.
     */
    @Test
    public void theYoutubeServiceAnswersFailsAbortsAndNeedsAnAddress() throws Exception {
        YoutubeService youtube = TestSupport.app().getService("youtube");
        final List<String> heard = new ArrayList<>();
        YoutubeVideoCallback callback = new YoutubeVideoCallback() {
            @Override
            public void onFinish(String videoId, YoutubeVideoList list) {
                heard.add(videoId + " " + list.getUrl());
            }

            @Override
            public void onFail(String videoId, int code, String message) {
                heard.add(videoId + " " + code + " " + message);
            }
        };
        youtube.exec("trailer01", callback);
        youtube.exec("nope", callback);
        youtube.exec("interview02", callback);
        youtube.abort("interview02", callback);
        TestSupport.run(1000);
        assertEquals(2, heard.size());
        assertEquals("trailer01 " + server.address() + "/video/trailer01-720.mp4", heard.get(0));
        assertEquals("nope 404 Video unavailable", heard.get(1));

        assertTrue(youtube.isAvailable());
        // An empty server address makes the service report itself unavailable.
        TestSupport.prefs().edit().putString(YoutubeService.KEY_YOUTUBE_SERVER, "").commit();
        assertFalse(youtube.isAvailable());
    }
}

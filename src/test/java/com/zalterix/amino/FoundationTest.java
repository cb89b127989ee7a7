/*
 * Independent checks of the language service, push settings parsing, link extraction and encoding,
 * and several ViewUtils helpers. The remaining tests cover YouTube cell marking and YouTube id
 * parsing. The typeface and tone tests run under native graphics so that fonts and bitmap pixels
 * are real.
 */
package com.zalterix.amino;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.app.NVApplication;
import com.zalterix.master.language.LanguageChangeListener;
import com.zalterix.master.language.LanguageService;
import com.zalterix.master.setting.CommunityPushResponse;
import com.zalterix.model.Media;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.UriUtils;
import com.zalterix.util.ViewUtils;
import com.zalterix.util.YoutubeUtils;
import com.zalterix.widget.NVImageView;
import com.zalterix.youtube.YoutubeFeedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void explorerLanguageIsSavedAndListenersHearEachChangeOnce() {
        NVApplication app = (NVApplication) RuntimeEnvironment.getApplication();
        LanguageService language = app.getService("language");
        // A service name returns the same instance on each call.
        assertSame(language, app.getService("language"));
        final List<String> heard = new ArrayList<>();
        LanguageChangeListener listener = new LanguageChangeListener() {
            @Override
            public void onLanguageChanged(String languageCode) {
                heard.add(languageCode);
            }
        };
        language.registerLanguageChangeListener(listener);
        language.saveLanguageCode("es");
        // Saving an unchanged code does not notify listeners again, so only one change is heard.
        language.saveLanguageCode("es");
        assertEquals("es", language.getLanguage());
        assertEquals(1, heard.size());

        language.unRegisterLanguageChangeListener(listener);
        // After unregistering, a save still changes the language, but the listener no longer hears
        // it.
        language.saveLanguageCode("pt");
        assertEquals("pt", language.getLanguage());
        assertEquals(1, heard.size());
    }

    @Test
    public void pushSettingsAreReadPassingOverUnknownFields() {
        // The unknown "extra" field must not make parsing fail.
        CommunityPushResponse r = JacksonUtils.readAs("{\"api:statuscode\":0,\"pushEnabled\":true,"
                + "\"pushExtensions\":{\"communityBroadcastsEnabled\":false},\"extra\":[1]}", CommunityPushResponse.class);
        assertTrue(r.pushEnabled);
        assertFalse(r.pushExtensions.communityBroadcastsEnabled);
        // setAllSubSetting turns communityBroadcastsEnabled on and off along with the other
        // sub-settings.
        r.pushExtensions.setAllSubSetting(true);
        assertTrue(r.pushExtensions.communityBroadcastsEnabled);
        r.pushExtensions.setAllSubSetting(false);
        assertFalse(r.pushExtensions.communityBroadcastsEnabled);
    }

    @Test
    public void extractUrlFindsTheFirstLink() {
        // Surrounding spaces are not part of the result.
        assertEquals("https://example.com/a?b=1", UriUtils.extractUrl("  https://example.com/a?b=1 "));
        assertEquals("http://example.com/page", UriUtils.extractUrl("look at example.com/page and more.org"));
        assertEquals("https://x.org/p", UriUtils.extractUrl("see https://x.org/p now"));
        assertNull(UriUtils.extractUrl("no link in here"));
        assertNull(UriUtils.extractUrl(null));
        // A space becomes "+", while &, = and / are percent-encoded. ApiService encodes query keys
        // and values this way.
        assertEquals("a+b%26c%3D%2F", UriUtils.encodeURIComponent("a b&c=/"));
    }

    @Test
    public void viewUtilsSetTheViewsTheyFind() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView text = new TextView(parent.getContext());
        text.setId(R.id.nickname);
        NVImageView image = new NVImageView(parent.getContext());
        image.setId(R.id.address);
        parent.addView(text);
        parent.addView(image);

        ViewUtils.show(parent, R.id.nickname, false);
        assertEquals(TextView.GONE, text.getVisibility());
        ViewUtils.show(parent, R.id.nickname, true);
        assertEquals(TextView.VISIBLE, text.getVisibility());
        ViewUtils.setTextColor(parent, R.id.nickname, Color.RED);
        assertEquals(Color.RED, text.getCurrentTextColor());
        ViewUtils.setImageStrokeColor(parent, R.id.address, Color.BLUE);
        // strokeColor is the public field that NVImageView.onDraw uses for its border.
        assertEquals(Color.BLUE, image.strokeColor);
        // a text view is not an NVImageView: nothing happens
        ViewUtils.setImageStrokeColor(parent, R.id.nickname, Color.BLUE);
    }

    // the placeholder fonts load under the host's native graphics: bold, bold, and book
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTypefacesLoadTheirFonts() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // Each helper replaces the typeface: the first two are bold and the medium one is not.
        ViewUtils.setExtraBlodTypeface(text.getContext(), text);
        assertTrue(text.getTypeface().isBold());
        ViewUtils.setGothamBoldTypeface(text.getContext(), text);
        assertTrue(text.getTypeface().isBold());
        ViewUtils.setGothamMediumTypeface(text.getContext(), text);
        assertFalse(text.getTypeface().isBold());
        // A null view is accepted without throwing.
        ViewUtils.setGothamMediumTypeface(text.getContext(), null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lightToneFollowsTheMutedSwatch() {
        // Of the two nearby greys, only the first counts as light. A null view and a view with no
        // drawable are both not light.
        assertTrue(ViewUtils.isLightTone(imageOf(Color.rgb(120, 135, 150))));
        assertFalse(ViewUtils.isLightTone(imageOf(Color.rgb(110, 118, 130))));
        assertFalse(ViewUtils.isLightTone(null));
        assertFalse(ViewUtils.isLightTone(new ImageView(RuntimeEnvironment.getApplication())));
    }

    private ImageView imageOf(int color) {
        // A 40x40 bitmap of one colour, so every sampled pixel is that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(bitmap);
        return view;
    }

    @Test
    public void youtubeCellsAreMarkedAndOthersCleared() {
        FrameLayout cell = new FrameLayout(RuntimeEnvironment.getApplication());
        ImageView thumb = new ImageView(cell.getContext());
        thumb.setId(R.id.address);
        cell.addView(thumb);

        YoutubeFeedHelper.markYoutubeCell(new Media(103, "ytv://abc123"), cell, R.id.address);
        assertEquals("abc123", YoutubeFeedHelper.getYoutubeId(cell));
        assertSame(thumb, YoutubeFeedHelper.getImageView(cell));

        // A non-YouTube media clears both marks on the same cell, and so does null media.
        YoutubeFeedHelper.markYoutubeCell(new Media(100, "http://x/y.png"), cell, R.id.address);
        assertNull(YoutubeFeedHelper.getYoutubeId(cell));
        assertNull(YoutubeFeedHelper.getImageView(cell));
        YoutubeFeedHelper.markYoutubeCell(null, cell, R.id.address);
        assertNull(YoutubeFeedHelper.getYoutubeId(cell));
    }

    @Test
    public void youtubeIdsAreReadFromEachLinkForm() {
        assertEquals("abc", YoutubeUtils.getYoutubeVideoIdFromUrl("ytv://abc"));
        assertEquals("abc", YoutubeUtils.getYoutubeVideoIdFromUrl("https://www.youtube.com/watch?v=abc&t=3"));
        assertEquals("abc", YoutubeUtils.getYoutubeVideoIdFromUrl("https://youtu.be/abc"));
        assertNull(YoutubeUtils.getYoutubeVideoIdFromUrl("https://vimeo.com/abc"));
        assertNull(YoutubeUtils.getYoutubeVideoIdFromUrl(null));
    }
}

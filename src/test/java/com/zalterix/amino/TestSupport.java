package com.zalterix.amino;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.app.NVApplication;
import com.zalterix.config.ConfigService;
import com.zalterix.stub.StubServer;
import com.zalterix.youtube.YoutubeService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests; each of them moves Robolectric's main looper on by its own call.
 */
public class TestSupport {

    public static NVApplication app() {
        return (NVApplication) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getService("prefs");
    }

    // starts the stand-in server on a free port and points the app (and its YouTube address) at it, signed in as uid
    public static StubServer startServer(String uid) throws Exception {
        StubServer server = new StubServer(0).start();
        // commit, not apply, so the values are written before the app is started and reads them.
        prefs().edit().putString(ConfigService.KEY_API_SERVER, server.address()).putString("uid", uid)
                .putString(YoutubeService.KEY_YOUTUBE_SERVER, server.address()).commit();
        return server;
    }

    // runs the main looper until the condition holds
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 10 s of real time, not looper time; past it the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    // lets this much time pass on the main looper, with the server's answers coming in meanwhile
    public static void run(long millis) throws InterruptedException {
        // Steps of 50 ms, rounded up: run(120) idles 150 ms, and run(1000) sleeps 20 × 5 = 100 ms
        // of real time.
        for (long t = 0; t < millis; t += 50) {
            idleFor(50);
            Thread.sleep(5);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    // lets the host draw frames for this long, so that view animations run to their end
    public static void frames(android.app.Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // At least 1 × 1, since createBitmap throws on a zero size, which a decor not yet laid out
        // has.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // 16 ms a frame, both ends counted: frames(a, 300) draws 19 frames over 304 ms.
        for (long t = 0; t <= millis; t += 16) {
            idleFor(16);
            decor.draw(canvas);
        }
    }

    // the visible texts of each row, a row a string
    public static List<String> rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, apart from the rows on
            // screen.
            rows.add(texts(adapter.getView(i, null, listView)));
        }
        return rows;
    }

    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    // " | " goes only between non-empty texts, e.g. "Sword | 12"; StartMain turns
                    // it into line breaks.
                    sb.append(sb.length() == 0 ? "" : " | ").append(t);
                }
            }
        }
        return sb.toString();
    }
}

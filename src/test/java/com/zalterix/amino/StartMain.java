package com.zalterix.amino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalterix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start: the stub server, then MainActivity under Robolectric (the host); prints the screen's text
// and writes target/screen.png. Run with: mvn -q test -Dtest=StartMain
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        // The server is started and its address stored before the activity exists, so the app
        // reads it from the start.
        StubServer server = TestSupport.startServer("u-tom");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the main looper runs the start-up checks and the feeds' requests
            for (int i = 0; i < 40; i++) {
                // 40 rounds of 250 ms give 10 s of looper time, with 2 s of real sleep in between
                // for the server's answers to come in.
                TestSupport.idleFor(250);
                Thread.sleep(50);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("---- on screen ----");
            System.out.println(activity.getTitle());
            System.out.println(TestSupport.texts(decor).replace(" | ", "\n"));
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- target/screen.png ----");
        } finally {
            // This sits in finally so the port is let go even when a step throws.
            server.stop();
        }
    }
}

/*
 * Draws an activity's whole window into a new bitmap, shrunk or enlarged by a scale factor.
 */
package com.zalterix.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Screenshot {
    // the activity's window drawn at the given scale
    public static Bitmap takeScreenshot(Activity activity, float scale) {
        View decor = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel, since createBitmap rejects zero sizes; e.g. a 1080x1920
        // window at 0.5 gives 540x960.
        int w = Math.max(1, (int) (decor.getWidth() * scale)), h = Math.max(1, (int) (decor.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        decor.draw(canvas);
        return bitmap;
    }
}

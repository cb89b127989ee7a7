package com.zalterix.util.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

// pictures from the app's assets ("assets://name"): the first frame of a gif
public class GifLoader {
    static final String ASSETS = "assets://";
    final Context context;

    public GifLoader(Context context) {
        this.context = context;
    }

    public Drawable getLocalGifDrawable(String url) {
        // Any other address, or null, gives null at once.
        if (url == null || !url.startsWith(ASSETS)) {
            return null;
        }
        // The stream closes on every path, and a missing asset or undecodable data gives null.
        try (InputStream in = context.getAssets().open(url.substring(ASSETS.length()))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * An ImageView that shows a Media picture and draws optional overlays on top of it. setImageMedia
 * clears the view and, for http(s) or file: URLs, downloads the bitmap on a static pool shared by
 * all instances. It then posts the result to Utils.handler, where the bitmap is applied only if
 * the view still holds media with the same URL. onDraw adds a border when strokeColor is set and a
 * play triangle for YouTube media.
 */
package com.zalterix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalterix.model.Media;
import com.zalterix.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NVImageView extends ImageView {
    /**
     * A static pool, so at most two downloads run at once across every NVImageView.
     */
    static final ExecutorService loader = Executors.newFixedThreadPool(2);

    /**
     * 0 means no border.
     */
    public int strokeColor;
    public boolean hidePlayButton;
    Media media;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NVImageView(Context context) {
        super(context);
    }

    public NVImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Media getMedia() {
        return media;
    }

    public void setImageMedia(Media m) {
        media = m;
        // Clearing the old picture first stops a reused view from showing the previous media while
        // the new one loads. Media with any other URL scheme is left blank.
        setImageDrawable(null);
        invalidate();
        final String url = m == null ? null : m.url;
        // the server's pictures, and the app's own copies (file:)
        if (url == null || !(url.startsWith("http") || url.startsWith("file:"))) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                Utils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against stale results. If setImageMedia was called again while
                        // this download ran, media.url no longer matches and the bitmap is
                        // dropped. A null bitmap, from a failed download, also leaves the view
                        // blank.
                        if (bitmap != null && media != null && url.equals(media.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on any exception, and also when decodeStream cannot decode the data. Both the
     * connect and the read time out after 10 seconds.
     */
    static Bitmap download(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Only HTTP connections have disconnect; file: URLs open other connection types.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isVideo() {
        return media != null && media.type == Media.TYPE_YOUTUBE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(strokeColor);
            // The rectangle is inset by 1 because a 2-pixel stroke is centred on its path. The
            // stroke then covers 0 to 2 from each edge and stays inside the view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        }
        if (isVideo() && !hidePlayButton) {
            // r is a third of the smaller half-size. For a 300x150 view, cx = 150, cy = 75 and r =
            // 25, so the triangle points are (137.5, 50), (175, 75) and (137.5, 100).
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) / 3f;
            Path play = new Path();
            play.moveTo(cx - r / 2, cy - r);
            play.lineTo(cx + r, cy);
            play.lineTo(cx - r / 2, cy + r);
            play.close();
            paint.setStyle(Paint.Style.FILL);
            // Partly transparent white.
            paint.setColor(0xccffffff);
            canvas.drawPath(play, paint);
        }
    }
}

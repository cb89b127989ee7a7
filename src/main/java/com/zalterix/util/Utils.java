/*
 * Shared helpers for null-safe equality, layout direction, main-thread posting, screen size,
 * bitmap cropping and finding the NVContext behind a Context.
 */
package com.zalterix.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zalterix.app.NVContext;

import java.util.Locale;

public class Utils {
    /**
     * Bound to the main looper, so postDelayed runs its Runnable on the UI thread whatever thread
     * calls it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A listener that does nothing, for dialog buttons that need a listener but no action.
     */
    public static final DialogInterface.OnClickListener DIALOG_BUTTON_EMPTY_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualsNotNull(Object a, Object b) {
        // Unlike isEquals, this is false when a is null, even if b is null too.
        return a != null && a.equals(b);
    }

    public static boolean isStringEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    // cuts a w x h window out of the bitmap, centred at (centerX, centerY) as fractions of its size
    public static Bitmap crop(Bitmap bitmap, int w, int h, float centerX, float centerY) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return bitmap;
        }
        // Taking the larger ratio makes the cut fill w x h with no empty border. For example,
        // cutting a 400x200 bitmap to 100x100 gives a scale of 0.5, so cw and ch are 200; centerX
        // 0.5 gives x 100, and centerY 0.5 gives y 0.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        int cw = Math.min(bitmap.getWidth(), Math.round(w / scale));
        int ch = Math.min(bitmap.getHeight(), Math.round(h / scale));
        // The window is clamped so it never leaves the bitmap, and a centre near an edge slides it
        // inward.
        int x = Math.max(0, Math.min(bitmap.getWidth() - cw, Math.round(bitmap.getWidth() * centerX - cw / 2f)));
        int y = Math.max(0, Math.min(bitmap.getHeight() - ch, Math.round(bitmap.getHeight() * centerY - ch / 2f)));
        Bitmap part = Bitmap.createBitmap(bitmap, x, y, Math.max(1, cw), Math.max(1, ch));
        return Bitmap.createScaledBitmap(part, w, h, true);
    }

    public static NVContext getNVContext(Context context) {
        // Walks the ContextWrapper chain, checking each context and its application context, and
        // gives null when the chain ends without an NVContext.
        while (context != null) {
            if (context instanceof NVContext) {
                return (NVContext) context;
            }
            if (context.getApplicationContext() instanceof NVContext) {
                return (NVContext) context.getApplicationContext();
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}

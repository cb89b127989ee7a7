/*
 * Saves a blurred screenshot of an activity as one PNG in its cache folder, and reads that file
 * back as a drawable. The file name is fixed, so each save replaces the last, and any screen can
 * read what an earlier screen saved.
 */
package com.zalterix.master;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalterix.app.NVFragment;
import com.zalterix.util.blur.NativeBlurProcess;
import com.zalterix.util.image.Screenshot;

import java.io.File;
import java.io.FileOutputStream;

// The explorer screens show the screen they were opened from, blurred, behind them.
public class MasterThemeHelper {
    static final String FILE = "dynamic_theme_bg.png";
    final NVFragment fragment;

    public MasterThemeHelper(NVFragment fragment) {
        this.fragment = fragment;
    }

    public void saveDynamicThemeBg(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Bitmap bitmap = new NativeBlurProcess().blur(Screenshot.takeScreenshot(activity, 0.1f), 2);
            try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), FILE))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // no background then, not an earlier screen's
            new File(activity.getCacheDir(), FILE).delete();
        }
    }

    public Drawable getDynamicThemeBg() {
        File file = new File(fragment.getActivity().getCacheDir(), FILE);
        // Null when no save has succeeded or the file cannot be decoded.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return bitmap == null ? null : new BitmapDrawable(fragment.getResources(), bitmap);
    }
}

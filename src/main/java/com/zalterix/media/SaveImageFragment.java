/*
 * Downloads an address into a new file in the activity's cache on a plain thread, then reports
 * success or failure through Utils.handler to whatever callback is set at that moment.
 */
package com.zalterix.media;

import android.support.v4.app.Fragment;

import com.zalterix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads a picture into the cache on a background thread (a fragment without a view).
public class SaveImageFragment extends Fragment {

    public interface SaveImageCallBack {
        void onSaveSuccess(File file);

        void onSaveFail(File file);
    }

    SaveImageCallBack callBack;

    public void setSaveImageCallBack(SaveImageCallBack callBack) {
        this.callBack = callBack;
    }

    public void save(final String url) {
        // Needs an attached activity; the name takes the current milliseconds, so saves started in
        // different milliseconds write different files.
        final File file = new File(getActivity().getCacheDir(), "saved_" + System.currentTimeMillis() + ".img");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, file);
                Utils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read when the result arrives, so one set after save
                        // still gets it, and with none set the result is dropped.
                        if (callBack == null) {
                            return;
                        }
                        if (ok) {
                            callBack.onSaveSuccess(file);
                        } else {
                            // The file is passed on failure too; it may not exist, or may hold
                            // only part of the download.
                            callBack.onSaveFail(file);
                        }
                    }
                });
            }
        }).start();
    }

    static boolean download(String url, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(10000);
                // Any status but 200 fails; every exception also counts as failure, and the
                // connection is always closed in finally.
                if (conn.getResponseCode() != 200) {
                    return false;
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}

package com.zalterix.photos;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// the app's own copies of the pictures that posts use
public class PhotoManager {
    final Context context;

    public PhotoManager(Context context) {
        this.context = context;
    }

    File folder() {
        File dir = new File(context.getFilesDir(), "photos");
        // mkdirs returns false when the folder already exists; if it could not be made,
        // createTempFile fails.
        dir.mkdirs();
        return dir;
    }

    // copies the picture into the photo folder; answers its local address
    public String importPhoto(String tag, Uri uri) throws IOException {
        // createTempFile gives each copy a unique name starting with "tag_". Its prefix needs
        // three or more characters, so tag must have at least two.
        File target = File.createTempFile(tag + "_", ".img", folder());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            // no copy is kept of a picture that could not be read whole
            target.delete();
            throw e;
        }
        // The answer is a file: URI, which NVImageView also loads.
        return Uri.fromFile(target).toString();
    }
}

package com.zalterix.util.text;

import com.zalterix.model.Media;

import java.util.Iterator;
import java.util.List;

public class IMGUtils {
    // drops the media that the text no longer names as [IMG=refId]; true when some were dropped
    public static boolean filterRefIds(CharSequence text, List<Media> mediaList) {
        if (mediaList == null) {
            return false;
        }
        String content = text == null ? "" : text.toString();
        boolean changed = false;
        for (Iterator<Media> it = mediaList.iterator(); it.hasNext(); ) {
            Media m = it.next();
            if (m.refId != null && !content.contains("[IMG=" + m.refId + "]")) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }
}

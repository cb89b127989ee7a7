/*
 * Tags a list cell with the YouTube video id and the thumbnail view id of its media item, and
 * reads them back from a cell so the overlay fragment can find playable cells and their
 * thumbnails.
 */
package com.zalterix.youtube;

import android.view.View;

import com.zalterix.lib.R;
import com.zalterix.model.Media;
import com.zalterix.util.YoutubeUtils;

public class YoutubeFeedHelper {

    public static void markYoutubeCell(Media item, View cell, int imageViewId) {
        // Both tags are cleared first, so a cell reused for a non-YouTube item (or a null item)
        // keeps no id from its previous item.
        cell.setTag(R.id.yt_video_id, null);
        cell.setTag(R.id.yt_thumb_id, 0);
        if (item != null && item.type == Media.TYPE_YOUTUBE) {
            cell.setTag(R.id.yt_video_id, YoutubeUtils.getYoutubeVideoIdFromUrl(item.url));
            cell.setTag(R.id.yt_thumb_id, imageViewId);
        }
    }

    public static String getYoutubeId(View view) {
        Object id = view == null ? null : view.getTag(R.id.yt_video_id);
        if (id instanceof String) {
            return (String) id;
        }
        return null;
    }

    public static View getImageView(View view) {
        Object id = view == null ? null : view.getTag(R.id.yt_thumb_id);
        if (id instanceof Integer) {
            return view.findViewById((Integer) id);
        }
        return null;
    }
}

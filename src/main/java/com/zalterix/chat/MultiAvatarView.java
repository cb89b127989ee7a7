/*
 * Horizontal row of square avatar images, rebuilt from scratch on each setAvatars call.
 */
package com.zalterix.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalterix.model.Media;
import com.zalterix.widget.NVImageView;

import java.util.List;

// up to three avatars side by side
public class MultiAvatarView extends LinearLayout {
    static final int MAX = 3;

    public MultiAvatarView(Context context) {
        this(context, null);
    }

    public MultiAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAvatars(List<String> avatars) {
        removeAllViews();
        if (avatars == null) {
            return;
        }
        // 40 dp in pixels, e.g. 120 px at density 3.0; each avatar is that wide and tall.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        // Stops at MAX, so five URLs give three images. A null URL still takes a slot, with null
        // media.
        for (int i = 0; i < avatars.size() && i < MAX; i++) {
            NVImageView avatar = new NVImageView(getContext());
            avatar.setImageMedia(avatars.get(i) == null ? null : new Media(Media.TYPE_IMAGE, avatars.get(i)));
            addView(avatar, new LayoutParams(size, size));
        }
    }
}

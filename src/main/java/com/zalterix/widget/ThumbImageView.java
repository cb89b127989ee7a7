/*
 * An NVImageView set to CENTER_CROP from either constructor, so the picture fills the view and its
 * overflow is trimmed evenly.
 */
package com.zalterix.widget;

import android.content.Context;
import android.util.AttributeSet;

// a picture cut to its view's bounds
public class ThumbImageView extends NVImageView {
    public ThumbImageView(Context context) {
        this(context, null);
    }

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}

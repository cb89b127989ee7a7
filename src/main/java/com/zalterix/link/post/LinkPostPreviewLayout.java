/*
 * Shows a link preview inflated from link_preview into this vertical layout. setLinkSummary fills
 * the title, body, link and picture from a summary, or clears them when given null. showFail
 * toggles the failure notice.
 */
package com.zalterix.link.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.model.LinkSummary;
import com.zalterix.widget.NVImageView;

// the link's title, description and picture, or that it could not be read
public class LinkPostPreviewLayout extends LinearLayout {

    public LinkPostPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.link_preview, this, true);
    }

    public void setLinkSummary(LinkSummary summary) {
        // Any earlier failure notice is hidden first, so a summary shown after showFail(true)
        // replaces it.
        showFail(false);
        ((TextView) findViewById(R.id.title)).setText(summary == null ? null : summary.getTitle());
        ((TextView) findViewById(R.id.content)).setText(summary == null ? null : summary.body);
        ((TextView) findViewById(R.id.link)).setText(summary == null ? null : summary.link);
        ((NVImageView) findViewById(R.id.image)).setImageMedia(summary == null ? null : summary.getFirstMedia());
        // The image view is hidden for a null summary or one without a first media, matching the
        // null media set just above.
        findViewById(R.id.image).setVisibility(summary == null || summary.getFirstMedia() == null ? GONE : VISIBLE);
    }

    public void showFail(boolean fail) {
        findViewById(R.id.link_fail).setVisibility(fail ? View.VISIBLE : View.GONE);
    }
}

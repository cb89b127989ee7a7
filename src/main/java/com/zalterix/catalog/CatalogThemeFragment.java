/*
 * Abstract list fragment that adds a catalog look to the list's root FrameLayout. A center-cropped
 * background image goes in at index 0, behind the list, and the background color depends on
 * whether a "uid" parameter is present. A hidden guideline panel is added last, so it draws on
 * top. Subclasses call showGuideline; the panel's hide button stores a "disableCatalogGuideline"
 * flag in the account prefs and dismisses the panel.
 */
package com.zalterix.catalog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.list.NVListFragment;
import com.zalterix.widget.NVImageView;

// A catalog list over a background picture; the community's official catalog has the gold theme.
public abstract class CatalogThemeFragment extends NVListFragment {
    /**
     * ARGB color int used as the root background when isGoldTheme is true.
     */
    public static final int GOLD = 0xffd4a72c;

    protected NVImageView backgroundImageView;
    View guidelineView;

    // the official catalog: no user's uid
    public boolean isGoldTheme() {
        return getStringParam("uid") == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the superclass returning a FrameLayout; any other root type throws
        // ClassCastException here.
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        backgroundImageView = new NVImageView(inflater.getContext());
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 0 puts the image beneath every existing child. Its height is 220 dp in pixels,
        // e.g. 440 px at density 2.0, with the cast dropping any fraction.
        root.addView(backgroundImageView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (220 * getResources().getDisplayMetrics().density)));
        root.setBackgroundColor(isGoldTheme() ? GOLD : Color.WHITE);
        // Not attached on inflate: visibility and the listener are set first, then the panel is
        // added last so it sits above the list.
        guidelineView = inflater.inflate(R.layout.catalog_guideline, root, false);
        guidelineView.setVisibility(View.GONE);
        guidelineView.findViewById(R.id.hide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountService) getService("account")).getPrefs().edit().putBoolean("disableCatalogGuideline", true).apply();
                dismissGuideline();
            }
        });
        root.addView(guidelineView);
        return root;
    }

    // the official catalog's guidelines, over the bottom of the list until closed
    protected void showGuideline() {
        guidelineView.setVisibility(View.VISIBLE);
    }

    protected void dismissGuideline() {
        guidelineView.setVisibility(View.GONE);
    }
}

package com.zalterix.list.overlay;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

// an empty first row, through which the picture behind the list shows
public class OverlayListPlaceholder extends View {
    public OverlayListPlaceholder(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (180 * context.getResources().getDisplayMetrics().density)));
    }
}

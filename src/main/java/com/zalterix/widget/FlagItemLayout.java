/*
 * A padded horizontal LinearLayout holding a single TextView, whose text can be set and read back
 * as a String.
 */
package com.zalterix.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

// a row of an options list: its text on the left
public class FlagItemLayout extends LinearLayout {
    final TextView leftText;

    public FlagItemLayout(Context context) {
        super(context);
        // 16 density-independent pixels turned into pixels; e.g. a density of 2.0 gives 32 on each
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        leftText = new TextView(context);
        addView(leftText);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public String getLeftText() {
        return leftText.getText().toString();
    }
}

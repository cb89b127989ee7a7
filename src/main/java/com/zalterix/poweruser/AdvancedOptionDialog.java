/*
 * A titleless dialog whose content is a vertical list of rows. Its Builder appends one
 * FlagItemLayout row per addItem call, and build hands back the dialog it has filled.
 */
package com.zalterix.poweruser;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalterix.app.NVFragment;
import com.zalterix.widget.FlagItemLayout;

// the curator's options, a row each
public class AdvancedOptionDialog extends Dialog {
    final LinearLayout rows;

    AdvancedOptionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        setContentView(rows);
    }

    public LinearLayout getRows() {
        return rows;
    }

    public static class Builder {
        final NVFragment fragment;
        final AdvancedOptionDialog dialog;

        public Builder(NVFragment fragment) {
            this.fragment = fragment;
            // The dialog is made here from fragment.getActivity(), so the fragment must be
            // attached before a Builder is created.
            dialog = new AdvancedOptionDialog(fragment.getActivity());
        }

        /**
         * Rows appear in call order, and the listener runs on a tap; nothing here dismisses the
         * dialog. Returns this so calls can be chained.
         */
        public Builder addItem(int textId, View.OnClickListener listener) {
            FlagItemLayout row = new FlagItemLayout(fragment.getActivity());
            row.setLeftText(fragment.getString(textId));
            row.setOnClickListener(listener);
            dialog.rows.addView(row);
            return this;
        }

        public AdvancedOptionDialog build() {
            // Returns the same instance on every call and does not show it.
            return dialog;
        }
    }
}

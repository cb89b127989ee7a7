package com.zalterix.rate;

import android.content.Context;
import android.view.View;

import com.zalterix.amino.R;
import com.zalterix.amino.MainDialogHelper;
import com.zalterix.util.dialog.AlertDialog;

// asks once for a rating: rate now opens the store page, later and no thanks close it
public class RateDialog extends AlertDialog {

    public RateDialog(final Context context) {
        super(context);
        setTitle(context.getString(R.string.rate_title));
        setMessage(context.getString(R.string.rate_message));
        addButton(R.string.rate_now, FLAG_PRIMARY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainDialogHelper.openStorePage(context);
            }
        });
        addButton(R.string.rate_later, 0, null);
        addButton(R.string.rate_no_thanks, 0, null);
    }
}

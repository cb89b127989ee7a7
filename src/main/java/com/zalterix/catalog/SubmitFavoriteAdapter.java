/*
 * Single-row adapter whose row holds a submit button. The row itself is disabled, so only the
 * button reacts; it opens the favorite picker through a new CatalogHelper.
 */
package com.zalterix.catalog;

import android.view.View;
import android.view.ViewGroup;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.list.NVAdapter;

// the last row of the official catalog: submit one of your favorites to it
public class SubmitFavoriteAdapter extends NVAdapter {

    public SubmitFavoriteAdapter(NVFragment context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return this;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled, so list taps on the row do nothing, while the button inside still receives its
        // own clicks.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = createView(R.layout.catalog_submit_favorite, parent, convertView);
        v.findViewById(R.id.submit_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CatalogHelper(context).openSubmitFavoritePicker();
            }
        });
        return v;
    }
}

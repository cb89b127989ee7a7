/*
 * One-row adapter for a catalog search bar. Its count drops to zero in select mode, so the bar
 * disappears without being removed from the list. The bar's search button forwards its click to
 * onItemClick, which returns false here; an override of onItemClick decides what the button does.
 */
package com.zalterix.catalog.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.list.NVAdapter;

// the search bar at the top of a catalog, gone while selecting
public class CatalogSearchBarAdapter extends NVAdapter {
    boolean inSelect;

    public CatalogSearchBarAdapter(NVFragment context) {
        super(context);
    }

    public void setInSelect(boolean inSelect) {
        // notifyDataSetChanged makes the list ask getCount again, which hides or restores the row.
        this.inSelect = inSelect;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return inSelect ? 0 : 1;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View cell = createView(R.layout.catalog_search_bar, parent, convertView);
        cell.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole cell, plus the button as subview, in the same shape as a list
                // row tap.
                onItemClick(CatalogSearchBarAdapter.this, position, getItem(position), cell, v);
            }
        });
        return cell;
    }

    @Override
    public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
        return false;
    }
}

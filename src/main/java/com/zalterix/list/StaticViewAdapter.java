/*
 * Shows a fixed list of views as rows, in the order they were added, handing back the same View
 * objects each time.
 */
package com.zalterix.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// fixed views as rows
public class StaticViewAdapter extends BaseAdapter {
    final List<View> views = new ArrayList<>();

    public void addViews(View... list) {
        views.addAll(Arrays.asList(list));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling these views into other rows, since
        // each row must stay its own view.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // None of these rows can be tapped or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return views.get(position);
    }
}

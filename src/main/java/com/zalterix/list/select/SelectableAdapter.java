/*
 * Wraps another adapter so its rows can be picked: each cell sits inside a frame with a check
 * mark, and the selected items are kept in a list. startSelect enters select mode and finishSelect
 * leaves it, both clearing the selections. In select mode a tap toggles the item instead of
 * reaching the wrapped adapter. An optional SelectableSource may refuse a change, and an optional
 * SelectableListener hears mode and selection changes. Count, items and ids come straight from the
 * wrapped adapter.
 */
package com.zalterix.list.select;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.list.NVAdapter;

import java.util.ArrayList;
import java.util.List;

// Wraps each cell of an adapter in a frame that marks it selected; in select mode a tap selects.
public class SelectableAdapter extends NVAdapter implements WrapperListAdapter {
    /**
     * Layout id of the frame; it must contain R.id.selectable_content and R.id.selectable_check,
     * which getView looks up.
     */
    final int frameLayout;
    final boolean singleSelect;
    ListAdapter adapter;
    SelectableSource source;
    SelectableListener listener;
    boolean inSelect;
    /**
     * Items are matched with equals, so models that compare by id, such as Blog, stay selected
     * when the list reloads with new instances.
     */
    final List<Object> selections = new ArrayList<>();

    public SelectableAdapter(NVFragment context, int frameLayout, boolean singleSelect) {
        super(context);
        this.frameLayout = frameLayout;
        this.singleSelect = singleSelect;
    }

    /**
     * Must be called before the list asks for rows, since the count, the items and the views all
     * read this field.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (adapter instanceof SelectableSource) {
            source = (SelectableSource) adapter;
        }
        // Forwards the wrapped adapter's changes so the list redraws when the underlying data
        // changes.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(SelectableListener listener) {
        this.listener = listener;
    }

    public boolean inSelect() {
        return inSelect;
    }

    public List<Object> selections() {
        return selections;
    }

    // select mode, with the item (if any) selected
    public void startSelect(Object item) {
        if (!inSelect) {
            inSelect = true;
            selections.clear();
            if (listener != null) {
                listener.onSelectModeChanged(true);
            }
        }
        if (item != null) {
            // If the item is not in the adapter, indexOf gives -1 and that position goes to the
            // source.
            toggle(indexOf(item), item);
        }
        notifyDataSetChanged();
    }

    public void finishSelect() {
        if (inSelect) {
            inSelect = false;
            selections.clear();
            if (listener != null) {
                listener.onSelectModeChanged(false);
            }
            notifyDataSetChanged();
        }
    }

    int indexOf(Object item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    void toggle(int position, Object item) {
        // Add or remove follows from the current selections: tapping a selected item removes it.
        // With singleSelect, an add first drops the previous pick, so at most one item stays
        // selected.
        boolean add = !selections.contains(item);
        if (source != null && (!source.isSelectable(position, item) || !source.canSelect(position, item, add))) {
            return;
        }
        if (add) {
            if (singleSelect) {
                selections.clear();
            }
            selections.add(item);
        } else {
            selections.remove(item);
        }
        if (listener != null) {
            listener.onSelectionChanged(item, add);
        }
        notifyDataSetChanged();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The frame is reused when convertView came from the same layout. Its first content child
        // goes to the wrapped adapter as that adapter's convertView, and is swapped out only when
        // the adapter returns a different view.
        ViewGroup frame = (ViewGroup) createView(frameLayout, parent, convertView);
        ViewGroup content = (ViewGroup) frame.findViewById(R.id.selectable_content);
        View old = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        View cell = adapter.getView(position, old, content);
        if (cell != old) {
            content.removeAllViews();
            content.addView(cell);
        }
        frame.findViewById(R.id.selectable_check).setVisibility(
                inSelect && selections.contains(getItem(position)) ? View.VISIBLE : View.GONE);
        return frame;
    }

    @Override
    public boolean onItemClick(ListAdapter a, int position, Object item, View cell, View subview) {
        // In select mode the tap is consumed even when the source refuses the change.
        if (inSelect) {
            toggle(position, item);
            return true;
        }
        return adapter instanceof NVAdapter && ((NVAdapter) adapter).onItemClick(adapter, position, item, cell, subview);
    }
}

/*
 * Chains several ListAdapters into one list in the order they were added. Positions run through
 * the first adapter's items, then the next one's, and adapterAt maps a merged position to an
 * adapter and its local position. View types are shifted per adapter so they don't collide, and
 * one shared observer passes every child change on. Clicks and long clicks go to the owning child
 * with its local position.
 */
package com.zalterix.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zalterix.app.NVFragment;

import java.util.ArrayList;
import java.util.List;

// Several adapters one after another in one list; the main one decides whether the list is empty.
public class MergeAdapter extends NVAdapter implements AdapterView.OnItemLongClickListener {
    final List<ListAdapter> adapters = new ArrayList<>();
    ListAdapter mainAdapter;
    /**
     * One observer instance serves all children, so a change in any of them refreshes the whole
     * merged list.
     */
    final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter(NVFragment context) {
        super(context);
    }

    public void addAdapter(ListAdapter adapter) {
        addAdapter(adapter, false);
    }

    /**
     * A later main adapter replaces the earlier one.
     */
    public void addAdapter(ListAdapter adapter, boolean main) {
        adapters.add(adapter);
        if (main) {
            mainAdapter = adapter;
        }
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public List<ListAdapter> getAdapters() {
        return adapters;
    }

    @Override
    public int getCount() {
        int n = 0;
        for (ListAdapter a : adapters) {
            n += a.getCount();
        }
        return n;
    }

    @Override
    public boolean isEmpty() {
        // Example: a header adapter with 1 row and an empty main adapter report empty, so the list
        // can show its empty view despite the header.
        return mainAdapter == null ? getCount() == 0 : mainAdapter.isEmpty();
    }

    // the adapter at this position, with the position inside it in pos[0]
    ListAdapter adapterAt(int position, int[] pos) {
        for (ListAdapter a : adapters) {
            int n = a.getCount();
            // Example: with counts 2 and 5, position 4 misses the first adapter (4 ≥ 2), drops to
            // 2, and the second adapter answers with local position 2.
            if (position < n) {
                pos[0] = position;
                return a;
            }
            position -= n;
        }
        // A position past the end matches no adapter, and null comes back.
        return null;
    }

    @Override
    public Object getItem(int position) {
        int[] pos = new int[1];
        ListAdapter a = adapterAt(position, pos);
        return a == null ? null : a.getItem(pos[0]);
    }

    @Override
    public long getItemId(int position) {
        // Ids are merged positions, not the children's own ids.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int n = 0;
        for (ListAdapter a : adapters) {
            n += a.getViewTypeCount();
        }
        // At least one type is reported, since ListView rejects a view type count below 1 even
        // with no adapters.
        return Math.max(1, n);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (ListAdapter a : adapters) {
            int n = a.getCount();
            if (position < n) {
                int type = a.getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted. Other types
                // add the counts of earlier adapters, so types 0 and 1 of the first and type 0 of
                // the second become 0, 1 and 2.
                return type < 0 ? type : base + type;
            }
            position -= n;
            base += a.getViewTypeCount();
        }
        // Beyond the last item no view type applies, so the list does not recycle a view for it.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position, letting each child decide.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] pos = new int[1];
        ListAdapter a = adapterAt(position, pos);
        return a != null && a.isEnabled(pos[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] pos = new int[1];
        return adapterAt(position, pos).getView(pos[0], convertView, parent);
    }

    @Override
    public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
        int[] pos = new int[1];
        ListAdapter a = adapterAt(position, pos);
        // The adapter argument is ignored. The owning child gets its local position, and only
        // NVAdapter children can handle the tap.
        return a instanceof NVAdapter && ((NVAdapter) a).onItemClick(a, pos[0], item, cell, subview);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener receives list positions, which count header views, so the headers are
        // subtracted first. For example, with 1 header, list position 3 is merged position 2.
        int headers = parent instanceof android.widget.ListView ? ((android.widget.ListView) parent).getHeaderViewsCount() : 0;
        int[] pos = new int[1];
        ListAdapter a = adapterAt(position - headers, pos);
        // Only children that are long-click listeners themselves receive the press, with their
        // local position.
        return a instanceof AdapterView.OnItemLongClickListener
                && ((AdapterView.OnItemLongClickListener) a).onItemLongClick(parent, view, pos[0], id);
    }
}

/*
 * Wraps a ListAdapter and groups its cells into rows of a fixed number of columns, so a ListView
 * shows a grid. Each row is a LinearLayout built in getView that holds the wrapped adapter's views
 * at equal weight. A tap on a cell goes to the wrapped NVAdapter's onItemClick with the cell's own
 * index, and long presses, when enabled, start selection on a SelectableAdapter. setAdapter must
 * run before the list asks for counts or views, since the wrapped adapter starts out null.
 */
package com.zalterix.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.zalterix.app.NVFragment;
import com.zalterix.list.select.SelectableAdapter;

// Lays the cells of an adapter out in rows of a number of columns; a tap goes to the cell's item.
public class DivideColumnAdapter extends NVAdapter implements WrapperListAdapter {
    ListAdapter adapter;
    int columns = 1;
    boolean supportLongClick;

    public DivideColumnAdapter(NVFragment context) {
        super(context);
    }

    public void setAdapter(ListAdapter adapter, int columns) {
        this.adapter = adapter;
        this.columns = columns;
        // Changes in the wrapped adapter are passed on as this adapter's own change, so the rows
        // rebuild with the data.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    // a long press on a cell starts selecting with its item
    public void setSupportLongClick(boolean support) {
        supportLongClick = support;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        // Rounds up. For example, 7 cells in 3 columns give (7 + 2) / 3 = 3 rows, and the last row
        // has one cell and two blanks.
        return (adapter.getCount() + columns - 1) / columns;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the wrapped adapter, not the row count.
        return adapter.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item of their own, so the row position is returned as both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable as list items. Clicks are handled per cell by the listeners set
        // in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only if this adapter tagged it, so a row made by some other
        // adapter is not taken over.
        LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == this ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setTag(this);
        }
        // Old cells are removed, and each cell is built with a null convertView, so the wrapped
        // adapter gets no view to recycle here.
        row.removeAllViews();
        for (int c = 0; c < columns; c++) {
            // Example: row 2 with 3 columns holds items 6, 7 and 8.
            final int index = position * columns + c;
            // A width of 0 with weight 1 splits the row evenly among the columns.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (index >= adapter.getCount()) {
                // A blank view with the same weight keeps cells in a short last row as wide as
                // those in full rows.
                row.addView(new View(parent.getContext()), lp);
                continue;
            }
            final View cell = adapter.getView(index, null, row);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wrapped adapter gets its own index and a null subview. A wrapped adapter
                    // that is not an NVAdapter gets no tap handling.
                    if (adapter instanceof NVAdapter) {
                        ((NVAdapter) adapter).onItemClick(adapter, index, adapter.getItem(index), v, null);
                    }
                }
            });
            if (supportLongClick && adapter instanceof SelectableAdapter) {
                cell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // True consumes the long press. False lets it through when a selection is
                        // already running.
                        return startSelect(index);
                    }
                });
            }
            row.addView(cell, lp);
        }
        return row;
    }

    /**
     * Starts selection with the pressed item only when no selection is in progress.
     */
    boolean startSelect(int index) {
        SelectableAdapter sel = (SelectableAdapter) adapter;
        if (sel.inSelect()) {
            return false;
        }
        sel.startSelect(adapter.getItem(index));
        return true;
    }
}

/*
 * Builds a list screen in code: a FrameLayout holding an NVListView, wrapped in a
 * SwipeRefreshLayout when isSwipeRefresh returns true. onCreateView only builds the views.
 * onViewCreated then lets the subclass prepare the list, asks createAdapter for the adapter, and
 * routes row taps to it when it is an NVAdapter. A pull to refresh walks the adapter tree and
 * restarts each NVPagedAdapter from its first page. The adapter field is set in onViewCreated and
 * read later by both the tap and the refresh listeners.
 */
package com.zalterix.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.zalterix.app.NVFragment;
import com.zalterix.util.Callback;
import com.zalterix.widget.NVListView;

// A screen that is a list: the adapter comes from createAdapter, the empty view from setEmptyView.
public abstract class NVListFragment extends NVFragment {
    /**
     * Root of the screen; setEmptyView adds the empty view here, so it sits over the list inside
     * the same frame.
     */
    FrameLayout rootView;
    NVListView listView;
    SwipeRefreshLayout swipeLayout;
    View emptyView;
    /**
     * Top-level adapter of the list as returned by createAdapter; null until onViewCreated runs.
     */
    ListAdapter adapter;

    protected abstract ListAdapter createAdapter(Bundle savedInstanceState);

    /**
     * Read once in onCreateView, so overriding it decides whether swipeLayout exists at all.
     */
    public boolean isSwipeRefresh() {
        return false;
    }

    protected void onListViewCreated(ListView listView, Bundle savedInstanceState) {
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        listView = new NVListView(inflater.getContext());
        listView.setId(android.R.id.list);
        if (isSwipeRefresh()) {
            swipeLayout = new SwipeRefreshLayout(inflater.getContext());
            swipeLayout.addView(listView);
            // The listener reads the adapter field when the gesture happens, so it refreshes
            // whatever adapter onViewCreated set.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshAll(adapter);
                }
            });
            rootView.addView(swipeLayout);
        } else {
            rootView.addView(listView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before setAdapter, so a subclass can add headers or set up the list before any rows
        // are bound.
        onListViewCreated(listView, savedInstanceState);
        adapter = createAdapter(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap positions count header rows, and subtracting them gives the adapter
                // position: with one header, a tap at 3 becomes item 2, while a tap on the header
                // itself gives -1 and is dropped.
                int pos = position - listView.getHeaderViewsCount();
                // Only an NVAdapter receives taps, and its boolean result is not used here.
                if (adapter instanceof NVAdapter && pos >= 0) {
                    ((NVAdapter) adapter).onItemClick(adapter, pos, adapter.getItem(pos), view, null);
                }
            }
        });
    }

    // the view shown in place of the list while its main adapter is loaded and empty
    public View setEmptyView(int layoutId) {
        // A second call removes the earlier empty view first, so only one stays in the frame; the
        // new one is inflated with rootView only for layout params and then added by hand.
        if (emptyView != null) {
            rootView.removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getActivity()).inflate(layoutId, rootView, false);
        rootView.addView(emptyView);
        listView.setEmptyView(emptyView);
        return emptyView;
    }

    void refreshAll(ListAdapter a) {
        // Recurses through the adapter tree: merged adapters by each child, and wrappers such as
        // SelectableAdapter by the adapter they wrap. Only paged adapters are refreshed, from
        // offset 0, and their callback stops the spinner whatever the result.
        if (a instanceof NVPagedAdapter) {
            ((NVPagedAdapter) a).refresh(0, new Callback<Boolean>() {
                @Override
                public void call(Boolean ok) {
                    swipeLayout.setRefreshing(false);
                }
            });
        } else if (a instanceof MergeAdapter) {
            for (ListAdapter child : ((MergeAdapter) a).getAdapters()) {
                refreshAll(child);
            }
        } else if (a instanceof WrapperListAdapter) {
            refreshAll(((WrapperListAdapter) a).getWrappedAdapter());
        }
    }

    @Override
    public void smoothScrollToTop() {
        // listView is null before onCreateView, so a call then does nothing.
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }
}

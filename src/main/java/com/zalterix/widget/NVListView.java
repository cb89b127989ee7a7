/*
 * The constructor installs one internal scroll listener on ListView, which passes each callback on
 * to every registered listener in the order they were added. setOnScrollListener is turned into an
 * add, so no caller can replace that forwarder. Overscroll is reported from onOverScrolled. Each
 * list holds a listener only once, and a null listener is ignored.
 */
package com.zalterix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

// A ListView that hands its scroll and overscroll to several listeners.
public class NVListView extends ListView {
    public interface OnOverscrollListener {
        void onOverscroll(NVListView listView, int overscroll);
    }

    final List<OnScrollListener> scrollListeners = new ArrayList<>();
    final List<OnOverscrollListener> overscrollListeners = new ArrayList<>();

    public NVListView(Context context) {
        this(context, null);
    }

    public NVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called directly because this class's own setOnScrollListener only adds to the
        // list and would never install the forwarder.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Iterating over a copy lets a listener add or remove listeners, itself included,
                // while it is being called, without a ConcurrentModificationException.
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        addOnScrollListener(l);
    }

    public void addOnScrollListener(OnScrollListener l) {
        if (l != null && !scrollListeners.contains(l)) {
            scrollListeners.add(l);
        }
    }

    public void removeOnScrollListener(OnScrollListener l) {
        scrollListeners.remove(l);
    }

    public void addOnOverscrollListener(OnOverscrollListener l) {
        if (l != null && !overscrollListeners.contains(l)) {
            overscrollListeners.add(l);
        }
    }

    public void removeOnOverscrollListener(OnOverscrollListener l) {
        overscrollListeners.remove(l);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        for (OnOverscrollListener l : new ArrayList<>(overscrollListeners)) {
            // Listeners get the vertical scroll value from onOverScrolled; the horizontal value
            // and the clamp flags are not passed on.
            l.onOverscroll(this, scrollY);
        }
    }
}

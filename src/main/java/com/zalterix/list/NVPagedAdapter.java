/*
 * Holds a list that pages in from the server. The first load or a refresh replaces the list and
 * records the reply's timestamp as stopTime, and each later page is appended; drawing the last row
 * starts that next page. editList inserts, replaces or removes items in place, and localNew counts
 * its insertions so the next page's start skips them. refreshCount lets a next-page reply be
 * dropped once a newer refresh has begun.
 */
package com.zalterix.list;

import android.view.View;
import android.view.ViewGroup;

import com.zalterix.app.NVFragment;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.notification.Notification;
import com.zalterix.util.Callback;
import com.zalterix.util.Utils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

// A list fed page by page from the server; later pages ask for what stood at the first page's time (stoptime).
public abstract class NVPagedAdapter<T, R extends ApiResponse> extends NVAdapter {
    final Class<R> responseType;
    protected List<T> _list = new ArrayList<>();
    boolean loaded;
    protected boolean isEnd;
    boolean loading;
    String stopTime;
    // counts the refreshes: a next page asked for before the latest refresh is dropped when it comes
    int refreshCount;
    // items that editList put in and that the server's pages at stopTime do not hold
    int localNew;
    public int errorCode;

    public NVPagedAdapter(NVFragment context, Class<R> responseType) {
        super(context);
        this.responseType = responseType;
        // Posted, so the first load runs after the subclass constructor has finished and
        // createRequest sees its fields; it is skipped when a load has already begun or ended, or
        // the fragment has lost its activity.
        Utils.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded && !loading && NVPagedAdapter.this.context.getActivity() != null) {
                    refresh(0, null);
                }
            }
        });
    }

    protected abstract ApiRequest createRequest(int start, int size, String stopTime);

    protected abstract List<T> itemsOf(R response);

    protected abstract View getItemView(Object obj, View convertView, ViewGroup parent);

    protected int pageSize() {
        return 25;
    }

    public List<T> list() {
        return _list;
    }

    public boolean isListShown() {
        return loaded || errorCode != 0;
    }

    /**
     * flag is not read; a refresh always starts at 0 with no stopTime.
     */
    public void refresh(int flag, Callback<Boolean> callback) {
        load(0, null, true, callback);
    }

    void loadMore() {
        if (!loading && !isEnd && loaded) {
            // The start counts only server items: with 25 loaded and 2 added by editList, size 27
            // minus localNew 2 asks from 25.
            load(_list.size() - localNew, stopTime, false, null);
        }
    }

    void load(int start, String anchor, final boolean refresh, final Callback<Boolean> callback) {
        loading = true;
        // A refresh takes a new number and a next page keeps the current one, so a refresh started
        // while a next page is in flight makes that page's reply drop.
        final int refreshes = refresh ? ++refreshCount : refreshCount;
        ApiService api = getService("api");
        api.exec(createRequest(start, pageSize(), anchor), new ApiResponseListener<R>(responseType) {
            @Override
            public void onFinish(ApiRequest request, R response) throws Exception {
                if (!refresh && refreshes != refreshCount) {
                    return;
                }
                loading = false;
                errorCode = 0;
                onPageResponse(request, response, refresh);
                if (callback != null) {
                    callback.call(true);
                }
            }

            @Override
            public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
                super.onFail(request, code, headers, errMsg, response, exception);
                if (!refresh && refreshes != refreshCount) {
                    return;
                }
                loading = false;
                // A failed load keeps the old list; a non-zero errorCode makes isListShown true
                // even before anything has loaded.
                errorCode = code;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.call(false);
                }
            }
        });
    }

    protected void onPageResponse(ApiRequest req, R resp, boolean refresh) {
        List<T> items = itemsOf(resp);
        if (items == null) {
            items = new ArrayList<>();
        }
        // Only a refresh or the first reply resets the list, localNew and stopTime; next pages
        // append under the stopTime of that reply.
        if (refresh || !loaded) {
            _list = new ArrayList<>();
            localNew = 0;
            loaded = true;
            stopTime = resp.timestamp;
        }
        _list.addAll(items);
        // A short page ends paging: 25 items of 25 keep it open, 10 close it, and a full last page
        // costs one more empty request.
        isEnd = items.size() < pageSize();
        notifyDataSetChanged();
    }

    // puts a new object first (or last), replaces an updated one, drops a deleted one
    public void editList(Notification n, boolean addFirst) {
        @SuppressWarnings("unchecked")
        T obj = (T) n.obj;
        int index = _list.indexOf(obj);
        if ("delete".equals(n.action)) {
            if (index >= 0) {
                _list.remove(index);
            }
        } else if (index >= 0) {
            _list.set(index, obj);
        } else if ("new".equals(n.action)) {
            _list.add(addFirst ? 0 : _list.size(), obj);
            localNew++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public boolean isEmpty() {
        // False until the first page arrives, so the list does not count as empty while it is
        // still loading.
        return loaded && _list.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Drawing the last row asks for the next page; loadMore does nothing while loading, after
        // the end, or before the first load.
        if (position == getCount() - 1) {
            loadMore();
        }
        return getItemView(getItem(position), convertView, parent);
    }
}

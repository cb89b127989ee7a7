/*
 * Picker screen showing a user's items as label-only rows, paged from /item with type "user-all"
 * and the "uid" parameter. A tap serializes the chosen item to JSON, returns it under the "item"
 * extra with RESULT_OK and finishes the hosting activity. The caller reads the choice from its
 * activity result.
 */
package com.zalterix.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.list.NVListFragment;
import com.zalterix.list.NVPagedAdapter;
import com.zalterix.model.Item;
import com.zalterix.model.api.ItemListResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;

import java.util.List;

// a user's favorites; the one tapped goes back as "item"
public class ItemPickerFragment extends NVListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen title comes from the caller's "title" parameter.
        setTitle(getStringParam("title"));
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new NVPagedAdapter<Item, ItemListResponse>(this, ItemListResponse.class) {
            @Override
            protected ApiRequest createRequest(int start, int size, String stopTime) {
                // Paging uses start and size offsets only; stopTime is not sent. uid is read again
                // on every page request.
                return ApiRequest.builder().path("/item").param("type", "user-all").param("uid", getStringParam("uid"))
                        .param("start", start).param("size", size).build();
            }

            @Override
            protected List<Item> itemsOf(ItemListResponse response) {
                return response.itemList;
            }

            @Override
            protected View getItemView(Object obj, View convertView, ViewGroup parent) {
                View v = createView(R.layout.item_row, parent, convertView);
                ((TextView) v.findViewById(R.id.label)).setText(((Item) obj).label);
                return v;
            }

            @Override
            public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
                // setResult comes before finish so the result is delivered with the closing
                // activity.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("item", JacksonUtils.writeAsString(item)));
                getActivity().finish();
                return true;
            }
        };
    }
}

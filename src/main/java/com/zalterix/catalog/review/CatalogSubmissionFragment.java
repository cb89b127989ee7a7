/*
 * Paged list of items from /item/submission, requested with start and size. Each row shows the
 * item's label followed by its author's nickname.
 */
package com.zalterix.catalog.review;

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
import com.zalterix.util.http.ApiRequest;

import java.util.List;

// the favorites submitted to the official catalog, waiting for the curators
public class CatalogSubmissionFragment extends NVListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.catalog_submissions);
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new NVPagedAdapter<Item, ItemListResponse>(this, ItemListResponse.class) {
            @Override
            protected ApiRequest createRequest(int start, int size, String stopTime) {
                // Only paging parameters are sent; the list is not narrowed by user.
                return ApiRequest.builder().path("/item/submission").param("start", start).param("size", size).build();
            }

            @Override
            protected List<Item> itemsOf(ItemListResponse response) {
                return response.itemList;
            }

            @Override
            protected View getItemView(Object obj, View convertView, ViewGroup parent) {
                View v = createView(R.layout.item_row, parent, convertView);
                Item item = (Item) obj;
                ((TextView) v.findViewById(R.id.label)).setText(item.label + (item.author == null ? "" : " · " + item.author.nickname));
                return v;
            }
        };
    }
}

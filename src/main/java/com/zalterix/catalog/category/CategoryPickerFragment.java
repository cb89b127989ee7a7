/*
 * Picker screen listing item categories as label rows, paged from /item-category. The list is
 * narrowed to one user only when a "uid" parameter is given. A tap returns the category as JSON
 * under the "category" extra with RESULT_OK and finishes the activity, so the caller reads it from
 * its activity result.
 */
package com.zalterix.catalog.category;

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
import com.zalterix.model.ItemCategory;
import com.zalterix.model.api.ItemCategoryListResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;

import java.util.List;

// the categories of a catalog; the one tapped goes back as "category"
public class CategoryPickerFragment extends NVListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getStringParam("title"));
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new NVPagedAdapter<ItemCategory, ItemCategoryListResponse>(this, ItemCategoryListResponse.class) {
            @Override
            protected ApiRequest createRequest(int start, int size, String stopTime) {
                ApiRequest.Builder b = ApiRequest.builder().path("/item-category").param("start", start).param("size", size);
                // Without a uid the request leaves the parameter out entirely instead of sending a
                // null value.
                if (getStringParam("uid") != null) {
                    b.param("uid", getStringParam("uid"));
                }
                return b.build();
            }

            @Override
            protected List<ItemCategory> itemsOf(ItemCategoryListResponse response) {
                // Each page's categories come from the parsed response's itemCategoryList.
                return response.itemCategoryList;
            }

            @Override
            protected View getItemView(Object obj, View convertView, ViewGroup parent) {
                View v = createView(R.layout.item_row, parent, convertView);
                ((TextView) v.findViewById(R.id.label)).setText(((ItemCategory) obj).label);
                return v;
            }

            @Override
            public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
                // The whole object is serialized, so the caller gets the full ItemCategory, not
                // just its id.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("category", JacksonUtils.writeAsString(item)));
                getActivity().finish();
                return true;
            }
        };
    }
}

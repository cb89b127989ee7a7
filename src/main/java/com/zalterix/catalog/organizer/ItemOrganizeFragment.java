/*
 * Reorder screen. Items are read once from the "itemList" parameter, and the up and down buttons
 * reorder them in memory by swapping neighbors. The save header posts the ids in their current
 * order to /item/order, adding uid when given, behind a progress dialog. Only on success does it
 * return the reordered list as JSON under "itemList" and finish.
 */
package com.zalterix.catalog.organizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.zalterix.amino.R;
import com.zalterix.list.NVListFragment;
import com.zalterix.model.Item;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.Callback;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Moves the items of "itemList" up and down; save sends the order and answers the new "itemList".
public class ItemOrganizeFragment extends NVListFragment {
    List<Item> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reorder_favorites);
        items = JacksonUtils.readListAs(getStringParam("itemList"), Item.class);
        // A missing or unparsed list becomes empty, so getCount and move work on an empty list.
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    protected void onListViewCreated(ListView listView, Bundle savedInstanceState) {
        // Save is added as a list header, so the list view holds a wrapper around the adapter from
        // createAdapter.
        TextView save = new TextView(getActivity());
        save.setId(R.id.save);
        save.setText(R.string.save);
        // Padding is given in raw pixels, not dp.
        save.setPadding(32, 32, 32, 32);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        listView.addHeaderView(save);
    }

    public void move(int position, int delta) {
        // Out-of-range targets do nothing; e.g. with five items, position 4 and delta 1 gives 5,
        // so the last item's down button is ignored, as is up on position 0.
        int to = position + delta;
        if (to >= 0 && to < items.size()) {
            Collections.swap(items, position, to);
            ((BaseAdapter) ((android.widget.HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    void save() {
        // Ids are collected in list order, and that order is the whole content of the request.
        ArrayNode ids = JacksonUtils.createArrayNode();
        for (Item i : items) {
            ids.add(i.itemId);
        }
        ApiRequest.Builder b = ApiRequest.builder().post().path("/item/order").param("itemIdList", ids);
        if (getStringParam("uid") != null) {
            b.param("uid", getStringParam("uid"));
        }
        ProgressDialog dlg = new ProgressDialog(getActivity());
        // Runs only on success. The returned list is the same order that was just sent.
        dlg.successListener = new Callback<ApiResponse>() {
            @Override
            public void call(ApiResponse obj) {
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("itemList", JacksonUtils.writeAsString(items)));
                getActivity().finish();
            }
        };
        // The dialog appears before the request starts; its dismissListener is the listener that
        // receives the API response.
        dlg.show();
        ApiService api = getService("api");
        api.exec(b.build(), dlg.dismissListener);
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the position, which changes as items move.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh, ignoring convertView, and its buttons capture this
                // call's position.
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_organize_row, parent, false);
                ((TextView) v.findViewById(R.id.label)).setText(items.get(position).label);
                v.findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        move(position, -1);
                    }
                });
                v.findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        move(position, 1);
                    }
                });
                return v;
            }
        };
    }
}

/*
 * Shows community search results under a search field placed as the list's header. Submitting the
 * field trims the text into query and refreshes the adapter, whose requests read query at that
 * moment. An "overlayBackground" argument colors the screen and switches the texts to white and
 * light gray, and "showMyCommunity" false filters the configured community out of each page.
 */
package com.zalterix.master.explorer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.community.CommunityListAdapter;
import com.zalterix.community.MyCommunityListResponse;
import com.zalterix.config.ConfigService;
import com.zalterix.model.Community;
import com.zalterix.list.NVListFragment;
import com.zalterix.util.ViewUtils;
import com.zalterix.util.http.ApiRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// searches communities by name
public class CommunitySearchListFragment extends NVListFragment {
    EditText searchText;
    CommunityListAdapter adapter;
    /**
     * Empty until the first search, so the adapter's own first load asks /community/search with an
     * empty q.
     */
    String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search_communities);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String background = getStringParam("overlayBackground");
        if (background != null) {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything else.
            view.setBackgroundColor(Color.parseColor(background));
        }
    }

    @Override
    protected void onListViewCreated(android.widget.ListView listView, Bundle savedInstanceState) {
        searchText = new EditText(getActivity());
        searchText.setId(R.id.search_text);
        searchText.setSingleLine();
        searchText.setHint(R.string.search_communities);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // a hardware Enter comes as key down and key up: one search
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(v.getText().toString());
                }
                // Answers true in every case, so the keyboard action is consumed even when no
                // search ran.
                return true;
            }
        });
        if (getStringParam("overlayBackground") != null) {
            searchText.setTextColor(Color.WHITE);
            searchText.setHintTextColor(Color.LTGRAY);
        }
        // As a header the field scrolls with the results and is not one of the adapter's items.
        listView.addHeaderView(searchText);
    }

    public void search(String text) {
        query = text.trim();
        // A blank or whitespace-only text stores an empty query but sends no request, so the
        // earlier results stay on screen.
        if (!TextUtils.isEmpty(query)) {
            adapter.refresh(0, null);
        }
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        adapter = new CommunityListAdapter(this, getStringParam("source")) {
            @Override
            protected ApiRequest createRequest(int start, int size, String stopTime) {
                // stopTime is not sent: each page is asked for by start and size alone.
                return ApiRequest.builder().path("/community/search").param("q", query)
                        .param("start", start).param("size", size).build();
            }

            @Override
            protected View getItemView(Object obj, View convertView, ViewGroup parent) {
                View v = super.getItemView(obj, convertView, parent);
                // light text on the overlay's dark background
                if (getStringParam("overlayBackground") != null) {
                    ViewUtils.setTextColor(v, R.id.name, Color.WHITE);
                    ViewUtils.setTextColor(v, R.id.content, Color.LTGRAY);
                    ViewUtils.setTextColor(v, R.id.members, Color.LTGRAY);
                }
                return v;
            }

            @Override
            protected List<Community> itemsOf(MyCommunityListResponse response) {
                // Copied into a new list, so the filter never removes from the list that super
                // returns.
                List<Community> list = new ArrayList<>(super.itemsOf(response));
                // "showMyCommunity" false: this client's own community is left out
                if (getArguments() != null && !getArguments().getBoolean("showMyCommunity", true)) {
                    // Compared with each result's ndcId; without the argument, or with it true,
                    // nothing is removed.
                    int mine = ((ConfigService) getService("config")).getCommunityId();
                    for (Iterator<Community> it = list.iterator(); it.hasNext(); ) {
                        if (it.next().ndcId == mine) {
                            it.remove();
                        }
                    }
                }
                return list;
            }
        };
        return adapter;
    }
}

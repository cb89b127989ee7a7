/*
 * Search screen. An EditText header holds the text, and the keyboard action trims it into query
 * and reloads the item adapter from the first page. The inner adapter sends q, the paging values
 * and, when present, uid to /item/search. A DivideColumnAdapter lays the items out three per row.
 */
package com.zalterix.catalog.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.catalog.CatalogItemGridAdapter;
import com.zalterix.list.DivideColumnAdapter;
import com.zalterix.list.NVListFragment;
import com.zalterix.util.http.ApiRequest;

// searches the items of a catalog (a user's, or the official one) by label
public class CatalogSearchFragment extends NVListFragment {
    CatalogItemGridAdapter adapter;
    /**
     * Starts empty, so any load before a search sends an empty q.
     */
    String query = "";

    @Override
    protected void onListViewCreated(ListView listView, Bundle savedInstanceState) {
        EditText search = new EditText(getActivity());
        search.setId(R.id.search_text);
        search.setSingleLine();
        search.setHint(R.string.catalog_search_hint);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed, so "  rose " is searched as "rose".
                query = v.getText().toString().trim();
                // Reloads from offset 0 with no stopTime, replacing the earlier results.
                adapter.refresh(0, null);
                return true;
            }
        });
        listView.addHeaderView(search);
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        // adapter is assigned here and read by the editor listener, so createAdapter must run
        // before any search.
        adapter = new Adapter(this);
        DivideColumnAdapter columns = new DivideColumnAdapter(this);
        columns.setAdapter(adapter, 3);
        return columns;
    }

    /**
     * Returns the inner item adapter, not the column wrapper the list view holds.
     */
    public CatalogItemGridAdapter getItemAdapter() {
        return adapter;
    }

    class Adapter extends CatalogItemGridAdapter {
        Adapter(NVFragment context) {
            super(context);
        }

        @Override
        protected ApiRequest createRequest(int start, int size, String stopTime) {
            ApiRequest.Builder b = ApiRequest.builder().path("/item/search").param("q", query)
                    .param("start", start).param("size", size);
            if (getStringParam("uid") != null) {
                b.param("uid", getStringParam("uid"));
            }
            return b.build();
        }
    }
}

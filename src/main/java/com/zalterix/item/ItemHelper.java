/*
 * Runs actions on a favorite from within a fragment. submitOfficialCatalog shows a progress
 * dialog, posts to the item's submission path with the source parameter, and hands the reply to
 * the dialog's dismissListener. The successListener set beforehand shows a confirmation toast.
 */
package com.zalterix.item;

import android.widget.Toast;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.model.Item;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.Callback;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiService;

public class ItemHelper {
    final NVFragment fragment;
    // where the action started, for the statistics
    public String source;

    public ItemHelper(NVFragment fragment) {
        this.fragment = fragment;
    }

    // sends the favorite to the curators for the official catalog
    public void submitOfficialCatalog(Item item) {
        ProgressDialog dlg = new ProgressDialog(fragment.getActivity());
        // The listener is attached before the dialog is shown and before the request goes out, so
        // it is in place whenever the reply arrives.
        dlg.successListener = new Callback<ApiResponse>() {
            @Override
            public void call(ApiResponse obj) {
                Toast.makeText(fragment.getActivity(), R.string.catalog_submitted, Toast.LENGTH_SHORT).show();
            }
        };
        dlg.show();
        ApiService api = fragment.getService("api");
        // The source field is read at this point; if it was never set, null goes into the request.
        api.exec(ApiRequest.builder().post().path("/item/" + item.itemId + "/submission").param("source", source).build(),
                dlg.dismissListener);
    }
}

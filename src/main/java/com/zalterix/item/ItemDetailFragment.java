/*
 * Shows one favorite in two passes. The first pass uses the JSON in the "item" string parameter
 * right away, and the second uses the server's reply for the id in the "id" string parameter. Both
 * go through show(), which skips a null item or a missing view, and the reply is dropped once
 * isDestoryed() reports the fragment gone.
 */
package com.zalterix.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.model.Item;
import com.zalterix.model.api.ItemResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.widget.NVImageView;

// a favorite: its picture, label, text and votes
public class ItemDetailFragment extends NVFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        show(JacksonUtils.readAs(getStringParam("item"), Item.class));
        ApiService api = getService("api");
        // The id is read as a string parameter and joined into the path as given.
        api.exec(ApiRequest.builder().path("/item/" + getStringParam("id")).build(), new ApiResponseListener<ItemResponse>(ItemResponse.class) {
            @Override
            public void onFinish(ApiRequest request, ItemResponse response) throws Exception {
                if (!isDestoryed()) {
                    show(response.item);
                }
            }
        });
    }

    void show(Item item) {
        // Covers a missing or unreadable JSON copy and a reply arriving after the view is torn
        // down.
        if (item == null || getView() == null) {
            return;
        }
        // The label serves as both screen title and label text. The vote count further down is
        // shown as bare digits, so 7 shows as "7".
        setTitle(item.label);
        ((NVImageView) getView().findViewById(R.id.image)).setImageMedia(item.firstMedia());
        ((TextView) getView().findViewById(R.id.label)).setText(item.label);
        ((TextView) getView().findViewById(R.id.content)).setText(item.content);
        ((TextView) getView().findViewById(R.id.grid_item_vote)).setText(String.valueOf(item.votesCount));
    }
}

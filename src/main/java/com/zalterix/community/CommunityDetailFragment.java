/*
 * Shows a community's details in two passes. The first pass uses the JSON copy passed in the
 * "community" string parameter, so the screen fills at once. The second uses the server's reply
 * for the id in the "id" int parameter. Both passes go through show(), which does nothing while
 * the community or the fragment's view is missing.
 */
package com.zalterix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.model.Community;
import com.zalterix.model.api.CommunityResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

// a community's name, description and member count, as the server has them
public class CommunityDetailFragment extends NVFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The passed copy is parsed before any request goes out. If it yields null, show() returns
        // early and the screen waits for the server's reply.
        show(JacksonUtils.readAs(getStringParam("community"), Community.class));
        ApiService api = getService("api");
        api.exec(ApiRequest.builder().path("/community/" + getIntParam("id")).build(),
                new ApiResponseListener<CommunityResponse>(CommunityResponse.class) {
                    @Override
                    public void onFinish(ApiRequest request, CommunityResponse response) throws Exception {
                        // The reply can arrive after the fragment is gone. The isDestoryed check
                        // keeps it from writing into a dead screen.
                        if (!isDestoryed()) {
                            show(response.community);
                        }
                    }
                });
    }

    void show(Community c) {
        // Guards against both a null community and a late call after the view is torn down.
        if (c == null || getView() == null) {
            return;
        }
        // For the members line below, the count is passed twice: once to pick the plural form and
        // once as the format argument. For example, 1 picks the singular text and 12 the plural.
        setTitle(c.name);
        ((TextView) getView().findViewById(R.id.name)).setText(c.name);
        ((TextView) getView().findViewById(R.id.content)).setText(c.content);
        ((TextView) getView().findViewById(R.id.members)).setText(getResources().getQuantityString(R.plurals.members_count, c.membersCount, c.membersCount));
    }
}

/*
 * Adapts the paged list of communities that NVPagedAdapter loads as MyCommunityListResponse pages.
 * itemsOf picks the list out of each page, and getItemView fills a row with name, tagline and
 * member count. A tap builds a detail intent through CommunityHelper and starts it from the
 * fragment.
 */
package com.zalterix.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.list.NVPagedAdapter;
import com.zalterix.master.CommunityHelper;
import com.zalterix.model.Community;

import java.util.List;

// a list of communities from the server; a tap opens the community's detail
public abstract class CommunityListAdapter extends NVPagedAdapter<Community, MyCommunityListResponse> {
    /**
     * Passed unchanged into the detail intent, so the opened screen is told where the tap came
     * from.
     */
    final String source;

    public CommunityListAdapter(NVFragment context, String source) {
        super(context, MyCommunityListResponse.class);
        this.source = source;
    }

    @Override
    protected List<Community> itemsOf(MyCommunityListResponse response) {
        // The page's list is returned as is. A page without communityList gives null here.
        return response.communityList;
    }

    @Override
    protected View getItemView(Object obj, View convertView, ViewGroup parent) {
        Community c = (Community) obj;
        // The convertView goes into createView for reuse, which is why every text is set again on
        // each call.
        View v = createView(R.layout.community_item, parent, convertView);
        ((TextView) v.findViewById(R.id.name)).setText(c.name);
        ((TextView) v.findViewById(R.id.content)).setText(c.tagline);
        ((TextView) v.findViewById(R.id.members)).setText(context.getResources().getQuantityString(R.plurals.members_count, c.membersCount, c.membersCount));
        return v;
    }

    @Override
    public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
        Intent intent = new CommunityHelper(context).communityDetailIntent((Community) item, source, null);
        context.startActivity(intent);
        // Returning true reports the tap as handled.
        return true;
    }
}

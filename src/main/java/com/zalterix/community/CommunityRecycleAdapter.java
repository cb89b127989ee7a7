/*
 * Shows communities as RecyclerView cards with name and icon, plus a trailing card when a subclass
 * makes showEnd() return true. Positions below list.size() are community cards, and the single
 * position after them is the end card. Both kinds come from itemLayoutId() and differ only in what
 * onBindViewHolder writes and which hook a tap calls. The list is stored, not copied, so a caller
 * that changes it must notify the adapter.
 */
package com.zalterix.community;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.model.Community;
import com.zalterix.model.Media;
import com.zalterix.widget.NVImageView;

import java.util.List;

// Communities in a row of cards; showEnd() adds a last card that leads on.
public class CommunityRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_ITEM = 0;
    static final int TYPE_END = 1;

    protected final NVFragment fragment;
    protected final List<Community> list;

    public CommunityRecycleAdapter(NVFragment fragment, List<Community> list) {
        this.fragment = fragment;
        this.list = list;
    }

    /**
     * Subclass hook. It returns false here, so no end card is shown, and getItemCount adds one
     * position only when it returns true.
     */
    protected boolean showEnd() {
        return false;
    }

    protected int itemLayoutId() {
        return R.layout.suggest_community_item;
    }

    protected void onEndItemClicked(View view) {
    }

    protected void onItemClick(Community community) {
    }

    @Override
    public int getItemCount() {
        // Example: three communities with showEnd() true give 4 positions, and position 3 is the
        // end card.
        return list.size() + (showEnd() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to list.size() is the end card. Nothing lies beyond it, because
        // getItemCount stops there.
        return position < list.size() ? TYPE_ITEM : TYPE_END;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is not used here, so both kinds share one layout. The holder is an empty
        // anonymous subclass because RecyclerView.ViewHolder is abstract.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId(), parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        // Both views are looked up again on each bind, since the holder keeps no references.
        TextView name = (TextView) v.findViewById(R.id.name);
        NVImageView icon = (NVImageView) v.findViewById(R.id.icon);
        if (position < list.size()) {
            final Community community = list.get(position);
            name.setText(community.name);
            // A null icon string passes null instead of wrapping it in a Media.
            icon.setImageMedia(community.icon == null ? null : new Media(Media.TYPE_IMAGE, community.icon));
            // A new listener on every bind replaces the one left from the card's previous
            // position, so a recycled card calls back with its current community.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(community);
                }
            });
        } else {
            name.setText(R.string.explore_more);
            // The image is set here too, because this card may be recycled from a community card
            // and would otherwise keep that icon.
            icon.setImageMedia(null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEndItemClicked(view);
                }
            });
        }
    }
}

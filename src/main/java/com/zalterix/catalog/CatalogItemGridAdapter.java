/*
 * Abstract paged grid adapter for catalog items. Subclasses supply the request, itemsOf takes each
 * page from the response's itemList, and getItemView fills a reused cell with the item's first
 * media, label and vote count. A tap opens an ItemDetailFragment intent that carries the item as
 * JSON and the helper's source. Item "update" and "delete" notifications edit the loaded list in
 * place. addToCategory sends one "update" notification through the fragment for each category it
 * is given.
 */
package com.zalterix.catalog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.app.NVFragment;
import com.zalterix.item.ItemDetailFragment;
import com.zalterix.item.ItemHelper;
import com.zalterix.list.NVPagedAdapter;
import com.zalterix.model.Item;
import com.zalterix.model.ItemCategory;
import com.zalterix.model.api.ItemListResponse;
import com.zalterix.notification.Notification;
import com.zalterix.util.JacksonUtils;
import com.zalterix.widget.NVImageView;

import java.util.List;

// The items of a catalog as grid cells: picture, label and votes; a tap opens the item's detail.
public abstract class CatalogItemGridAdapter extends NVPagedAdapter<Item, ItemListResponse> {
    /**
     * Built once from the fragment in the constructor; its source value goes into every detail
     * intent.
     */
    public final ItemHelper itemHelper;
    // the pin marks items of the official catalog
    public boolean showPin;

    public CatalogItemGridAdapter(NVFragment context) {
        super(context, ItemListResponse.class);
        itemHelper = new ItemHelper(context);
    }

    @Override
    protected List<Item> itemsOf(ItemListResponse response) {
        return response.itemList;
    }

    /**
     * position is not read here but is passed on for overrides. The extras hold both the id and
     * the whole item as written by JacksonUtils.
     */
    protected Intent openItemDetailIntent(Item item, int position) {
        Intent i = FragmentWrapperActivity.intent(ItemDetailFragment.class);
        i.putExtra("id", item.itemId);
        i.putExtra("item", JacksonUtils.writeAsString(item));
        i.putExtra("source", itemHelper.source);
        return i;
    }

    @Override
    public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
        context.startActivity(openItemDetailIntent((Item) item, position));
        return true;
    }

    @Override
    protected View getItemView(Object obj, View convertView, ViewGroup parent) {
        Item item = (Item) obj;
        View cell = createView(R.layout.catalog_grid_item, parent, convertView);
        ((NVImageView) cell.findViewById(R.id.image)).setImageMedia(item.firstMedia());
        ((TextView) cell.findViewById(R.id.label)).setText(item.label);
        ((TextView) cell.findViewById(R.id.grid_item_vote)).setText(String.valueOf(item.votesCount));
        // The pin is set on every bind, in both directions, because cells are recycled. Setting
        // only VISIBLE would leave a pin on reused cells after showPin turns false.
        cell.findViewById(R.id.pin).setVisibility(showPin ? View.VISIBLE : View.GONE);
        return cell;
    }

    // the item was added to these categories elsewhere
    public void addToCategory(List<ItemCategory> categories, String itemId) {
        // A null list is ignored. Otherwise one "update" notification goes out per category,
        // duplicates included.
        if (categories == null) {
            return;
        }
        for (ItemCategory c : categories) {
            sendCategoryChanged(c);
        }
    }

    void sendCategoryChanged(ItemCategory c) {
        context.sendNotification(new Notification("update", c));
    }

    @Override
    public void onNotification(Notification n) {
        super.onNotification(n);
        // The superclass sees the notification first. Only Item objects with action "update" or
        // "delete" reach editList, so the category notifications from sendCategoryChanged never
        // edit this list.
        if (n.obj instanceof Item && ("update".equals(n.action) || "delete".equals(n.action))) {
            editList(n, false);
        }
    }
}

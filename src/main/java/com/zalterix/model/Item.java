/*
 * A catalog item as read from JSON, with unknown fields skipped. Equality and hash follow itemId
 * alone, so two copies of the same item match in lists and sets.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

// a favorite of the catalog
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
    public String itemId;
    public String label;
    public String content;
    public User author;
    public List<Media> mediaList;
    public int votesCount;
    public Date createdTime;

    /**
     * The first media, or null when there is none.
     */
    public Media firstMedia() {
        return mediaList == null || mediaList.isEmpty() ? null : mediaList.get(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && itemId != null && itemId.equals(((Item) o).itemId);
    }

    @Override
    public int hashCode() {
        return itemId == null ? 0 : itemId.hashCode();
    }
}

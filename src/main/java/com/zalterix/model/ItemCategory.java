/*
 * A catalog category as read from JSON, with unknown fields skipped. Equality and hash follow
 * categoryId alone, and a category without one equals no other object.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemCategory {
    public String categoryId;
    public String parentCategoryId;
    public String label;
    public User author;
    public List<Media> mediaList;
    public List<String> itemIdList;

    /**
     * Null when mediaList is missing or empty.
     */
    public Media firstMedia() {
        return mediaList == null || mediaList.isEmpty() ? null : mediaList.get(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemCategory && categoryId != null && categoryId.equals(((ItemCategory) o).categoryId);
    }

    @Override
    public int hashCode() {
        return categoryId == null ? 0 : categoryId.hashCode();
    }
}

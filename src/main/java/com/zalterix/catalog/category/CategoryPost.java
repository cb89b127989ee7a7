/*
 * Holder for a category's parent id, label and media list. It is either empty or filled from an
 * existing ItemCategory, sharing that category's media list reference. Unknown JSON fields are
 * ignored when it is read.
 */
package com.zalterix.catalog.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zalterix.model.ItemCategory;
import com.zalterix.model.Media;

import java.util.List;

// what CategoryPostActivity sends for a new or edited category
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryPost {
    public String parentCategoryId;
    public String label;
    public List<Media> mediaList;

    public CategoryPost() {
    }

    public CategoryPost(ItemCategory category) {
        parentCategoryId = category.parentCategoryId;
        label = category.label;
        mediaList = category.mediaList;
    }
}

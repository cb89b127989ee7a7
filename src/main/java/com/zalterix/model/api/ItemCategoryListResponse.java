/*
 * A server reply whose itemCategoryList carries ItemCategory entries besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.ItemCategory;

import java.util.List;

public class ItemCategoryListResponse extends ApiResponse {
    public List<ItemCategory> itemCategoryList;
}

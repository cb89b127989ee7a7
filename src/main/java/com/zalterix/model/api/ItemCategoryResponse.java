/*
 * A server reply whose itemCategory field carries one ItemCategory besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.ItemCategory;

public class ItemCategoryResponse extends ApiResponse {
    public ItemCategory itemCategory;
}

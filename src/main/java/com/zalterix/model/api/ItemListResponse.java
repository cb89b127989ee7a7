/*
 * A server reply whose itemList carries Item entries besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.Item;

import java.util.List;

public class ItemListResponse extends ApiResponse {
    public List<Item> itemList;
}

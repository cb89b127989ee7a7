/*
 * A server reply whose item field carries one Item besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.Item;

public class ItemResponse extends ApiResponse {
    public Item item;
}

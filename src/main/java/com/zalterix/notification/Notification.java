/*
 * Wraps an action and the object it concerns for NotificationCenter. From the object's class it
 * works out a type code and the uid of the object's author.
 */
package com.zalterix.notification;

import com.zalterix.model.Item;
import com.zalterix.model.ItemCategory;
import com.zalterix.model.User;

public class Notification {
    public static final int OBJECT_TYPE_USER = 0;
    public static final int OBJECT_TYPE_ITEM = 2;
    public static final int OBJECT_TYPE_ITEM_CATEGORY = 13;

    public final String action;
    public final Object obj;
    // the author of the object
    public String uid;
    public int objectType = -1;

    public Notification(String action, Object obj) {
        this.action = action;
        this.obj = obj;
        // Any other class leaves objectType at -1 and uid null. For a User the uid is its own; for
        // Item and ItemCategory it is the author's, or null when there is no author.
        if (obj instanceof User) {
            objectType = OBJECT_TYPE_USER;
            uid = ((User) obj).uid;
        } else if (obj instanceof Item) {
            objectType = OBJECT_TYPE_ITEM;
            uid = ((Item) obj).author == null ? null : ((Item) obj).author.uid;
        } else if (obj instanceof ItemCategory) {
            objectType = OBJECT_TYPE_ITEM_CATEGORY;
            uid = ((ItemCategory) obj).author == null ? null : ((ItemCategory) obj).author.uid;
        }
    }
}

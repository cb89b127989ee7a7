package com.zalterix.notification;

import com.zalterix.model.User;

public class Notification {
    public static final int OBJECT_TYPE_USER = 0;

    public final String action;
    public final Object obj;
    // the author of the object
    public String uid;
    public int objectType = -1;

    public Notification(String action, Object obj) {
        this.action = action;
        this.obj = obj;
        if (obj instanceof User) {
            objectType = OBJECT_TYPE_USER;
            uid = ((User) obj).uid;
        }
    }
}

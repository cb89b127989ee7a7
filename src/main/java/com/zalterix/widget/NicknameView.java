/*
 * A TextView that shows a User's nickname field as its text, and clears the text instead of
 * failing when the user is null.
 */
package com.zalterix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalterix.model.User;

public class NicknameView extends TextView {
    public NicknameView(Context context) {
        super(context);
    }

    public NicknameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(User user) {
        setText(user == null ? null : user.nickname);
    }
}

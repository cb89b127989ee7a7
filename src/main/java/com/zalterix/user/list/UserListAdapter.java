/*
 * A paged list of users: each page arrives as a UserListResponse whose userList gives the rows,
 * and each row binds its NicknameView to one User.
 */
package com.zalterix.user.list;

import android.view.View;
import android.view.ViewGroup;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.list.NVPagedAdapter;
import com.zalterix.model.User;
import com.zalterix.model.api.UserListResponse;
import com.zalterix.widget.NicknameView;

import java.util.List;

public abstract class UserListAdapter extends NVPagedAdapter<User, UserListResponse> {

    public UserListAdapter(NVFragment context) {
        super(context, UserListResponse.class);
    }

    /**
     * Subclasses may override this to use another row layout.
     */
    protected int layoutId() {
        return R.layout.user_item_address;
    }

    @Override
    protected List<User> itemsOf(UserListResponse response) {
        return response.userList;
    }

    @Override
    protected View getItemView(Object obj, View convertView, ViewGroup parent) {
        View v = createView(layoutId(), parent, convertView);
        ((NicknameView) v.findViewById(com.zalterix.lib.R.id.nickname)).setUser((User) obj);
        // obj is cast to User, so every item in this adapter must be one.
        return v;
    }
}

package com.zalterix.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVFragment;
import com.zalterix.model.User;
import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationCenter;

public abstract class NVAdapter extends BaseAdapter implements NotificationCenter.Listener {
    protected final NVFragment context;

    public NVAdapter(NVFragment context) {
        this.context = context;
        NotificationCenter.register(this);
    }

    public <T> T getService(String name) {
        return context.getService(name);
    }

    // convertView when it was made from this layout, else a new view of it
    public View createView(int layoutId, ViewGroup parent, View convertView) {
        if (convertView != null && Integer.valueOf(layoutId).equals(convertView.getTag(layoutId))) {
            return convertView;
        }
        View v = LayoutInflater.from(context.getActivity()).inflate(layoutId, parent, false);
        v.setTag(layoutId, layoutId);
        return v;
    }

    // true when the click was handled; subview is the child view that was tapped, if any
    public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
        return false;
    }

    @Override
    public void onNotification(Notification n) {
        // the signed-in account's profile came in: what it shows may differ now
        if (n.obj instanceof User && context.getActivity() != null) {
            AccountService account = getService("account");
            if (((User) n.obj).uid.equals(account.getUserId())) {
                notifyDataSetChanged();
            }
        }
    }
}

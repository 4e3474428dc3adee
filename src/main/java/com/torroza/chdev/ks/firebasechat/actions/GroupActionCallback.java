package com.torroza.chdev.ks.firebasechat.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import a.b.g.e.b_2;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter2;
import com.torroza.chdev.ks.firebasechat.model.User;

import java.util.List;

/**
 * Hands the users selected in a UserListAdapter2 to a GroupActionListener.
 */
public class GroupActionCallback implements b_2.a_2 {
    private Context context;
    private UserListAdapter2 selection;
    private GroupActionListener listener;

    public interface GroupActionListener {
        void onSelectionReady(List<User> users);

        void onActionModeClosed();
    }

    public GroupActionCallback(Context context, UserListAdapter2 selection, GroupActionListener listener) {
        this.context = context;
        this.selection = selection;
        this.listener = listener;
    }

    @Override
    public void a(b_2 mode) {
        // Selection is cleared before onActionModeClosed, so the listener already sees an empty
        // selection.
        this.selection.clearSelection();
        this.listener.onActionModeClosed();
    }

    @Override
    public boolean a(b_2 mode, Menu menu) {
        mode.d().inflate(R.menu.menu_action, menu);
        return true;
    }

    @Override
    public boolean a(b_2 mode, MenuItem item) {
        // Only action_group hands over the selected users; every item, this one included, then
        // reaches mode.a().
        if (item.getItemId() == R.id.action_group) {
            List<User> users=selection.getSelectedUsers();
            listener.onSelectionReady(users);
        }

        mode.a();
        return true;
    }

    @Override
    public boolean b(b_2 mode, Menu menu) {
        return true;
    }
}

/*
 * Runs the contextual action bar used while users are selected in a UserListAdapter. A click on
 * action_group copies the selected users to the GroupActionListener. Any click then finishes the
 * mode. Finishing leads to onDestroyActionMode, which clears the adapter's selection and only then
 * calls onActionModeClosed.
 */
package com.torroza.chdev.ks.firebasechat.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import android.support.v7.view.ActionMode;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter;
import com.torroza.chdev.ks.firebasechat.model.User;

import java.util.List;

/**
 * Hands the users selected in a UserListAdapter to a GroupActionListener.
 */
public class GroupActionCallback implements ActionMode.Callback {
    private Context context;
    private UserListAdapter selection;
    private GroupActionListener listener;

    public interface GroupActionListener {
        void onSelectionReady(List<User> users);

        void onActionModeClosed();
    }

    public GroupActionCallback(Context context, UserListAdapter selection, GroupActionListener listener) {
        this.context = context;
        this.selection = selection;
        this.listener = listener;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing here also triggers the adapter's flip-back of the deselected avatars on the
        // next bind.
        this.selection.clearSelection();
        this.listener.onActionModeClosed();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only action_group hands over the selected users; every item, this one included, then
        // reaches mode.finish().
        if (item.getItemId() == R.id.action_group) {
            // getSelectedUsers returns a new list, so the listener gets a copy that clearSelection
            // does not empty.
            List<User> users=selection.getSelectedUsers();
            listener.onSelectionReady(users);
        }

        mode.finish();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns true without changing the menu, so menu_action appears exactly as inflated.
        return true;
    }
}

/*
 * Opens GroupInfoFragment for the chat fragment's current group when the menu item is clicked. It
 * replaces the contents of main_content_frame and adds the change to the back stack, so back
 * returns to the chat.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.torroza.chdev.ks.firebasechat.R;

class GroupInfoMenuListener implements MenuItem.OnMenuItemClickListener {
    final GroupChatFragment chatFragment;

    GroupInfoMenuListener(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Fragment fragment = new GroupInfoFragment();
        Bundle args = new Bundle();
        // The group is passed under the "groups" key, which GroupInfoFragment reads from its
        // arguments.
        args.putSerializable("groups", chatFragment.group);
        fragment.setArguments(args);
        FragmentTransaction transaction = chatFragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment, "group_info");
        transaction.addToBackStack(null);
        transaction.commit();
        // Returning true marks the click as consumed.
        return true;
    }
}

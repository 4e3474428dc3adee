/*
 * Links the group action mode from AllUsersFragment back to that fragment. When the selection is
 * ready, it opens ContainerActivity on the group-creation screen with the chosen users. When the
 * mode closes, it clears the fragment's actionMode so the next pick starts a new one.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.torroza.chdev.ks.firebasechat.actions.GroupActionCallback;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import java.io.Serializable;
import java.util.List;

class GroupCreationCallback implements GroupActionCallback.GroupActionListener {

    final AllUsersFragment allUsersFragment;

    GroupCreationCallback(AllUsersFragment allUsersFragment) {
        this.allUsersFragment = allUsersFragment;
    }

    @Override
    public void onSelectionReady(List<User> selectedUsers) {
        Intent intent = new Intent(allUsersFragment.getActivity(), ContainerActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the concrete list to be Serializable (an ArrayList is); another List
        // type would throw ClassCastException here.
        bundle.putSerializable("group_users",
                (Serializable) selectedUsers);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragment", "creating_group_fragment");
        // Unlike onOpenChat, the current activity is not finished, so back returns to the user
        // list.
        allUsersFragment.startActivity(intent);
    }

    @Override
    public void onActionModeClosed() {
        allUsersFragment.clearActionMode();
    }
}

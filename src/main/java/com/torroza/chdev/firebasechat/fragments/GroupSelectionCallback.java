/*
 * Connects the group-selection action mode back to UsersFragment. When the mode closes, it drops
 * the fragment's reference to the mode. When a selection is ready, it starts ContainerActivity
 * with the chosen users serialized under "group_users" inside a "bundle" extra, plus a "fragment"
 * extra of "creating_group_fragment".
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.torroza.chdev.ks.firebasechat.actions.GroupActionCallback;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import java.io.Serializable;
import java.util.List;

class GroupSelectionCallback implements GroupActionCallback.GroupActionListener {
        final UsersFragment fragment;

        GroupSelectionCallback(UsersFragment usersfragment)
        {
            this.fragment = usersfragment;
        }

        @Override
        public void onActionModeClosed()
        {
            fragment.clearActionMode();
        }

        @Override
        public void onSelectionReady(List<User> list)
        {
            Intent intent = new Intent(fragment.getActivity(), ContainerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("group_users", (Serializable)list);
            intent.putExtra("bundle", bundle);
            intent.putExtra("fragment", "creating_group_fragment");
            fragment.startActivity(intent);
        }
    }

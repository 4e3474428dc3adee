/*
 * Gathers user details for a group chat. Each successful lookup appends the user to the shared
 * GlobalArea.currentGroupUsers list, and failures are ignored, so only found users are added.
 */
package com.torroza.chdev.firebasechat.fragments;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.model.User;

class GroupUserCollector implements GlobalArea.GetUserDetail {
        final GroupChatFragment fragment;

        GroupUserCollector(GroupChatFragment groupchatfragment)
        {
            this.fragment = groupchatfragment;
        }

        @Override
        public void onGetUserDetailFailure(String s)
        {
        }

        @Override
        public void onGetUserDetailSuccess(User user)
        {
            GlobalArea.currentGroupUsers.add(user);
        }
    }

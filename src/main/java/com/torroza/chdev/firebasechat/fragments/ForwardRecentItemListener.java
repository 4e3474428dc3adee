/*
 * Click handler for the all-users list. It takes the pair at the clicked position in the
 * fragment's recentChats and passes it to forwardItem, which asks for confirmation.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.chat.adapter.UserOrGroupListAdapter;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

class ForwardRecentItemListener implements UserOrGroupListAdapter.OnItemClickListener {
        final ForwardFragment fragment;

        ForwardRecentItemListener(ForwardFragment forwardfragment)
        {
            this.fragment = forwardfragment;
        }

        @Override
        public void onItemClick(View view, int i)
        {
            // Position i must index recentChats, the list shown by allUsersRecycler.
            UserGroupPair item = fragment.recentChats.get(i);
            ForwardFragment.callForwardItem(fragment, item);
        }
    }

/*
 * Click handler for the groups list. It takes the pair at the clicked position in the fragment's
 * groupChats and passes it to forwardItem, which asks for confirmation.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.chat.adapter.UserOrGroupListAdapter;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

class ForwardGroupItemListener implements UserOrGroupListAdapter.OnItemClickListener {
        final ForwardFragment fragment;

        ForwardGroupItemListener(ForwardFragment forwardfragment)
        {
            this.fragment = forwardfragment;
        }

        @Override
        public void onItemClick(View view, int i)
        {
            // Position i must index groupChats, the list the groups adapter shows.
            UserGroupPair item = fragment.groupChats.get(i);
            ForwardFragment.callForwardItem(fragment, item);
        }
    }

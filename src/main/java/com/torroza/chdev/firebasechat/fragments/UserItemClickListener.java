/*
 * Forward target picker: a tap takes the user or group pair at that position in mergedChats and
 * passes it, with the fragment, to ForwardFragment.callForwardItem. Row positions must match
 * mergedChats order.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.chat.adapter.UserOrGroupListAdapter;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

class UserItemClickListener implements UserOrGroupListAdapter.OnItemClickListener {

    final ForwardFragment fragment;

    UserItemClickListener(ForwardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int pos) {
        UserGroupPair selectedPair = fragment.mergedChats.get(pos);
        ForwardFragment.callForwardItem(fragment, selectedPair);
    }

}

/*
 * Handles a tap on a conversation row's avatar for UserListAdapter. The adapter's selectedUsers
 * decide the outcome: with any user selected the tap toggles this user's selection, and with none
 * it reports the row position to the adapter's listener.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.UserWrapper;

class ConversationAvatarClickListener implements View.OnClickListener {
    final UserListAdapter owner;
    final ConversationViewHolder holder;
    final UserWrapper user;
    /**
     * The position is taken when the listener is built at bind time and is never read again from
     * the holder.
     */
    final int position;

    ConversationAvatarClickListener(UserListAdapter adapter, ConversationViewHolder holder, UserWrapper user, int position) {
        this.owner = adapter;
        this.holder = holder;
        this.user = user;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // With a selection the tap only toggles and no listener is told; otherwise the adapter's
        // listener gets the click.
        if (owner.selectedUsers.size()>0) {
            owner.toggleSelection(holder, user);
        }else {
            owner.listener.onItemClick(view,position);

        }
    }
}

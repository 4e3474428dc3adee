/*
 * Handles a long press on a conversation row. It always toggles the user's selection in
 * UserListAdapter and then notifies the holder's clickListener, whatever the selection size was
 * before.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.UserWrapper;

class ConversationLongClickListener implements View.OnLongClickListener {
    final UserListAdapter owner;
    final ConversationViewHolder holder;
    final UserWrapper user;
    final int position;

    /**
     * Stores the adapter, holder, user and bind-time position as given; none of them is looked up
     * again later.
     */
    ConversationLongClickListener(UserListAdapter adapter, ConversationViewHolder holder, UserWrapper user, int position) {
        this.owner = adapter;
        this.holder = holder;
        this.user = user;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // Selection toggles before onSelectionChanged so the listener sees the new state; returning true
        // consumes the long press.
        owner.toggleSelection(holder, user);
        holder.clickListener.onSelectionChanged(view,position);
        return true;
    }
}

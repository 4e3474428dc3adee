package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.UserWrapper;

class MessageLongClickListener implements View.OnLongClickListener {
    final UserListAdapter owner;
    final ConversationViewHolder holder;
    final UserWrapper message;
    final int position;

    MessageLongClickListener(UserListAdapter adapter, ConversationViewHolder holder, UserWrapper message, int position) {
        this.owner = adapter;
        this.holder = holder;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // Selection toggles before onSelectionChanged so the listener sees the new state; returning true
        // consumes the long press.
        owner.toggleSelection(holder, message);
        holder.clickListener.onSelectionChanged(view,position);
        return true;
    }
}

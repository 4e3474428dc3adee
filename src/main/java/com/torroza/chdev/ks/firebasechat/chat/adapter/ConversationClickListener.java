/*
 * Handles a plain tap on a conversation row for UserListAdapter. The adapter's current selection
 * decides whether the tap changes the selection or opens the chat, and both outcomes go through
 * the holder's clickListener rather than the adapter's listener.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.UserWrapper;

class ConversationClickListener implements View.OnClickListener {
    final UserListAdapter owner;
    final ConversationViewHolder holder;
    final UserWrapper user;
    final int position;

    ConversationClickListener(UserListAdapter adapter, ConversationViewHolder holder, UserWrapper user, int position) {
        this.owner = adapter;
        this.holder = holder;
        this.user = user;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // While any user is selected a tap toggles selection like a long press; with none it goes
        // to onOpenChat with holder.itemView.
        if (owner.getSelectedUsers().size()>0) {
            owner.toggleSelection(holder, user);
            // This runs after toggleSelection, so onSelectionChanged sees the updated selection.
            // It gets the tapped view, not itemView.
            holder.clickListener.onSelectionChanged(view,position);
        }else{
            holder.clickListener.onOpenChat(holder.itemView,position);
        }
    }
}

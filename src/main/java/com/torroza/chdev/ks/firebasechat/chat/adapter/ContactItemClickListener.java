package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class ContactItemClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper contact;
    final int position;

    /**
     * Argument order differs from the action listeners: holder comes before the message, and
     * position comes last.
     */
    ContactItemClickListener(ChatAdapter chatViewHolderContactItemClickListener, ChatViewHolder chatViewHolderContact, ChatMessageWrapper msgWrapper, int i) {
        adapter = chatViewHolderContactItemClickListener;
        holder = chatViewHolderContact;
        contact = msgWrapper;
        position = i;
    }

    @Override
    public void onClick(View view) {
        // While items are selected, a click updates the selection instead of opening the chat
        if (adapter.selectedItems.size() > 0) {
            ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.contact);
            this.holder.clickListener.onItemLongClick(view, this.position);
            // Returning here keeps a click made while items are selected from also opening the
            // chat.
            return;
        }
        this.adapter.actionListener.onMediaClick(this.contact.getChat(), this.position);
    }
}

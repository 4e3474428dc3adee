package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class MediaImageClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    /**
     * Argument order differs from the action listeners: holder comes before the message, and
     * position comes last.
     */
    MediaImageClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.item = chatMessageWrapper;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // While items are selected, a click updates the selection instead of opening the media
        if (adapter.selectedItems.size() > 0) {
            ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
            this.holder.clickListener.onItemLongClick(view, this.position);
            // Returning here keeps a click made while items are selected from also opening the
            // media.
            return;
        }
        this.adapter.actionListener.onMediaClick(this.item.getChat(), this.position);
    }
}

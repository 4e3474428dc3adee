package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Long press on a chat item. Passes leftBubble and the item to ChatAdapter.toggleItemSelection, then
 * reports the long press with the bound position.
 */
class ChatItemLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    ChatItemLongClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.item = chatMessageWrapper;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
        this.holder.clickListener.onItemLongClick(view, this.position);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}

/*
 * Works on a ChatViewHolder with adapter, item and position fixed at construction. Each long press
 * first calls ChatAdapter.toggleItemSelection and then onItemLongClick on the holder's
 * clickListener, in that order. Returning true marks the press as handled, so Android sends no
 * click afterwards.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Long press that hands leftBubble and the item to ChatAdapter.toggleItemSelection and then reports the
 * position.
 */
class ItemSelectLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    ItemSelectLongClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.item = chatMessageWrapper;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
        this.holder.clickListener.onItemLongClick(view, this.position);
        return true;
    }
}

/*
 * All four values are set once in the constructor, and every long press uses them unchanged. The
 * selection call always runs before onItemLongClick, so the holder's listener sees the selection
 * as it stands after the item is passed in. Returning true consumes the press, so Android delivers
 * no click for it.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Long press that passes leftBubble and the item to ChatAdapter.toggleItemSelection and then reports the
 * bound position.
 */
class ItemMenuLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    ItemMenuLongClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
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

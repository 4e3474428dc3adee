package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Click that does nothing unless items are already selected. It then behaves exactly like a long
 * press.
 */
class SelectionOnlyClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    SelectionOnlyClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.item = chatMessageWrapper;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.selectedItems.size() > 0) {
            ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
            this.holder.clickListener.onItemLongClick(view, this.position);
        }
    }
}

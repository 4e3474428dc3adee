/*
 * Keeps both the bound item and a separate replied message. The item and position drive selection,
 * while the replied message is what a plain tap passes on. With selectedItems non-empty, the tap
 * goes to ChatAdapter.toggleItemSelection and the holder's long-press callback and stops there.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Click on the reply preview. The replied message passed in separately, not item.getChat(), is what
 * onItemClick receives.
 */
class ReplyPreviewClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatMessage repliedMessage;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    ReplyPreviewClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position, ChatMessage chatMessage) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.item = chatMessageWrapper;
        this.position = position;
        this.repliedMessage = chatMessage;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.selectedItems.size() > 0) {
            ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
            this.holder.clickListener.onItemLongClick(view, this.position);
            return;
        }
        // This goes to the adapter's itemClickListener, not to the actionListener that the media
        // and location taps use.
        this.adapter.itemClickListener.onItemClick(view, this.repliedMessage);
    }
}

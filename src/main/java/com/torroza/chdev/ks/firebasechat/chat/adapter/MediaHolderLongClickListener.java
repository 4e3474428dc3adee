/*
 * The holder, item and position are captured when the listener is made, so a press always refers
 * to the message bound then. Returning true from onLongClick consumes the press, so Android fires
 * no click after it. The onItemLongClick report matches what selection-mode taps send, so the
 * holder's listener handles both the same way.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Long press on an OtherMessageHolder item. Calls ChatAdapter.toggleItemSelection with leftBubble and the
 * item, then reports the position.
 */
class MediaHolderLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final ChatAdapter.OtherMessageHolder holder;
    final ChatMessageWrapper item;
    final int position;

    MediaHolderLongClickListener(ChatAdapter chatAdapter, ChatAdapter.OtherMessageHolder otherMessageHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = otherMessageHolder;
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

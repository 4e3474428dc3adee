/*
 * Adapter, holder, item and position are captured once at construction, so every press refers to
 * the message bound then. Returning true from onLongClick consumes the press, so Android sends no
 * click for it. The report to the holder's clickListener matches the one that selection-mode taps
 * send, which keeps both routes consistent.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

/**
 * Long press on a media item in MyMessageHolder. Hands leftBubble and the item to
 * ChatAdapter.toggleItemSelection, then reports the position.
 */
class HolderItemLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final ChatAdapter.MyMessageHolder holder;
    final ChatMessageWrapper item;
    final int position;

    HolderItemLongClickListener(ChatAdapter chatAdapter, ChatAdapter.MyMessageHolder myMessageHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = myMessageHolder;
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

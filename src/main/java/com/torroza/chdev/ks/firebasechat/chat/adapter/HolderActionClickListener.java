/*
 * Handles a tap on a MyMessageHolder item. When selectedItems is non-empty, the tap goes to
 * ChatAdapter.toggleItemSelection with leftBubble and the item. It is then reported to the
 * holder's clickListener as a long press at the bound position, and nothing else happens. Only
 * with nothing selected does onMediaClick receive the item's chat message and the position.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class HolderActionClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatAdapter.MyMessageHolder holder;
    final ChatMessageWrapper item;
    final int position;

    HolderActionClickListener(ChatAdapter chatAdapter, ChatAdapter.MyMessageHolder myMessageHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = myMessageHolder;
        this.item = chatMessageWrapper;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.selectedItems.size() > 0) {
            ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
            this.holder.clickListener.onItemLongClick(view, this.position);
            return;
        }
        this.adapter.actionListener.onMediaClick(this.item.getChat(), this.position);
    }
}

/*
 * Handles a tap on a ChatViewHolder item that carries a file. While selectedItems is non-empty,
 * the tap passes leftBubble and the item to ChatAdapter.toggleItemSelection, reports a long press
 * at the bound position and stops. With nothing selected, it shows the holder's mediaProgress and
 * asks the adapter's actionListener to download the item's chat message.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class ChatItemClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    ChatItemClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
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
            return;
        }
        // Swaps the file icon for the progress bar before asking for the download.
        this.holder.mediaUploadIcon.setVisibility(View.GONE);
        this.holder.mediaProgress.setVisibility(View.VISIBLE);
        this.adapter.actionListener.onDownloadClick(this.item.getChat(), this.position);
    }
}

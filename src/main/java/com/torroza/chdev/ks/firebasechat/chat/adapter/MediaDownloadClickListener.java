/*
 * Handles a tap on an OtherMessageHolder item. When selectedItems is non-empty, the tap goes to
 * ChatAdapter.toggleItemSelection and is reported as a long press at the bound position, and no
 * download starts. Otherwise it logs, swaps downloadButton for downloadProgress and calls
 * onDownloadClick with the item's chat message.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.util.Log;
import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class MediaDownloadClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatAdapter.OtherMessageHolder holder;
    final ChatMessageWrapper item;
    final int position;

    MediaDownloadClickListener(ChatAdapter chatAdapter, ChatAdapter.OtherMessageHolder otherMessageHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = otherMessageHolder;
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
        Log.e("here", "on tv file icon download");
        // The button is hidden and the progress shown before the request is sent.
        this.holder.downloadButton.setVisibility(View.GONE);
        this.holder.downloadProgress.setVisibility(View.VISIBLE);
        // Nothing in this listener brings the button back or hides the progress again.
        this.adapter.actionListener.onDownloadClick(this.item.getChat(), this.position);
    }
}

/*
 * Briefly marks a message in the group chat list. It looks up the row currently showing the
 * message, colours its left bubble with the selection colour, and posts ClearHighlightRunnable to
 * restore a transparent background 1500 ms later.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

class HighlightMessageRunnable implements Runnable {
    final GroupChatFragment chatFragment;
    final ChatMessage message;

    HighlightMessageRunnable(GroupChatFragment chatFragment, ChatMessage message) {
        this.chatFragment = chatFragment;
        this.message = message;
    }

    @Override
    public void run() {
        // indexOf returns -1 when the message is not in the list, and
        // findViewHolderForAdapterPosition returns null for that position or for a row not
        // currently laid out.
        RecyclerView.ViewHolder viewHolder = chatFragment.recyclerView.findViewHolderForAdapterPosition(chatFragment.messages.indexOf(message));
        // Stops when no holder is found or its itemView is null.
        if (viewHolder == null || viewHolder.itemView == null) {
            return;
        }
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        holder.leftBubble.setBackgroundResource(R.color.colorSelection);

        // A Handler built with no arguments uses the current thread's looper, so the clear runs on
        // the same thread 1500 ms later.
        new Handler().postDelayed(new ClearHighlightRunnable(this, viewHolder), 1500);
    }
}

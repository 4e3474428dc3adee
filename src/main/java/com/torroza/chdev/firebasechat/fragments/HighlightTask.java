/*
 * Briefly highlights one chat message. It finds the row holder for the message, colours its left
 * bubble with the selection colour, and posts HighlightResetTask to clear it 1500 ms later.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

class HighlightTask implements Runnable {

    final ChatFragment fragment;
    final ChatMessage chat;

    HighlightTask(ChatFragment fragment, ChatMessage chat) {
        this.fragment = fragment;
        this.chat = chat;
    }

    @Override
    public void run() {
        // indexOf gives -1 when the message is not in the list, and a row that is not laid out has
        // no holder. Either way, starredMessage is cleared at once with no highlight.
        RecyclerView.ViewHolder holder =
                fragment.recyclerView.findViewHolderForAdapterPosition(fragment.messages.indexOf(chat));
        if (holder != null && holder.itemView != null) {
            ((ChatViewHolder) holder).leftBubble.
                    setBackgroundResource(R.color.colorSelection);
            new Handler().postDelayed(new HighlightResetTask(this, holder), 1500);
        } else fragment.starredMessage = null;
    }

}

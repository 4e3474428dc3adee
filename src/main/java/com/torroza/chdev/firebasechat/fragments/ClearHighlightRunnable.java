/*
 * Resets the left bubble of a chat row to a transparent background, undoing the colour
 * HighlightMessageRunnable set; that runnable posts it with a 1500 ms delay.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;

class ClearHighlightRunnable implements Runnable {
    final HighlightMessageRunnable highlightRunnable;
    final RecyclerView.ViewHolder viewHolder;

    ClearHighlightRunnable(HighlightMessageRunnable highlightRunnable,
                           RecyclerView.ViewHolder viewHolder) {
        this.highlightRunnable = highlightRunnable;
        this.viewHolder = viewHolder;
    }

    @Override
    public void run() {
        // The cast assumes the stored holder is a ChatViewHolder, the same holder the highlight
        // was applied to.
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        holder.leftBubble.setBackgroundResource(R.color.transparent);
    }
}

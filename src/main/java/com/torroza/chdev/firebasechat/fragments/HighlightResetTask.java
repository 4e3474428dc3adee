/*
 * Ends a message highlight: clears the left bubble background of the given chat row and clears the
 * fragment's starredMessage, undoing what HighlightTask set.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;

class HighlightResetTask implements Runnable {

    final HighlightTask task;

    /**
     * Must be a ChatViewHolder; the cast in run fails for any other holder.
     */
    final RecyclerView.ViewHolder holder;

    HighlightResetTask(HighlightTask task,RecyclerView.ViewHolder holder) {
        this.task = task;
        this.holder = holder;
    }

    @Override
    public void run() {
        ((ChatViewHolder) holder).leftBubble.
                setBackgroundResource(R.color.transparent);
        task.fragment.starredMessage = null;
    }

}

/*
 * Undoes the highlight on a starred message in the one-to-one chat list.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;

/**
 * Runs 1.5 s after HighlightItemRunnable. It clears the left bubble tint and resets
 * starredMessage.
 */
class ClearStarredHighlightRunnable implements Runnable {
	final HighlightItemRunnable highlighter;
	final RecyclerView.ViewHolder viewHolder;
	
	ClearStarredHighlightRunnable(HighlightItemRunnable highlighter, RecyclerView.ViewHolder viewHolder) {
		
		this.highlighter = highlighter;
		this.viewHolder = viewHolder;
	}
	
	public void run() {
		((ChatViewHolder) viewHolder).leftBubble.setBackgroundResource(R.color.transparent);
		highlighter.fragment.starredMessage = null;
	}
}

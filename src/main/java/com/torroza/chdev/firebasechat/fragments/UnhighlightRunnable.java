/*
 * Resets the left bubble of the given ChatViewHolder to transparent, undoing HighlightRunnable's
 * tint when the delayed post runs.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;

class UnhighlightRunnable implements Runnable {
	final HighlightRunnable highlighter;
	final RecyclerView.ViewHolder holder;
	
	UnhighlightRunnable(HighlightRunnable highlighter, RecyclerView.ViewHolder holder) {
		this.highlighter = highlighter;
		this.holder = holder;
	}
	
	@Override
	public void run() {
		((ChatViewHolder) holder).leftBubble.setBackgroundResource(R.color.transparent);
	}
}

/*
 * Tints the left bubble of the row showing message in ChatFragment, then posts UnhighlightRunnable
 * to reset it after 1500 ms. Nothing happens when the message is absent (indexOf gives -1) or its
 * row has no view holder.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

class HighlightRunnable implements Runnable {
	final ChatFragment chatFragment;
	final ChatMessage message;
	
	HighlightRunnable(ChatFragment chatFragment, ChatMessage message) {
		this.chatFragment = chatFragment;
		this.message = message;
	}
	
	@Override
	public void run() {
		RecyclerView.ViewHolder viewHolder = chatFragment.recyclerView.findViewHolderForAdapterPosition(chatFragment.messages.indexOf(message));
		if (viewHolder != null && viewHolder.itemView != null) {
			((ChatViewHolder) viewHolder).leftBubble.setBackgroundResource(R.color.colorSelection);
			// new Handler() binds to the looper of the current thread, so this run must happen on
			// a thread with a looper, such as the main thread.
			new Handler().postDelayed(new UnhighlightRunnable(this, viewHolder), 1500);
		}
	}
}

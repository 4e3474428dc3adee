/*
 * Briefly tints the left bubble of the row showing message in the group chat, and posts
 * ClearStarredHighlightRunnable to run 1500 ms later. If no view holder exists for the row,
 * starredMessage is cleared instead.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

class HighlightItemRunnable implements Runnable {
	final GroupChatFragment fragment;
	final ChatMessage message;
	
	HighlightItemRunnable(GroupChatFragment fragment, ChatMessage message) {
		
		this.fragment = fragment;
		this.message = message;
	}
	
	@Override
	public void run() {
		// indexOf returns -1 when the message is not in the list, and a row not currently laid out
		// has no holder. In both cases the result is null and the else branch runs.
		RecyclerView.ViewHolder viewHolder = fragment.recyclerView.findViewHolderForAdapterPosition(fragment.messages.indexOf(message));
		if (viewHolder != null && viewHolder.itemView != null) {
			((ChatViewHolder) viewHolder).leftBubble.setBackgroundResource(R.color.colorSelection);
			// The 1500 ms delay keeps the tint on for 1.5 s before ClearStarredHighlightRunnable clears
			// it.
			new Handler().postDelayed(new ClearStarredHighlightRunnable(this, viewHolder), 1500);
		}
		else
		{
			// With no visible row to tint, the starred message is dropped rather than left
			// pending.
			fragment.starredMessage = null;
			
		}
	}
}

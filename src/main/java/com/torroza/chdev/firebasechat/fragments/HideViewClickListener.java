/*
 * Closes the reply bar and clears replyMessage at the same time, so the hidden bar and the reply
 * state stay in step.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
	final ChatFragment chatFragment;
	
	HideViewClickListener(ChatFragment chatFragment) {
		
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void onClick(View v) {
		chatFragment.replyLayout.setVisibility(View.GONE);
		chatFragment.replyMessage = null;
	}
}

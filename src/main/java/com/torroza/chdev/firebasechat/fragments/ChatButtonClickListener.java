package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

/**
 * A click discards the recording at recordingFilePath and hides the recording layout.
 */
class ChatButtonClickListener implements View.OnClickListener {
	final ChatFragment chatFragment;
	
	ChatButtonClickListener(ChatFragment chatFragment) {
		
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void onClick(View v) {
		chatFragment.discardRecording(chatFragment.recordingFilePath);
	}
}

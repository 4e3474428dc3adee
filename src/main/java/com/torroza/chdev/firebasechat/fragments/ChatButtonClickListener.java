package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

/**
 * A click always starts a recording into recordingFilePath. This listener never stops one.
 */
class ChatButtonClickListener implements View.OnClickListener {
	final ChatFragment chatFragment;
	
	ChatButtonClickListener(ChatFragment chatFragment) {
		
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void onClick(View v) {
		chatFragment.startRecording(chatFragment.recordingFilePath);
	}
}

/*
 * Click handler for the one-to-one chat recorder's discard control; the path is read at click
 * time, so it follows whatever recording the fragment holds now.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

/**
 * A click discards the recording at recordingFilePath and hides the recording layout.
 */
class ChatDiscardRecordingClickListener implements View.OnClickListener {
	final ChatFragment chatFragment;
	
	ChatDiscardRecordingClickListener(ChatFragment chatFragment) {
		
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void onClick(View v) {
		chatFragment.discardRecording(chatFragment.recordingFilePath);
	}
}

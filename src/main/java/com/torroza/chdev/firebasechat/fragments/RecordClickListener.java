/*
 * Toggles voice recording in the group chat. When recording, it stops the recorder, sends the file
 * at recordingPath as "recording", hides the recording bar and asks the media scanner to index the
 * file. Otherwise it sets up and starts a recorder on that same path, and an IOException there is
 * only logged.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;

class RecordClickListener implements View.OnClickListener {
	final GroupChatFragment fragment;
	
	RecordClickListener(GroupChatFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (fragment.recording) {
			// The recorder is stopped before sendFile, so the file at that path is no longer being
			// written when it is sent.
			fragment.stopRecording();
			fragment.sendFile(fragment.recordingPath, "recording");
			fragment.recordingLayout.setVisibility(View.GONE);
			fragment.getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fragment.recordingPath))));
		}
		else {
			try {
				// setupRecorder must run before startRecording, and both use the same path that
				// the stop branch later sends.
				fragment.setupRecorder(fragment.recordingPath);
				fragment.startRecording(fragment.recordingPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Links a Firebase Storage upload to the group chat send. The message built before the upload is
 * held here, filled with the stored file's URL and then passed to storeMessage.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

/**
 * After a group upload succeeds, copies the download URL into message.filepath when the snapshot
 * has one, then sends the message.
 */
class GroupFileUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
	final GroupChatFragment fragment;
	final ChatMessage message;
	
	GroupFileUploadSuccessListener(GroupChatFragment fragment, ChatMessage message) {
		this.fragment = fragment;
		this.message = message;
	}
	
	@Override
	public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
		// Both null checks must pass before filepath is overwritten; getMetadata is called again
		// for each read.
		if (taskSnapshot.getMetadata() != null) {
			if (taskSnapshot.getMetadata().getDownloadUrl() != null) {
				Uri downloadUrl = taskSnapshot.getMetadata().getDownloadUrl();
				message.filepath = downloadUrl.toString();
			}
		}
		
		// The message is sent even when no URL came back, keeping whatever filepath it had.
		fragment.storeMessage(message);
	}
}

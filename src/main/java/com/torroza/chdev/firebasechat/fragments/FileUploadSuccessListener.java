/*
 * Runs after a Firebase Storage upload succeeds. It copies the file's download URL into
 * message.filepath and hands the message to chatFragment.storeMessage. When the metadata or the
 * URL is null, nothing is stored.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;
import android.util.Log;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.google.android.gms.tasks.OnSuccessListener;

class FileUploadSuccessListener implements OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot> {
	final ChatFragment chatFragment;
	final ChatMessage message;
	
	FileUploadSuccessListener(ChatFragment chatFragment, ChatMessage message) {
		
		this.chatFragment = chatFragment;
		this.message = message;
	}
	
	@Override
	public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
		if (taskSnapshot.getMetadata() != null) {
			if (taskSnapshot.getMetadata().getDownloadUrl() != null) {
				Uri downloadUrl = taskSnapshot.getMetadata().getDownloadUrl();
				// filepath is set before storeMessage, so the stored message carries the download
				// URL.
				message.filepath = downloadUrl.toString();
				chatFragment.storeMessage(message);
				if(message.filepath != null)
					Log.e("file","path");
			}
		}
	}
}

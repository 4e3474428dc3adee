package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * After a group upload succeeds, copies the download URL into message.filepath when the snapshot
 * has one, then sends the message.
 */
class ImageUploadSuccessListener implements OnSuccessListener<b.b.a.b.j.a_2> {
	final GroupChatFragment fragment;
	final ChatMessage message;
	
	ImageUploadSuccessListener(GroupChatFragment fragment, ChatMessage message) {
		this.fragment = fragment;
		this.message = message;
	}
	
	@Override
	public void onSuccess(b.b.a.b.j.a_2 taskSnapshot) {
		if (taskSnapshot.b() != null) {
			if (taskSnapshot.b().f() != null) {
				Uri downloadUrl = taskSnapshot.b().f();
				message.filepath = downloadUrl.toString();
			}
		}
		
		// The message is sent even when no URL came back, keeping whatever filepath it had.
		fragment.sendMessage(message);
	}
}

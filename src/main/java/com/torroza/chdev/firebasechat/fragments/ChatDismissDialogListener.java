/*
 * Cancel button for the one-to-one chat's dialogs; the fragment reference is kept but onClick
 * never uses it.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;

/**
 * Dialog button that closes the dialog and does nothing else.
 */
class ChatDismissDialogListener implements DialogInterface.OnClickListener {
	final ChatFragment chatFragment;
	
	ChatDismissDialogListener(ChatFragment chatFragment) {
		
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

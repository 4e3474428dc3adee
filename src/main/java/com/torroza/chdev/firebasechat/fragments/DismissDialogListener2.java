package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;

/**
 * Dialog button that closes the dialog and does nothing else.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final ChatFragment chatFragment;
	
	DismissDialogListener2(ChatFragment chatFragment) {
		
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

/*
 * Sends typing status only when the input changes between empty and non-empty. typingStatusSent
 * guards against repeats: typing "a" sends "true", "ab" sends nothing, and clearing to "" sends
 * "false". Whitespace-only text counts as empty because of trim.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class TypingWatcher implements TextWatcher {
	final ChatFragment chatFragment;
	
	TypingWatcher(ChatFragment chatFragment) {
		this.chatFragment = chatFragment;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Reads messageInput directly rather than the s argument. Any exception, including one
			// from setTypingStatus, is only logged.
			if (chatFragment.messageInput.getText().toString().trim().length() > 0) {
				if (chatFragment.typingStatusSent) {
					return;
				}
				chatFragment.typingStatusSent = true;
				chatFragment.setTypingStatus("true");
			} else {
				// Unlike the "true" case, "false" is sent on every change that leaves the input
				// empty.
				chatFragment.typingStatusSent = false;
				chatFragment.setTypingStatus("false");
			}
		}
		catch (Exception ex)
		{ex.printStackTrace();}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	
	}
}

package com.torroza.chdev.firebasechat.fragments;

import android.util.Log;

/**
 * Shows "online" when the flag is true; otherwise falls back to LastSeenListener.
 */
class OnlineStatusListener implements b.b.a.a.r {
	final ChatFragment chatFragment;
	final b.b.a.a.e_2 reference;
	
	OnlineStatusListener(ChatFragment chatFragment, b.b.a.a.e_2 reference) {
		
		this.chatFragment = chatFragment;
		this.reference = reference;
	}
	
	@Override
	public void onDataChange(b.b.a.a.b_2 dataSnapshot) {
		Boolean online = dataSnapshot.a(Boolean.class);
		// A missing action bar also takes the else branch, so the last-seen lookup runs then as
		// well.
		if (online != null && online && chatFragment.actionBar != null) {
			Log.e("subtitle set to", "online");
			chatFragment.actionBar.a("online");
		} else {
			// Each change that is not online calls reference.b with a new LastSeenListener.
			reference.b(new LastSeenListener(this));
		}
	}
	
	@Override
	public void onCancelled(b.b.a.a.c_2 databaseError) {
		Log.d("DatabaseError:", databaseError.toString());
	}
}

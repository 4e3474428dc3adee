/*
 * Watches a Boolean online flag. When it is true and an action bar exists, the subtitle becomes
 * "online". Otherwise a LastSeenListener is attached to the reference given at construction, and
 * that listener fills in the last-seen time.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.util.Log;

class OnlineStatusListener implements com.google.firebase.database.ValueEventListener {
	final ChatFragment chatFragment;
	final com.google.firebase.database.DatabaseReference reference;
	
	OnlineStatusListener(ChatFragment chatFragment, com.google.firebase.database.DatabaseReference reference) {
		
		this.chatFragment = chatFragment;
		this.reference = reference;
	}
	
	@Override
	public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
		// A missing value reads as null and is treated as offline. An online user with a null
		// actionBar also takes the else branch.
		Boolean online = dataSnapshot.getValue(Boolean.class);
		if (online != null && online && chatFragment.actionBar != null) {
			Log.e("subtitle set to", "online");
			chatFragment.actionBar.setSubtitle("online");
		} else {
			// Each change that is not online calls reference.addValueEventListener with a new LastSeenListener.
			reference.addValueEventListener(new LastSeenListener(this));
		}
	}
	
	@Override
	public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
		// Database errors are only logged, and the subtitle is left unchanged.
		Log.d("DatabaseError:", databaseError.toString());
	}
}

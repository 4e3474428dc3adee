/*
 * Reads a millisecond timestamp from the database. It formats it as "hh:mm a dd MMM yyyy" in the
 * device's default locale and time zone, stores it in lastSeenText, and shows it as "last seen :
 * …" in the action bar when one exists.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

class LastSeenListener implements com.google.firebase.database.ValueEventListener {
	final OnlineStatusListener parent;
	
	LastSeenListener(OnlineStatusListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
		if (dataSnapshot.getValue() != null) {
			Log.e("sub title set to", "lastseen");
			// The value must be a whole number, which Firebase returns as a Long, for this cast to
			// succeed.
			long time = (long) dataSnapshot.getValue();
			String date = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd MMM yyyy");
				date = sdf.format(new Date(time));
				
				// lastSeenText is saved even when actionBar is null, and only the subtitle update
				// is skipped.
				parent.chatFragment.lastSeenText=date;
				if(parent.chatFragment.actionBar!=null)
					parent.chatFragment.actionBar.setSubtitle("last seen : "+date);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Log.e("datasnapshot", "null");
		}
	}
	
	/**
	 * A cancelled read is ignored, and the subtitle keeps its last value.
	 */
	@Override
	public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
	
	}
}

package com.torroza.chdev.firebasechat.fragments;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used by OnlineStatusListener when the user is not online. It shows the stored value as a
 * last-seen time.
 */
class LastSeenListener implements b.b.a.a.r {
	final OnlineStatusListener parent;
	
	LastSeenListener(OnlineStatusListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onDataChange(b.b.a.a.b_2 dataSnapshot) {
		if (dataSnapshot.e() != null) {
			Log.e("sub title set to", "lastseen");
			// The value must be epoch milliseconds stored as a Long. Any other type fails this
			// cast, which sits outside the try.
			long time = (long) dataSnapshot.e();
			String date = null;
			try {
				// Formats as 12-hour time with AM/PM, then day, short month and year, in the
				// default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd MMM yyyy");
				date = sdf.format(new Date(time));
				
				parent.chatFragment.tempFilePath=date;
				if(parent.chatFragment.actionBar!=null)
					parent.chatFragment.actionBar.a("last seen : "+date);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Log.e("datasnapshot", "null");
		}
	}
	
	@Override
	public void onCancelled(b.b.a.a.c_2 databaseError) {
	
	}
}

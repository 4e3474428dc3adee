/*
 * Keeps the user's presence entry in step with the connection: it listens to the connection-state
 * boolean and, each time it reads connected, re-registers a server-side removal and then writes
 * true.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

class PresenceListener implements ValueEventListener {

    final UserListingActivity activity;
    final DatabaseReference presenceRef;

    PresenceListener(UserListingActivity activity, DatabaseReference presenceRef) {
        this.activity = activity;
        this.presenceRef = presenceRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        Boolean connected = dataSnapshot.getValue(Boolean.class);
        if (connected != null && connected) {
            // Mark the user's presence entry while connected
            presenceRef.onDisconnect().removeValue();
            // Because the onDisconnect removal is registered first, the server already holds it
            // when true is written, so a dropped connection does not leave a stale true.
            presenceRef.setValue(true);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.d("DatabaseError:", databaseError.toString());

    }
}

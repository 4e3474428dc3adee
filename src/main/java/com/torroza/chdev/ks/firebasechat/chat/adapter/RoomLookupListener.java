/*
 * Chooses the chat room key for a pair of users from a database snapshot, then listens for the
 * other user's typing flags in that room. onDataChange writes the chosen key to the single
 * adapter.roomKey field. It then attaches a TypingChildListener at
 * chat_rooms/<roomKey>/Typing/<otherUserId>, which reads statusView and defaultStatus back from
 * this object.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.widget.TextView;

class RoomLookupListener implements com.google.firebase.database.ValueEventListener {
    final UserListAdapter adapter;
    final String pairKey;
    final String reversePairKey;
    final String otherUserId;
    final TextView statusView;
    final String defaultStatus;

    RoomLookupListener(UserListAdapter adapter, String pairKey, String reversePairKey, String otherUserId, TextView textView, String defaultStatus) {
        this.adapter = adapter;
        this.pairKey = pairKey;
        this.reversePairKey = reversePairKey;
        this.otherUserId = otherUserId;
        this.statusView = textView;
        this.defaultStatus = defaultStatus;
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
        try {
            // pairKey wins when both children exist. When neither exists pairKey is still chosen,
            // so the typing listener is attached under it anyway.
            if (dataSnapshot.hasChild(this.pairKey)) {
                this.adapter.roomKey = this.pairKey;
            } else if (dataSnapshot.hasChild(this.reversePairKey)) {
                this.adapter.roomKey = this.reversePairKey;
            } else {
                this.adapter.roomKey = this.pairKey;
            }
            try {
                this.adapter.database.child("chat_rooms").child(this.adapter.roomKey).child("Typing").child(this.otherUserId).addChildEventListener(new TypingChildListener(this));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

    }

}

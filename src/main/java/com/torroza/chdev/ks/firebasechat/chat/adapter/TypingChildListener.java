/*
 * Updates a status TextView from the other user's typing node. It uses the view, defaultStatus and
 * adapter context held by the RoomLookupListener that registered it. A value whose string form is
 * "true" shows "Typing..."; any other value restores defaultStatus in colorSecondaryText.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.graphics.Color;

import com.torroza.chdev.ks.firebasechat.R;

class TypingChildListener implements com.google.firebase.database.ChildEventListener {
    final RoomLookupListener owner;

    TypingChildListener(RoomLookupListener roomLookupListener) {
        owner = roomLookupListener;
    }

    @Override
    public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
        // Only the child keyed "first" is read when children are added; any other added child
        // leaves the text as it is.
        if ("first".equals(dataSnapshot.getKey())) {
            if (String.valueOf(dataSnapshot.getValue()).equals("true")) {
                owner.statusView.setText("Typing...");
                owner.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(owner.adapter.context, R.color.colorPrimaryDark));
            } else {
                owner.statusView.setText(owner.defaultStatus);
                owner.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(owner.adapter.context, R.color.colorSecondaryText));
            }
        }
    }

    @Override
    public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {
        // Unlike onChildAdded, every changed child is read, whatever its key, and the typing
        // colour is Color.GREEN rather than colorPrimaryDark. Both a Boolean true and the string
        // "true" give "true" from String.valueOf.
        if (String.valueOf(dataSnapshot.getValue()) != null) {
            if (String.valueOf(dataSnapshot.getValue()).equals("true")) {
                owner.statusView.setText("Typing...");
                owner.statusView.setTextColor(Color.GREEN);
            } else {
                owner.statusView.setText(owner.defaultStatus);
                owner.statusView.setTextColor(android.support.v4.content.ContextCompat.getColor(owner.adapter.context, R.color.colorSecondaryText));
            }
        }
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

    }

    @Override
    public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String s) {

    }

}

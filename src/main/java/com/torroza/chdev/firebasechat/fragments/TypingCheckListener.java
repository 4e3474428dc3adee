/*
 * Records this user's typing state in the chat room shared with the partner, and then starts
 * watching the partner's typing state. From a snapshot, onDataChange picks the room id that
 * exists; if neither exists it uses the first one. It stores that id in fragment.typingRoomId and
 * writes a Pair of the flag and the current user id to chat_rooms/<room>/Typing/<own uid>. It then
 * does a one-time read of chat_rooms through TypingRoomListener.
 */
package com.torroza.chdev.firebasechat.fragments;

class TypingCheckListener implements com.google.firebase.database.ValueEventListener {
    final ChatFragment fragment;
    final String firstRoomId;
    final String secondRoomId;
    final String isTyping;

    /**
     * The arguments come in a different order from the fields: isTyping is the third argument and
     * secondRoomId the fourth.
     */
    TypingCheckListener(ChatFragment chatfragment, String firstRoomId, String isTyping, String secondRoomId) {
        this.fragment = chatfragment;
        this.firstRoomId = firstRoomId;
        this.isTyping = isTyping;
        this.secondRoomId = secondRoomId;
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseerror) {
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot datasnapshot) {
        // Any exception is logged and swallowed. typingRoomId may already be set when the
        // watcher fails to attach.
        try {
            // Use whichever room id already exists, falling back to the first one
            if(datasnapshot.hasChild(firstRoomId)) {
                fragment.typingRoomId=(this.firstRoomId);
                // The value written is this user's flag, keyed by the current user's id. The
                // partner's watcher reads it at that key.
                fragment.databaseReference.child("chat_rooms").child(this.firstRoomId).child("Typing").child(fragment.currentUserId).setValue(fragment.new Pair(String.valueOf(isTyping), fragment.currentUserId));
            } else if(datasnapshot.hasChild(secondRoomId)) {
                fragment.typingRoomId=(this.secondRoomId);
                fragment.databaseReference.child("chat_rooms").child(this.secondRoomId).child("Typing").child(fragment.currentUserId).setValue(fragment.new Pair(String.valueOf(isTyping), fragment.currentUserId));
            } else {
                fragment.typingRoomId=(this.firstRoomId);
                fragment.databaseReference.child("chat_rooms").child(this.firstRoomId).child("Typing").child(fragment.currentUserId).setValue(fragment.new Pair(String.valueOf(isTyping), fragment.currentUserId));
            }
            try {
                // Runs after typingRoomId is set, because TypingRoomListener reads it.
                fragment.databaseReference.child("chat_rooms").getRef().addListenerForSingleValueEvent(new TypingRoomListener(this));
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        } catch(Exception exception1) {
            exception1.printStackTrace();
        }
    }
}

package com.torroza.chdev.firebasechat.fragments;

/**
 * Picks the room id for a pair of users, writes the current user's typing entry there, then starts
 * watching rooms.
 */
class TypingCheckListener implements com.google.firebase.database.ValueEventListener {
    final ChatFragment fragment;
    final String firstRoomId;
    final String secondRoomId;
    final String userId;

    /**
     * The argument order differs from the field order: s1 is the user id and s2 is the second room
     * id.
     */
    TypingCheckListener(ChatFragment chatfragment, String s, String s1, String s2) {
        this.fragment = chatfragment;
        this.firstRoomId = s;
        this.userId = s1;
        this.secondRoomId = s2;
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseerror) {
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot datasnapshot) {
        // Any exception is logged and swallowed. profileImageUrl may already be set when the
        // watcher fails to attach.
        try {
            // Use whichever room id already exists, falling back to the first one
            if(datasnapshot.hasChild(firstRoomId)) {
                fragment.profileImageUrl=(this.firstRoomId);
                fragment.databaseReference.child("chat_rooms").child(this.firstRoomId).child("Typing").child(fragment.currentUserId).setValue(fragment.new Pair(String.valueOf(userId), fragment.currentUserId));
            } else if(datasnapshot.hasChild(secondRoomId)) {
                fragment.profileImageUrl=(this.secondRoomId);
                fragment.databaseReference.child("chat_rooms").child(this.secondRoomId).child("Typing").child(fragment.currentUserId).setValue(fragment.new Pair(String.valueOf(userId), fragment.currentUserId));
            } else {
                fragment.profileImageUrl=(this.firstRoomId);
                fragment.databaseReference.child("chat_rooms").child(this.firstRoomId).child("Typing").child(fragment.currentUserId).setValue(fragment.new Pair(String.valueOf(userId), fragment.currentUserId));
            }
            try {
                // Runs after profileImageUrl is set, because TypingRoomListener reads it.
                fragment.databaseReference.child("chat_rooms").getRef().addListenerForSingleValueEvent(new TypingRoomListener(this));
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        } catch(Exception exception1) {
            exception1.printStackTrace();
        }
    }
}

package com.torroza.chdev.firebasechat.fragments;

class TypingRoomListener implements com.google.firebase.database.ValueEventListener {
    final TypingCheckListener checkListener;

    TypingRoomListener(TypingCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseerror) {
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot datasnapshot) {
        // Attaches the typing watcher only when the chosen room id exists. typingRoomId holds
        // that room id here, set by TypingCheckListener.
        if(datasnapshot.hasChild(checkListener.fragment.typingRoomId)) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("chat_rooms").child(checkListener.fragment.typingRoomId).child("Typing").child(checkListener.fragment.user.uid).addChildEventListener(new TypingIndicatorListener(this));
        }
    }
}

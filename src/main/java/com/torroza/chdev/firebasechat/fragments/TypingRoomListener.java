package com.torroza.chdev.firebasechat.fragments;

class TypingRoomListener implements b.b.a.a.r {
    final TypingCheckListener checkListener;

    TypingRoomListener(TypingCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void onCancelled(b.b.a.a.c_2 databaseerror) {
    }

    @Override
    public void onDataChange(b.b.a.a.b_2 datasnapshot) {
        // Attaches the typing watcher only when the chosen room id exists. profileImageUrl holds
        // that room id here, set by TypingCheckListener.
        if(datasnapshot.a(checkListener.fragment.profileImageUrl)) {
            b.b.a.a.g.a().b().a("chat_rooms").a(checkListener.fragment.profileImageUrl).a("Typing").a(checkListener.fragment.user.uid).a(new TypingIndicatorListener(this));
        }
    }
}

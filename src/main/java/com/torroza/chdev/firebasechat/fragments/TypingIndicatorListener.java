/*
 * Shows or hides the chat screen's typing indicator as the partner's Typing node changes. It
 * reaches the ChatFragment through TypingRoomListener and TypingCheckListener. Any value other
 * than "true" hides the indicator and, unless a starred message is shown, scrolls to the newest
 * message. "true" shows the indicator and makes typingText blink.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class TypingIndicatorListener implements com.google.firebase.database.ChildEventListener {
    final TypingRoomListener roomListener;

    TypingIndicatorListener(TypingRoomListener listener) {
        this.roomListener = listener;
    }

    @Override
    public void onChildAdded(com.google.firebase.database.DataSnapshot datasnapshot, String s) {
        // Only the child "first" holds the flag; "second" holds the partner's uid.
        if (!"first".equals(datasnapshot.getKey())) return;
        // String.valueOf turns a null value into "null", which goes to the hiding branch.
        String typingStatus = String.valueOf(datasnapshot.getValue());
        if(typingStatus != null && !typingStatus.equals("true")) {
            roomListener.checkListener.fragment.typingLayout.setVisibility(View.GONE);
            // A starred message means the user has moved to it, so the list is not pulled back to
            // the bottom.
            if(roomListener.checkListener.fragment.starredMessage == null)
                roomListener.checkListener.fragment.recyclerView.getLayoutManager().scrollToPosition(-1 + roomListener.checkListener.fragment.messages.size());
        } else {
            // "true" is the only value that shows the indicator.
            roomListener.checkListener.fragment.typingLayout.setVisibility(View.VISIBLE);
            roomListener.checkListener.fragment.startBlinking(roomListener.checkListener.fragment.typingText);
        }
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseerror) {
    }

    @Override
    public void onChildChanged(com.google.firebase.database.DataSnapshot datasnapshot, String s) {
        // There is no key check here, unlike onChildAdded, so a change to any child under the
        // partner's node is treated as the flag.
        String typingStatus = String.valueOf(datasnapshot.getValue());
        if(typingStatus != null && !typingStatus.equals("true")) {
            roomListener.checkListener.fragment.typingLayout.setVisibility(View.GONE);
            if(roomListener.checkListener.fragment.starredMessage == null)
                roomListener.checkListener.fragment.recyclerView.getLayoutManager().scrollToPosition(-1 + roomListener.checkListener.fragment.messages.size());
        } else {
            roomListener.checkListener.fragment.typingLayout.setVisibility(View.VISIBLE);
            roomListener.checkListener.fragment.startBlinking(roomListener.checkListener.fragment.typingText);
        }
    }

    @Override
    public void onChildMoved(com.google.firebase.database.DataSnapshot datasnapshot, String s) {
    }

    @Override
    public void onChildRemoved(com.google.firebase.database.DataSnapshot datasnapshot) {
    }
}

package com.torroza.chdev.firebasechat.fragments;

/**
 * Child-event listener on one user's entry under a chat room's Typing node. It shows or hides the
 * typing indicator in the chat screen.
 */
class TypingIndicatorListener implements b.b.a.a.a_2 {
    final TypingRoomListener roomListener;

    TypingIndicatorListener(TypingRoomListener listener) {
        this.roomListener = listener;
    }

    @Override
    public void a(b.b.a.a.b_2 datasnapshot, String s) {
        // String.valueOf turns a missing value into the string "null", which counts as not typing.
        String typingStatus = String.valueOf(datasnapshot.e());
        if(typingStatus != null && !typingStatus.equals("true")) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            roomListener.checkListener.fragment.typingLayout.setVisibility(8);
            // Scrolls to the last message unless a starred message is shown. With no messages the
            // index is -1.
            if(roomListener.checkListener.fragment.starredMessage == null)
                roomListener.checkListener.fragment.recyclerView.getLayoutManager().i(-1 + roomListener.checkListener.fragment.messages.size());
        } else {
            roomListener.checkListener.fragment.typingLayout.setVisibility(0);
            roomListener.checkListener.fragment.startBlinking(roomListener.checkListener.fragment.typingText);
        }
    }

    @Override
    public void onCancelled(b.b.a.a.c_2 databaseerror) {
    }

    @Override
    public void b(b.b.a.a.b_2 datasnapshot, String s) {
        // Same handling as the other callback above; keep the two in step.
        String typingStatus = String.valueOf(datasnapshot.e());
        if(typingStatus != null && !typingStatus.equals("true")) {
            roomListener.checkListener.fragment.typingLayout.setVisibility(8);
            if(roomListener.checkListener.fragment.starredMessage == null)
                roomListener.checkListener.fragment.recyclerView.getLayoutManager().i(-1 + roomListener.checkListener.fragment.messages.size());
        } else {
            roomListener.checkListener.fragment.typingLayout.setVisibility(0);
            roomListener.checkListener.fragment.startBlinking(roomListener.checkListener.fragment.typingText);
        }
    }

    @Override
    public void c(b.b.a.a.b_2 datasnapshot, String s) {
    }

    @Override
    public void a(b.b.a.a.b_2 datasnapshot) {
    }
}

/*
 * Watches the one-to-one chat list's layout bounds and queues a scroll to the end when its bottom
 * edge moves up.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

/**
 * Scrolls the one-to-one chat to its last message when the list shrinks, e.g. when the keyboard
 * opens.
 */
class ChatLayoutChangeListener implements View.OnLayoutChangeListener {
    final ChatFragment fragment;

    ChatLayoutChangeListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Posting waits for the pending layout to finish; a bottom going from 1800 to 1100
        // triggers it, while growth does not.
        if (bottom < oldBottom) {
            fragment.recyclerView.post(new ScrollToBottomRunnable(this));
        }
    }
}

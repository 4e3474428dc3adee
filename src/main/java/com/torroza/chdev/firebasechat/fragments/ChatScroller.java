/*
 * Group-chat counterpart of the one-to-one layout listener: a drop of the list's bottom edge posts
 * a ScrollToBottomTask built with this scroller.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

/**
 * Keeps the group chat on its last message when the list gets shorter, e.g. when the keyboard
 * opens.
 */
class ChatScroller implements View.OnLayoutChangeListener {
    final GroupChatFragment fragment;

    ChatScroller(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only shrinking counts, e.g. a bottom going from 1800 to 1100; the posted task runs after
        // the current layout pass.
        if (bottom < oldBottom) {
            fragment.recyclerView.post(new ScrollToBottomTask(this));
        }
    }
}

/*
 * Scrolls the chat list to its newest message, unless a starred message is set.
 */
package com.torroza.chdev.firebasechat.fragments;

class ScrollToBottomTask implements Runnable {
    final ChatScroller scroller;

    ScrollToBottomTask(ChatScroller chatscroller) {
        this.scroller = chatscroller;
    }

    @Override
    public void run() {
        // The last index is size - 1; for example, 5 messages scroll to 4, and an empty list gives
        // -1.
        if(scroller.fragment.starredMessage == null)
            scroller.fragment.recyclerView.getLayoutManager().scrollToPosition(-1 + scroller.fragment.messages.size());
    }
}

/*
 * Scrolls the fragment's chat RecyclerView to the index of the last message (messages.size() - 1).
 * It does nothing while the fragment's starredMessage is set.
 */
package com.torroza.chdev.firebasechat.fragments;

class ScrollToBottomRunnable implements Runnable {
        final ChatLayoutChangeListener layoutListener;

        ScrollToBottomRunnable(ChatLayoutChangeListener layoutListener)
        {
            this.layoutListener = layoutListener;
        }

        @Override
        public void run()
        {
            if (layoutListener.fragment.starredMessage == null)
            {
                layoutListener.fragment.recyclerView.getLayoutManager().scrollToPosition(layoutListener.fragment.messages.size() - 1);
            }
        }
    }

package com.torroza.chdev.firebasechat.fragments;

/**
 * Scrolls the chat list to its last message.
 */
class ScrollToBottomRunnable implements Runnable {
        final ChatLayoutChangeListener chatHolder;

        ScrollToBottomRunnable(ChatLayoutChangeListener chatholder)
        {
            this.chatHolder = chatholder;
        }

        @Override
        public void run()
        {
            // The jump is skipped while a starred message is set.
            if (chatHolder.fragment.starredMessage == null)
            {
                // With 5 messages this targets position 4.
                chatHolder.fragment.recyclerView.getLayoutManager().scrollToPosition(chatHolder.fragment.messages.size() - 1);
            }
        }
    }

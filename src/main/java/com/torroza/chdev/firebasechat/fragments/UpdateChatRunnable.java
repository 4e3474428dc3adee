/*
 * Adds an arriving message to a group chat. It appends the message to the fragment's list and chat
 * adapter, scrolls to it, then stores its timestamp as the group's lastMsgTime and saves that
 * through the group DAO.
 */
package com.torroza.chdev.firebasechat.fragments;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

import java.sql.SQLException;

class UpdateChatRunnable implements Runnable {
        final GroupChatFragment fragment;
        final ChatMessage message;

        UpdateChatRunnable(GroupChatFragment groupchatfragment, ChatMessage chatmessage)
        {
            this.fragment = groupchatfragment;
            this.message = chatmessage;
        }

        @Override
        public void run()
        {
            fragment.messages.add(message);
            fragment.chatAdapter.addMessage(message);
            // The message is appended first, so size() - 1 is its own index.
            fragment.recyclerView.getLayoutManager().scrollToPosition(fragment.messages.size() - 1);
            try
            {
                // The in-memory lastMsgTime changes even when the DAO update throws; the exception
                // is only printed.
                fragment.group.lastMsgTime = message.timestamp;
                fragment.chatGroupDao.updateLastMsgTime(fragment.group);
                return;
            }
            catch (SQLException sqlexception)
            {
                sqlexception.printStackTrace();
            }
        }
    }

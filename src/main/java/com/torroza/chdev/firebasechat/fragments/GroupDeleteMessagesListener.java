/*
 * Group-chat counterpart of the delete confirmation. It removes the chosen messages from the DAO
 * and from the fragment's list, rebinds the list to a new groupChat adapter and scrolls to the
 * newest message. When the checkbox says so, it also sends a delete-for-all request. The toast
 * counts the selection, not how many entries were actually found.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatAdapter;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

import java.util.List;

/**
 * Dialog click handler that deletes the selected messages locally, rebuilds the chat adapter and
 * can also ask the fragment to delete them for everyone.
 */
class GroupDeleteMessagesListener implements DialogInterface.OnClickListener {
    final GroupChatFragment chatFragment;
    /**
     * The messages picked in the chat; the same list feeds the delete-for-all request and the
     * toast count.
     */
    final List selectedMessages;

    GroupDeleteMessagesListener(GroupChatFragment chatFragment,
                           List list) {
        this.chatFragment = chatFragment;
        this.selectedMessages = list;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The raw list is cast without a check, so every element must be a ChatMessage or the loop
        // throws ClassCastException.
        for (ChatMessage message : (List<ChatMessage>) selectedMessages) {
            // Storage and the shown list are updated in the same pass so they stay consistent.
            chatFragment.messageDao.deleteChatDetail(message);
            // remove(Object) uses equals, so a selected message missing from the shown list is
            // skipped without error.
            chatFragment.messages.remove(message);
        }

        // Update Adapter
        chatFragment.chatAdapter = new ChatAdapter(chatFragment.getActivity(), chatFragment,
                chatFragment.messages,
                "groupChat", chatFragment, chatFragment, Glide.with(chatFragment));
        chatFragment.recyclerView.setAdapter(chatFragment.chatAdapter);
        chatFragment.chatAdapter.notifyDataSetChanged();
        // Scrolling to size() - 1 puts the newest remaining message in view, e.g. 12 left gives
        // position 11.
        chatFragment.recyclerView.getLayoutManager().scrollToPosition(chatFragment.messages.size() - 1);
        // The checkbox may be absent; only a present, checked one triggers the delete-for-all
        // send.
        if (chatFragment.deleteForAllCheckbox != null && chatFragment.deleteForAllCheckbox.isChecked()) {
            chatFragment.sendDeleteForAllMessages(selectedMessages);
        }
        // The count comes from the selection, e.g. 3 selected gives "3 messages deleted".
        Toast.makeText(chatFragment.getActivity(),
                String.valueOf(selectedMessages.size()) + " messages deleted", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Send button handler for the group chat. Non-blank input becomes a simple_text message that is
 * stored; the composer is then emptied, the send button disabled and any reply target dropped.
 * Blank input only shows a hint.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

class GroupSendMessageClickListener implements View.OnClickListener {
    final GroupChatFragment chatFragment;

    GroupSendMessageClickListener(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View view) {
        // Whitespace-only input counts as empty and only shows a hint. The untrimmed text is what
        // gets sent.
        if (chatFragment.messageInput.getText().toString().trim().length() > 0) {
            // The message is built while replyTo still holds its value; replyTo is cleared only
            // after storeMessage returns.
            ChatMessage chatMessage = chatFragment.addMessage(null, null, "simple_text", chatFragment.messageInput.getText().toString());
            chatFragment.storeMessage(chatMessage);
            // Clearing the input, disabling send and dropping the reply target reset the composer
            // for the next message.
            chatFragment.messageInput.setText("");
            chatFragment.updateSendButton(false);
            chatFragment.replyTo = null;
            // replyLayout can be null, so it is checked before being hidden.
            if (chatFragment.replyLayout != null &&
                    chatFragment.replyLayout.getVisibility() == View.VISIBLE)
                chatFragment.replyLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(chatFragment.getActivity(), "Enter Message..",
                    Toast.LENGTH_LONG).show();
        }
    }
}

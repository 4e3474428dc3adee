/*
 * Send button handler for the one-to-one chat. It first resets the typing indicator. It then turns
 * non-blank input into a simple_text message, stores it and resets the composer, or shows a hint
 * when the input is blank.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

class ChatSendMessageClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    ChatSendMessageClickListener(ChatFragment chatfragment) {
        this.fragment = chatfragment;
    }

    @Override
    public void onClick(View view) {
        // The typing flag is cleared first, so the other side stops seeing the indicator even when
        // the message is rejected.
        if(fragment.typingStatusSent) {
            fragment.typingStatusSent = false;
            fragment.setTypingStatus("false");
        }
        // Whitespace-only input is rejected, but the untrimmed text is what gets stored.
        if(fragment.messageInput.getText().toString().trim().length() > 0) {
            ChatMessage chatmessage = fragment.createMessage(null, null, "simple_text", fragment.messageInput.getText().toString());
            fragment.storeMessage(chatmessage);
            // Clearing the input means a second tap finds it empty and only shows the hint.
            fragment.messageInput.setText("");
            // Reply state is cleared after each send, so the next message is not a reply.
            fragment.replyMessage = null;
            // The reply bar may be absent; it is hidden only when it is present and visible.
            if(fragment.replyLayout != null && fragment.replyLayout.getVisibility() == View.VISIBLE)
                fragment.replyLayout.setVisibility(View.GONE);
        } else
            Toast.makeText(fragment.getActivity(), "Enter Message..", Toast.LENGTH_LONG).show();
    }
}

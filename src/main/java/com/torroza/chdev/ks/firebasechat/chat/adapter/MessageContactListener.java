/*
 * Passes a click to the adapter's action listener as a "message_contact" action, with the row
 * position and chat captured at construction.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class MessageContactListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;
    final ChatMessageWrapper contact;

    MessageContactListener(ChatAdapter chatViewHolderMessageContactListener, int i, ChatMessageWrapper msgWrapper) {
        adapter = chatViewHolderMessageContactListener;
        position = i;
        contact = msgWrapper;
    }

    @Override
    public void onClick(View view) {
        // getChat is called when the click happens, so the handler gets the wrapper's chat as of
        // that click.
        this.adapter.actionListener.onContactAction(view, this.position, this.contact.getChat(), "message_contact");
    }
}

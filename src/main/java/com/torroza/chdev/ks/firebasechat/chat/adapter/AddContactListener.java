/*
 * Passes a click to the adapter's action listener as an "add_contact" action, with the row
 * position and chat captured at construction.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class AddContactListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;
    final ChatMessageWrapper contact;

    AddContactListener(ChatAdapter chatViewHolderAddContactListener, int i, ChatMessageWrapper msgWrapper) {
        adapter = chatViewHolderAddContactListener;
        position = i;
        contact = msgWrapper;
    }

    @Override
    public void onClick(View view) {
        // The adapter's listener is looked up again on each click, but the position stays the
        // value given at construction.
        this.adapter.actionListener.onContactAction(view, this.position, this.contact.getChat(), "add_contact");
    }
}

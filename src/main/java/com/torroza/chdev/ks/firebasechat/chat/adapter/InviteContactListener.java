/*
 * Passes a click to the adapter's action listener as an "invite_contact" action, with the row
 * position and chat captured at construction.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;

class InviteContactListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final int position;
    final ChatMessageWrapper contact;

    InviteContactListener(ChatAdapter chatViewHolderInviteContactListener, int i, ChatMessageWrapper msgWrapper) {
        adapter = chatViewHolderInviteContactListener;
        position = i;
        contact = msgWrapper;
    }

    @Override
    public void onClick(View view) {
        // Only the action string differs from the add and message listeners; the chat is read from
        // the wrapper on each click.
        this.adapter.actionListener.onContactAction(view, this.position, this.contact.getChat(), "invite_contact");
    }
}

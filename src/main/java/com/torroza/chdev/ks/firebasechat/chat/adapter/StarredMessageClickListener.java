/*
 * Reports a click on a starred message row. It passes the message along with the group and user
 * that the adapter recorded for it during binding.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;

class StarredMessageClickListener implements View.OnClickListener {
    final StarredMessageAdapter owner;
    final ChatMessage message;
    final int position;

    StarredMessageClickListener(StarredMessageAdapter adapter,ChatMessage message,int position) {
        this.owner = adapter;
        this.message=message;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        // Either map can return null.
        Group group=owner.groupByMessage.get(message);
        User user= owner.userByMessage.get(message);
        // If the row's lookups found nothing, both group and user reach the listener as null.
        owner.listener.onMessageClick(v,position,message,group,user);
    }
}

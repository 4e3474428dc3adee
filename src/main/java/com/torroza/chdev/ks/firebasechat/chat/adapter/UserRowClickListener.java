/*
 * Forwards an avatar click to the ContactListAdapter's itemListener together with the row position
 * captured when the listener was created.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

class UserRowClickListener implements View.OnClickListener {
    final ContactListAdapter owner;
    final int position;

    UserRowClickListener(ContactListAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.itemListener.onItemClick(v,position);
    }
}

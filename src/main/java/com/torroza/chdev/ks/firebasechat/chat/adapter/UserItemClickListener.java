/*
 * Forwards a click to the GroupListAdapter's itemListener together with the row position captured
 * when the listener was created.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

class UserItemClickListener implements View.OnClickListener {
    final GroupListAdapter owner;
    final int position;

    UserItemClickListener(GroupListAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.itemListener.onItemClick(v,position);
    }
}

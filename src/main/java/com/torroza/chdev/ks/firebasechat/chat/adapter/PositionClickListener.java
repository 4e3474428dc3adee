/*
 * Forwards a row click from a GroupListAdapter to that adapter's clickListener, together with the
 * row position captured when this listener was built.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
    final GroupListAdapter owner;
    final int position;

    PositionClickListener(GroupListAdapter owner, int position) {
        this.owner=owner;
        this.position=position;
    }


    @Override
    public void onClick(View view) {
        // The click listener is read at click time, so one set on the owner after binding still
        // receives the event.
        this.owner.clickListener.onItemClick(view,position);
    }
}

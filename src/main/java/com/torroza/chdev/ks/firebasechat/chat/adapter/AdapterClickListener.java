/*
 * Forwards a click on a list row to the adapter's item listener, passing the row position captured
 * when the listener was created; if no listener is set, the click is ignored.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.view.View;

class AdapterClickListener implements View.OnClickListener {
    final UserOrGroupListAdapter adapter;
    final int position;

    /**
     * The position is fixed at construction, so the callback reports the row this listener was
     * bound to, not whatever row the view shows later.
     */
    AdapterClickListener(UserOrGroupListAdapter adapter,int position) {
        this.adapter=adapter;
        this.position=position;
    }


    @Override
    public void onClick(View view) {
        if(adapter.listener!=null){
            adapter.listener.onItemClick(view,position);
        }
    }
}

/*
 * GroupListAdapter keeps an implementation as itemListener, received through its constructor.
 */
package com.torroza.chdev.ks.firebasechat.listener;

import android.view.View;

/**
 * Tap on a row's avatar. The adapters pass the tapped view and the row position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}

/*
 * Handles a tap on a location message. In selection mode it defers to
 * ChatAdapter.toggleItemSelection and the holder's long-press callback. Otherwise it reads the
 * coordinates out of the chat message's filepath and passes them to onLocationClick as a LatLng.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.util.Log;
import android.view.View;

import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;
import com.google.android.gms.maps.model.LatLng;

class LocationClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatViewHolder holder;
    final ChatMessageWrapper item;
    final int position;

    LocationClickListener(ChatAdapter chatAdapter, ChatViewHolder chatViewHolder, ChatMessageWrapper chatMessageWrapper, int position) {
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.item = chatMessageWrapper;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.selectedItems.size() > 0) {
            ChatAdapter.toggleItemSelection(this.adapter, this.holder.leftBubble, this.item);
            this.holder.clickListener.onItemLongClick(view, this.position);
            return;
        }
        // The map URL carries the location as "center=<lat>,<lng>&zoom=..."
        int start = 7 + this.item.getChat().filepath.indexOf("center=");
        int end = this.item.getChat().filepath.indexOf("&zoom=");
        String center = this.item.getChat().filepath.substring(start, end);
        LatLng latLng = new LatLng(Double.parseDouble(center.split(",")[0]), Double.parseDouble(center.split(",")[1]));
        Log.e("center", String.valueOf(latLng));
        this.adapter.actionListener.onLocationClick(this.item.getChat(), this.position, latLng);
    }
}

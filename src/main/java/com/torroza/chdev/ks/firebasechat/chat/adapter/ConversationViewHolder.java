/*
 * Holds the views of one conversation row in item_all_user_listing and stores the listener passed
 * by the adapter. The views are looked up once in the constructor, and the adapter's bind fills
 * them in.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;

public class ConversationViewHolder extends RecyclerView.ViewHolder {
    public TextView lastMessageView;
    TextView usernameView, unreadView;
    ImageView avatar;
    View itemLayout;
    ConversationListener clickListener;

    public interface ConversationListener {
        /**
         * Callbacks that receive the clicked view and the row position.
         */
        public void onSelectionChanged(View view,int position);
        public void onOpenChat(View view,int position);
    }

    ConversationViewHolder(View itemView, ConversationListener listener) {
        super(itemView);
        lastMessageView = (TextView) itemView.findViewById(R.id.text_view_last_msg);
        usernameView = (TextView) itemView.findViewById(R.id.text_view_username);
        unreadView = (TextView) itemView.findViewById(R.id.text_unread_msg);
        avatar = (ImageView) itemView.findViewById(R.id.my_image_view);
        // itemLayout is the whole row, which the adapter uses for the background colour and the
        // row click listeners.
        itemLayout = itemView;
        clickListener=listener;

    }
}

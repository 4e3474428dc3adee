/*
 * Holds the views of one chat row together with a listener for long clicks. The constructor stores
 * only the listener and looks up no views, so each view field stays null until something assigns
 * it.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChatViewHolder extends RecyclerView.ViewHolder {
    ImageView fileIcon, statusIcon, fileImage, replyImage;
    LinearLayout fileLayout, senderLayout;

    public RelativeLayout leftBubble, rightBubble;
    ProgressBar progressBar;
    TextView receiverName, messageView, senderName, chatDateText;
    ImageView dateView, mediaImageView, mediaUploadIcon;
    ProgressBar mediaProgress;
    RelativeLayout dateLayout;
    Button actionButton;
    ChatClickListener clickListener;

    /**
     * Long-click callback that receives the clicked view and its adapter position.
     */
    public interface ChatClickListener {
        void onItemLongClick(View view, int position);
    }

    ChatViewHolder(View itemView, ChatClickListener listener) {
        super(itemView);
        clickListener=listener;
    }
}

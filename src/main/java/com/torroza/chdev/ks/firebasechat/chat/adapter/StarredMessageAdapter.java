/*
 * Shows starred chat messages, one row each, with sender, receiver, text, time, date and an
 * optional image. For each sender or receiver uid, lookupSender searches the local store for a
 * user and falls back to a group. The result is recorded in two maps keyed by message.
 * StarredMessageClickListener reads those maps to hand the message plus its group or user to the
 * StarredMessageListener. Because the maps fill during binding, a row's entries exist only after
 * it has been bound.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;
import com.google.firebase.auth.FirebaseAuth;

import java.net.URLConnection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class StarredMessageAdapter extends RecyclerView.Adapter<StarredMessageAdapter.StarredMessageViewHolder> {
    private Context context;
    private List<ChatMessage> messages;
    private RequestManager imageLoader;
    /**
     * Keyed by message, with one entry per message. A later lookup for the same message replaces
     * the earlier one.
     */
    HashMap<ChatMessage,Group> groupByMessage=new HashMap<>();
    /**
     * Never holds the signed-in user; it holds only the other party found for the message.
     */
    HashMap<ChatMessage,User> userByMessage=new HashMap<>();
    StarredMessageListener listener;

    // Resolves the uid to a user, or to a group when no user has that uid
    private UserGroupPair lookupSender(String uid, ChatMessage message){
        UserDetailDao userDetailDao;
        // If a SQLException occurs, this default pair is returned, and the caller then sets no
        // name.
        UserGroupPair pair=new UserGroupPair();
        try {
            // Opens a new DAO on each call, and the call is made twice per bind.
            userDetailDao=new UserDetailDao(context);
            User user=userDetailDao.findByUid(uid);
            // A found user always wins; groups are tried only when findByUid returns null, and the
            // group found, even null, is put in groupByMessage.
            if (user==null){
                GroupDao groupDao=new GroupDao(context);
                Group group=groupDao.findByChildName(uid);
                groupByMessage.put(message,group);
                pair=new UserGroupPair(null,group);
            }else{
                // The signed-in user is never stored. Example: sender is the current user and
                // receiver is user B, so only B lands in userByMessage.
                if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(user.uid)) {
                    userByMessage.put(message,user);
                }
                pair=new UserGroupPair(user,null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Both calls from onBindViewHolder use the same message key. So a receiver lookup can
        // overwrite the sender's map entry, as when sender A and receiver B are both other users
        // and B ends up in userByMessage.
        return pair;
    }

    public interface StarredMessageListener{
        void onMessageClick(View view, int position, ChatMessage message, Group group,User user);
    }

    public StarredMessageAdapter(Context context, List<ChatMessage> messages, RequestManager imageLoader, StarredMessageListener listener) {
        this.context = context;
        this.messages = messages;
        this.imageLoader = imageLoader;
        this.listener=listener;

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(StarredMessageViewHolder holder, int position) {
        // Holders are not recycled, so views shown, hidden or resized by an earlier bind are never
        // carried into another row.
        holder.setIsRecyclable(false);

        ChatMessage message = messages.get(position);

        // A null uid skips the lookup, and the label keeps its layout text.
        if (message.senderUid != null) {
            UserGroupPair senderPair=lookupSender(message.senderUid,message);
            if (senderPair.getUser()!=null){
                if (senderPair.getUser().displayName!=null){
                    holder.senderView.setText(senderPair.getUser().displayName);
                }else {
                    // Falls back to email when displayName is null, matching the other adapters.
                    holder.senderView.setText(senderPair.getUser().email);
                }
            } else if (senderPair.getGroup()!=null){
                if (senderPair.getGroup().groupName!=null){
                    holder.senderView.setText(senderPair.getGroup().groupName);
                }
            }
        }
        if (message.receiverUid != null) {
            // Example: sender is the signed-in user and receiver is group G. The sender lookup
            // stores nothing in userByMessage, and this lookup puts G in groupByMessage, so a
            // click reports G and a null user.
            UserGroupPair receiverPair=lookupSender(message.receiverUid,message);
            if (receiverPair.getUser()!=null){
                if (receiverPair.getUser().displayName!=null){
                    holder.receiverView.setText(receiverPair.getUser().displayName);
                }else {
                    holder.receiverView.setText(receiverPair.getUser().email);
                }
            } else if (receiverPair.getGroup()!=null){
                if (receiverPair.getGroup().groupName!=null){
                    holder.receiverView.setText(receiverPair.getGroup().groupName);
                }
            }
        }
        // The "You" labels are applied after the lookups, so they replace the name found for the
        // signed-in user. Only messages sent by that user get the my_chat_bg bubble and white
        // text.
        if (TextUtils.equals(message.senderUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            holder.chatLayout.setBackgroundResource(R.drawable.my_chat_bg);
            holder.messageView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            holder.timeView.setTextColor(android.support.v4.content.ContextCompat.getColor(context,R.color.colorWindowBg));
            holder.senderView.setText("You");
        }else if (TextUtils.equals(message.receiverUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            holder.receiverView.setText("You");
        }


        if (message.message != null) {
            holder.messageView.setText(message.message);
        }
        if (message.sendTime != null) {
            holder.timeView.setText(message.sendTime);
        }


        // The date label is always set from timestamp, even when the other fields are null.
        holder.dateView.setText(GlobalArea.getFormattedDate(message.timestamp));
        // A local path takes priority, and its MIME type is guessed from the file name only. For
        // example, "photo.jpg" gives "image/jpeg", which shows the image. A name with no known
        // extension gives null, which shows the file icon.
        if (message.localFilepath != null) {
            String mimeType = URLConnection.guessContentTypeFromName(message.localFilepath);
            if (mimeType != null && mimeType.startsWith("image")) {
                holder.fileImage.setVisibility(View.VISIBLE);
                // The image is sized as a square whose side is the display width.
                holder.fileImage.getLayoutParams().width=GlobalArea.displayWidth;
                holder.fileImage.getLayoutParams().height=GlobalArea.displayWidth;
                // The image is loaded from filepath, even though localFilepath is the value
                // checked.
                DrawableRequestBuilder shader = imageLoader.load(message.filepath);
                shader.centerCrop();
                shader.placeholder(R.drawable.default_image);
                shader.into(holder.fileImage);
            }else{
                holder.fileImage.setVisibility(View.GONE);
                holder.fileIconView.setVisibility(View.VISIBLE);
            }

        }else if (message.filepath != null) {
            if (message.mediaType != null) {
                if (message.mediaType.equals("location")) {
                    holder.fileImage.setVisibility(View.VISIBLE);
                    holder.fileImage.getLayoutParams().width=GlobalArea.displayWidth;
                    holder.fileImage.getLayoutParams().height=GlobalArea.displayWidth;
                    DrawableRequestBuilder shader = imageLoader.load(message.filepath);
                    shader.centerCrop();
                    shader.placeholder(R.drawable.default_image);
                    shader.into(holder.fileImage);
                }
            }
        }

        // The listener captures this message and position. It reads the maps only when clicked,
        // after the lookups above have filled them.
        holder.itemView.setOnClickListener(new StarredMessageClickListener(this,message,position));

    }

    @Override
    public StarredMessageAdapter.StarredMessageViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_star_chat, viewGroup, false);
        StarredMessageAdapter.StarredMessageViewHolder vhItem = new StarredMessageAdapter.StarredMessageViewHolder(v);
        return vhItem;
    }


    /**
     * Looks up all row views once, when the holder is created.
     */
    class StarredMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView fileImage;
        TextView senderView,receiverView,messageView,timeView,fileIconView,dateView;
        LinearLayout chatLayout;

        StarredMessageViewHolder(View itemView) {
            super(itemView);
            senderView=(TextView)itemView.findViewById(R.id.tv_sender);
            receiverView=(TextView)itemView.findViewById(R.id.tv_receiver);
            dateView=(TextView)itemView.findViewById(R.id.tv_date);
            messageView=(TextView)itemView.findViewById(R.id.tv_message);
            timeView=(TextView)itemView.findViewById(R.id.tvtime);
            chatLayout=(LinearLayout)itemView.findViewById(R.id.chatLayout);
            fileImage=(ImageView)itemView.findViewById(R.id.imageview_file);
            fileIconView=(TextView) itemView.findViewById(R.id.tv_file_icon);

        }
    }

}

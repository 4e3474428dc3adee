/*
 * Binds a list of Group rows in a RecyclerView. Each bind loads the group picture through the
 * Glide RequestManager and sets the name. It then asks a new ChatDetailDao for the unread count
 * and the latest message, both keyed by groupChildName. Row taps and avatar taps are routed
 * through separate listener objects built on each bind from the adapter and the bound position.
 * The adapter keeps the caller's list itself, not a copy, so changes to that list show once the
 * caller notifies the adapter.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.listener.ItemClickListener;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;

import java.util.List;

/**
 * Lists Group rows with an unread count and last message, both read on every bind from
 * ChatDetailDao by groupChildName.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.UserViewHolder> {
    private Context context;
    private List<Group> groups;
    /**
     * Package-visible, so classes in this package, such as the per-row listeners that get the
     * adapter in onBindViewHolder, can read it.
     */
    ItemClickListener itemListener;
    private RequestManager imageLoader;
    UserClickListener clickListener;

    /**
     * All five arguments are stored as given. context is used on every bind to open a
     * ChatDetailDao.
     */
    public GroupListAdapter(Context context, List<Group> groups, RequestManager imageLoader,ItemClickListener itemListener, UserClickListener clickListener) {
        this.context = context;
        this.groups = groups;
        this.itemListener=itemListener;
        this.clickListener= clickListener;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        Group group = groups.get(position);
        // centerCrop fills the avatar and crops whatever overflows. The grey group drawable shows
        // while the picture loads.
        DrawableRequestBuilder shader = imageLoader.load(group.groupPic);
        shader.centerCrop();
        shader.placeholder(R.drawable.group_grey_128);
        shader.into(holder.avatar);
        if (group.groupName != null) {
            holder.usernameView.setText(group.groupName);
        }
        // A new ChatDetailDao is created on each bind, and both lookups hand back their results
        // directly during binding.
        ChatDetailDao dao=new ChatDetailDao(context);
        // Zero hides the badge; any other count is shown as its number, e.g. 3 shows "3".
        int count = dao.countUnreadByMessageId(group.groupChildName);

        if (count == 0) {
            holder.unreadView.setVisibility(View.GONE);
        } else {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(String.valueOf(count));
        }


        // Uses the same groupChildName key as the unread count, so the badge and the preview come
        // from the same conversation.
        ChatMessage lastMessage= dao.findLastByMessageId(group.groupChildName);
        if (lastMessage!=null) {
            // A message with localFilepath shows "Media File" even when it also carries text; with
            // both null the view is not touched.
            if (lastMessage.localFilepath != null) {
                holder.lastMessageView.setText("Media File");
            } else if (lastMessage.message != null) {
                holder.lastMessageView.setText(lastMessage.message);
            }
        } else {
            // With no message at all the preview is cleared, which also removes text left behind
            // by a recycled holder.
            holder.lastMessageView.setText("");
        }

        // holder.itemView and the avatar get separate listeners; only the avatar's reports to
        // itemListener, with the position captured now.
        holder.itemView.setOnClickListener(new PositionClickListener(this,position));
        holder.avatar.setOnClickListener(new UserItemClickListener(this,position));


    }

    /**
     * The viewType is ignored: every row inflates the same item_all_user_listing layout.
     */
    @Override
    public UserViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // attachToRoot is false, so the parent only supplies layout params and the row is not
        // added to it.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_all_user_listing, viewGroup, false);
        UserViewHolder vhItem = new UserViewHolder(v);
        return vhItem;
    }

    /**
     * Finds the four views once per inflated row, so later binds reuse them instead of searching
     * the hierarchy.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView usernameView, lastMessageView, unreadView;
        ImageView avatar;

        UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.my_image_view);
            usernameView = (TextView) itemView.findViewById(R.id.text_view_username);
            lastMessageView = (TextView) itemView.findViewById(R.id.text_view_last_msg);
            unreadView = (TextView) itemView.findViewById(R.id.text_unread_msg);
        }
    }
    /**
     * Row-level callback with the tapped view and the row position. The adapter keeps it as the
     * package-visible clickListener.
     */
    public interface UserClickListener {
        void onItemClick(View view, int position);
    }
}

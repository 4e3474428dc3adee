/*
 * Shows a mixed list of users and groups, built from UserGroupPair items, with a Filter that
 * narrows what is displayed. The adapter holds users, the full list, and filteredUsers, the shown
 * list; both start as the same list. Counting, binding and click positions all use filteredUsers,
 * so every position is an index into the filtered list. Every row uses one layout. A user row
 * shows its picture, its display name or email, and its status. A group row shows its picture and
 * name.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

import java.util.List;

public class UserOrGroupListAdapter extends RecyclerView.Adapter<UserOrGroupListAdapter.UserViewHolder> implements Filterable {

    private com.bumptech.glide.RequestManager imageLoader;

    private Context context;
    List<UserGroupPair> users;
    /**
     * Package-visible. getFilter hands this adapter to UserFilter, which is in the same package.
     */
    List<UserGroupPair> filteredUsers;
    OnItemClickListener listener;

    public UserOrGroupListAdapter(Context context,
                           List<UserGroupPair> users,com.bumptech.glide.RequestManager loader,OnItemClickListener listener) {
        this.context = context;
        this.users = users;
        // Starts as the same list object as users, not a copy.
        this.filteredUsers=this.users;
        this.listener = listener;
        this.imageLoader=loader;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so an active filter reduces the number of rows.
        return filteredUsers.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView usernameView;
        TextView lastMessageView;

        UserViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.my_image_view);
            usernameView = (TextView) itemView.findViewById(R.id.text_view_username);
            lastMessageView = (TextView) itemView.findViewById(R.id.text_view_last_msg);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserGroupPair item = filteredUsers.get(position);
        // A pair holding a user is shown as a user even if it also holds a group. A pair with
        // neither gets no text or image, only the click listener.
        if(item.getUser()!=null){
            User it=item.getUser();
            DrawableRequestBuilder request=imageLoader.load(it.profilePic);
            request.centerCrop();
            request.placeholder(R.drawable.user);
            request.into(holder.imageView);
            if (it.displayName != null) {
                holder.usernameView.setText(it.displayName);
            } else {
                // email is the fallback name. For example, a user with a null displayName is
                // listed under their email.
                holder.usernameView.setText(it.email);
            }
            if (it.status!= null) {
                holder.lastMessageView.setText(it.status);
            } else {
                // Cleared explicitly so a recycled row does not keep another item's status.
                holder.lastMessageView.setText("");
            }
        }
        else if(item.getGroup()!=null){
            Group group=item.getGroup();
            DrawableRequestBuilder request=imageLoader.load(group.groupPic);
            request.centerCrop();
            request.placeholder(R.drawable.group_grey_128);
            request.into(holder.imageView);
            // Groups have no status line, so the second text is always empty for them.
            holder.lastMessageView.setText("");
            if (group.groupName != null) {
                holder.usernameView.setText(group.groupName);
            }
        }
        // The listener keeps the adapter and this position in the filtered list.
        holder.itemView.setOnClickListener(new AdapterClickListener(this,position));
    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_user_listing, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        // Every call creates a new UserFilter tied to this adapter.
        return new UserFilter(this);
    }

}

/*
 * Feeds a ListView-style list of group members from a fixed list of GroupUser objects. getView
 * reuses or inflates item_all_user_listing and fills in the name, status and avatar. The row for
 * the signed-in user is labelled "You". A click on the avatar reports the row position to the
 * ItemClickListener.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.listener.ItemClickListener;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<GroupUser> users;
    ItemClickListener itemListener;
    private RequestManager imageLoader;

    public ContactListAdapter(Context context, List<GroupUser> users, RequestManager imageLoader, ItemClickListener listener) {
        this.context = context;
        this.users = users;
        this.itemListener = listener;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so changes made to it by the caller show up in the count.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated only when no recycled view is supplied, so every field set below
        // must be set on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_all_user_listing, null, true);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.my_image_view);
        TextView usernameView = (TextView) convertView.findViewById(R.id.text_view_username);
        TextView lastMessageView = (TextView) convertView.findViewById(R.id.text_view_last_msg);
        // Hides R.id.view on every call, including on recycled rows.
        convertView.findViewById(R.id.view).setVisibility(View.GONE);
        GroupUser user = users.get(position);
        FirebaseAuth auth=FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced without a null
        // check.
        String currentUid = auth.getCurrentUser().getUid();
        if (currentUid.equals(user.getUid())) {
            Log.e("current","user");

            usernameView.setText("You");
            this.notifyDataSetChanged();
        } else {
            // Name falls back from displayName to email; with both null the name is left
            // empty.
            if (user.displayName != null) {
                usernameView.setText(user.displayName);
            } else {
                usernameView.setText(user.email);
            }
        }

        DrawableRequestBuilder shader = imageLoader.load(user.profilePic);
        shader.centerCrop();
        // The placeholder R.drawable.user is shown while the picture loads.
        shader.placeholder(R.drawable.user);
        shader.into(avatar);
        // A null status is written as an empty string, so a recycled row never keeps the previous
        // user's status.
        if (user.status != null) {
            lastMessageView.setText(user.status);
        } else {
            lastMessageView.setText("");
        }
        // Only the avatar is clickable. The listener captures the position at bind time.
        avatar.setOnClickListener(new UserRowClickListener(this, position));
        return convertView;
    }
}

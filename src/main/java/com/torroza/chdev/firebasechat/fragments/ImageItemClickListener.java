/*
 * Opens a larger view of a member's profile picture when that member's row is tapped in the
 * create-group list, passing the default user drawable along.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.listener.ItemClickListener;

class ImageItemClickListener implements ItemClickListener {

    final CreateGroupFragment fragment;

    ImageItemClickListener(CreateGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos indexes groupUsers directly. This works because the adapter's list, selectedUsers,
        // was built from groupUsers in the same order.
        GlobalArea.openImage(fragment.getActivity(), fragment.groupUsers.get(pos).profilePic,
                android.support.v4.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.user),
                com.bumptech.glide.Glide.with(fragment));
    }

}

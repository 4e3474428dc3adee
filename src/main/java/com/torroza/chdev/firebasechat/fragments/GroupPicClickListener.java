/*
 * Opens the group's picture full size when the picture on the group info screen is tapped.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;

class GroupPicClickListener implements View.OnClickListener {
    final GroupInfoFragment fragment;

    GroupPicClickListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Passes the group's current picture URL, the grey group drawable for when there is no
        // picture, and a Glide manager tied to the fragment's lifecycle.
        GlobalArea.openImage(fragment.getActivity(), fragment.group.groupPic, android.support.v4.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.group_grey_128), com.bumptech.glide.Glide.with(fragment));
    }
}

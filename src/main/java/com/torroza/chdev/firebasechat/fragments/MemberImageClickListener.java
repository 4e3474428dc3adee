/*
 * Opens the tapped group member's profile picture full screen through GlobalArea.openImage, with
 * the generic user drawable as the placeholder.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.listener.ItemClickListener;

class MemberImageClickListener implements ItemClickListener {
    /**
     * Group info screen; each click reads its members list and activity.
     */
    final GroupInfoFragment fragment;

    MemberImageClickListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int i) {
        // Position i indexes fragment.members, so that list must be in the adapter's row order.
        GlobalArea.openImage(fragment.getActivity(), fragment.members.get(i).profilePic, android.support.v4.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.user), com.bumptech.glide.Glide.with(fragment));
    }
}

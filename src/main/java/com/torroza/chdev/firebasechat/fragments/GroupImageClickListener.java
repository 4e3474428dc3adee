/*
 * Handles a tap on a group's picture. It looks up the Group at that position and passes its
 * groupPic, the group_grey_128 drawable and a Glide request manager tied to the fragment to
 * GlobalArea.openImage.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.model.Group;

import java.util.List;

class GroupImageClickListener implements com.torroza.chdev.ks.firebasechat.listener.ItemClickListener {
	final GroupListFragment fragment;
	final List groups;
	
	GroupImageClickListener(GroupListFragment fragment, List groups) {
		this.fragment = fragment;
		this.groups = groups;
	}
	
	@Override
	public void onItemClick(View view, int position) {
		// position must match the order of the groups list, and each element must be a Group.
		Group g = (Group) groups.get(position);
		GlobalArea.openImage(fragment.getActivity(), g.groupPic,
				android.support.v4.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.group_grey_128), com.bumptech.glide.Glide.with(fragment));
	}
}

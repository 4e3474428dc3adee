/*
 * Opens the group chat for a tapped row. It starts ContainerActivity with a Bundle under "bundle"
 * holding the Group under "groups", plus a "fragment" extra of "group_chat_fragment", then
 * finishes the current activity.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torroza.chdev.ks.firebasechat.chat.adapter.GroupListAdapter;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import java.util.List;

class GroupClickListener implements GroupListAdapter.UserClickListener {
	final GroupListFragment fragment;
	final List groups;
	
	GroupClickListener(GroupListFragment fragment, List groups) {
		this.fragment = fragment;
		this.groups = groups;
	}
	
	@Override
	public void onItemClick(View v, int pos) {
		// The list is raw, so each element must be a Group or the cast throws. pos must index the
		// same list, in the same order, that the adapter shows.
		Group group = (Group) groups.get(pos);
		Intent intent = new Intent(fragment.getActivity(), ContainerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("groups", group);
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragment", "group_chat_fragment");
		fragment.startActivity(intent);
		// Finishing comes after startActivity, so the current screen is left off the back stack.
		fragment.getActivity().finish();
	}
}

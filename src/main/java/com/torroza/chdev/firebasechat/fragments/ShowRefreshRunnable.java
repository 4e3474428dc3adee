/*
 * Shows the fragment's pull-to-refresh spinner when this posted task runs.
 */
package com.torroza.chdev.firebasechat.fragments;

class ShowRefreshRunnable implements Runnable {
	final GroupListFragment fragment;
	
	ShowRefreshRunnable(GroupListFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.refreshLayout.setRefreshing(true);
	}
}

/*
 * Stops the fragment's pull-to-refresh spinner when this posted task runs.
 */
package com.torroza.chdev.firebasechat.fragments;

class HideRefreshRunnable implements Runnable {
	final GroupListFragment fragment;
	
	HideRefreshRunnable(GroupListFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.refreshLayout.setRefreshing(false);
	}
}

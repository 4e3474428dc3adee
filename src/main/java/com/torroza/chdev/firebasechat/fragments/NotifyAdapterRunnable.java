package com.torroza.chdev.firebasechat.fragments;

/**
 * Calls groupAdapter.notifyDataSetChanged when run, skipping it while the adapter is still null.
 */
class NotifyAdapterRunnable implements Runnable {
	final GroupListFragment fragment;
	
	NotifyAdapterRunnable(GroupListFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if (fragment.groupAdapter != null) {
			fragment.groupAdapter.notifyDataSetChanged();
		}
	}
}

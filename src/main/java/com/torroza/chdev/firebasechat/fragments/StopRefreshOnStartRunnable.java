/*
 * Turns off the user list's swipe refresh indicator; setupRefresh posts it before the first load
 * starts.
 */
package com.torroza.chdev.firebasechat.fragments;

class StopRefreshOnStartRunnable implements Runnable {
    final AllUsersFragment allUsersFragment;

    StopRefreshOnStartRunnable(AllUsersFragment allUsersFragment) {
        this.allUsersFragment = allUsersFragment;
    }

    @Override
    public void run() {
        allUsersFragment.swipeRefreshLayout.setRefreshing(false);
    }
}

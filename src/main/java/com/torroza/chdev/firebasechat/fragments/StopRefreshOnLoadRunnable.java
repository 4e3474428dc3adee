/*
 * Turns off the user list's swipe refresh indicator; showUsers posts it after every load, empty or
 * not.
 */
package com.torroza.chdev.firebasechat.fragments;

class StopRefreshOnLoadRunnable implements Runnable {
    final AllUsersFragment allUsersFragment;

    StopRefreshOnLoadRunnable(AllUsersFragment allUsersFragment) {
        this.allUsersFragment = allUsersFragment;
    }

    @Override
    public void run() {
        allUsersFragment.swipeRefreshLayout.setRefreshing(false);
    }
}

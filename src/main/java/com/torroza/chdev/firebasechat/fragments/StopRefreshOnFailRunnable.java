/*
 * Turns off the user list's swipe refresh indicator; showError posts it before showing its toast.
 */
package com.torroza.chdev.firebasechat.fragments;

class StopRefreshOnFailRunnable implements Runnable {
    final AllUsersFragment allUsersFragment;

    StopRefreshOnFailRunnable(AllUsersFragment allUsersFragment) {
        this.allUsersFragment = allUsersFragment;
    }

    @Override
    public void run() {
        allUsersFragment.swipeRefreshLayout.setRefreshing(false);
    }
}

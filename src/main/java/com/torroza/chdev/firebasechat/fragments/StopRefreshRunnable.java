/*
 * Turns off the swipe-to-refresh spinner; UsersFragment posts it to the SwipeRefreshLayout so it
 * runs on that view's queue.
 */
package com.torroza.chdev.firebasechat.fragments;

class StopRefreshRunnable implements Runnable {
        final UsersFragment fragment;

        StopRefreshRunnable(UsersFragment usersfragment)
        {
            this.fragment = usersfragment;
        }

        @Override
        public void run()
        {
            fragment.swipeRefresh.setRefreshing(false);
        }
    }

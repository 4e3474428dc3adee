/*
 * Redraws the user list by notifying its adapter; the push-notification handler in UsersFragment
 * runs it on the UI thread.
 */
package com.torroza.chdev.firebasechat.fragments;

class UpdateAdapterRunnable implements Runnable {
        final UsersFragment fragment;

        UpdateAdapterRunnable(UsersFragment usersfragment)
        {
            this.fragment = usersfragment;
        }

        @Override
        public void run()
        {
            fragment.userAdapter.notifyDataSetChanged();
        }
    }

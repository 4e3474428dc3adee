/*
 * Runs on the UI thread for a push event: it shows the event string as a long toast, then rebuilds
 * the activity's toolbar and tabs through setupViewPager.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.widget.Toast;

class PushEventRunnable implements Runnable {

    final UserListingActivity activity;
    final String message;

    PushEventRunnable(UserListingActivity activity,String message) {
        this.activity = activity;
        this.message =message;
    }

    @Override
    public void run() {

        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.setupViewPager();
    }
}

/*
 * Decides where the splash screen leads. With a signed-in Firebase user it starts loading contacts
 * and groups, logs whether a stored messaging token exists, and opens the user list; otherwise it
 * opens phone authentication. Either way the splash activity finishes, so Back does not return to
 * it.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.content.Intent;
import android.util.Log;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.download.GroupUsersLoader;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.firebase.auth.FirebaseAuth;

class SplashRunnable implements Runnable {

    final SplashActivity activity;

    SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            GlobalArea.getContacts(activity);
            GroupUsersLoader groupUsersLoader = new GroupUsersLoader(activity);
            groupUsersLoader.loadContacts();
            groupUsersLoader.loadGroups();
            String token = new SharedPrefs(activity).getString("firebaseToken");
            // The token itself is not written to the log
            Log.e("token", token != null ? "token available" : "token missing");
            UserListingActivity.start(activity);

        } else {
            activity.startActivity(new Intent(activity, PhoneAuthActivity.class));
        }
        activity.finish();
    }
}

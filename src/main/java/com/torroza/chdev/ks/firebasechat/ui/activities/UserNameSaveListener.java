/*
 * Handles the result of the database write made for a newly signed-in user. A failed write shows a
 * generic error toast. After a successful write, a non-empty uid continues through the activity's
 * handleSignedInUser, and an empty one shows a name prompt instead.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

class UserNameSaveListener implements OnCompleteListener<Void> {

    final PhoneAuthActivity activity;
    final FirebaseUser user;

    UserNameSaveListener(PhoneAuthActivity activity, FirebaseUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            if (user.getUid().isEmpty()) {
                Toast.makeText(activity, "Please enter a name", Toast.LENGTH_LONG).show();
            } else {
                activity.handleSignedInUser(user);
            }
        } else {
            Toast.makeText(activity, "Oops Something Went Wrong...", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Keeps the device's FCM registration token current. When the token is refreshed, it is saved in
 * SharedPrefs under firebaseToken and, if a user is signed in, also written to that user's
 * firebaseToken entry under users in the Realtime Database.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token received");

        storeToken(refreshedToken);
    }

    private void storeToken(String token) {
        SharedPrefs sharedPrefs = new SharedPrefs(getApplicationContext());
        sharedPrefs.putString("firebaseToken", token);
        // With no signed-in user, only the local copy is updated and the database entry is left as
        // it was.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("firebaseToken")
                    .setValue(token);
        }
    }
}

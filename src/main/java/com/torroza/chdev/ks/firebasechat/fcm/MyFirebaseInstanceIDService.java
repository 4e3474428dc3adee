package com.torroza.chdev.ks.firebasechat.fcm;

import android.util.Log;

import b.b.a.a.g;

import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().b();
        Log.d("MyFirebaseIIDService", "Refreshed token received");

        storeToken(refreshedToken);
    }

    private void storeToken(String token) {
        SharedPrefs sharedPrefs = new SharedPrefs(getApplicationContext());
        sharedPrefs.putString("firebaseToken", token);
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            // the Object cast selects the value setter instead of the child lookup
            g.a().b().a("users")
                    .a(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .a("firebaseToken")
                    .a((Object) token);
        }
    }
}

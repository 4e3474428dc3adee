/*
 * Signs the current Firebase user out and reports through the listener. It calls onSuccess after
 * sign-out when someone is signed in; otherwise it calls onError without signing out.
 */
package com.torroza.chdev.ks.firebasechat.presenter.auth;

import com.google.firebase.auth.FirebaseAuth;

public class FirebaseLogout implements Logout {
    private LogoutListener listener;
    public FirebaseLogout(LogoutListener listener) {
        this.listener = listener;
    }

    public void logout() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            listener.onSuccess("Successfully logged out!");
        }
        else{
            listener.onError("No user logged in yet!");
        }
    }
}

// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getPhoneNumber();

    public abstract Uri getPhotoUrl();

    /**
     * Abstract here; Firebase Auth implements it.
     */
    public abstract Task<Void> updateProfile(UserProfileChangeRequest request);
}

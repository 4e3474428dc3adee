// Part of the stand-in for Firebase Auth: the user a phone sign-in gives, with uid "uid" followed
// by the digits of the phone number.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

class PhoneUser extends FirebaseUser {

    private final String phoneNumber;
    private Uri photoUrl;

    PhoneUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getUid() {
        // Firebase Auth uids are opaque, not built from the phone number as here.
        return "uid" + phoneNumber.substring(1);
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }
}

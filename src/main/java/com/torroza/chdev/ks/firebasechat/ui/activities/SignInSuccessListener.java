/*
 * Continues phone sign-in once the credential task succeeds: a returned user is passed to the
 * activity's saveUserToDatabase, while a missing user dismisses the progress dialog and the
 * failure is only logged.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;

class SignInSuccessListener implements OnSuccessListener<AuthResult> {

    final PhoneAuthActivity activity;

    SignInSuccessListener(PhoneAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AuthResult authResult) {

        if (authResult.getUser() != null) {

            Log.d("PhoneAuthActivity", "signInWithCredential:success");
            activity.saveUserToDatabase(authResult.getUser());
        } else {
            activity.progressDialog.dismiss();
            Log.d("PhoneAuthActivity", "Error");

        }
    }

}

/*
 * Receives the phone-verification callbacks and moves PhoneAuthActivity through them. A credential
 * resolved without a typed code goes straight to sign-in. A failure closes the progress dialog and
 * reports by error type. A sent code swaps the phone-entry layout for the code-entry layout and
 * stores the verification ID and resend token on the activity.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

class PhoneAuthCallbacks extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {

    final PhoneAuthActivity activity;

    PhoneAuthCallbacks(PhoneAuthActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when Firebase verifies the number without the user typing the code (instant
     * verification or SMS auto-retrieval), so the credential goes directly to the activity's
     * sign-in.
     */
    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {

        activity.signInWithCredential(credential);
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {

        activity.progressDialog.dismiss();

        // This callback is invoked in an invalid request for verification is made,
        // for instance if the the phone number format is not valid.


        if (e instanceof FirebaseAuthInvalidCredentialsException) {
            // Invalid request
            activity.phoneNumberField.setError("Invalid phone number.");
        } else if (e instanceof FirebaseTooManyRequestsException) {
            // Quota errors are not tied to the number, so they appear in a Snackbar on the
            // activity's root content view instead of as a field error.
            View v = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(v,
                    "Quota exceeded.", Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            // Any other failure is printed and shown, so the user can try again.
            e.printStackTrace();
            Snackbar.make(activity.findViewById(android.R.id.content),
                    "Verification failed.", Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

        activity.progressDialog.dismiss();
        // Hiding the phone layout and showing the verify layout moves the user on to the
        // code-entry step.
        activity.phoneLayout.setVisibility(View.GONE);
        activity.verifyLayout.setVisibility(View.VISIBLE);

        Log.d("PhoneAuthActivity", "onCodeSent:" + token.toString());
        Log.d("PhoneAuthActivity", "onCodeSent:" + token.describeContents());

        // The verification ID pairs with the typed SMS code in PhoneAuthProvider.getCredential,
        // and the token lets a later verifyPhoneNumber call force a resend.
        activity.verificationId = verificationId;
        activity.resendToken = token;
    }

    @Override
    public void onCodeAutoRetrievalTimeOut(String verificationId) {
        super.onCodeAutoRetrievalTimeOut(verificationId);
    }

}

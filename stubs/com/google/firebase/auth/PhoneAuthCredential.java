// Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase Auth): a verification id
// and the SMS code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    /**
     * Firebase's credential exposes this through getSmsCode().
     */
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}

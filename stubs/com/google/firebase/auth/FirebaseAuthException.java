// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    /**
     * Takes a message only, whereas the Firebase Auth exception also has getErrorCode.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}

// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): phone sign-in only, in
// memory, one signed-in user per process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Users by phone number, so that signing in again gives back the same user. */
    private final Map<String, PhoneUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Fails with FirebaseAuthInvalidCredentialsException when the code is not the one sent. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any credential but a PhoneAuthCredential fails this cast with ClassCastException,
        // whereas Firebase Auth accepts other providers' credentials.
        String phoneNumber = PhoneAuthProvider.phoneNumberFor((PhoneAuthCredential) credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        PhoneUser user = users.get(phoneNumber);
        if (user == null) {
            user = new PhoneUser(phoneNumber);
            users.put(phoneNumber, user);
        }
        currentUser = user;
        final FirebaseUser signedIn = user;
        return Tasks.forResult(() -> signedIn);
    }
}

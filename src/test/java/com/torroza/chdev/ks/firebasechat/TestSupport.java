package com.torroza.chdev.ks.firebasechat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Shared steps for the tests: a clean service state and a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Empties the database stand-in and signs out; call from each test's @Before. */
    public static void resetServices() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the auth stand-in last "sent by SMS". */
    public static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        return logs.get(logs.size() - 1).msg.replaceAll(".*your code is ", "");
    }

    /** Signs a user in through the auth stand-in the way the phone sign-in does, without the screen. */
    public static FirebaseUser signIn(String phoneNumber) {
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        idle();
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(verificationId[0], lastSmsCode()));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser();
    }
}

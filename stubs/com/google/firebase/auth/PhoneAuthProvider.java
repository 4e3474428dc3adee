// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth). The SMS is "sent" to
// the log: Log.i("PhoneAuthProvider", "SMS to <number>: your code is <6 digits>"), which a test
// can read back with Robolectric's ShadowLog.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    /** Verification id -> {phone number, code sent}. */
    private static final Map<String, String[]> sentCodes = new HashMap<>();
    private static final Random random = new Random();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** A number must be "+" and 8 to 15 digits, else onVerificationFailed is called. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // The timeout, unit, activity and token are ignored. Every call sends a fresh code, and
        // onVerificationCompleted and onCodeAutoRetrievalTimeOut are never called. Firebase Auth,
        // by contrast, uses the timeout for SMS auto-retrieval, can complete verification without
        // a typed code, and takes the token to force a resend.
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            mainThread.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (sentCodes) {
            sentCodes.put(verificationId, new String[] {phoneNumber, code});
        }
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": your code is " + code);
        mainThread.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number the credential's code was sent to, or null when the id or the code is wrong. */
    static String phoneNumberFor(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(credential.verificationId);
        }
        return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }

        public int describeContents() {
            return 0;
        }
    }
}

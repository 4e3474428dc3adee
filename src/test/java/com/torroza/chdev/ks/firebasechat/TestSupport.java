package com.torroza.chdev.ks.firebasechat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FcmServerStandIn;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Shared steps for the tests: a clean service state and a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Puts the process back as a fresh app start finds it; call first from each test's @Before.
     * The app, the stand-ins and Robolectric's sandbox outlive a test: FCM sends of an earlier test
     * still in flight are awaited and what they posted to the main looper is dropped; the event bus
     * loses the screens earlier tests left open; the screen-open flags and GlobalArea's fields get
     * their initial values; the database stand-in is emptied, nobody is signed in, and the FCM
     * stand-in runs (so no send leaves the machine) and holds no message.
     */
    public static void resetServices() {
        long end = System.currentTimeMillis() + 10000;
        while (okHttpCallInFlight()) {
            pause(end);
        }
        ShadowPausedLooper.resetLoopers();
        setStatic(EventBus.class, "defaultInstance", new EventBus());
        FirebaseChatMainApp.setMainPageOpen(false);
        FirebaseChatMainApp.setChatActivityOpen(false);
        FirebaseChatMainApp.setChatUsersActivityOpen(false);
        FirebaseChatMainApp.setGroupChatActivityOpen(false);
        FirebaseChatMainApp.setGroupListActivityOpen(false);
        GlobalArea.displayWidth = 0;
        GlobalArea.deleteFlag = false;
        GlobalArea.firebaseUser = null;
        GlobalArea.currenhtGroupUsers = new ArrayList<>();
        GlobalArea.MobileNumberlist = new ArrayList<>();
        GlobalArea.list = new HashMap<>();
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        try {
            FcmServerStandIn.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        synchronized (FcmServerStandIn.class) {
            ((Map<?, ?>) getStatic(FcmServerStandIn.class, "received")).clear();
        }
    }

    /**
     * Runs the main looper until no FCM send (an OkHttp call) is in flight and what their answers
     * posted has run, 10 s at most.
     */
    public static void awaitSends() {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (!okHttpCallInFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            pause(end);
        }
    }

    /** The data maps the FCM stand-in accepted for the token once every send has finished; it forgets them. */
    public static List<Map<String, String>> fcmMessages(String token) {
        awaitSends();
        return FcmServerStandIn.takeMessages(token);
    }

    /** Sleeps 10 ms; fails once the time is past the end. */
    private static void pause(long end) {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("FCM sends still in flight after 10 s");
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * OkHttp runs each call on a "OkHttp Dispatcher" thread, renamed "OkHttp <url>" until the
     * callback has returned; a dispatcher thread that runs but has no call yet is about to take one.
     */
    private static boolean okHttpCallInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http") || name.equals("OkHttp Dispatcher")
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

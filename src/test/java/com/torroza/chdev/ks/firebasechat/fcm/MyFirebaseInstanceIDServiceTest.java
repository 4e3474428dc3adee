/*
 * Checks that the FCM token ends up at users/<uid>/firebaseToken, whether it was refreshed before
 * sign-in or while a user was signed in.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.firebase.iid.FirebaseInstanceId;
import com.torroza.chdev.ks.firebasechat.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Before
    public void setUp() {
        TestSupport.resetServices();
    }

    @Test
    public void tokenRefreshedBeforeSignIn_isCarriedByTheUserWrittenAtSignIn() {
        TestSupport.refreshToken();
        // A refresh with nobody signed in writes nothing under users.
        assertNull(TestSupport.readDatabase("users"));

        TestSupport.signInOnPhoneScreen("9876543210");

        // The path assumes the phone sign-in of 9876543210 gives uid919876543210.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                TestSupport.readDatabase("users/uid919876543210/firebaseToken"));
    }

    @Test
    public void tokenRefreshedWhileSignedIn_isWrittenUnderTheUser() {
        String uid = TestSupport.signIn("+919876543210").getUid();

        TestSupport.refreshToken();

        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                TestSupport.readDatabase("users/" + uid + "/firebaseToken"));
    }
}

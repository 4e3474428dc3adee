/*
 * Robolectric tests of where the splash screen sends the user. With no current user in
 * FirebaseAuth it must open PhoneAuthActivity, and with someone signed in it must open
 * UserListingActivity, finishing itself either way. The second test also checks that the user's
 * group was copied from the stubbed database into the local table that GroupDao reads. Each test
 * starts the splash through TestSupport and takes the next started Intent from the activity's
 * Robolectric shadow.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.model.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetServices();
    }

    @Test
    public void nobodySignedIn_routesToPhoneSignIn() {
        SplashActivity splash = TestSupport.startSplashAndWait();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhoneAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUser_routesToUserListing() throws Exception {
        String uid = TestSupport.signIn("+919876543210").getUid();
        // Written before the splash starts. Under the stub's uid rule, "+919876543210" gives uid
        // "uid919876543210", so the path is groups/uid919876543210/uid919876543210.
        TestSupport.database("groups/" + uid + "/" + uid).setValue(new Group(uid, "Family", null));

        SplashActivity splash = TestSupport.startSplashAndWait();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserListingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the group sync started: the user's group is now in the local table
        assertEquals("Family", new GroupDao(splash).findByChildName(uid).groupName);
    }
}

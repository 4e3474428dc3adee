/*
 * Robolectric tests of the main screen's logout dialog. Confirming signs the stub user out, shows
 * a toast and moves to PhoneAuthActivity, while cancelling only closes the dialog. Confirming with
 * nobody signed in shows an error toast and stays. setUp signs in and starts the screen, so the
 * third test signs out afterwards to reach its case.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserListingLogoutTest {

    private UserListingActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        TestSupport.signIn("+919876543210");
        activity = TestSupport.startMainScreen();
    }

    /** Opens the logout dialog from the menu and presses one of its buttons. */
    private AlertDialog pressLogoutDialogButton(int which) {
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Idling runs whatever the click posted to the main looper before the dialog is fetched.
        TestSupport.idle();
        // This is the last dialog shown in this test. The cast assumes the screen uses the support
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        TestSupport.idle();
        // Returned so a caller can check whether the dialog closed.
        return dialog;
    }

    @Test
    public void confirmLogout_signsOutAndReturnsToPhoneSignIn() {
        pressLogoutDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Successfully logged out!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLogout_onlyClosesTheDialog() {
        AlertDialog dialog = pressLogoutDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(dialog.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Null means no toast at all was shown in this test, so the setUp steps must not show one
        // either.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmLogoutWithNobodySignedIn_showsErrorAndStays() {
        // Signing out behind the open screen gives a reachable logout item with no current user.
        FirebaseAuth.getInstance().signOut();

        pressLogoutDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("No user logged in yet!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

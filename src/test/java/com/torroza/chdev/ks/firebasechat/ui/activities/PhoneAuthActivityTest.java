/*
 * Checks the phone sign-in screen. The country spinner fills the code field, and requesting a code
 * "sends" an SMS that is checked through ShadowLog under the tag "PhoneAuthProvider". The screen
 * then swaps the phone panel for the code panel. Bad input sets field errors, and a verified code
 * saves the user remotely under users/<uid> and locally in OrmLite, then starts
 * UserListingActivity and finishes. TestSupport helpers type, click and run the full sign-in flow.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneAuthActivityTest {

    private static final String NUMBER = "9876543210";
    /**
     * The tests expect the signed-in uid to be "uid" plus the full number's digits, here
     * "uid919876543210".
     */
    private static final String UID = "uid91" + NUMBER;

    @Before
    public void setUp() {
        TestSupport.resetServices();
    }

    @Test
    public void requestCode_sendsSmsToCountryCodeAndNumberAndShowsCodeEntry() {
        PhoneAuthActivity activity = TestSupport.startPhoneScreen();
        Spinner countries = activity.findViewById(R.id.spn_cnty);
        EditText codeField = activity.findViewById(R.id.field_phone_code);
        // The screen opens on FirebaseChatMainApp.india_pos with "+91" in the code field.
        assertEquals(FirebaseChatMainApp.india_pos, countries.getSelectedItemPosition());
        assertEquals("+91", codeField.getText().toString());

        // Two from the end of the country list is the entry the test expects to give "+44".
        int uk = FirebaseChatMainApp.getCountryList().size() - 2;
        countries.setSelection(uk);
        // Idling lets the spinner's selection callback update the code field.
        TestSupport.idle();
        assertEquals("+44", codeField.getText().toString());

        TestSupport.type(activity, R.id.field_phone_number, "7911123456");
        TestSupport.click(activity, R.id.button_start_verification);

        // The SMS goes to the code and number joined with no separator: "+44" + "7911123456".
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg.startsWith("SMS to +447911123456:"));
        assertEquals(View.GONE, activity.findViewById(R.id.ln_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_verify).getVisibility());
        // The progress dialog must be dismissed once the code is sent.
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void badPhoneNumbers_showInvalidPhoneNumberOnTheField() {
        PhoneAuthActivity activity = TestSupport.startPhoneScreen();
        EditText numberField = activity.findViewById(R.id.field_phone_number);

        // An empty country code is rejected before any SMS is logged, and the error lands on the
        // number field, not the code field.
        TestSupport.type(activity, R.id.field_phone_code, "");
        TestSupport.click(activity, R.id.button_start_verification);
        assertEquals("Invalid phone number.", numberField.getError().toString());
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());

        // Clearing the error lets the second check see a freshly set one.
        numberField.setError(null);
        TestSupport.type(activity, R.id.field_phone_code, "+91");
        // "12" with "+91" is also rejected; the dialog stays hidden and the phone panel stays
        // visible.
        TestSupport.type(activity, R.id.field_phone_number, "12");
        TestSupport.click(activity, R.id.button_start_verification);
        assertEquals("Invalid phone number.", numberField.getError().toString());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_phone).getVisibility());
    }

    @Test
    public void verifyCode_savesUserRemotelyAndLocallyAndOpensUserListing() throws Exception {
        PhoneAuthActivity activity = TestSupport.signInOnPhoneScreen(NUMBER);

        assertEquals(UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
        Map<?, ?> remote = (Map<?, ?>) TestSupport.readDatabase("users/" + UID);
        // The remote record keeps the full phone number in its "email" field.
        assertEquals("+91" + NUMBER, remote.get("email"));
        assertEquals("self_user", remote.get("userType"));
        User local = new OrmliteDatabase(activity).getUserDetailRuntimeExceptionDao().queryForEq("uid", UID).get(0);
        assertEquals("+91" + NUMBER, local.email);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListingActivity.class.getName(), next.getComponent().getClassName());
        // The screen finishes after starting the listing, so Back does not return to sign-in.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCode_showsCannotBeEmptyAndDoesNotSignIn() {
        PhoneAuthActivity activity = TestSupport.requestCodeOnPhoneScreen(NUMBER);

        // Verifying with the code field left empty.
        TestSupport.click(activity, R.id.button_verify_phone);

        EditText codeField = activity.findViewById(R.id.field_verification_code);
        assertEquals("Cannot be empty.", codeField.getError().toString());
        // No user is signed in, and the screen stays open for another try.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInUser_skipsCodeEntryAndKeepsOneLocalRow() {
        TestSupport.signInOnPhoneScreen(NUMBER);

        // Starting the screen again while signed in goes straight to the listing.
        PhoneAuthActivity again = TestSupport.startPhoneScreen();

        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(UserListingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The second launch must not add another local row for the same uid.
        assertEquals(1, new OrmliteDatabase(RuntimeEnvironment.getApplication())
                .getUserDetailRuntimeExceptionDao().queryForEq("uid", UID).size());
    }

    @Test
    public void resend_sendsANewCodeThatSignsIn() {
        PhoneAuthActivity activity = TestSupport.requestCodeOnPhoneScreen(NUMBER);

        TestSupport.click(activity, R.id.button_resend);

        // The resend logs a second SMS to the same number.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size());
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").get(1).msg.startsWith("SMS to +91" + NUMBER + ":"));
        // The newest code, from the resend, is the one that must sign in.
        TestSupport.type(activity, R.id.field_verification_code, TestSupport.lastSmsCode());
        TestSupport.click(activity, R.id.button_verify_phone);
        assertEquals(UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListingActivity.class.getName(), next.getComponent().getClassName());
    }
}

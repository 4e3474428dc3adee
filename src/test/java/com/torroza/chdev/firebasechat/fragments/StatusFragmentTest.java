/*
 * Robolectric tests of the status screen. It reads the stored status into an EditText, fills it
 * from a preset list, and on OK trims the text and saves it to the remote database and the local
 * DAO before finishing. setUp signs in and stores the user locally with the default status. The
 * helpers open the screen directly in ContainerActivity, type and save, and read the remote node
 * back as a User. The blank-text tests check that nothing is saved and that no progress dialog is
 * left showing.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseUser;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {

    private FirebaseUser me;
    /**
     * Reads the local copy of user records, so the local save can be checked on its own, apart
     * from the remote one.
     */
    private UserDetailDao users;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        me = TestSupport.signIn("+919800000027");
        users = new UserDetailDao(RuntimeEnvironment.getApplication());
        TestSupport.storeUsers(new User(me.getUid(), me.getPhoneNumber(), "token-me", null, null,
                "Hey There! I am Using Hello!!!!", "self_user"));
    }

    @Test
    public void menuStatus_presetSavedRemotelyAndLocally_thenBack() throws Exception {
        ContainerActivity screen = TestSupport.openFromMainMenu(R.id.action_status).get();
        EditText input = screen.findViewById(R.id.edt_status);
        assertEquals("Hey There! I am Using Hello!!!!", input.getText().toString());

        // Clicks the third preset, which is expected to copy "Busy" into the input.
        shadowOf((ListView) screen.findViewById(R.id.lst_statys)).performItemClick(2);
        assertEquals("Busy", input.getText().toString());
        screen.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();

        assertEquals("Busy", remoteStatus());
        assertEquals("Busy", users.findByUid(me.getUid()).status);
        // Saving shows a progress dialog that must be dismissed before the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secondSave_readsBackTheFirstAndSavesTrimmedText() throws Exception {
        // "  At work  " is saved with its padding. The next opening shows "At work", proving that
        // the trimmed value was stored and then read back.
        saveStatus("  At work  ");
        ContainerActivity screen = openStatus();
        assertEquals("At work", ((EditText) screen.findViewById(R.id.edt_status)).getText().toString());

        ((EditText) screen.findViewById(R.id.edt_status)).setText("Sleeping");
        screen.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();

        assertEquals("Sleeping", remoteStatus());
        assertEquals("Sleeping", users.findByUid(me.getUid()).status);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankStatusSavesNothing_andCancelGoesBack() throws Exception {
        ContainerActivity screen = saveStatus("   ");

        // setUp stores nothing under users/<uid> remotely, so null here means the blank save wrote
        // nothing.
        assertNull(remoteStatus());
        assertEquals("Hey There! I am Using Hello!!!!", users.findByUid(me.getUid()).status);
        // A blank save keeps the screen open, and only Cancel then closes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankStatus_leavesNoProgressShowing() {
        saveStatus("   ");

        // Passes whether a dialog was never created or was created and dismissed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private ContainerActivity openStatus() {
        // Opens the status fragment by name, with no bundle key or value.
        return TestSupport.openContainer("status_fragment", null, null);
    }

    private ContainerActivity saveStatus(String text) {
        ContainerActivity screen = openStatus();
        ((EditText) screen.findViewById(R.id.edt_status)).setText(text);
        screen.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        return screen;
    }

    private String remoteStatus() {
        User user = TestSupport.readDatabase("users/" + me.getUid(), User.class);
        // readDatabase gives null when the node is absent, and that is passed on as a null status.
        return user == null ? null : user.status;
    }
}

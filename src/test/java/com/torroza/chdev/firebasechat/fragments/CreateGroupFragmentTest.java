/*
 * Checks the create-group screen end to end under Robolectric. setUp resets the fakes, signs in,
 * and opens the container on creating_group_fragment with Bob and Carol as the selected users.
 * Each test drives the picture picker, the name field and the create button, idles so uploads and
 * writes finish, then inspects the local DAOs, the fake database under groups/<uid>/<key>, toasts
 * and whether the activity finishes. The group key is the signed-in uid joined to the member uids
 * with dashes, e.g. myUid + "-uidbob-uidcarol".
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.storage.StorageReference;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Creating a group from the selected users. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupFragmentTest {

    private String myUid;
    private ContainerActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        // Kept because every group key and database path below starts with it.
        myUid = TestSupport.signIn("+919000000001").getUid();
        ArrayList<User> selected = new ArrayList<>();
        selected.add(new User("uidbob", "+919000000002", "tok-bob", "Bob", null, "hi", "contact_user"));
        selected.add(new User("uidcarol", "+919000000003", "tok-carol", "Carol", null, "hey", "contact_user"));
        // The list order Bob then Carol matches the order of uids in the expected key.
        activity = TestSupport.openContainer("creating_group_fragment", "group_users", selected);
    }

    private static Group readGroup(String uid, String key) {
        // Reads the copy of a group stored under one member's uid; null when absent, which
        // blankName_createsNothing checks.
        return TestSupport.readDatabase("groups/" + uid + "/" + key, Group.class);
    }

    @Test
    public void createWithPicture_storesGroupLocallyAndForEveryMember() throws Exception {
        // Without this grant, tapping the picture asks for permission instead of opening the
        // picker (see the last test).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = TestSupport.tempFile("group", ".png", new byte[] {1, 2, 3});

        File uploaded = TestSupport.storageFile("groups/" + myUid + "/" + myUid + "-uidbob-uidcarol/groupPic");
        // Removes any upload left from an earlier run, so exists() below proves this test wrote
        // it.
        uploaded.delete();

        activity.findViewById(R.id.group_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the gallery pick with a file: Uri to the temp picture, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.group_name)).setText("Trip");
        activity.findViewById(R.id.btn_create_group).performClick();
        // Lets the upload and the database writes run before the checks.
        TestSupport.idle();

        String key = myUid + "-uidbob-uidcarol";
        Group local = new GroupDao(activity).findByChildName(key);
        assertEquals("Trip", local.groupName);
        assertTrue(uploaded.exists());
        // The stored picture is the storage file's Uri, not the temp file that was picked.
        assertEquals(Uri.fromFile(uploaded).toString(), local.groupPic);
        List<GroupUser> members = new GroupUserDetailDao(activity).findByGroupIdOrderByName(key);
        // One member row for each of the two selected users.
        assertEquals(2, members.size());
        // Every member, the creator included, gets a copy of the group under its own uid with the
        // same name and picture.
        for (String uid : new String[] {myUid, "uidbob", "uidcarol"}) {
            Group remote = readGroup(uid, key);
            assertEquals("Trip", remote.groupName);
            assertEquals(local.groupPic, remote.groupPic);
        }
        assertEquals("Group Created", ShadowToast.getTextOfLatestToast());
        // Success closes the screen.
        assertTrue(activity.isFinishing());
    }

    /** Picks a picture with the content, types the name and taps create; the upload is not yet run. */
    private static void createWithPicture(ContainerActivity screen, String name, byte[] content) throws Exception {
        // The picker is the next activity started for result only when the storage permission was
        // granted beforehand.
        screen.findViewById(R.id.group_image).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.tempFile("group", ".png", content))));
        ((EditText) screen.findViewById(R.id.group_name)).setText(name);
        screen.findViewById(R.id.btn_create_group).performClick();
    }

    @Test
    public void createWithPicture_showsProgressUntilDone_andAFailedUploadSaysSoAndCreatesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes the next upload fail, so creating goes down its failure branch.
        StorageReference.failNextUpload();
        createWithPicture(activity, "Trip", new byte[] {1});
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already up right after the tap, before idling lets the upload
        // finish.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestSupport.idle();

        // A failed upload dismisses the dialog, shows a toast, writes no group and leaves the
        // screen open.
        assertFalse(progress.isShowing());
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertNull(new GroupDao(activity).findByChildName(myUid + "-uidbob-uidcarol"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondGroupWithAPicture_leavesTheFirstGroupsPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // First group "Trip" with picture content {1}, fully created before the second screen
        // opens.
        createWithPicture(activity, "Trip", new byte[] {1});
        TestSupport.idle();
        ArrayList<User> bobOnly = new ArrayList<>();
        bobOnly.add(new User("uidbob", "+919000000002", "tok-bob", "Bob", null, "hi", "contact_user"));
        // With only Bob selected the second group's key is myUid + "-uidbob", a different group
        // with content {2}; its upload must not overwrite the first group's file.
        createWithPicture(TestSupport.openContainer("creating_group_fragment", "group_users", bobOnly), "Work", new byte[] {2});
        TestSupport.idle();

        String firstPic = new GroupDao(activity).findByChildName(myUid + "-uidbob-uidcarol").groupPic;
        // Reads the first group's picture back through its stored Uri and expects the original
        // byte.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(Uri.parse(firstPic).getPath()).toPath()));
    }

    @Test
    public void blankName_createsNothing() throws Exception {
        ((EditText) activity.findViewById(R.id.group_name)).setText("   ");
        activity.findViewById(R.id.btn_create_group).performClick();
        TestSupport.idle();

        assertEquals("Please Enter Your Group Name", ShadowToast.getTextOfLatestToast());
        assertNull(new GroupDao(activity).findByChildName(myUid + "-uidbob-uidcarol"));
        // Nothing was written remotely either.
        assertNull(readGroup(myUid, myUid + "-uidbob-uidcarol"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pictureWithoutStoragePermission_asksForItInsteadOfOpeningThePicker() {
        // No permission was granted in this test, unlike the picture tests above.
        activity.findViewById(R.id.group_image).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Something was started for result, but not the gallery picker.
        assertFalse(Intent.ACTION_PICK.equals(next.intent.getAction()));
        // Masking with 0xffff keeps the low 16 bits of the recorded request code, which must equal
        // 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, But You dont have Permission"));
    }
}

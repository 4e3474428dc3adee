/*
 * Robolectric tests of the group info screen, opened from the group chat toolbar's info item.
 * setUp stores the group and its three GroupUser rows, opens the chat, runs action_info and takes
 * GroupInfoFragment by its "group_info" tag. Renames and picture changes must update the local
 * GroupDao row and the remote copy under groups/<uid>/<key> for every member, which remoteNames
 * reads back. Picture changes go through an ACTION_PICK request whose result the test feeds back
 * with receiveResult before idling, so the upload can run.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ContactListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Group info opened from the group chat; rename and change the picture; back to the chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoFragmentTest {

    private String myUid;
    private String key;
    private ContainerActivity activity;
    private GroupInfoFragment info;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919000000001").getUid();
        key = myUid + "-uidbob-uidcarol";
        TestSupport.storeGroups(new Group(key, "Trip", null));
        TestSupport.storeGroupMembers(new GroupUser(myUid, "+919000000001", "tok-me", "Me", null, null, key),
                new GroupUser("uidbob", "+919000000002", "tok-bob", "Bob", null, null, key),
                new GroupUser("uidcarol", "+919000000003", "tok-carol", "Carol", null, null, key));
        activity = TestSupport.openGroupChat(new Group(key, "Trip", null));

        // Idling after the menu action lets the fragment transaction commit before the fragment is
        // looked up by tag.
        menu().performIdentifierAction(R.id.action_info, 0);
        TestSupport.idle();
        info = (GroupInfoFragment) activity.getSupportFragmentManager().findFragmentByTag("group_info");
    }

    private android.view.Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Reads each member's remote group copy and reduces it to "name|pic", or null if it is
     * missing. A group with no picture gives "Trip|null", because concatenating a null field
     * yields "null".
     */
    private List<String> remoteNames() {
        List<String> names = new ArrayList<>();
        for (String uid : new String[] {myUid, "uidbob", "uidcarol"}) {
            Group group = TestSupport.readDatabase("groups/" + uid + "/" + key, Group.class);
            names.add(group == null ? null : group.groupName + "|" + group.groupPic);
        }
        return names;
    }

    @Test
    public void infoShowsMembers_renameUpdatesEveryCopy_backReturnsToTheChat() throws Exception {
        ListView list = activity.findViewById(R.id.groupListView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_view_username)).getText().toString());
        }
        assertEquals(3, shown.size());
        // The signed-in user's own row is labelled "You" instead of "Me".
        assertTrue(shown.contains("You"));
        assertTrue(shown.contains("Bob"));

        EditText name = activity.findViewById(R.id.group_name);
        long now = SystemClock.uptimeMillis();
        // The rename dialog is opened by a touch-up one pixel inside the field's right edge (x =
        // getRight() - 1, y = 5), not by a click.
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, name.getRight() - 1, 5, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("Beach Trip");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // One rename must reach the local row, all three remote copies, the toast and the action
        // bar title.
        assertEquals("Beach Trip", new GroupDao(activity).findByChildName(key).groupName);
        for (String remote : remoteNames()) {
            assertEquals("Beach Trip|null", remote);
        }
        assertEquals("Group Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Beach Trip", activity.getSupportActionBar().getTitle().toString());

        activity.onBackPressed();
        TestSupport.idle();
        // After back the chat fragment is visible again; the info fragment may be removed or just
        // hidden, and both are accepted.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("group_chat").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("group_info") == null
                || !activity.getSupportFragmentManager().findFragmentByTag("group_info").isVisible());
    }

    @Test
    public void changePicture_uploadsItAndUpdatesEveryCopy() throws Exception {
        // The storage permission is granted before every pick because the picture flow requires
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = TestSupport.tempFile("group", ".png", new byte[] {4, 5, 6});

        // Where the upload must land; it is deleted first so that exists() afterwards can only
        // come from this upload.
        File uploaded = TestSupport.storageFile("groups/" + myUid + "/" + key + "/groupPic");
        uploaded.delete();

        menu().performIdentifierAction(R.id.action_edit_picture, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.idle();

        // The stored picture is the file URI of the uploaded copy, not of the picked file, and
        // every remote copy must carry the same URL.
        String url = Uri.fromFile(uploaded).toString();
        assertTrue(uploaded.exists());
        assertEquals(url, new GroupDao(activity).findByChildName(key).groupPic);
        for (String remote : remoteNames()) {
            assertEquals("Trip|" + url, remote);
        }
        assertEquals("Group Updated", ShadowToast.getTextOfLatestToast());
    }

    /** On the info screen of the chat, picks a picture with the content and lets the upload run. */
    private static void pickPicture(ContainerActivity chat, byte[] content) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit_picture, 0);
        // The result is fed back against the pending pick request; idling then lets the upload and
        // the database writes finish.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.tempFile("group", ".png", content))));
        TestSupport.idle();
    }

    @Test
    public void pictureOfAnotherGroupChanged_leavesThisGroupsPicture() throws Exception {
        // The two groups upload to different paths (groups/<uid>/<key>/groupPic), so the first
        // group's stored picture must still read back as the single byte {1} after the second pick
        // writes {2}.
        pickPicture(activity, new byte[] {1});
        String other = myUid + "-uidbob";
        TestSupport.storeGroups(new Group(other, "Work", null));
        ContainerActivity otherChat = TestSupport.openGroupChat(new Group(other, "Work", null));
        ((Toolbar) otherChat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        TestSupport.idle();
        pickPicture(otherChat, new byte[] {2});

        String pic = new GroupDao(activity).findByChildName(key).groupPic;
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(Uri.parse(pic).getPath()).toPath()));
    }

    @Test
    public void failedUpload_closesTheProgressAndSaysSo() throws Exception {
        // The next upload is made to fail. The test expects the progress dialog closed, an "Upload
        // failed" toast and no picture stored locally.
        StorageReference.failNextUpload();
        pickPicture(activity, new byte[] {1});

        assertFalse(info.progressDialog.isShowing());
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertNull(new GroupDao(activity).findByChildName(key).groupPic);
    }

    @Test
    public void pickThatIsNoFile_changesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        menu().performIdentifierAction(R.id.action_edit_picture, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A URI to a file that doesn't exist must end in "Unknown path" and write nothing, so
        // every remote copy stays missing and reads null.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/nonexistent/pic.png"))));
        TestSupport.idle();

        assertEquals("Unknown path", ShadowToast.getTextOfLatestToast());
        assertNull(new GroupDao(activity).findByChildName(key).groupPic);
        for (String remote : remoteNames()) {
            assertNull(remote);
        }
    }

    @Test
    public void aRowReusedForAMemberWithoutStatus_showsNoStatus() {
        ListView list = activity.findViewById(R.id.groupListView);
        // An adapter is built directly with two members: Ann has the status "busy" and Dev has
        // none.
        ContactListAdapter adapter = new ContactListAdapter(activity, Arrays.asList(
                new GroupUser("uidann", "+919000000004", "tok-ann", "Ann", null, "busy", key),
                new GroupUser("uiddev", "+919000000005", "tok-dev", "Dev", null, null, key)), Glide.with(activity), null);
        // Ann's row view is passed back in as the recycled view for Dev. Dev's status field must
        // be cleared to "" rather than keep "busy".
        View dev = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("Dev", TestSupport.text(dev, R.id.text_view_username));
        assertEquals("", TestSupport.text(dev, R.id.text_view_last_msg));
    }
}

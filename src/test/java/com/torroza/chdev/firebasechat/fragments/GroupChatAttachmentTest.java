/*
 * Drives the group chat's attachment flows against the faked services. setUp signs in as the user
 * MY_UID stands for, stores Bob and a two-member group Team keyed MY_UID-BOB_UID, and makes
 * AsyncTasks run inline. Each test opens the group chat, acts through the sheet (openSheet, tap,
 * pick) or a message row, then waits for sends or idles and reads the messages stored under the
 * group key, fake storage, FCM pushes to Bob's token, toasts and started intents. message builds
 * already-sent rows with rising timestamps for the download and open tests.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.openSheet;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.pick;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.shownMessage;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.utils.StorageConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

/** Attachments in the group chat: files, contact cards, locations, voice notes, download, open. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatAttachmentTest {

    private static final String MY_UID = "uid919876543210";
    private static final String BOB_UID = "uid911111111111";

    /**
     * nanoTime makes Bob's token differ per test instance, so pushes read back by token belong to
     * this test only.
     */
    private final String bobToken = "token" + System.nanoTime();
    private final User bob = new User(BOB_UID, "+911111111111", bobToken, "Bob", null, "hi", "contact_user");
    private final Group group = new Group();
    /**
     * Starts at the current time; message() increments it so built rows get distinct, ascending
     * timestamps.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() throws IOException {
        TestSupport.resetServices();
        TestSupport.signIn("+919876543210");
        TestSupport.storeUsers(bob);
        // The key is both uids joined by a dash; stored() queries messages by it.
        group.groupChildName = MY_UID + "-" + BOB_UID;
        group.groupName = "Team";
        TestSupport.storeGroups(group);
        // AsyncTasks run on the calling thread, so work they start finishes within the click that
        // started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void sendFile_cameraPhotoIsListedNotSent_thenUploadedAndPushedToTheMembers() throws Exception {
        TestSupport.provide(MediaStore.AUTHORITY, new String[0]);
        ContainerActivity activity = TestSupport.openGroupChat(group);

        AttachmentBottomSheet sheet = openSheet(activity);
        ShadowActivity.IntentForResult camera = tap(activity, sheet, "Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the Uri the sheet handed it, so the test writes the bytes there
        // itself and returns RESULT_OK with no data intent.
        File photo = new File(sheet.photoUri.getPath());
        Files.write(photo.toPath(), "photo".getBytes());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Right after the result the photo is listed as "not sent", before its upload has run.
        ChatMessage listed = stored().get(0);
        assertEquals("not sent", listed.sendStatus);
        assertEquals("capture", listed.mediaType);
        assertEquals(photo.getPath(), listed.localFilepath);
        // Camera photos are named with an "img-" prefix under IMAGE_DIRECTORY.
        assertTrue(photo.getPath().startsWith(StorageConstants.IMAGE_DIRECTORY + "img-"));
        TestSupport.awaitSends();
        // The upload lands under the sender's uid with the photo's own file name.
        File uploaded = TestSupport.storageFile(MY_UID + "/" + photo.getName());
        ChatMessage sent = stored().get(0);
        assertEquals("sent", sent.sendStatus);
        assertEquals(Uri.fromFile(uploaded).toString(), sent.filepath);
        assertEquals("photo", new String(Files.readAllBytes(uploaded.toPath())));
        // The push to Bob is the message as JSON, parsed back with Gson to compare its file link
        // with the stored one.
        ChatMessage pushed = new Gson().fromJson(TestSupport.fcmMessages(bobToken, "groupChat").get(0).get("json"), ChatMessage.class);
        assertEquals(sent.filepath, pushed.filepath);
    }

    @Test
    public void sendFile_unresolvablePickShowsUnknownPathAndSendsNothing() throws Exception {
        ContainerActivity activity = TestSupport.openGroupChat(group);

        pick(activity, openSheet(activity), "Music", Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/audio/3")));
        TestSupport.idle();

        assertTrue(ShadowToast.showedToast("Unknown path"));
        // Nothing stored means nothing was sent.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void contactCard_pickedGoesAsNameAndNumber_andMessageOpensThatUsersChat() throws Exception {
        // The contacts provider answers with one row: display name "Bob" and number "+91 11111
        // 11111".
        TestSupport.provide(ContactsContract.AUTHORITY, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, "Bob", "+91 11111 11111");
        ContainerActivity activity = TestSupport.openGroupChat(group);

        pick(activity, openSheet(activity), "Contact", Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        TestSupport.awaitSends();

        ChatMessage card = stored().get(0);
        assertEquals("contact", card.mediaType);
        // The card's text is the name and number joined by a newline.
        assertEquals("Bob\n+91 11111 11111", card.message);
        assertEquals("sent", card.sendStatus);
        // The card's number, spaces and all, resolves to Bob, so the row offers Message.
        Button action = TestSupport.messageRow(activity, 0).findViewById(R.id.btn_add_contact);
        assertEquals("Message", action.getText().toString());
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("chat_fragment", next.getStringExtra("fragment"));
        assertEquals(BOB_UID, ((User) next.getBundleExtra("bundle").getSerializable("users")).uid);
        // Opening Bob's chat finishes the group chat activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void location_pickedPlaceGoesAsStaticMap_andTapOpensGeoView() throws Exception {
        // No map server here: the map copy cannot be fetched (plain http goes to a closed local port).
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Closing the socket leaves a local port nothing listens on.
        closed.close();
        // Routing plain http through that port makes the map fetch fail at once instead of
        // reaching the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        ContainerActivity activity = TestSupport.openGroupChat(group);

        pick(activity, openSheet(activity), "Location", Activity.RESULT_OK, new Intent()
                .putExtra("name", "Park").putExtra("address", "2 Lake Rd")
                .putExtra("latitude", -33.9).putExtra("longitude", 151.2));
        TestSupport.awaitSends();

        ChatMessage location = stored().get(0);
        assertEquals("location", location.mediaType);
        // The address, not the place name, is the message text.
        assertEquals("2 Lake Rd", location.message);
        assertEquals("http://maps.google.com/maps/api/staticmap?center=-33.9,151.2&zoom=17&size=400x400"
                + "&markers=color:red|label:this|-33.9,151.2", location.filepath);
        assertEquals("sent", location.sendStatus);
        // The row shows the address even though the map image could not be fetched.
        assertEquals("2 Lake Rd", shownMessage(TestSupport.messageRow(activity, 0)));
        TestSupport.messageRow(activity, 0).findViewById(R.id.media_imageview).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The geo Uri repeats the coordinates as its query: geo:-33.9,151.2?q=-33.9,151.2.
        assertEquals(Uri.parse("geo:-33.9,151.2?q=-33.9,151.2"), view.getData());
    }

    @Test
    public void voiceNote_cancelDiscards_thenRecordAndStopSendsThe3gpFile() throws Exception {
        ContainerActivity activity = TestSupport.openGroupChat(group);
        GroupChatFragment chat = chat(activity);
        // Record Audio shows the recording layout instead of starting an activity.
        tap(activity, openSheet(activity), "Record Audio");
        assertEquals(View.VISIBLE, chat.recordingLayout.getVisibility());
        View record = activity.findViewById(R.id.play);

        // The first tap on play starts recording and creates the file at recordingPath.
        record.performClick();
        File discarded = new File(chat.recordingPath);
        assertTrue(discarded.exists());
        // Cancel deletes that file and hides the layout.
        activity.findViewById(R.id.cancel).performClick();
        assertFalse(discarded.exists());
        assertEquals(View.GONE, chat.recordingLayout.getVisibility());

        tap(activity, openSheet(activity), "Record Audio");
        // One tap starts recording, the next stops it and sends the file.
        record.performClick();
        record.performClick();
        TestSupport.awaitSends();

        assertEquals(View.GONE, chat.recordingLayout.getVisibility());
        List<ChatMessage> sent = stored();
        // Only one message: the cancelled recording was never sent.
        assertEquals(1, sent.size());
        assertEquals("recording", sent.get(0).mediaType);
        assertEquals(chat.recordingPath, sent.get(0).localFilepath);
        assertTrue(chat.recordingPath.startsWith(StorageConstants.AUDIO_DIRECTORY) && chat.recordingPath.endsWith(".3gp"));
        assertEquals("sent", sent.get(0).sendStatus);
    }

    @Test
    public void download_receivedFileIsFetched_andRowsStillShowTheSender() throws Exception {
        // A file Bob stored; its Uri becomes the row's remote link.
        File remote = TestSupport.storedBySender(BOB_UID, "notes.txt", "notes");
        // The row's local path is the sender's path, which does not exist on this device yet.
        String sendersPath = Environment.getExternalStorageDirectory() + "/Documents/notes.txt";
        TestSupport.storeMessages(message(BOB_UID, "", "document", Uri.fromFile(remote).toString(), sendersPath));
        ContainerActivity activity = TestSupport.openGroupChat(group);

        TestSupport.messageRow(activity, 0).findViewById(R.id.tv_file_icon_download).performClick();
        TestSupport.idle();

        assertEquals("Downloaded File Successfully....", ShadowToast.getTextOfLatestToast());
        // The download writes to the same path the sender had.
        assertEquals("notes", new String(Files.readAllBytes(new File(sendersPath).toPath())));
        assertEquals(sendersPath, stored().get(0).localFilepath);
        // After the download the row still shows the sender's name.
        assertEquals(View.VISIBLE, TestSupport.messageRow(activity, 0).findViewById(R.id.text_view_sender).getVisibility());
    }

    @Test
    public void open_tapOnLocalFileViewsItWithItsMimeType() throws Exception {
        File clip = TestSupport.externalFile("Movies/clip.mp4", "video");
        // The row's local copy exists, so tapping its icon views the file rather than downloading
        // it.
        TestSupport.storeMessages(message(MY_UID, "", "video", "file:/remote/clip.mp4", clip.getPath()));
        ContainerActivity activity = TestSupport.openGroupChat(group);

        TestSupport.messageRow(activity, 0).findViewById(R.id.tv_file_icon).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(clip), view.getData());
        // The mime type follows the .mp4 extension of the local file.
        assertEquals("video/mp4", view.getType());
    }

    private static GroupChatFragment chat(ContainerActivity activity) {
        // The group chat fragment is found by its "group_chat" tag.
        return (GroupChatFragment) activity.getSupportFragmentManager().findFragmentByTag("group_chat");
    }

    private List<ChatMessage> stored() throws Exception {
        // Every message stored under the group key; tests read index 0 as the first or only one.
        return new ChatDetailDao(RuntimeEnvironment.getApplication()).findByMessageId(group.groupChildName);
    }

    private ChatMessage message(String senderUid, String text, String mediaType, String url, String localPath) {
        // Rows from me carry my number as sender; rows from Bob carry his email field.
        String sender = senderUid.equals(MY_UID) ? "+919876543210" : bob.email;
        // clock++ gives each built row a later timestamp than the one before.
        return new ChatMessage(0, sender, null, senderUid, group.groupChildName, text, clock++, "10:00 AM", url,
                localPath, group.groupChildName, true, "sent", mediaType);
    }
}

/*
 * Drives the one-to-one chat through Robolectric along every attachment path, end to end. Each
 * test seeds users, provider rows or messages through TestSupport, opens the chat with one fixed
 * partner, then acts on the attachment sheet or a message row. It then reads back the local
 * message table, the fake storage folders and the pushes recorded for the partner's token. setUp
 * must run first because message() compares against myUid, and stored() reads the whole
 * conversation, which tests index in stored order. A loopback HTTP server, started once per JVM,
 * answers plain-http map fetches.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.labels;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.openSheet;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.pick;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.shownMessage;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Attachments in the one-to-one chat: files, contact cards, locations, voice notes, download, open. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentTest {

    /**
     * The partner's uid; message() also files every seeded message under it, which is the key
     * stored() queries by.
     */
    private static final String PARTNER_UID = "uid911111111111";
    /**
     * Body returned for every request to the local map server; only its length matters, for the
     * Content-Length header.
     */
    private static final byte[] MAP_PNG = "png-bytes".getBytes();
    /**
     * Static so one server outlives the per-test instances; serveMapsLocally starts it lazily and
     * it is never closed.
     */
    private static ServerSocket mapsServer;

    /**
     * The nanoTime suffix gives each test instance its own token, so fcmMessages(partnerToken,
     * ...) cannot match pushes recorded for another test's partner.
     */
    private final String partnerToken = "token" + System.nanoTime();
    private final User partner = new User(PARTNER_UID, "+911111111111", partnerToken, "Bob", null, "hi", "contact_user");
    private String myUid;
    /**
     * Source of timestamps for message(); each call post-increments it, so seeded messages get
     * distinct, ascending timestamps, and the download test predicts the saved file name from
     * them.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() throws IOException {
        // Reset comes first so no user, message or push from an earlier test is visible; signIn
        // must then set myUid before any message() call.
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
        TestSupport.storeUsers(partner);
        // Background work (downloads) runs as it is handed over.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Checks the two-phase send: right after the pick, the message is stored and listed as not
     * sent with the picked file's local path. Only after awaitSends is the file uploaded under the
     * sender's uid folder, the row marked sent with the upload's URI, and that URI pushed to the
     * partner as an image.
     */
    @Test
    public void sendFile_pickedImageIsListedNotSent_thenUploadedAndPushedWithItsUrl() throws Exception {
        File picture = TestSupport.externalFile("DCIM/cat.jpg", "jpeg");
        // The media provider answers the picked content URI with this file's path in the DATA
        // column, which is where localFilepath comes from.
        TestSupport.provide("media", new String[]{MediaStore.MediaColumns.DATA}, picture.getPath());
        ContainerActivity activity = TestSupport.openChat(partner);

        AttachmentBottomSheet sheet = openSheet(activity);
        // The sheet must offer exactly these eight entries in this order.
        assertEquals(Arrays.asList("Image", "Video", "Camera", "Music", "Record Audio", "Document", "Contact", "Location"),
                labels(sheet));
        pick(activity, sheet, "Image", Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ChatMessage listed = stored().get(0);
        assertEquals("not sent", listed.sendStatus);
        assertEquals(picture.getPath(), listed.localFilepath);
        assertEquals(1, chat(activity).adapter.getItemCount());
        // Until this call nothing is uploaded; awaitSends lets the queued upload and push finish.
        TestSupport.awaitSends();
        File uploaded = TestSupport.storageFile(myUid + "/cat.jpg");
        ChatMessage sent = stored().get(0);
        assertEquals("sent", sent.sendStatus);
        assertEquals(Uri.fromFile(uploaded).toString(), sent.filepath);
        assertEquals("jpeg", new String(Files.readAllBytes(uploaded.toPath())));
        // The push carries the whole message as JSON under "json" on the userChat channel;
        // decoding it checks the partner gets the uploaded URI, not the sender's local path.
        ChatMessage pushed = new Gson().fromJson(TestSupport.fcmMessages(partnerToken, "userChat").get(0).get("json"), ChatMessage.class);
        assertEquals(sent.filepath, pushed.filepath);
        assertEquals("image", pushed.mediaType);
    }

    /**
     * A cancelled pick only toasts and closes the sheet. A pick whose URI no provider can resolve
     * shows two toasts and stores nothing.
     */
    @Test
    public void sendFile_cancelledOrUnresolvablePick_sendsNothing() throws Exception {
        ContainerActivity activity = TestSupport.openChat(partner);

        pick(activity, openSheet(activity), "Document", Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals("nothing Selected", ShadowToast.getTextOfLatestToast());
        // The sheet, registered under the tag bottom_sheet, must be gone after a cancelled pick.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet"));

        // A provider the resolver knows nothing of (no file path behind the pick).
        pick(activity, openSheet(activity), "Video", Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/video/9")));
        // Both toasts must appear: showedToast searches every toast shown, while the latest one is
        // the second message.
        assertTrue(ShadowToast.showedToast("Unknown path"));
        assertEquals("not a file | no filepath found", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());
    }

    /**
     * A picked contact goes out as a contact message with name and number joined by a newline. The
     * number matches the stored partner once spaces are ignored, so the row's button reads
     * Message. Tapping it starts a new ContainerActivity on that partner's chat and finishes the
     * current one.
     */
    @Test
    public void contactCard_pickedKnownUserGoesAsNameAndNumber_andMessageOpensTheirChat() throws Exception {
        // The provider row supplies display name and number; the number keeps its spacing in the
        // message text.
        TestSupport.provide(ContactsContract.AUTHORITY, new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, "Bobby", "+91 11111 11111");
        ContainerActivity activity = TestSupport.openChat(partner);

        pick(activity, openSheet(activity), "Contact", Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        TestSupport.awaitSends();

        ChatMessage card = stored().get(0);
        assertEquals("contact", card.mediaType);
        assertEquals("Bobby\n+91 11111 11111", card.message);
        assertEquals("sent", card.sendStatus);
        Button action = TestSupport.messageRow(activity, 0).findViewById(R.id.btn_add_contact);
        assertEquals("Message", action.getText().toString());
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat_fragment", next.getStringExtra("fragment"));
        assertEquals(PARTNER_UID, ((User) next.getBundleExtra("bundle").getSerializable("users")).uid);
        assertTrue(activity.isFinishing());
    }

    /**
     * A received card offers Add, which prefills the system insert-or-edit screen with name and
     * phone. An own card whose number matches no stored user offers Invite instead, which opens an
     * SMS draft to that number with an invite text.
     */
    @Test
    public void contactCard_receivedOffersAdd_ownUnknownNumberOffersInvite() throws Exception {
        TestSupport.storeMessages(message(PARTNER_UID, "Carol\n+91 33333 33333", "contact", null, null));
        TestSupport.storeMessages(message(myUid, "Dave\n+91 44444 44444", "contact", null, null));
        ContainerActivity activity = TestSupport.openChat(partner);
        ShadowActivity device = shadowOf(activity);
        // The received card was seeded with the smaller clock value, so it is row 0 and the own
        // card is row 1.
        assertEquals("Carol\n+91 33333 33333", shownMessage(TestSupport.messageRow(activity, 0)));

        TestSupport.messageRow(activity, 0).findViewById(R.id.btn_add_contact).performClick();
        Intent add = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("Carol", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+91 33333 33333", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        Button invite = TestSupport.messageRow(activity, 1).findViewById(R.id.btn_add_contact);
        assertEquals("Invite", invite.getText().toString());
        invite.performClick();
        Intent sms = device.getNextStartedActivity();
        assertEquals(Uri.parse("sms:+91 44444 44444"), sms.getData());
        assertEquals("https://example.com/invite\nJoin me on Firebase Chat!", sms.getStringExtra("sms_body"));
    }

    /**
     * A location pick sends the address as text and, as filepath, a static map URL built from
     * latitude and longitude. A PNG copy named after the place plus digits is saved in the images
     * folder. Tapping the map starts a geo: view centred on and querying the same point.
     */
    @Test
    public void location_pickedPlaceGoesAsStaticMap_mapCopySaved_andTapOpensGeoView() throws Exception {
        // Called before the chat opens so the proxy properties are already set when the map is
        // fetched.
        serveMapsLocally();
        ContainerActivity activity = TestSupport.openChat(partner);

        pick(activity, openSheet(activity), "Location", Activity.RESULT_OK, new Intent()
                .putExtra("name", "Cafe").putExtra("address", "1 Main St")
                .putExtra("latitude", 12.5).putExtra("longitude", 77.6));
        // Flushes pending work so the saved map copy exists before the folder is listed.
        TestSupport.idle();

        ChatMessage location = stored().get(0);
        assertEquals("location", location.mediaType);
        assertEquals("1 Main St", location.message);
        assertEquals("http://maps.google.com/maps/api/staticmap?center=12.5,77.6&zoom=17&size=400x400"
                + "&markers=color:red|label:this|12.5,77.6", location.filepath);
        // A regex filter is used because the copy name carries a varying numeric suffix, for
        // example Cafe followed by digits then .png; exactly one match is required.
        String[] copies = new File(StorageConstants.IMAGE_DIRECTORY).list((dir, name) -> name.matches("Cafe\\d+\\.png"));
        assertEquals(1, copies.length);
        assertEquals("1 Main St", shownMessage(TestSupport.messageRow(activity, 0)));
        TestSupport.messageRow(activity, 0).findViewById(R.id.media_imageview).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("geo:12.5,77.6?q=12.5,77.6"), view.getData());
    }

    /**
     * The Record Audio entry only shows the recording bar. The play button toggles: the first
     * press starts recording into a new file, and the second stops it and sends a recording
     * message whose path is a .3gp file under the audio folder.
     */
    @Test
    public void voiceNote_recordThenStopSendsThe3gpFile() throws Exception {
        ContainerActivity activity = TestSupport.openChat(partner);
        ChatFragment chat = chat(activity);

        pick(activity, openSheet(activity), "Record Audio", Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, chat.recordingLayout.getVisibility());
        View record = activity.findViewById(R.id.play);
        record.performClick();
        // recordingFilePath is set by the first press, and the file must already exist while
        // isRecording is true.
        File recording = new File(chat.recordingFilePath);
        assertTrue(chat.isRecording);
        assertTrue(recording.exists());
        record.performClick();
        TestSupport.awaitSends();

        assertEquals(View.GONE, chat.recordingLayout.getVisibility());
        ChatMessage note = stored().get(0);
        assertEquals("recording", note.mediaType);
        assertEquals(recording.getPath(), note.localFilepath);
        assertTrue(note.localFilepath.startsWith(StorageConstants.AUDIO_DIRECTORY) && note.localFilepath.endsWith(".3gp"));
        assertEquals("sent", note.sendStatus);
        // The upload keeps the recording's file name under the sender's uid folder.
        assertTrue(TestSupport.storageFile(myUid + "/" + recording.getName()).exists());
    }

    /**
     * Cancel during recording stops it, deletes the file, hides the bar and stores nothing.
     */
    @Test
    public void voiceNote_cancelDiscardsTheRecording() throws Exception {
        ContainerActivity activity = TestSupport.openChat(partner);
        ChatFragment chat = chat(activity);
        pick(activity, openSheet(activity), "Record Audio", Activity.RESULT_OK, null);
        activity.findViewById(R.id.play).performClick();

        activity.findViewById(R.id.cancel).performClick();
        TestSupport.idle();

        assertFalse(chat.isRecording);
        assertFalse(new File(chat.recordingFilePath).exists());
        assertEquals(View.GONE, chat.recordingLayout.getVisibility());
        assertTrue(stored().isEmpty());
    }

    /**
     * The download icon on a received image copies the remote file into the images folder. It
     * ignores the sender's local path, names the copy from the message timestamp, and records that
     * copy as localFilepath.
     */
    @Test
    public void download_receivedImageIsFetchedIntoTheImagesFolder() throws Exception {
        File remote = TestSupport.storedBySender(PARTNER_UID, "photo.jpg", "picture");
        // The sender's path is set here, but the expected local name below does not come from it.
        ChatMessage photo = message(PARTNER_UID, "", "image", Uri.fromFile(remote).toString(), "/sdcard/DCIM/photo.jpg");
        TestSupport.storeMessages(photo);
        ContainerActivity activity = TestSupport.openChat(partner);

        TestSupport.messageRow(activity, 0).findViewById(R.id.media_image_upload_icon).performClick();
        TestSupport.idle();

        // Expected name is img- plus the message timestamp plus .jpg; a clock of 1700000000000
        // would give img-1700000000000.jpg under IMAGE_DIRECTORY.
        File local = new File(StorageConstants.IMAGE_DIRECTORY + "img-" + photo.timestamp + ".jpg");
        assertEquals("picture", new String(Files.readAllBytes(local.toPath())));
        assertEquals(local.getPath(), stored().get(0).localFilepath);
        assertEquals("Downloaded File Successfully....", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Non-image downloads are written to the sender's path as given and that path is recorded. A
     * remote URI with no file behind it ends in the error toast.
     */
    @Test
    public void download_otherFileKeepsTheSendersName_missingRemoteFileIsAnError() throws Exception {
        File remote = TestSupport.storedBySender(PARTNER_UID, "song.mp3", "music");
        String sendersPath = Environment.getExternalStorageDirectory() + "/Music/song.mp3";
        TestSupport.storeMessages(message(PARTNER_UID, "", "audio", Uri.fromFile(remote).toString(), sendersPath));
        String lostPath = Environment.getExternalStorageDirectory() + "/Music/lost.mp3";
        // lost.mp3 is never created beside the stored song, so this URI points at nothing.
        TestSupport.storeMessages(message(PARTNER_UID, "", "audio", Uri.fromFile(new File(remote.getParent(), "lost.mp3")).toString(), lostPath));
        ContainerActivity activity = TestSupport.openChat(partner);

        TestSupport.messageRow(activity, 0).findViewById(R.id.tv_file_icon_download).performClick();
        TestSupport.idle();
        assertEquals("music", new String(Files.readAllBytes(new File(sendersPath).toPath())));
        assertEquals(sendersPath, stored().get(0).localFilepath);

        TestSupport.messageRow(activity, 1).findViewById(R.id.tv_file_icon_download).performClick();
        TestSupport.idle();
        assertEquals("Download Error....", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping a document whose local file exists starts ACTION_VIEW on its file URI, with the MIME
     * type taken from the .pdf extension.
     */
    @Test
    public void open_tapOnLocalFileViewsItWithItsMimeType() throws Exception {
        File report = TestSupport.externalFile("Documents/report.pdf", "pdf");
        TestSupport.storeMessages(message(myUid, "", "document", "file:/remote/report.pdf", report.getPath()));
        ContainerActivity activity = TestSupport.openChat(partner);

        TestSupport.messageRow(activity, 0).findViewById(R.id.tv_file_icon).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(report), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    /**
     * When the local file is gone, only the row of the user's own message shows a toast; the
     * partner's row stays silent, and neither tap starts an activity.
     */
    @Test
    public void open_missingFileIsReportedToItsSenderOnly() throws Exception {
        TestSupport.storeMessages(message(PARTNER_UID, "", "document", "file:/remote/a.pdf", "/sdcard/gone/a.pdf"));
        TestSupport.storeMessages(message(myUid, "", "document", "file:/remote/b.pdf", "/sdcard/gone/b.pdf"));
        ContainerActivity activity = TestSupport.openChat(partner);

        TestSupport.messageRow(activity, 0).findViewById(R.id.tv_file_icon).performClick();
        assertNull(ShadowToast.getLatestToast());
        TestSupport.messageRow(activity, 1).findViewById(R.id.tv_file_icon).performClick();
        assertEquals("File Not Found..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Plain http (the static map, also as Glide loads it) goes through a local server answering every request. */
    private static void serveMapsLocally() throws IOException {
        // Starts the server only once: port 0 takes any free port, with a backlog of 50, bound to
        // loopback only.
        if (mapsServer == null) {
            mapsServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread server = new Thread(() -> {
                // Serves forever, one connection at a time, returning the same PNG whatever was
                // requested.
                while (true) {
                    try (Socket socket = mapsServer.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads request headers up to the blank line, or end of stream, before
                        // answering.
                        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        }
                        OutputStream out = socket.getOutputStream();
                        // Content-Length bounds the body, and Connection: close plus the socket
                        // closing at the end of the try block keeps clients from reusing the
                        // connection.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + MAP_PNG.length
                                + "\r\nConnection: close\r\n\r\n").getBytes());
                        out.write(MAP_PNG);
                    } catch (IOException e) {
                        // the client went away: serve the next one
                    }
                }
            });
            // Daemon so the endless loop never keeps the JVM alive after the tests.
            server.setDaemon(true);
            server.start();
        }
        // These properties send plain-http URLConnection traffic through the server, which answers
        // as if it were the origin. https has its own properties and is unaffected. They are set
        // on every call, even when the server is already running.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mapsServer.getLocalPort()));
    }

    /**
     * The chat screen is the fragment tagged chat in the container; this is null if it is not
     * attached.
     */
    private static ChatFragment chat(ContainerActivity activity) {
        return (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag("chat");
    }

    /**
     * Reads through a fresh DAO, so assertions see what was persisted rather than what the adapter
     * holds.
     */
    private List<ChatMessage> stored() throws Exception {
        return new ChatDetailDao(RuntimeEnvironment.getApplication()).findByMessageId(PARTNER_UID);
    }

    /**
     * Builds a seeded message sent either by the user or by the partner. The two phone fields swap
     * with direction, and the receiver uid is the other side. The timestamp takes the next clock
     * value, and every message is filed under PARTNER_UID with status sent.
     */
    private ChatMessage message(String senderUid, String text, String mediaType, String url, String localPath) {
        boolean mine = senderUid.equals(myUid);
        return new ChatMessage(0, mine ? "+919876543210" : partner.email, mine ? partner.email : "+919876543210",
                senderUid, mine ? PARTNER_UID : myUid, text, clock++, "10:00 AM", url, localPath,
                PARTNER_UID, true, "sent", mediaType);
    }
}

package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.FcmServerStandIn;
import com.google.gson.Gson;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.utils.StorageConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Jobs 26, 28-33 in the group chat: files, contact cards, locations, voice notes, download, open. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatAttachmentTest {

    private static final String MY_UID = "uid919876543210";
    private static final String BOB_UID = "uid911111111111";

    private final String bobToken = "token" + System.nanoTime();
    private final User bob = new User(BOB_UID, "+911111111111", bobToken, "Bob", null, "hi", "contact_user");
    private final Group group = new Group();
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() throws IOException {
        TestSupport.resetServices();
        TestSupport.signIn("+919876543210");
        new UserDetailDao(RuntimeEnvironment.getApplication()).insertUser(bob);
        group.groupChildName = MY_UID + "-" + BOB_UID;
        group.groupName = "Team";
        new GroupDao(RuntimeEnvironment.getApplication()).insertGroup(group);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void sendFile_cameraPhotoIsListedNotSent_thenUploadedAndPushedToTheMembers() throws Exception {
        provide(MediaStore.AUTHORITY, new String[0]);
        ContainerActivity activity = openGroup();

        AttachmentBottomSheet sheet = openSheet(activity);
        ShadowActivity.IntentForResult camera = tap(activity, sheet, "Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(sheet.photoUri.getPath());
        Files.write(photo.toPath(), "photo".getBytes());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ChatMessage listed = stored().get(0);
        assertEquals("not sent", listed.sendStatus);
        assertEquals("capture", listed.mediaType);
        assertEquals(photo.getPath(), listed.localFilepath);
        assertTrue(photo.getPath().startsWith(StorageConstants.IMAGE_DIRECTORY + "img-"));
        TestSupport.idle();
        File uploaded = new File(System.getProperty("java.io.tmpdir"), "storage-standin/" + MY_UID + "/" + photo.getName());
        ChatMessage sent = stored().get(0);
        assertEquals("sent", sent.sendStatus);
        assertEquals(Uri.fromFile(uploaded).toString(), sent.filepath);
        assertEquals("photo", new String(Files.readAllBytes(uploaded.toPath())));
        ChatMessage pushed = new Gson().fromJson(awaitPush("groupChat").get("json"), ChatMessage.class);
        assertEquals(sent.filepath, pushed.filepath);
    }

    @Test
    public void sendFile_unresolvablePickShowsUnknownPathAndSendsNothing() throws Exception {
        ContainerActivity activity = openGroup();

        ShadowActivity.IntentForResult picker = tap(activity, openSheet(activity), "Music");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/audio/3")));
        TestSupport.idle();

        assertTrue(ShadowToast.showedToast("Unknown path"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void contactCard_pickedGoesAsNameAndNumber_andMessageOpensThatUsersChat() throws Exception {
        provide(ContactsContract.AUTHORITY, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, "Bob", "+91 11111 11111");
        ContainerActivity activity = openGroup();

        ShadowActivity.IntentForResult contacts = tap(activity, openSheet(activity), "Contact");
        shadowOf(activity).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        TestSupport.idle();

        ChatMessage card = stored().get(0);
        assertEquals("contact", card.mediaType);
        assertEquals("Bob\n+91 11111 11111", card.message);
        assertEquals("sent", card.sendStatus);
        Button action = row(activity, 0).findViewById(R.id.btn_add_contact);
        assertEquals("Message", action.getText().toString());
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("chat_fragment", next.getStringExtra("fragment"));
        assertEquals(BOB_UID, ((User) next.getBundleExtra("bundle").getSerializable("users")).uid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void location_pickedPlaceGoesAsStaticMap_andTapOpensGeoView() throws Exception {
        // No map server here: the map copy cannot be fetched (plain http goes to a closed local port).
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        ContainerActivity activity = openGroup();

        ShadowActivity.IntentForResult picker = tap(activity, openSheet(activity), "Location");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("name", "Park").putExtra("address", "2 Lake Rd")
                .putExtra("latitude", -33.9).putExtra("longitude", 151.2));
        TestSupport.idle();

        ChatMessage location = stored().get(0);
        assertEquals("location", location.mediaType);
        assertEquals("2 Lake Rd", location.message);
        assertEquals("http://maps.google.com/maps/api/staticmap?center=-33.9,151.2&zoom=17&size=400x400"
                + "&markers=color:red|label:this|-33.9,151.2", location.filepath);
        assertEquals("sent", location.sendStatus);
        row(activity, 0).findViewById(R.id.media_imageview).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("geo:-33.9,151.2?q=-33.9,151.2"), view.getData());
    }

    @Test
    public void voiceNote_cancelDiscards_thenRecordAndStopSendsThe3gpFile() throws Exception {
        ContainerActivity activity = openGroup();
        GroupChatFragment chat = chat(activity);
        tap(activity, openSheet(activity), "Record Audio");
        assertEquals(View.VISIBLE, chat.recordingLayout.getVisibility());
        View record = activity.findViewById(R.id.play);

        record.performClick();
        File discarded = new File(chat.recordingPath);
        assertTrue(discarded.exists());
        activity.findViewById(R.id.cancel).performClick();
        assertFalse(discarded.exists());
        assertEquals(View.GONE, chat.recordingLayout.getVisibility());

        tap(activity, openSheet(activity), "Record Audio");
        record.performClick();
        record.performClick();
        TestSupport.idle();

        assertEquals(View.GONE, chat.recordingLayout.getVisibility());
        List<ChatMessage> sent = stored();
        assertEquals(1, sent.size());
        assertEquals("recording", sent.get(0).mediaType);
        assertEquals(chat.recordingPath, sent.get(0).localFilepath);
        assertTrue(chat.recordingPath.startsWith(StorageConstants.AUDIO_DIRECTORY) && chat.recordingPath.endsWith(".3gp"));
        assertEquals("sent", sent.get(0).sendStatus);
    }

    @Test
    public void download_receivedFileIsFetched_andRowsStillShowTheSender() throws Exception {
        File remote = new File(System.getProperty("java.io.tmpdir"), "storage-standin/" + BOB_UID + "/notes.txt");
        remote.getParentFile().mkdirs();
        Files.write(remote.toPath(), "notes".getBytes());
        String sendersPath = Environment.getExternalStorageDirectory() + "/Documents/notes.txt";
        save(message(BOB_UID, "", "document", Uri.fromFile(remote).toString(), sendersPath));
        ContainerActivity activity = openGroup();

        row(activity, 0).findViewById(R.id.tv_file_icon_download).performClick();
        TestSupport.idle();

        assertEquals("Downloaded File Successfully....", ShadowToast.getTextOfLatestToast());
        assertEquals("notes", new String(Files.readAllBytes(new File(sendersPath).toPath())));
        assertEquals(sendersPath, stored().get(0).localFilepath);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.text_view_sender).getVisibility());
    }

    @Test
    public void open_tapOnLocalFileViewsItWithItsMimeType() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "video".getBytes());
        save(message(MY_UID, "", "video", "file:/remote/clip.mp4", clip.getPath()));
        ContainerActivity activity = openGroup();

        row(activity, 0).findViewById(R.id.tv_file_icon).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(clip), view.getData());
        assertEquals("video/mp4", view.getType());
    }

    private ContainerActivity openGroup() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("groups", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragment", "group_chat_fragment").putExtra("bundle", bundle);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static GroupChatFragment chat(ContainerActivity activity) {
        return (GroupChatFragment) activity.getSupportFragmentManager().findFragmentByTag("group_chat");
    }

    private static AttachmentBottomSheet openSheet(ContainerActivity activity) {
        activity.findViewById(R.id.btattectment).performClick();
        TestSupport.idle();
        return (AttachmentBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
    }

    /** Taps the sheet item and returns the device's picker it started, if any. */
    private static ShadowActivity.IntentForResult tap(ContainerActivity activity, AttachmentBottomSheet sheet,
                                                      String label) {
        int position = 0;
        while (!sheet.attachments.get(position).getLabel().equals(label)) {
            position++;
        }
        sheet.gridView.performItemClick(sheet.gridView.getAdapter().getView(position, null, sheet.gridView),
                position, position);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private View row(ContainerActivity activity, int position) {
        return chat(activity).recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<ChatMessage> stored() throws Exception {
        return new ChatDetailDao(RuntimeEnvironment.getApplication()).findByMessageId(group.groupChildName);
    }

    private ChatMessage message(String senderUid, String text, String mediaType, String url, String localPath) {
        String sender = senderUid.equals(MY_UID) ? "+919876543210" : bob.email;
        return new ChatMessage(0, sender, null, senderUid, group.groupChildName, text, clock++, "10:00 AM", url,
                localPath, group.groupChildName, true, "sent", mediaType);
    }

    private static void save(ChatMessage message) {
        new ChatDetailDao(RuntimeEnvironment.getApplication()).saveOrUpdateChatDetail(message);
    }

    /**
     * A content provider of the device (contacts, media store) holding one row or none. As the
     * media store it answers the scan the system runs on the camera's file: output with a content Uri.
     */
    private static void provide(String authority, String[] columns, Object... row) {
        MatrixCursor cursor = new MatrixCursor(columns);
        if (row.length > 0) {
            cursor.addRow(row);
        }
        ContentProvider provider = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
            @Override public Bundle call(String method, String arg, Bundle extras) {
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + authority + "/external/file/1"));
                return scanned;
            }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    private Map<String, String> awaitPush(String whichChat) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Map<String, String> push : FcmServerStandIn.takeMessages(bobToken)) {
                if (whichChat.equals(push.get("which_chat"))) {
                    return push;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + whichChat + " push");
    }
}

/*
 * Robolectric tests that drive the group chat screen hosted in ContainerActivity and check what
 * the user and the other members end up with. setUp runs TestSupport.resetServices before anything
 * else, signs in, and seeds a three-member group plus one earlier message from Bob. Each test
 * opens the chat, either through the main screen's groups tab or through
 * TestSupport.openGroupChat. It then acts on the views and checks the local ChatDetailDao table,
 * the FCM pushes TestSupport records per token, the toasts and the clipboard. Sends run in the
 * background, so tests call TestSupport.awaitSends or idle before checking the results.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** GroupChatFragment: opening a group chat, sending a text to the group, and going back. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatFragmentTest {

    /**
     * Uid returned by signIn; it leads the group key, so the signed-in user is one of the uids the
     * group is built from.
     */
    private String myUid;
    /**
     * Group child name; messages carry it in both chat-id fields, and
     * ChatDetailDao.findByMessageId(key) returns this group's rows in order.
     */
    private String key;
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        app = RuntimeEnvironment.getApplication();
        myUid = TestSupport.signIn("+919000000001").getUid();
        // The key joins three uids, "<myUid>-uidbob-uidcarol", and the first test expects exactly
        // those three as members and the subtitle "3 members".
        key = myUid + "-uidbob-uidcarol";
        // The sender's own FCM token. The send test expects every push to carry "gc-me" as
        // fcm_token and no push to be addressed to "gc-me".
        new SharedPrefs(app).putString("firebaseToken", "gc-me");
        // Me and Carol exist only as remote users while Bob is stored locally as a contact, so the
        // member list must be built from both sources.
        TestSupport.remoteUsers(new User(myUid, "+919000000001", "gc-me", "Me", null, null, "self_user"),
                new User("uidcarol", "+919000000003", "gc-carol", "Carol", null, null, null));
        TestSupport.storeUsers(new User("uidbob", "+919000000002", "gc-bob", "Bob", null, "hi", "contact_user"));
        TestSupport.storeGroups(new Group(key, "Trip", null));
        // One seeded message at timestamp 1000 means the chat opens with one row; tests that add a
        // message therefore expect an item count of 2, with the new row at position 1.
        TestSupport.storeMessages(fromBob("morning", 1000));
    }

    /**
     * Builds an incoming message from Bob's number and uid, already read, with status "sent" and
     * type "simple_text"; callers change mediaType, filepath or sourceTimeStamp on the returned
     * object before storing it.
     */
    private ChatMessage fromBob(String text, long timestamp) {
        return new ChatMessage(0, "+919000000002", null, "uidbob", key, text, timestamp, "09:00 AM",
                null, null, key, true, "sent", "simple_text");
    }

    private ContainerActivity openGroupChat() {
        return TestSupport.openGroupChat(new Group(key, "Trip", null));
    }

    @Test
    public void openFromGroupsTab_showsNameMembersAndHistory_withPicturesAtTheirSize() {
        // The picture message has empty text and timestamp 1100, so it sorts after "morning"
        // (1000) and lands at adapter position 1.
        ChatMessage picture = fromBob("", 1100);
        picture.mediaType = "image";
        picture.filepath = "file:/pic.jpg";
        TestSupport.storeMessages(picture);
        UserListingActivity listing = TestSupport.startMainScreen();
        ((ViewPager) listing.findViewById(R.id.view_pager_user_listing)).setCurrentItem(2);
        TestSupport.idle();
        // Tapping the first group row must start the chat and finish the listing; the started
        // intent is captured rather than run automatically.
        TestSupport.tab(listing, GroupListFragment.class).groupList.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(listing).getNextStartedActivity();
        assertTrue(listing.isFinishing());
        // The captured intent is replayed to build the chat, so this also checks that the intent
        // alone carries enough to open the right group.
        ContainerActivity chat = TestSupport.startActivity(ContainerActivity.class, next).get();

        assertEquals("Trip", chat.getSupportActionBar().getTitle().toString());
        assertEquals("3 members", chat.getSupportActionBar().getSubtitle().toString());
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);
        assertEquals(2, messages.getAdapter().getItemCount());
        TextView text = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view_chat_message);
        assertEquals("morning", text.getText().toString());
        // A laid-out height above zero shows the image row is measured at a real size, not
        // collapsed while the picture loads.
        assertTrue(messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.media_imageview).getHeight() > 0);
        List<String> members = new ArrayList<>();
        for (User user : GlobalArea.currentGroupUsers) {
            members.add(user.uid);
        }
        assertTrue(members.contains("uidbob"));
        assertTrue(members.contains("uidcarol"));
        assertTrue(members.contains(myUid));
    }

    @Test
    public void sendText_showsAtOnceReachesEveryOtherMemberAndIsMarkedSent() throws Exception {
        ContainerActivity chat = openGroupChat();
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);

        ((EditText) chat.findViewById(R.id.edit_text_message)).setText("hello all");
        chat.findViewById(R.id.btSent).performClick();
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("not sent", new ChatDetailDao(app).findByMessageId(key).get(1).sendStatus);
        TestSupport.awaitSends();

        List<ChatMessage> stored = new ChatDetailDao(app).findByMessageId(key);
        assertEquals("hello all", stored.get(1).message);
        assertEquals("sent", stored.get(1).sendStatus);
        ImageView tick = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.send_status_icon);
        // The row's status icon must be rebound to the single-tick drawable once the stored status
        // becomes "sent".
        assertEquals(R.drawable.single_tick_white_16, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // Each other member gets exactly one push, tagged "groupChat", with the text and the
        // sender's own token.
        for (String token : new String[] {"gc-bob", "gc-carol"}) {
            List<Map<String, String>> pushes = TestSupport.fcmMessages(token);
            assertEquals(1, pushes.size());
            assertEquals("groupChat", pushes.get(0).get("which_chat"));
            assertEquals("hello all", pushes.get(0).get("text"));
            assertEquals("gc-me", pushes.get(0).get("fcm_token"));
        }
        assertTrue(TestSupport.fcmMessages("gc-me").isEmpty());
        // The input box is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_text_message)).getText().toString());
    }

    @Test
    public void blankText_isNotSent_andARefusedSendStaysNotSent() throws Exception {
        ContainerActivity chat = openGroupChat();

        ((EditText) chat.findViewById(R.id.edit_text_message)).setText("   ");
        chat.findViewById(R.id.btSent).performClick();
        TestSupport.idle();

        assertEquals("Enter Message..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new ChatDetailDao(app).findByMessageId(key).size());

        // A second group whose only other member is Dan. The test expects this send to fail, show
        // "Message not sent" and leave the stored row at "not sent".
        String pair = myUid + "-uiddan";
        TestSupport.storeUsers(new User("uiddan", "+919000000004", "expired token!", "Dan", null, null, "contact_user"));
        chat = TestSupport.openGroupChat(new Group(pair, "Pair", null));
        ((EditText) chat.findViewById(R.id.edit_text_message)).setText("anyone?");
        chat.findViewById(R.id.btSent).performClick();
        TestSupport.awaitSends();

        assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
        assertEquals("not sent", new ChatDetailDao(app).findByMessageId(pair).get(0).sendStatus);
    }

    @Test
    public void longPressAndCopy_reachTheFragmentThroughTheActionMode() {
        ContainerActivity chat = openGroupChat();
        // The chat fragment is registered under the tag "group_chat"; the test reads its
        // actionMode field directly.
        GroupChatFragment fragment = (GroupChatFragment) chat.getSupportFragmentManager().findFragmentByTag("group_chat");
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);

        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chatContainerLayout).performLongClick();
        TestSupport.idle();
        // The action mode title is the count of selected messages, here one.
        assertEquals("1", fragment.actionMode.getTitle().toString());

        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_copy, 0);
        TestSupport.idle();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy action ends the action mode, which the fragment shows by clearing actionMode to
        // null.
        assertNull(fragment.actionMode);
    }

    @Test
    public void tapOnAReplyPreview_jumpsToTheRepliedMessage() {
        ChatMessage reply = fromBob("yes, at 9", 1500);
        // sourceTimeStamp 1000 links this reply to "morning", so tapping the quote in row 1 must
        // highlight row 0.
        reply.sourceTimeStamp = 1000;
        TestSupport.storeMessages(reply);
        ContainerActivity chat = openGroupChat();
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);

        messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replyOfLinearlayout).performClick();
        // Only 600 ms of main-looper time are run, so the highlight is checked before it fades;
        // the actions test sees it gone after 2000 ms in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        View original = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chatContainerLayout);
        assertEquals(ContextCompat.getColor(app, R.color.colorSelection), ChatTestSupport.background(original));
    }

    @Test
    public void downloadingAFile_savesItAndKeepsSenderNames() throws Exception {
        // The remote copy holds the bytes "plan". localFilepath names where the download must land
        // under the app's files directory.
        File remote = TestSupport.tempFile("plan", ".pdf", "plan".getBytes());
        File local = new File(app.getFilesDir(), "downloads/plan.pdf");
        ChatMessage document = fromBob("plan.pdf", 2000);
        document.mediaType = "document";
        document.filepath = Uri.fromFile(remote).toString();
        document.localFilepath = local.getAbsolutePath();
        TestSupport.storeMessages(document);
        ContainerActivity chat = openGroupChat();
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);

        messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_file_icon_download).performClick();
        // The download completes asynchronously, so the loop sleeps 50 ms and idles the looper up
        // to 100 times (about 5 s) until the success toast appears.
        for (int i = 0; i < 100 && !"Downloaded File Successfully....".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }

        assertTrue(local.exists());
        assertEquals(local.getAbsolutePath(), new ChatDetailDao(app).findByTimestamp(2000).localFilepath);
        // The list is looked up again after the download; the rebound row must still show the
        // sender's name.
        messages = chat.findViewById(R.id.recycler_view_chat);
        View row = messages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_view_sender).getVisibility());
        // Once the file is local, tapping its icon must start ACTION_VIEW on the local file's URI
        // rather than the remote one.
        row.findViewById(R.id.tv_file_icon).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
    }

    @Test
    public void back_leavesTheGroupChatForTheMainScreen() {
        ContainerActivity chat = openGroupChat();

        // Back from the group chat must start the main listing screen and finish the chat
        // activity.
        chat.onBackPressed();

        assertEquals(UserListingActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }
}

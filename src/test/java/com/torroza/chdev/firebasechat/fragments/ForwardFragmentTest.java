/*
 * Tests the forward screen reached from a chat's action mode. setUp signs in, stores Bob (with a
 * last-message time) and Carol, a group Team of all three, and two messages: a picture in Bob's
 * private chat and a text in Team. forwardFirstMessage long-presses the first row, triggers the
 * forward menu item and returns the ForwardFragment then in main_content_frame; confirm answers
 * the yes/no dialog. Tests check the recent, all-users and all-groups lists, where the forwarded
 * copy lands, what is pushed over FCM, and that going back neither resends nor drops messages.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torroza.chdev.ks.firebasechat.TestSupport.names;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Forwarding selected messages from a chat to a recent chat, a user or a group. */
@RunWith(RobolectricTestRunner.class)
public class ForwardFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Field users are built afresh for each test instance, so setting bob.lastMsgTime in setUp
     * does not carry over to other tests.
     */
    private final User bob = new User("uidBob", "+15550002222", "tokBob", "Bob", null, "hey", "contact_user");
    private final User carol = new User("uidCarol", "+15550003333", "tokCarol", "Carol", null, "hi", "contact_user");
    private String me;
    private Group team;
    private ChatDetailDao chats;
    private ContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        me = TestSupport.signIn("+15550001111").getUid();
        // A last-message time puts Bob among the recent chats; Carol has none, so she shows only
        // under all users.
        bob.lastMsgTime = 5000L;
        TestSupport.storeUsers(bob, carol);
        // Team's 7000 is later than Bob's 5000, so recent lists Team before Bob.
        team = TestSupport.group(me + "-uidBob-uidCarol", "Team", 7000L);
        TestSupport.storeGroups(team);
        chats = new ChatDetailDao(app);
        // Row 0 of Bob's chat carries both a remote file link and a local path, so the forward can
        // be checked to keep them.
        TestSupport.storeMessages(new ChatMessage(0, "Bob", "+15550001111", bob.uid, me, "a picture",
                2000L, "10:01 AM", "file:/storage/uidBob/pic.jpg", "/sdcard/pic.jpg", bob.uid, true, "read", "image"),
                new ChatMessage(0, "+15550002222", null, bob.uid, team.groupChildName, "team news",
                3000L, "10:02 AM", null, null, team.groupChildName, true, "sent", "simple_text"));
    }

    private Fragment shown() {
        // The chat, the forward screen and the chat opened by a forward replace each other in this
        // frame, so this returns whichever is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** Long-presses the first message of the open chat and picks forward in the action mode. */
    private ForwardFragment forwardFirstMessage(RecyclerView messages) {
        // The long-press selects the row and starts the action mode; idling lets it appear.
        messages.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TestSupport.idle();
        Fragment chat = shown();
        (chat instanceof ChatFragment ? ((ChatFragment) chat).actionMode : ((GroupChatFragment) chat).actionMode)
                .getMenu().performIdentifierAction(R.id.action_forward, 0);
        TestSupport.idle();
        // The cast fails if the menu action did not put the forward screen in the frame.
        return (ForwardFragment) shown();
    }

    private void confirm(String question) {
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question holds the count and the target's name, e.g. "Forward 1 messages to Carol?"
        // for one selected message.
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button sends; idling lets the target chat replace the forward screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void forwardFromChatToAContact_opensThatChatAndSendsTheMessageAsNewWithItsFileLinks() throws Exception {
        activity = TestSupport.openChat(bob);
        ForwardFragment forward = forwardFirstMessage(((ChatFragment) shown()).recyclerView);

        assertEquals("Forward To", activity.getSupportActionBar().getTitle().toString());
        // Recent chats are newest first: Team at 7000, then Bob at 5000.
        assertEquals(Arrays.asList("Team", "Bob"), names(forward.recentRecycler));
        assertEquals(Arrays.asList("Bob", "Carol"), names(forward.allUsersRecycler));
        assertEquals(Arrays.asList("Team"), names(forward.allGroupsRecycler));

        // Child 1 is Carol, since this list shows Bob then Carol.
        forward.allUsersRecycler.getChildAt(1).performClick();
        confirm("Forward 1 messages to Carol?");

        assertEquals(carol.uid, ((ChatFragment) shown()).user.uid);
        // The copy is stored under Carol's uid as its chat id.
        List<ChatMessage> sent = chats.findByMessageId(carol.uid);
        assertEquals(1, sent.size());
        // The copy is a new message from me with a timestamp after the original's 2000, yet it
        // keeps the file links and media type.
        assertEquals(me, sent.get(0).senderUid);
        assertEquals("a picture", sent.get(0).message);
        assertEquals("file:/storage/uidBob/pic.jpg", sent.get(0).filepath);
        assertEquals("/sdcard/pic.jpg", sent.get(0).localFilepath);
        assertEquals("image", sent.get(0).mediaType);
        assertTrue(sent.get(0).timestamp > 2000L);
        // Exactly one userChat push to Carol's token, whose json still carries the remote file
        // link.
        List<Map<String, String>> pushed = TestSupport.fcmMessages(carol.firebaseToken, "userChat");
        assertEquals(1, pushed.size());
        assertTrue(pushed.get(0).get("json").contains("file:/storage/uidBob/pic.jpg"));
    }

    @Test
    public void forwardFromGroupChatToARecentGroup_opensItAndSendsToTheMembers() throws Exception {
        Group family = TestSupport.group(me + "-uidCarol", "Family", 9000L);
        TestSupport.storeGroups(family);
        activity = TestSupport.openGroupChat(team);
        ForwardFragment forward = forwardFirstMessage(((GroupChatFragment) shown()).recyclerView);
        // Family at 9000 comes first, ahead of Team at 7000 and Bob at 5000.
        assertEquals(Arrays.asList("Family", "Team", "Bob"), names(forward.recentRecycler));

        forward.recentRecycler.getChildAt(0).performClick();
        confirm("Forward 1 messages to Family?");

        assertEquals("Family", ((GroupChatFragment) shown()).group.groupName);
        List<ChatMessage> sent = chats.findByMessageId(family.groupChildName);
        assertEquals(1, sent.size());
        assertEquals("team news", sent.get(0).message);
        // Carol belongs to Family (key me + "-uidCarol"), so she gets one groupChat push.
        assertEquals(1, TestSupport.fcmMessages(carol.firebaseToken, "groupChat").size());
    }

    @Test
    public void chatOpenedByAForward_shownAgainAfterBack_sendsNothingTwice() throws Exception {
        Group family = TestSupport.group(me + "-uidCarol", "Family", 9000L);
        TestSupport.storeGroups(family);
        activity = TestSupport.openGroupChat(team);
        // Forwards Team's message to Family, the first recent entry.
        forwardFirstMessage(((GroupChatFragment) shown()).recyclerView).recentRecycler.getChildAt(0).performClick();
        confirm("Forward 1 messages to Family?");
        // Fetches row 0 of the chat the forward opened, before forwarding again from it.
        TestSupport.row(((GroupChatFragment) shown()).recyclerView, 0);
        forwardFirstMessage(((GroupChatFragment) shown()).recyclerView);
        // Backing out of the second forward screen returns to the chat the first forward opened;
        // that return must not replay the earlier send.
        activity.onBackPressed();
        TestSupport.idle();
        // Still exactly one message in Family.
        assertEquals(1, chats.findByMessageId(family.groupChildName).size());

        // The same check through a private chat forwarded to Carol.
        activity = TestSupport.openChat(bob);
        forwardFirstMessage(((ChatFragment) shown()).recyclerView).allUsersRecycler.getChildAt(1).performClick();
        confirm("Forward 1 messages to Carol?");
        TestSupport.row(((ChatFragment) shown()).recyclerView, 0);
        forwardFirstMessage(((ChatFragment) shown()).recyclerView);
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(1, chats.findByMessageId(carol.uid).size());
    }

    @Test
    public void backFromTheForwardScreen_returnsToTheChat() {
        activity = TestSupport.openChat(bob);
        forwardFirstMessage(((ChatFragment) shown()).recyclerView);

        activity.onBackPressed();
        TestSupport.idle();

        assertTrue(shown() instanceof ChatFragment);
        assertFalse(activity.isFinishing());
        // Still one message in Bob's chat, so going back neither added nor lost rows.
        assertEquals(1, ((ChatFragment) shown()).recyclerView.getAdapter().getItemCount());
    }
}

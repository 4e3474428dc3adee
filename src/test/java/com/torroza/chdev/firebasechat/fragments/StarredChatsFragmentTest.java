/*
 * Robolectric tests of the starred-messages screen opened from the main menu. setUp stores Bob, a
 * two-person group named Team and four messages, three of them starred, then opens the screen
 * through a controller kept in a field. shown() reads whatever fragment currently sits in the main
 * content frame, so after a tap the same helper returns the chat fragment that replaced the list.
 * Tests check the row order and labels, and that tapping a row opens the right chat with the
 * starred message highlighted.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.background;
import static com.torroza.chdev.ks.firebasechat.TestSupport.SELECTED;
import static com.torroza.chdev.ks.firebasechat.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main screen's starred messages list, and a jump from it to the message. */
@RunWith(RobolectricTestRunner.class)
public class StarredChatsFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Bob's record is stored locally so that rows can show his name instead of his number.
     */
    private final User bob = new User("uidBob", "+15550002222", "tokBob", "Bob", null, "hey", "contact_user");
    private Group team;
    /**
     * The controller is kept, not just its activity, because tests fetch the activity again after
     * navigation.
     */
    private ActivityController<ContainerActivity> screen;

    private static ChatMessage starred(ChatMessage message) {
        // Sets the flag on the object passed in and returns that same object, so messages can be
        // marked inside the storeMessages call.
        message.starred = true;
        return message;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        String me = TestSupport.signIn("+15550001111").getUid();
        TestSupport.storeUsers(bob);
        team = new Group(me + "-uidBob", "Team", null);
        TestSupport.storeGroups(team);
        // The four messages are mine to Bob at 1000 (starred), mine to Bob at 1500 (not starred),
        // Bob to Team at 2000 (starred) and an image from Bob at 3000 (starred). Newest first, the
        // expected rows are the image, the team message and then mine, three in all.
        TestSupport.storeMessages(starred(new ChatMessage(0, "+15550001111", bob.email, me, bob.uid, "mine",
                1000L, "10:00 AM", null, null, bob.uid, true, "read", "simple_text")),
                new ChatMessage(0, "+15550001111", bob.email, me, bob.uid, "not starred",
                1500L, "10:00 AM", null, null, bob.uid, true, "read", "simple_text"),
                starred(new ChatMessage(0, "+15550002222", null, bob.uid, team.groupChildName,
                "team news", 2000L, "10:01 AM", null, null, team.groupChildName, true, "sent", "simple_text")),
                starred(new ChatMessage(0, "Bob", "+15550001111", bob.uid, me, "a picture",
                3000L, "10:02 AM", "file:/storage/uidBob/pic.jpg", "/sdcard/pic.jpg", bob.uid, true, "sent", "image")));

        screen = TestSupport.openFromMainMenu(R.id.action_starred_message);
    }

    private Fragment shown() {
        // The main content frame holds the list at first and is replaced on navigation, so this
        // returns the current fragment whichever it is.
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    private static View row(RecyclerView list, int position) {
        // The row must be scrolled into place and laid out before findViewByPosition can return
        // it. Otherwise it returns null.
        list.scrollToPosition(position);
        TestSupport.idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

        @Test
    public void menuItem_listsStarredMessagesNewestFirstWithSenderReceiverAndTextOrPicture() {
        RecyclerView list = ((StarredChatsFragment) shown()).recyclerView;

        assertEquals("Starred Chats", screen.get().getSupportActionBar().getTitle().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        View picture = row(list, 0);
        assertEquals("Bob", text(picture, R.id.tv_sender));
        // The receiver column shows "You" when the receiver is the signed-in user, and the sender
        // column does the same for the sender.
        assertEquals("You", text(picture, R.id.tv_receiver));
        // Only image messages make the file image view visible.
        assertEquals(View.VISIBLE, picture.findViewById(R.id.imageview_file).getVisibility());
        View group = row(list, 1);
        assertEquals("Bob", text(group, R.id.tv_sender));
        assertEquals("Team", text(group, R.id.tv_receiver));
        assertEquals("team news", text(group, R.id.tv_message));
        View mine = row(list, 2);
        assertEquals("You", text(mine, R.id.tv_sender));
        assertEquals("Bob", text(mine, R.id.tv_receiver));
        assertEquals("mine", text(mine, R.id.tv_message));
    }

    @Test
    public void tapOnARow_opensThatChatAndHighlightsTheMessage() {
        // Row 2 is the starred message from the current user to Bob, so a ChatFragment for Bob
        // should replace the list.
        row(((StarredChatsFragment) shown()).recyclerView, 2).performClick();
        TestSupport.idle();

        ChatFragment chat = (ChatFragment) shown();
        assertEquals(bob.uid, chat.user.uid);
        // The highlight is applied after a delay, so the looper clock is moved forward by 500 ms.
        // The tapped message is the earliest in Bob's chat and is expected at adapter position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = chat.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(SELECTED, background(row));
    }

    @Test
    public void tapOnAGroupRow_opensTheGroupChatAndHighlightsTheMessage() {
        // Row 1 is the Team message, the only message in that group, so it should be at position 0
        // of the group chat.
        row(((StarredChatsFragment) shown()).recyclerView, 1).performClick();
        TestSupport.idle();

        GroupChatFragment chat = (GroupChatFragment) shown();
        assertEquals("Team", chat.group.groupName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = chat.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(SELECTED, background(row));
    }
}

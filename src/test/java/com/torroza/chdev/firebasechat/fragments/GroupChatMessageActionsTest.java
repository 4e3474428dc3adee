/*
 * Robolectric tests of the contextual action mode on group chat message rows. setUp signs in,
 * stores Bob and Carol as contacts, creates the three-member group "Team" and seeds two messages:
 * the user's own at 1000 and Bob's at 2000, which has a picture path. It then opens the chat and
 * takes GroupChatFragment by its "group_chat" tag. The row helper reads a rendered row, and the
 * action helper runs a menu item on the fragment's live actionMode. Selection is checked by
 * comparing row backgrounds with TestSupport.SELECTED, and deletes by reading ChatDetailDao and
 * the "deleteForAll" pushes sent to each member's token.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.background;
import static com.torroza.chdev.ks.firebasechat.TestSupport.SELECTED;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Message actions in the group chat: select, copy, star, reply and delete messages. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMessageActionsTest {

    /**
     * JUnit builds a new instance for every test, so these field initialisers run again each time,
     * after nothing else but before setUp.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final User bob = new User("uidBob", "+15550002222", "tokBob", "Bob", null, "hey", "contact_user");
    private final User carol = new User("uidCarol", "+15550003333", "tokCarol", "Carol", null, "hi", "contact_user");
    private Group team;
    private ChatDetailDao chats;
    private ContainerActivity activity;
    private GroupChatFragment chat;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        String me = TestSupport.signIn("+15550001111").getUid();
        TestSupport.storeUsers(bob, carol);
        team = new Group(me + "-uidBob-uidCarol", "Team", null);
        TestSupport.storeGroups(team);
        chats = new ChatDetailDao(app);
        // Row order follows the timestamps: row 0 is "mine" (1000, own uid) and row 1 is "yours"
        // (2000, Bob). Bob's message carries the path the reply preview must show as an image.
        TestSupport.storeMessages(new ChatMessage(0, "+15550001111", null, me, team.groupChildName, "mine",
                1000L, "10:00 AM", null, null, team.groupChildName, true, "sent", "simple_text"),
                new ChatMessage(0, "+15550002222", null, bob.uid, team.groupChildName, "yours",
                2000L, "10:01 AM", "/sdcard/pic.jpg", null, team.groupChildName, true, "sent", "simple_text"));

        activity = TestSupport.openGroupChat(team);
        chat = (GroupChatFragment) activity.getSupportFragmentManager().findFragmentByTag("group_chat");
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows that aren't laid out, so this
        // helper only works for rows currently on screen.
        return chat.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void action(int id) {
        // This needs a selection to have started the action mode first, otherwise actionMode is
        // null. The idle step lets the work the action posts run before the test checks results.
        chat.actionMode.getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    @Test
    public void longPressSelectsAndTapsAddOrRemove_titleCountsAndReplyOnlyForOne() {
        // A long press starts selection. Plain taps then add or remove rows while the mode is
        // active, and the title tracks the count ("1", then "2").
        row(1).performLongClick();
        assertEquals(SELECTED, background(row(1)));
        assertEquals("1", chat.actionMode.getTitle());

        row(0).performClick();
        assertEquals("2", chat.actionMode.getTitle());
        // Reply is offered only when exactly one message is selected, so it hides at two and
        // returns when the count drops back to one.
        assertFalse(chat.actionMode.getMenu().findItem(R.id.action_reply).isVisible());

        row(0).performClick();
        assertTrue(chat.actionMode.getMenu().findItem(R.id.action_reply).isVisible());
        // Removing the last selected row ends the action mode and resets the row background to 0.
        row(1).performClick();
        TestSupport.idle();
        assertNull(chat.actionMode);
        assertEquals(0, background(row(1)));
    }

    @Test
    public void copy_putsSelectedTextsOnePerLineOnTheClipboard() {
        row(0).performLongClick();
        row(1).performClick();

        action(R.id.action_copy);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied texts are joined with "\n" in row order. The toast reuses the count, giving
        // "2 message copied to clipboard".
        assertEquals("mine\nyours", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("2 message copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void star_flipsTheSelectedMessageInTheTableAndTheRow() throws Exception {
        row(1).performLongClick();
        action(R.id.action_star);

        // Starring changes only the selected row, both in the table and in the row's star icon;
        // the other message stays unstarred.
        assertTrue(chats.findByTimestamp(2000L).starred);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.star).getVisibility());
        assertFalse(chats.findByTimestamp(1000L).starred);
    }

    @Test
    public void reply_showsTheOriginal_linksTheNextMessage_andItsQuoteJumpsToTheOriginal() throws Exception {
        row(1).performLongClick();
        action(R.id.action_reply);

        assertEquals(View.VISIBLE, chat.replyLayout.getVisibility());
        // The reply header shows the sender's phone number, "+15550002222", rather than the
        // contact name "Bob".
        assertEquals("+15550002222", chat.replySenderName.getText().toString());
        assertEquals("yours", chat.replyMessageText.getText().toString());
        assertEquals(View.VISIBLE, chat.replyLayout.findViewById(R.id.replyOfImageview).getVisibility());

        chat.messageInput.setText("my answer");
        activity.findViewById(R.id.btSent).performClick();
        TestSupport.idle();

        assertEquals(View.GONE, chat.replyLayout.getVisibility());
        ChatMessage sent = chats.findByMessageId(team.groupChildName).get(2);
        assertEquals("my answer", sent.message);
        // The new message's sourceTimeStamp equals the quoted message's timestamp (2000); that
        // value is the link the quote later follows.
        assertEquals(2000L, sent.sourceTimeStamp);

        View quote = row(2).findViewById(R.id.replyOfLinearlayout);
        assertEquals("yours", ((TextView) quote.findViewById(R.id.tv_reply_message)).getText().toString());
        quote.performClick();
        // The highlight is present 500 ms after the tap and gone after a further 1500 ms, so the
        // jump highlight is temporary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SELECTED, background(row(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, background(row(1)));
    }

    @Test
    public void deleteOwnMessagesForAll_removesThemLocallyAndPushesDeleteForAllToTheMembers() throws Exception {
        row(0).performLongClick();
        action(R.id.action_delete);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog counts the selection. The "delete for all" box is offered here because the
        // selected message is the user's own.
        assertEquals("Delete 1 messages?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.delete_for_all_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertNull(chats.findByTimestamp(1000L));
        assertEquals(1, chat.recyclerView.getAdapter().getItemCount());
        assertEquals("1 messages deleted", ShadowToast.getTextOfLatestToast());
        // After deletion Bob's message moves to position 0 and still shows its sender name.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.text_view_sender).getVisibility());
        for (User member : new User[] {bob, carol}) {
            List<Map<String, String>> sent = TestSupport.fcmMessages(member.firebaseToken, "deleteForAll");
            assertEquals(1, sent.size());
            // Each other member gets one "deleteForAll" push whose text includes the JSON field
            // "timestamp":1000 that identifies the removed message.
            assertTrue(sent.get(0).get("text").contains("\"timestamp\":1000"));
        }
    }

    @Test
    public void deleteOfAMembersMessage_sendsNoDeleteForAll_evenAfterATickedBoxWasCancelled() throws Exception {
        row(0).performLongClick();
        action(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.delete_for_all_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        row(1).performLongClick();
        action(R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(dialog.findViewById(R.id.delete_for_all_checkbox));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertNull(chats.findByTimestamp(2000L));
        assertEquals(1, chat.recyclerView.getAdapter().getItemCount());
        assertTrue(TestSupport.fcmMessages(bob.firebaseToken, "deleteForAll").isEmpty());
    }
}

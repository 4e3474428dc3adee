/*
 * Exercises the chat list's action mode: a long press starts a selection, taps toggle rows, and
 * the menu copies, stars, replies to or deletes the selected messages. setUp seeds the user's own
 * message at 1000 and a received one at 2000, so row 0 is always the own message and row 1 the
 * partner's. It then opens the chat and keeps its fragment. action() fires an item on the live
 * action mode, so a selection must exist first, and chat.actionMode turns null once the mode
 * closes.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/** Message actions in the one-to-one chat: select, copy, star, reply and delete messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final User bob = new User("uidBob", "+15550002222", "tokBob", "Bob", null, "hey", "contact_user");
    private String me;
    private ChatDetailDao chats;
    private ContainerActivity activity;
    /**
     * Fragment found by tag after opening; tests read its views and actionMode directly.
     */
    private ChatFragment chat;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        me = TestSupport.signIn("+15550001111").getUid();
        TestSupport.storeUsers(bob);
        chats = new ChatDetailDao(app);
        // The own message has status read. The received one has an image path in the url slot,
        // which makes the reply preview show an image.
        TestSupport.storeMessages(new ChatMessage(0, "+15550001111", bob.email, me, bob.uid, "mine",
                1000L, "10:00 AM", null, null, bob.uid, true, "read", "simple_text"),
                new ChatMessage(0, "Bob", "+15550001111", bob.uid, me, "yours",
                2000L, "10:01 AM", "/sdcard/pic.jpg", null, bob.uid, true, "sent", "simple_text"));

        activity = TestSupport.openChat(bob);
        chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag("chat");
    }

    private View row(int position) {
        // The row must be bound; findViewHolderForAdapterPosition returns null otherwise.
        return chat.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void action(int id) {
        // Dispatches the menu item as if tapped, then flushes posted work so its effects are
        // visible.
        chat.actionMode.getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    /**
     * The action mode title counts the selection, and reply is visible only with exactly one row
     * selected. Deselecting the last row ends the mode, and afterwards a plain tap selects
     * nothing.
     */
    @Test
    public void longPressSelectsAndTapsAddOrRemove_titleCountsAndReplyOnlyForOne() {
        row(0).performLongClick();
        assertEquals(SELECTED, background(row(0)));
        assertEquals("1", chat.actionMode.getTitle());

        row(1).performClick();
        assertEquals("2", chat.actionMode.getTitle());
        assertFalse(chat.actionMode.getMenu().findItem(R.id.action_reply).isVisible());

        row(1).performClick();
        assertEquals("1", chat.actionMode.getTitle());
        assertTrue(chat.actionMode.getMenu().findItem(R.id.action_reply).isVisible());
        // 0 is the value background() gives for an unselected row.
        assertEquals(0, background(row(1)));

        row(0).performClick();
        TestSupport.idle();
        assertNull(chat.actionMode);
        assertEquals(0, background(row(0)));
        row(1).performClick();
        assertNull("a plain tap selects nothing", chat.actionMode);
    }

    /**
     * Copies the selected texts in row order, one per line, for example mine then yours. The toast
     * reports the count, and the mode closes.
     */
    @Test
    public void copy_putsSelectedTextsOnePerLineOnTheClipboard() {
        row(0).performLongClick();
        row(1).performClick();

        action(R.id.action_copy);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mine\nyours", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("2 message copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertNull(chat.actionMode);
    }

    /**
     * Star flips each message rather than setting them all: with row 1 already starred, starring
     * both rows turns row 0 on and row 1 off, in the table and in the row's star icon.
     */
    @Test
    public void star_flipsEachSelectedMessageInTheTableAndTheRow() throws Exception {
        row(1).performLongClick();
        action(R.id.action_star);

        assertTrue(chats.findByTimestamp(2000L).starred);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.star).getVisibility());

        row(0).performLongClick();
        row(1).performClick();
        action(R.id.action_star);

        assertTrue(chats.findByTimestamp(1000L).starred);
        assertFalse(chats.findByTimestamp(2000L).starred);
        assertEquals(View.GONE, row(1).findViewById(R.id.star).getVisibility());
    }

    /**
     * Reply shows sender, text and image of the original, and the next message sent links to it
     * through sourceTimeStamp. Its quote in the new row, when tapped, highlights the original for
     * a while.
     */
    @Test
    public void reply_showsTheOriginal_linksTheNextMessage_andItsQuoteJumpsToTheOriginal() throws Exception {
        row(1).performLongClick();
        action(R.id.action_reply);

        assertEquals(View.VISIBLE, chat.replyLayout.getVisibility());
        assertEquals("Bob", chat.replySenderName.getText().toString());
        assertEquals("yours", chat.replyMessageText.getText().toString());
        assertEquals(View.VISIBLE, chat.replyImage.getVisibility());

        chat.messageInput.setText("my answer");
        activity.findViewById(R.id.btSent).performClick();
        TestSupport.idle();

        assertEquals(View.GONE, chat.replyLayout.getVisibility());
        ChatMessage sent = chats.findByMessageId(bob.uid).get(2);
        assertEquals("my answer", sent.message);
        assertEquals(2000L, sent.sourceTimeStamp);

        View quote = row(2).findViewById(R.id.replyOfLinearlayout);
        assertEquals(View.VISIBLE, quote.getVisibility());
        assertEquals("yours", ((TextView) quote.findViewById(R.id.tv_reply_message)).getText().toString());
        quote.performClick();
        // The main looper clock is advanced in steps: at 500 ms the original is highlighted, and
        // by 2000 ms in total the highlight is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SELECTED, background(row(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, background(row(1)));
    }

    /**
     * Deleting an own message with the box checked removes it from the table and the adapter and
     * toasts the count. It also sends exactly one deleteForAll push whose text holds the deleted
     * message as JSON, including timestamp 1000.
     */
    @Test
    public void deleteOwnMessagesForAll_removesThemLocallyAndPushesDeleteForAllToThePartner() throws Exception {
        row(0).performLongClick();
        action(R.id.action_delete);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 messages?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.delete_for_all_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertNull(chats.findByTimestamp(1000L));
        assertEquals(1, chat.recyclerView.getAdapter().getItemCount());
        assertEquals("1 messages deleted", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = TestSupport.fcmMessages(bob.firebaseToken, "deleteForAll");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("text").contains("\"timestamp\":1000"));
    }

    /**
     * The negative button only dismisses, even with the box checked. When the selection includes
     * the partner's message, the dialog has no delete-for-all box, and deletion stays local.
     */
    @Test
    public void deleteForAllIsOfferedOnlyForOwnMessages_andCancelOnlyClosesTheDialog() throws Exception {
        row(0).performLongClick();
        action(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.delete_for_all_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        assertNotNull(chats.findByTimestamp(1000L));
        assertEquals(2, chat.recyclerView.getAdapter().getItemCount());

        row(0).performLongClick();
        row(1).performClick();
        action(R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete 2 messages?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The checkbox is absent, not merely unchecked, once a partner's message is selected.
        assertNull(dialog.findViewById(R.id.delete_for_all_checkbox));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertTrue(chats.findByMessageId(bob.uid).isEmpty());
        assertTrue("no delete for all without the box", TestSupport.fcmMessages(bob.firebaseToken, "deleteForAll").isEmpty());
    }
}

/*
 * Checks one-to-one chat pushes from end to end, with both sides in one process. send() signs in
 * as the sender, types and sends a message in ContainerActivity, and returns the "userChat" data
 * map queued for the receiver's token. The test then signs in as the receiver and delivers that
 * map. The assertions cover the stored message, an unknown sender saved as "unknown_user", the
 * receipt sent back (DeliveryChat or ReadChatMessage), notifications, and the main screen's row.
 * The last test delivers receipts directly and checks message statuses and tick icons.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.UUID;

/**
 * Incoming FCM data messages. Both devices share this process: each side signs in before it acts, the
 * sender's data map is taken from the FCM stand-in and handed to the receiver's messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static final String ANN_PHONE = "+919800000001";
    /**
     * The uids are "uid" followed by the phone digits without "+", the form the tests rely on when
     * they look chats up by uid.
     */
    private static final String ANN_UID = "uid919800000001";
    private static final String BOB_PHONE = "+919800000002";
    private static final String BOB_UID = "uid919800000002";
    /**
     * A random token per test instance, so messages queued for Bob in one test can't match
     * another's.
     */
    private final String bobToken = "bob-" + UUID.randomUUID();
    /**
     * Ann's token is this process's token, so the receipts checked under ownToken are the ones the
     * receiving side sends back.
     */
    private final String ownToken = FirebaseInstanceId.getInstance().getToken();
    private final User bob = new User(BOB_UID, BOB_PHONE, bobToken, "Bob", null, "hi", "contact_user");
    private final User ann = new User(ANN_UID, ANN_PHONE, ownToken, "Ann", null, "hey", "contact_user");
    /**
     * Chats are looked up by the other party's uid, e.g. findByMessageId(ANN_UID) on Bob's side.
     */
    private final ChatDetailDao chats = new ChatDetailDao(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        // Runs after the reset, so each test starts with a refreshed token.
        TestSupport.refreshToken();
    }

    /** Signed in as the sender, types and sends the text in the chat with the user; returns the data map FCM took. */
    private Map<String, String> send(String senderPhone, User to, String text) {
        TestSupport.signIn(senderPhone);
        ActivityController<ContainerActivity> screen = TestSupport.startActivity(ContainerActivity.class,
                TestSupport.containerIntent("chat_fragment", "users", to));
        ((EditText) screen.get().findViewById(R.id.edit_text_message)).setText(text);
        screen.get().findViewById(R.id.btSent).performClick();
        // Only the first map queued for the receiver's token with which_chat "userChat" is
        // returned; other kinds are skipped.
        for (Map<String, String> data : TestSupport.fcmMessages(to.firebaseToken)) {
            if ("userChat".equals(data.get("which_chat"))) {
                // The sender's screen is torn down, so no chat is open at delivery; tests that
                // need one open it themselves.
                screen.pause().stop().destroy();
                return data;
            }
        }
        // Fails the test if the send queued no chat message.
        throw new AssertionError("nothing sent");
    }

    /** Bob, a contact of Ann's, sends "hi ann"; then Ann signs in. */
    private Map<String, String> bobSendsHiAnn() {
        // Bob is stored before anyone signs in, so Ann's side treats him as a known contact.
        TestSupport.storeUsers(bob);
        Map<String, String> sent = send(BOB_PHONE, ann, "hi ann");
        TestSupport.signIn(ANN_PHONE);
        return sent;
    }

    @Test
    public void messageFromUnknownSender_landsInTheChatWithTheSenderAndItsBadge() throws Exception {
        Map<String, String> sent = send(ANN_PHONE, bob, "hi bob");
        // Ann exists remotely, and Bob's side has no local row for her, so delivery must fetch and
        // store her.
        TestSupport.remoteUsers(new User(ANN_UID, ANN_PHONE, ownToken, "Ann", null, "hey", "self_user"));
        TestSupport.signIn(BOB_PHONE);

        TestSupport.deliver(sent);

        // Index 0 is the only message in the chat with Ann.
        ChatMessage received = chats.findByMessageId(ANN_UID).get(0);
        assertEquals("hi bob", received.message);
        assertEquals("unknown_user", new UserDetailDao(RuntimeEnvironment.getApplication()).findByUid(ANN_UID).userType);
        Map<String, String> receipt = TestSupport.fcmMessages(ownToken).get(0);
        assertEquals("DeliveryChat", receipt.get("which_chat"));
        // A delivery receipt carries the received message's timestamp as its text.
        assertEquals(String.valueOf(received.timestamp), receipt.get("text"));
        assertEquals(1, TestSupport.notifications().size());
        View annRow = TestSupport.row((RecyclerView) TestSupport.startMainScreen()
                .findViewById(R.id.recycler_view_all_user_listing), 0);
        assertEquals("Ann", TestSupport.text(annRow, R.id.text_view_username));
        // One unread message shows "1" on Ann's row at the top of the main screen.
        assertEquals("1", TestSupport.text(annRow, R.id.text_unread_msg));
        assertEquals("hi bob", TestSupport.text(annRow, R.id.text_view_last_msg));
    }

    @Test
    public void messageWhileNothingIsOpen_notificationTapOpensTheChat() throws Exception {
        Map<String, String> sent = bobSendsHiAnn();

        TestSupport.deliver(sent);
        TestSupport.fcmMessages(ownToken);

        Intent tap = shadowOf(TestSupport.notifications().get(0).contentIntent).getSavedIntent();
        ContainerActivity chat = TestSupport.startActivity(ContainerActivity.class, tap).get();
        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        // Opening the chat from the notification marks the message read and sends ReadChatMessage
        // to Bob's stored token.
        assertEquals(0, chats.countUnreadByMessageId(BOB_UID));
        assertEquals("ReadChatMessage", TestSupport.fcmMessages(bobToken).get(0).get("which_chat"));
    }

    @Test
    public void messageWhileTheChatIsOpen_isShownAndAnsweredAsRead() throws Exception {
        Map<String, String> sent = bobSendsHiAnn();
        // With Bob's chat open at delivery, the receipt is ReadChatMessage instead of
        // DeliveryChat, and there is no notification.
        ContainerActivity chat = TestSupport.openChat(bob);
        TestSupport.fcmMessages(bobToken);

        TestSupport.deliver(sent);

        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        Map<String, String> receipt = TestSupport.fcmMessages(ownToken).get(0);
        assertEquals("ReadChatMessage", receipt.get("which_chat"));
        assertTrue(TestSupport.notifications().isEmpty());
    }

    @Test
    public void messageWhileAnotherChatIsOpen_isAnsweredAsDeliveredAndNotified() throws Exception {
        Map<String, String> sent = bobSendsHiAnn();
        // A different chat being open counts as nothing relevant being open: delivery receipt plus
        // notification.
        ContainerActivity cyChat = TestSupport.openChat(new User("uid919800000003", "+919800000003", "cy-tok", "Cy", null, "yo", "contact_user"));

        TestSupport.deliver(sent);

        assertEquals("DeliveryChat", TestSupport.fcmMessages(ownToken).get(0).get("which_chat"));
        // Cy's chat must not pick up Bob's message.
        assertEquals(0, ((RecyclerView) cyChat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        assertEquals(1, TestSupport.notifications().size());
    }

    @Test
    public void deliveryAndReadReceipts_updateTheStatusAndTheOpenChatsTicks() throws Exception {
        TestSupport.signIn(ANN_PHONE);
        TestSupport.storeUsers(bob);
        // Two sent messages with timestamps 100 and 200, both status "sent".
        TestSupport.storeMessages(new ChatMessage(0, ANN_PHONE, BOB_PHONE, ANN_UID, BOB_UID,
                "first", 100, "10:00 AM", null, null, BOB_UID, true, "sent", "simple_text"),
                new ChatMessage(0, ANN_PHONE, BOB_PHONE, ANN_UID, BOB_UID,
                "second", 200, "10:01 AM", null, null, BOB_UID, true, "sent", "simple_text"));
        ContainerActivity screen = TestSupport.openChat(bob);

        // DeliveryChat names one timestamp as plain text, while ReadChatMessage takes a JSON
        // array, here [100].
        TestSupport.deliver(TestSupport.fcmData("which_chat", "DeliveryChat", "text", "200"));
        TestSupport.deliver(TestSupport.fcmData("which_chat", "ReadChatMessage", "text", "[100]"));

        assertEquals("read", chats.findByMessageId(BOB_UID).get(0).sendStatus);
        // Result: 100 becomes "read" and 200 "delivered"; list index 0 is the earlier message.
        assertEquals("delivered", chats.findByMessageId(BOB_UID).get(1).sendStatus);
        ImageView first = TestSupport.messageRow(screen, 0).findViewById(R.id.send_status_icon);
        ImageView second = TestSupport.messageRow(screen, 1).findViewById(R.id.send_status_icon);
        // Read shows the blue double tick and delivered the white one, both updated in the open
        // chat.
        assertEquals(R.drawable.double_tick_blue_16, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.double_tick_white_16, shadowOf(second.getDrawable()).getCreatedFromResId());
    }
}

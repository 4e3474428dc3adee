/*
 * Drives the one-to-one chat screen through Robolectric, signed in as one user and talking to one
 * partner. It covers opening the chat from the listing, header presence, sending text with a
 * quoted reply, refused sends, the typing flag in the realtime database, and leaving. setUp resets
 * services, signs in and refreshes the device push token. bob() must then store the partner before
 * a chat or listing opens. Results are read from the local message table through a shared DAO,
 * from the fake realtime database, and from the push messages recorded per token.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The one-to-one chat screen, signed in as Ann, talking to Bob. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * Must equal the uid signIn gives the signed-in number, since seeded messages and typing paths
     * use it as the user's own uid.
     */
    private static final String ANN_UID = "uid919800000001";
    private static final String BOB_UID = "uid919800000002";
    /**
     * Random per instance, so pushes recorded for this token belong to this test only.
     */
    private final String bobToken = "bob-" + UUID.randomUUID();
    private final ChatDetailDao chats = new ChatDetailDao(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        TestSupport.signIn("+919800000001");
        // Gives the device a push token; outgoing pushes must carry it as fcm_token.
        TestSupport.refreshToken();
    }

    /**
     * Stores the partner with the given name and token and a lastMsgTime of 1000; tests pass a
     * null name or token to reach fallbacks.
     */
    private User bob(String name, String token) {
        User bob = new User(BOB_UID, "+919800000002", token, name, null, "hi", "contact_user");
        bob.lastMsgTime = 1000;
        TestSupport.storeUsers(bob);
        return bob;
    }

    /**
     * Seeds an incoming text filed under the partner's uid, with the boolean flag false, unlike
     * the seeds in the other chat tests.
     */
    private void messageFromBob(String text, long timestamp) {
        TestSupport.storeMessages(new ChatMessage(0, "+919800000002", "+919800000001", BOB_UID, ANN_UID,
                text, timestamp, "10:00 AM", null, null, BOB_UID, false, "sent", "simple_text"));
    }

    /**
     * Tapping the partner row in the listing starts the chat. Opening it shows name, online
     * presence and history, leaves no unread count, and pushes a ReadChatMessage receipt listing
     * the timestamps read.
     */
    @Test
    public void rowTapOnChatsOrAllUsers_opensChatWithHistoryPresenceAndReadReceipt() throws Exception {
        bob("Bob", bobToken);
        messageFromBob("hello", 500);
        TestSupport.database("presence/" + BOB_UID).setValue(true);
        UserListingActivity listing = TestSupport.startMainScreen();

        TestSupport.row((RecyclerView) TestSupport.tab(listing, AllUsersFragment.class).getView()
                .findViewById(R.id.recycler_view_all_user_listing), 0).performClick();
        Intent fromAllUsers = shadowOf(listing).getNextStartedActivity();
        assertEquals(BOB_UID, ((User) fromAllUsers.getBundleExtra("bundle").getSerializable("users")).uid);
        // Only the intent from this second tap is launched, so the assertions below follow that
        // path.
        TestSupport.row((RecyclerView) listing.findViewById(R.id.recycler_view_all_user_listing), 0).performClick();
        Intent fromChats = shadowOf(listing).getNextStartedActivity();
        assertEquals("chat_fragment", fromChats.getStringExtra("fragment"));
        AppCompatActivity chat = TestSupport.startActivity(ContainerActivity.class, fromChats).get();

        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        assertEquals("online", chat.getSupportActionBar().getSubtitle());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        assertEquals(0, chats.countUnreadByMessageId(BOB_UID));
        List<Map<String, String>> receipts = TestSupport.fcmMessages(bobToken);
        assertEquals("ReadChatMessage", receipts.get(0).get("which_chat"));
        // One unread message at 500 gives a receipt text of [500].
        assertEquals("[500]", receipts.get(0).get("text"));
    }

    /**
     * With no name, the title falls back to the phone number. With no presence but a lastSeen
     * value, the subtitle shows it in the pattern hh:mm a dd MMM yyyy in the default time zone.
     */
    @Test
    public void partnerWithoutNameOffline_showsNumberAndLastSeen() {
        long lastSeen = 1500000000000L;
        TestSupport.database("lastSeen/" + BOB_UID).setValue(lastSeen);

        AppCompatActivity chat = TestSupport.openChat(bob(null, bobToken));

        assertEquals("+919800000002", chat.getSupportActionBar().getTitle());
        assertEquals("last seen : " + new SimpleDateFormat("hh:mm a dd MMM yyyy").format(new Date(lastSeen)),
                chat.getSupportActionBar().getSubtitle());
    }

    /**
     * Sending with a reply armed stores the text as not sent, with sourceTimeStamp set to the
     * quoted message's timestamp, and hides the reply bar. It then pushes the message on userChat
     * with this device's token and finally shows it as sent with a single tick.
     */
    @Test
    public void sendText_showsNotSentThenSentAndCarriesTheReply() throws Exception {
        messageFromBob("hello", 500);
        AppCompatActivity chat = TestSupport.openChat(bob("Bob", bobToken));
        // Takes the pushes already recorded for the token, the read receipt from opening, so that
        // get(0) further down is the chat message itself.
        TestSupport.fcmMessages(bobToken);
        TestSupport.messageRow(chat, 0).findViewById(R.id.chatContainerLayout).performLongClick();
        chat.findViewById(R.id.action_reply).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.replyOfMessage).getVisibility());

        ((EditText) chat.findViewById(R.id.edit_text_message)).setText("hi bob");
        chat.findViewById(R.id.btSent).performClick();

        // Index 1, because the seeded message at 500 is listed first.
        ChatMessage stored = chats.findByMessageId(BOB_UID).get(1);
        assertEquals("hi bob", stored.message);
        assertEquals("not sent", stored.sendStatus);
        assertEquals(500, stored.sourceTimeStamp);
        assertEquals(View.GONE, chat.findViewById(R.id.replyOfMessage).getVisibility());
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        Map<String, String> sent = TestSupport.fcmMessages(bobToken).get(0);
        assertEquals("userChat", sent.get("which_chat"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("fcm_token"));
        ChatMessage carried = new Gson().fromJson(sent.get("json"), ChatMessage.class);
        assertEquals("hi bob", carried.message);
        assertEquals(500, carried.sourceTimeStamp);
        assertEquals("sent", chats.findByMessageId(BOB_UID).get(1).sendStatus);
        ImageView tick = TestSupport.messageRow(chat, 1).findViewById(R.id.send_status_icon);
        assertEquals(R.drawable.single_tick_white_16, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    /**
     * Whitespace-only text is refused before anything is stored. For a partner with no push token,
     * the message is stored but stays not sent and a toast appears, even when the chat was
     * destroyed before the refusal arrived.
     */
    @Test
    public void blankTextOrUnreachablePartner_isRefusedWithAToast() throws Exception {
        AppCompatActivity chat = TestSupport.openChat(bob("Bob", null));
        EditText input = chat.findViewById(R.id.edit_text_message);

        input.setText("   ");
        chat.findViewById(R.id.btSent).performClick();
        assertEquals("Enter Message..", ShadowToast.getTextOfLatestToast());
        assertTrue(chats.findByMessageId(BOB_UID).isEmpty());

        input.setText("hi bob");
        chat.findViewById(R.id.btSent).performClick();
        TestSupport.awaitSends();
        assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
        assertEquals("not sent", chats.findByMessageId(BOB_UID).get(0).sendStatus);

        // FCM's refusal may arrive after the chat was left and closed.
        ActivityController<ContainerActivity> left = TestSupport.startActivity(ContainerActivity.class,
                TestSupport.containerIntent("chat_fragment", "users", bob("Bob", null)));
        ((EditText) left.get().findViewById(R.id.edit_text_message)).setText("bye");
        left.get().findViewById(R.id.btSent).performClick();
        // The whole lifecycle is torn down before awaitSends, so the failure toast must not need a
        // live chat.
        left.pause().stop().destroy();
        TestSupport.awaitSends();
        assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typing_publishesOwnFlagAndShowsPartnersFlag() {
        // The partner's typing node lives under chat_rooms/<partner>_<me>/Typing/<partner uid>;
        // "first" holds the string true or false and "second" the uid.
        DatabaseReference bobTyping = TestSupport.database("chat_rooms/" + BOB_UID + "_" + ANN_UID + "/Typing/" + BOB_UID);
        bobTyping.child("second").setValue(BOB_UID);
        bobTyping.child("first").setValue("true");
        AppCompatActivity chat = TestSupport.openChat(bob("Bob", bobToken));
        View typingLine = chat.findViewById(R.id.typingLayout);
        String annTyping = "chat_rooms/" + BOB_UID + "_" + ANN_UID + "/Typing/" + ANN_UID + "/first";
        // Opening the chat writes the user's own flag as "false" before anything is typed.
        assertEquals("false", TestSupport.readDatabase(annTyping));
        assertEquals(View.VISIBLE, typingLine.getVisibility());

        ((EditText) chat.findViewById(R.id.edit_text_message)).setText("h");
        TestSupport.idle();
        // A single typed character flips the own flag to "true".
        assertEquals("true", TestSupport.readDatabase(annTyping));
        assertEquals(View.VISIBLE, typingLine.getVisibility());

        bobTyping.child("first").setValue("false");
        TestSupport.idle();
        // The typing line follows the partner's flag, hiding once it turns "false".
        assertEquals(View.GONE, typingLine.getVisibility());
    }

    /**
     * Both the toolbar home item and a full back key press start the user listing and finish the
     * chat.
     */
    @Test
    public void homeAndBackKey_leaveForTheMainScreen() {
        User bob = bob("Bob", bobToken);
        AppCompatActivity byHome = TestSupport.openChat(bob);
        shadowOf(byHome).clickMenuItem(android.R.id.home);
        AppCompatActivity byBackKey = TestSupport.openChat(bob);
        // Both key events are sent because an Activity handles back on key up after a tracked key
        // down.
        byBackKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        byBackKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        for (AppCompatActivity chat : new AppCompatActivity[] {byHome, byBackKey}) {
            assertEquals(UserListingActivity.class.getName(),
                    shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            assertTrue(chat.isFinishing());
        }
    }
}

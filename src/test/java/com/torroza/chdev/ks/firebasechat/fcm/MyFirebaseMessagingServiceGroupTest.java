/*
 * Checks how the messaging service handles a "groupChat" data push in three situations: the
 * group's chat screen is open, the main screen's groups tab is open, or nothing is open. setUp
 * signs in a user and stores a group "Trip" whose key joins that user's uid with uidbob and
 * uidcarol. Bob is stored locally as a contact, while Carol exists only among remote users.
 * groupPush builds the data map that each test hands to TestSupport.deliver. The tests then check
 * the local DAOs, the RecyclerViews on screen and the posted notifications.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torroza.chdev.firebasechat.fragments.GroupListFragment;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Receiving a "groupChat" push. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceGroupTest {

    private Context app;
    /**
     * The Trip group's key, built in setUp; groupPush uses it as the message's target, and the
     * tests look the group up by it.
     */
    private String key;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        app = RuntimeEnvironment.getApplication();
        String myUid = TestSupport.signIn("+919000000001").getUid();
        // For a signed-in uid X this gives "X-uidbob-uidcarol"; the third test expects "3 members"
        // for this three-uid group.
        key = myUid + "-uidbob-uidcarol";
        TestSupport.storeGroups(new Group(key, "Trip", null));
        // Bob is a known contact, so his pushes reach a sender the receiver already has.
        TestSupport.storeUsers(new User("uidbob", "+919000000002", "tok-bob", "Bob", null, "hi", "contact_user"));
        // Carol is only remote, so her push makes the receiver fetch and store her; the first test
        // expects her stored as "unknown_user".
        TestSupport.remoteUsers(new User("uidcarol", "+919000000003", "tok-carol", "Carol", null, null, null));
    }

    /** The data message as a member's ChatNotifier sends it for the group. */
    private Map<String, String> groupPush(String senderUid, String text, long timestamp) {
        // key is passed twice, and the first test expects the stored row's messageId to equal key;
        // the timestamp argument is what the tests later look the row up by.
        ChatMessage message = new ChatMessage(5, "+91900000000x", null, senderUid, key, text, timestamp, "10:00 AM",
                null, null, key, true, "not sent", "simple_text");
        // Besides the Gson JSON, the map carries title "Trip" and the sender's name, uid and
        // token; the third test rewrites only "json", so the title stays "Trip" for both of its
        // pushes.
        return TestSupport.fcmData("which_chat", "groupChat", "json", new Gson().toJson(message), "text", text,
                "title", "Trip", "username", message.sender, "uid", senderUid, "fcm_token", "tok-sender");
    }

    @Test
    public void messageFromUnknownMember_withTheGroupChatOpen_isStoredFetchedAndShown() throws Exception {
        // The group chat is opened before delivery, so the push reaches an open chat and no
        // notification is expected.
        ContainerActivity chat = TestSupport.openGroupChat(new Group(key, "Trip", null));

        TestSupport.deliver(groupPush("uidcarol", "see you", 3000));

        // 3000 is the timestamp passed to groupPush just above.
        ChatMessage stored = new ChatDetailDao(app).findByTimestamp(3000);
        assertEquals("see you", stored.message);
        assertEquals(key, stored.messageId);
        assertFalse(stored.read);
        User carol = new UserDetailDao(app).findByUid("uidcarol");
        assertEquals("unknown_user", carol.userType);
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);
        // One item means the message was also added to the open chat's list, not only stored.
        assertEquals(1, messages.getAdapter().getItemCount());
        assertTrue(TestSupport.notifications().isEmpty());
    }

    @Test
    public void messageWithTheGroupsTabOpen_updatesTheRow() throws Exception {
        UserListingActivity listing = TestSupport.startMainScreen();
        ((ViewPager) listing.findViewById(R.id.view_pager_user_listing)).setCurrentItem(2);
        TestSupport.idle();

        TestSupport.deliver(groupPush("uidbob", "on my way", 4000));

        RecyclerView groups = TestSupport.tab(listing, GroupListFragment.class).getView()
                .findViewById(R.id.recycler_view_all_user_listing);
        // Position 0 is the only stored group, Trip.
        View row = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("on my way", ((TextView) row.findViewById(R.id.text_view_last_msg)).getText().toString());
        // One delivered message gives an unread count of "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.text_unread_msg)).getText().toString());
        assertTrue(TestSupport.notifications().isEmpty());
    }

    @Test
    public void messagesWithNothingOpen_notifyAndTheTapOpensTheLatestGroup() throws Exception {
        // A second group whose key extends key with "-uiddan".
        TestSupport.storeGroups(new Group(key + "-uiddan", "Chess", null));
        Map<String, String> chess = groupPush("uidbob", "check", 3500);
        // String.replace swaps every occurrence of key in the JSON, so the message targets the
        // Chess group instead of Trip.
        chess.put("json", chess.get("json").replace(key, key + "-uiddan"));
        TestSupport.deliver(chess);
        // Two pushes arrive, yet only one notification is expected, and it belongs to Trip, the
        // group of the later push.
        TestSupport.deliver(groupPush("uidbob", "on my way", 4000));

        assertEquals("on my way", new ChatDetailDao(app).findByTimestamp(4000).message);
        List<Notification> posted = TestSupport.notifications();
        assertEquals(1, posted.size());
        assertEquals("Trip", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved Intent is started directly to see where a tap leads.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ContainerActivity opened = TestSupport.startActivity(ContainerActivity.class, tap).get();
        assertEquals("Trip", opened.getSupportActionBar().getTitle().toString());
        assertEquals("3 members", opened.getSupportActionBar().getSubtitle().toString());
        RecyclerView messages = opened.findViewById(R.id.recycler_view_chat);
        // Row 0 shows Trip's "on my way", not Chess's "check".
        TextView text = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view_chat_message);
        assertEquals("on my way", text.getText().toString());
    }
}

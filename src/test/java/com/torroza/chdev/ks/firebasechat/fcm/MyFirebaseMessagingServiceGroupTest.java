package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.torroza.chdev.firebasechat.fragments.GroupListFragment;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 43: receiving a "groupChat" push. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceGroupTest {

    private Context app;
    private String key;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        app = RuntimeEnvironment.getApplication();
        String myUid = TestSupport.signIn("+919000000001").getUid();
        key = myUid + "-uidbob-uidcarol";
        new GroupDao(app).insertGroup(new Group(key, "Trip", null));
        new UserDetailDao(app).insertUser(new User("uidbob", "+919000000002", "tok-bob", "Bob", null, "hi", "contact_user"));
        FirebaseDatabase.getInstance().getReference().child("users").child("uidcarol")
                .setValue(new User("uidcarol", "+919000000003", "tok-carol", "Carol", null, null, null));
    }

    /** The data message as a member's ChatNotifier sends it for the group. */
    private Map<String, String> groupPush(String senderUid, String text, long timestamp) {
        ChatMessage message = new ChatMessage(5, "+91900000000x", null, senderUid, key, text, timestamp, "10:00 AM",
                null, null, key, true, "not sent", "simple_text");
        Map<String, String> data = new HashMap<>();
        data.put("which_chat", "groupChat");
        data.put("json", new Gson().toJson(message));
        data.put("text", text);
        data.put("title", "Trip");
        data.put("username", message.sender);
        data.put("uid", senderUid);
        data.put("fcm_token", "tok-sender");
        return data;
    }

    /** FCM calls the service on a worker thread; the main looper runs meanwhile. */
    private void deliver(Map<String, String> data) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        for (int i = 0; i < 200 && worker.isAlive(); i++) {
            TestSupport.idle();
            worker.join(50);
        }
        TestSupport.idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageFromUnknownMember_withTheGroupChatOpen_isStoredFetchedAndShown() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable("groups", new Group(key, "Trip", null));
        ContainerActivity chat = Robolectric.buildActivity(ContainerActivity.class, new Intent(app, ContainerActivity.class)
                .putExtra("fragment", "group_chat_fragment").putExtra("bundle", bundle)).setup().get();
        TestSupport.idle();

        deliver(groupPush("uidcarol", "see you", 3000));

        ChatMessage stored = new ChatDetailDao(app).findByTimestamp(3000);
        assertEquals("see you", stored.message);
        assertEquals(key, stored.messageId);
        assertFalse(stored.read);
        User carol = new UserDetailDao(app).findByUid("uidcarol");
        assertEquals("unknown_user", carol.userType);
        RecyclerView messages = chat.findViewById(R.id.recycler_view_chat);
        assertEquals(1, messages.getAdapter().getItemCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messageWithTheGroupsTabOpen_updatesTheRow() throws Exception {
        UserListingActivity listing = Robolectric.buildActivity(UserListingActivity.class).setup().get();
        ((ViewPager) listing.findViewById(R.id.view_pager_user_listing)).setCurrentItem(2);
        TestSupport.idle();

        deliver(groupPush("uidbob", "on my way", 4000));

        RecyclerView groups = null;
        for (Fragment tab : listing.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GroupListFragment) {
                groups = tab.getView().findViewById(R.id.recycler_view_all_user_listing);
            }
        }
        View row = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("on my way", ((TextView) row.findViewById(R.id.text_view_last_msg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.text_unread_msg)).getText().toString());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messageWithNothingOpen_notifiesAndTheTapOpensThatGroup() throws Exception {
        deliver(groupPush("uidbob", "on my way", 4000));

        assertEquals("on my way", new ChatDetailDao(app).findByTimestamp(4000).message);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Trip", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ContainerActivity opened = Robolectric.buildActivity(ContainerActivity.class, tap).setup().get();
        TestSupport.idle();
        assertEquals("Trip", opened.getSupportActionBar().getTitle().toString());
        assertEquals("3 members", opened.getSupportActionBar().getSubtitle().toString());
        RecyclerView messages = opened.findViewById(R.id.recycler_view_chat);
        TextView text = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view_chat_message);
        assertEquals("on my way", text.getText().toString());
    }
}

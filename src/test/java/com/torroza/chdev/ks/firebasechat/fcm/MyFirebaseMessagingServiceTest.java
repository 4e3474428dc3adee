package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Incoming FCM data messages. Both devices share this process: each side signs in before it acts, the
 * sender's data map is taken from the FCM stand-in and handed to the receiver's messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static final String ANN_PHONE = "+919800000001";
    private static final String ANN_UID = "uid919800000001";
    private static final String BOB_PHONE = "+919800000002";
    private static final String BOB_UID = "uid919800000002";
    private final String bobToken = "bob-" + UUID.randomUUID();
    private final String ownToken = FirebaseInstanceId.getInstance().getToken();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatDetailDao chats = new ChatDetailDao(context);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    private <T extends AppCompatActivity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        TestSupport.idle();
        return controller;
    }

    private ContainerActivity openChat(User user) {
        Intent intent = new Intent(context, ContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", user);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragment", "chat_fragment");
        return start(ContainerActivity.class, intent).get();
    }

    /** Signed in as the sender, types and sends the text in the chat with the user; returns the data map FCM took. */
    private Map<String, String> send(String senderPhone, User to, String text) throws InterruptedException {
        TestSupport.signIn(senderPhone);
        ContainerActivity screen = openChat(to);
        ((EditText) screen.findViewById(R.id.edit_text_message)).setText(text);
        screen.findViewById(R.id.btSent).performClick();
        for (Map<String, String> data : TestSupport.fcmMessages(to.firebaseToken)) {
            if ("userChat".equals(data.get("which_chat"))) {
                opened.remove(opened.size() - 1).pause().stop().destroy();
                return data;
            }
        }
        throw new AssertionError("nothing sent");
    }

    /** Hands the data message to the service on a worker thread, as FCM does, and runs the main looper meanwhile. */
    private void deliver(Map<String, String> data) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        while (worker.isAlive()) {
            TestSupport.idle();
            worker.join(20);
        }
        TestSupport.idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static View row(View root, int id, int position) {
        RecyclerView list = root.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void messageFromUnknownSender_landsInTheChatWithTheSenderAndItsBadge() throws Exception {
        Map<String, String> sent = send(ANN_PHONE, new User(BOB_UID, BOB_PHONE, bobToken, "Bob", null, "hi", "contact_user"), "hi bob");
        FirebaseDatabase.getInstance().getReference().child("users").child(ANN_UID)
                .setValue(new User(ANN_UID, ANN_PHONE, ownToken, "Ann", null, "hey", "self_user"));
        TestSupport.signIn(BOB_PHONE);

        deliver(sent);

        ChatMessage received = chats.findByMessageId(ANN_UID).get(0);
        assertEquals("hi bob", received.message);
        assertEquals("unknown_user", new UserDetailDao(context).findByUid(ANN_UID).userType);
        Map<String, String> receipt = TestSupport.fcmMessages(ownToken).get(0);
        assertEquals("DeliveryChat", receipt.get("which_chat"));
        assertEquals(String.valueOf(received.timestamp), receipt.get("text"));
        assertEquals(1, notifications().size());
        View annRow = row(start(UserListingActivity.class, null).get().getWindow().getDecorView(),
                R.id.recycler_view_all_user_listing, 0);
        assertEquals("Ann", ((TextView) annRow.findViewById(R.id.text_view_username)).getText().toString());
        assertEquals("1", ((TextView) annRow.findViewById(R.id.text_unread_msg)).getText().toString());
        assertEquals("hi bob", ((TextView) annRow.findViewById(R.id.text_view_last_msg)).getText().toString());
    }

    @Test
    public void messageWhileNothingIsOpen_notificationTapOpensTheChat() throws Exception {
        User bob = new User(BOB_UID, BOB_PHONE, bobToken, "Bob", null, "hi", "contact_user");
        new UserDetailDao(context).insertUser(bob);
        Map<String, String> sent = send(BOB_PHONE, new User(ANN_UID, ANN_PHONE, ownToken, "Ann", null, "hey", "contact_user"), "hi ann");
        TestSupport.signIn(ANN_PHONE);

        deliver(sent);
        TestSupport.fcmMessages(ownToken);

        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        ContainerActivity chat = start(ContainerActivity.class, tap).get();
        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        assertEquals(0, chats.countUnreadByMessageId(BOB_UID));
        assertEquals("ReadChatMessage", TestSupport.fcmMessages(bobToken).get(0).get("which_chat"));
    }

    @Test
    public void messageWhileTheChatIsOpen_isShownAndAnsweredAsRead() throws Exception {
        User bob = new User(BOB_UID, BOB_PHONE, bobToken, "Bob", null, "hi", "contact_user");
        new UserDetailDao(context).insertUser(bob);
        Map<String, String> sent = send(BOB_PHONE, new User(ANN_UID, ANN_PHONE, ownToken, "Ann", null, "hey", "contact_user"), "hi ann");
        TestSupport.signIn(ANN_PHONE);
        ContainerActivity chat = openChat(bob);
        TestSupport.fcmMessages(bobToken);

        deliver(sent);

        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view_chat)).getAdapter().getItemCount());
        Map<String, String> receipt = TestSupport.fcmMessages(ownToken).get(0);
        assertEquals("ReadChatMessage", receipt.get("which_chat"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void deliveryAndReadReceipts_updateTheStatusAndTheOpenChatsTicks() throws Exception {
        TestSupport.signIn(ANN_PHONE);
        User bob = new User(BOB_UID, BOB_PHONE, bobToken, "Bob", null, "hi", "contact_user");
        new UserDetailDao(context).insertUser(bob);
        chats.saveOrUpdateChatDetail(new ChatMessage(0, ANN_PHONE, BOB_PHONE, ANN_UID, BOB_UID,
                "first", 100, "10:00 AM", null, null, BOB_UID, true, "sent", "simple_text"));
        chats.saveOrUpdateChatDetail(new ChatMessage(0, ANN_PHONE, BOB_PHONE, ANN_UID, BOB_UID,
                "second", 200, "10:01 AM", null, null, BOB_UID, true, "sent", "simple_text"));
        View screen = openChat(bob).getWindow().getDecorView();
        Map<String, String> delivered = new HashMap<>();
        delivered.put("which_chat", "DeliveryChat");
        delivered.put("text", "200");
        Map<String, String> read = new HashMap<>();
        read.put("which_chat", "ReadChatMessage");
        read.put("text", "[100]");

        deliver(delivered);
        deliver(read);

        assertEquals("read", chats.findByMessageId(BOB_UID).get(0).sendStatus);
        assertEquals("delivered", chats.findByMessageId(BOB_UID).get(1).sendStatus);
        ImageView first = row(screen, R.id.recycler_view_chat, 0).findViewById(R.id.send_status_icon);
        ImageView second = row(screen, R.id.recycler_view_chat, 1).findViewById(R.id.send_status_icon);
        assertEquals(R.drawable.double_tick_blue_16, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.double_tick_white_16, shadowOf(second.getDrawable()).getCreatedFromResId());
    }
}

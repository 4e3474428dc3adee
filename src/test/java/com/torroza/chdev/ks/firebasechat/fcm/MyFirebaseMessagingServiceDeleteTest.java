/*
 * Drives MyFirebaseMessagingService with deleteForAll pushes and checks the local chat rows
 * afterwards. setUp signs in, stores Alice as a contact and keeps a ChatDetailDao. received stores
 * a message between Alice and the signed-in user with the given timestamp, and deliverDeleteForAll
 * hands the service the messages as a Gson JSON list.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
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

import java.util.Arrays;

/** A "deleteForAll" push removes the sender's messages here and reloads an open chat. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceDeleteTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final User alice = new User("uidAlice", "+15550004444", "tokAlice", "Alice", null, "hey", "contact_user");
    private String me;
    private ChatDetailDao chats;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServices();
        me = TestSupport.signIn("+15550001111").getUid();
        TestSupport.storeUsers(alice);
        chats = new ChatDetailDao(app);
    }

    private ChatMessage received(String text, long timestamp, String sendStatus) {
        ChatMessage message = new ChatMessage(0, alice.email, "+15550001111", alice.uid, me, text,
                timestamp, "10:00 AM", null, null, alice.uid, true, sendStatus, "simple_text");
        chats.saveOrUpdateChatDetail(message);
        return message;
    }

    private static void deliverDeleteForAll(ChatMessage... deleted) throws InterruptedException {
        // The list goes under "text", next to which_chat "deleteForAll", in the same data map a
        // push carries.
        TestSupport.deliver(TestSupport.fcmData("which_chat", "deleteForAll", "text", new Gson().toJson(Arrays.asList(deleted))));
    }

    @Test
    public void deleteForAll_removesTheMessagesAndReloadsTheOpenChat() throws Exception {
        ChatMessage first = received("first", 1000L, "sent");
        ChatMessage second = received("second", 2000L, "sent");
        received("kept", 3000L, "sent");
        // The chat is open before the push, so the reload has a screen to update.
        ContainerActivity screen = TestSupport.openChat(alice);

        deliverDeleteForAll(first, second);

        assertNull(chats.findByTimestamp(1000L));
        assertNull(chats.findByTimestamp(2000L));
        RecyclerView list = screen.findViewById(R.id.recycler_view_chat);
        // Only "kept" is left in the open chat's list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteForAllOfAGroupMessage_withNoChatOpen_removesOnlyThatSendersRow() throws Exception {
        // A group message from Alice, stored with the same timestamp of 1000 as the private
        // message below.
        String team = alice.uid + "-" + me;
        ChatMessage deleted = new ChatMessage(0, alice.email, null, alice.uid, team, "to the team",
                1000L, "10:00 AM", null, null, team, true, "read", "simple_text");
        chats.saveOrUpdateChatDetail(deleted);
        ChatMessage sameTime = received("to me", 1000L, "read");

        deliverDeleteForAll(deleted);

        // The group row is gone while the private row with the same timestamp stays, so deletion
        // does not match on timestamp alone.
        assertEquals(0, chats.findByMessageId(team).size());
        assertNotNull(chats.findByTimestamp(sameTime.timestamp));
    }
}

/*
 * Robolectric tests of the Chats tab's rows. They cover order, last-message text or a typing
 * indicator, the unread badge, the sent-status tick, the empty state, refresh and avatar taps.
 * Helpers store local users and messages, write typing flags into the database, read the tick from
 * the last-message TextView and start a fresh main screen for each list. Messages are timestamped
 * with System.nanoTime, so the order of the calls decides which message is the last.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static com.torroza.chdev.ks.firebasechat.TestSupport.row;
import static com.torroza.chdev.ks.firebasechat.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UsersFragmentTest {

    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    private static void localUser(String uid, String name, long lastMsgTime) {
        // The phone number is built from the uid without its "uid" prefix, so "uid919812345678"
        // gives "+919812345678". The status text lets a row's fallback line be recognised.
        User user = new User(uid, "+" + uid.substring(3), "tok", name, null, "status of " + name, "contact_user");
        user.lastMsgTime = lastMsgTime;
        TestSupport.storeUsers(user);
    }

    private void message(String otherUid, boolean mine, String text, String localFile, boolean read, String status) {
        // The mine flag sets the direction of the message. A local file makes it an image message.
        TestSupport.storeMessages(new ChatMessage(0, "a", "b",
                mine ? myUid : otherUid, mine ? otherUid : myUid, text, System.nanoTime(), "10:00 AM", null, localFile,
                otherUid, read, status, localFile != null ? "image" : "text"));
    }

    private static RecyclerView chatsList() {
        // Starts a new main screen on every call, so the tab loads whatever has been stored by
        // that moment.
        return TestSupport.tab(TestSupport.startMainScreen(), UsersFragment.class).getView()
                .findViewById(R.id.recycler_view_all_user_listing);
    }

    private static int tick(View row) {
        android.graphics.drawable.Drawable left = ((TextView) row.findViewById(R.id.text_view_last_msg)).getCompoundDrawables()[0];
        // The tick is drawn as the left compound drawable. The result is 0 when there is none, and
        // otherwise the resource id the drawable was created from.
        return left == null ? 0 : shadowOf(left).getCreatedFromResId();
    }

    private static void typing(String roomKey, String uid, String flag) {
        Map<String, String> pair = new HashMap<>();
        pair.put("first", flag);
        pair.put("second", uid);
        // The typing node holds a pair: "first" is the flag string and "second" is the typer's
        // uid. Idling lets the tab's listener apply it.
        TestSupport.database("chat_rooms/" + roomKey + "/Typing/" + uid).setValue(pair);
        TestSupport.idle();
    }

    @Test
    public void chats_newestFirstWithBadgeLastMessageTickAndTyping() {
        // Chitra has no messages and is expected to be absent, leaving two rows. Bala's 300 is
        // above Asha's 200, so Bala is row 0.
        localUser("uid919812345678", "Asha", 200);
        localUser("uid919800000001", "Bala", 300);
        localUser("uid919800000002", "Chitra", 0);
        // Asha's two incoming unread messages give the badge "2". Her last message is incoming, so
        // she gets no tick.
        message("uid919812345678", false, "hi", null, false, "sent");
        message("uid919812345678", false, "see you", null, false, "sent");
        // Bala's last message is my read image, so the text reads "Media File" with the purple
        // double tick and no badge.
        message("uid919800000001", true, "photo", "/sdcard/p.jpg", true, "read");
        // The room key is the other user's uid, then "_", then mine.
        String room = "uid919812345678_" + myUid;
        typing(room, "uid919812345678", "true");

        RecyclerView list = chatsList();

        assertEquals(2, list.getAdapter().getItemCount());
        View bala = row(list, 0);
        assertEquals("Bala", text(bala, R.id.text_view_username));
        assertEquals("Media File", text(bala, R.id.text_view_last_msg));
        assertEquals(R.drawable.double_tick_purple_16, tick(bala));
        assertEquals(View.GONE, bala.findViewById(R.id.text_unread_msg).getVisibility());
        View asha = row(list, 1);
        assertEquals("Asha", text(asha, R.id.text_view_username));
        assertEquals("Typing...", text(asha, R.id.text_view_last_msg));
        assertEquals("2", text(asha, R.id.text_unread_msg));
        assertEquals(0, tick(asha));

        // Clearing the flag brings back the last message text, and setting it again shows the
        // indicator again on the same view.
        typing(room, "uid919812345678", "false");
        assertEquals("see you", text(asha, R.id.text_view_last_msg));
        typing(room, "uid919812345678", "true");
        assertEquals("Typing...", text(asha, R.id.text_view_last_msg));
    }

    @Test
    public void ticks_followTheSendStatusOfMyLastMessage() {
        String[] statuses = {"read", "delivered", "sent", "not sent"};
        int[] ticks = {R.drawable.double_tick_purple_16, R.drawable.doubletick_filled_grey16,
                R.drawable.tick_selected_grey_16, R.drawable.not_sent_red_16};
        for (int i = 0; i < statuses.length; i++) {
            // lastMsgTime 100 - i keeps the users in loop order, so row i carries statuses[i].
            localUser("uid91980000000" + i, "U" + i, 100 - i);
            message("uid91980000000" + i, true, "m" + i, null, true, statuses[i]);
        }

        RecyclerView list = chatsList();

        for (int i = 0; i < statuses.length; i++) {
            // The status string is passed as the assertion message, so a failure names the status
            // that drew the wrong tick.
            assertEquals(statuses[i], ticks[i], tick(row(list, i)));
        }
    }

    @Test
    public void noChats_showsNoChats_andASwipeLoadsANewConversation() {
        RecyclerView list = chatsList();
        // The list sits inside the SwipeRefreshLayout, whose parent is the tab root that also
        // holds the "No Chats" text.
        View tab = (View) list.getParent().getParent();
        TextView empty = tab.findViewById(R.id.no_chats);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Chats", empty.getText().toString());

        // Asha is stored after the list has loaded, so she only appears through the refresh.
        localUser("uid919812345678", "Asha", 200);
        swipe((SwipeRefreshLayout) list.getParent());

        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Asha", text(row(list, 0), R.id.text_view_username));
    }

    @Test
    public void avatarTap_showsThePlaceholderFullSize_andSelectsNothing() {
        localUser("uid919812345678", "Asha", 200);
        RecyclerView list = chatsList();

        row(list, 0).findViewById(R.id.my_image_view).performClick();
        TestSupport.idle();

        assertEquals(R.drawable.user, TestSupport.shownPlaceholder());
        // The avatar tap opens the picture and does not toggle selection.
        assertEquals(0, ((com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter) list.getAdapter()).getSelectedCount());
    }

    /** The user pulls the list down: the layout calls its refresh listener. */
    private static void swipe(SwipeRefreshLayout layout) {
        try {
            // The refresh listener is kept in a private field of the support SwipeRefreshLayout.
            // Calling its onRefresh directly gives the same result as a pull-down gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test with an assertion, so it is not mistaken
            // for an error in the code under test.
            throw new AssertionError(e);
        }
        TestSupport.idle();
    }

    @Test
    public void userWithoutMessages_showsNoTickInARowThatHadOne() {
        // Twenty users with my read messages have lastMsgTime 90 down to 71. Zed, with 1 and no
        // messages, sorts last at position 20.
        for (int i = 10; i < 30; i++) {
            localUser("uid9198000000" + i, "U" + i, 100 - i);
            message("uid9198000000" + i, true, "m", null, true, "read");
        }
        localUser("uid919811111111", "Zed", 1);
        RecyclerView list = chatsList();
        for (int i = 0; i < 20; i++) {
            // Scrolling 20 times by 200 px reaches the end and recycles holders, so Zed's row
            // reuses a view that had a tick.
            list.scrollBy(0, 200);
        }
        TestSupport.idle();

        View zed = list.findViewHolderForAdapterPosition(20).itemView;
        // With no messages, the row falls back to the user's status, and the reused tick has to be
        // cleared.
        assertEquals("status of Zed", text(zed, R.id.text_view_last_msg));
        assertEquals(0, tick(zed));
    }
}

/*
 * Robolectric tests of multi-selection on the main screen's Chats and All Users tabs. setUp signs
 * in and stores Bob, Carol and twenty filler users, each with its own lastMsgTime, and then starts
 * the main screen. Each test takes a tab's RecyclerView and long-presses rows to start a selection
 * mode, which the fragment holds in its actionMode field. It then checks the mode's title, the row
 * visuals and the intent started by the group menu action. TestSupport.idle runs after every
 * interaction so that queued main-looper work has finished before anything is asserted.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.torroza.chdev.firebasechat.fragments.ChatTestSupport.background;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Selecting users on the Chats and All Users tabs to start a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectionTest {

    private UserListingActivity activity;

    @Before
    public void setUp() {
        // Clears stored users, messages and sign-in state, so rows left by another test cannot
        // shift the positions these tests rely on.
        TestSupport.resetServices();
        TestSupport.signIn("+919000000001");
        User bob = new User("uidbob", "+919000000002", "tok-bob", "Bob", null, "hi", "contact_user");
        // Bob's 2000 is above Carol's 1000, and the group intent is expected to list uidbob before
        // uidcarol, matching rows 0 and 1.
        bob.lastMsgTime = 2000;
        TestSupport.storeUsers(bob);
        User carol = new User("uidcarol", "+919000000003", "tok-carol", "Carol", null, "hey", "contact_user");
        carol.lastMsgTime = 1000;
        TestSupport.storeUsers(carol);
        // Adds twenty users, i = 10..29, with lastMsgTime 100 - i (90 down to 71), all below
        // Carol. That gives 22 rows, so index 21 is the last one and sits off screen at first.
        for (int i = 10; i < 30; i++) {
            User other = new User("uid" + i, "+9190000000" + i, "tok" + i, "User " + i, null, null, "contact_user");
            other.lastMsgTime = 100 - i;
            TestSupport.storeUsers(other);
        }
        activity = TestSupport.startMainScreen();
    }

    /**
     * Both tabs inflate the same list id, so one lookup serves UsersFragment and AllUsersFragment.
     */
    private static RecyclerView listOf(Fragment tab) {
        return tab.getView().findViewById(R.id.recycler_view_all_user_listing);
    }

    private void longPress(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // caller must scroll the position into view first.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        TestSupport.idle();
    }

    @Test
    public void longPressOnChats_selectsUsersAndOpensGroupCreation() {
        UsersFragment chats = TestSupport.tab(activity, UsersFragment.class);
        RecyclerView list = listOf(chats);

        // The long press starts the mode with row 0 selected. After that, a plain click on row 1
        // adds to the selection instead of opening a chat.
        longPress(list, 0);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle();

        // The title has two spaces between the count and "Friends", and the assertion depends on
        // that exact text.
        assertEquals("2  Friends Selected", chats.actionMode.getTitle().toString());
        ImageView avatar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view);
        // A selected row's avatar is swapped for the checked drawable, which is checked here
        // through the resource id it was created from.
        assertEquals(R.drawable.checked_white_24, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Runs the group menu item as if it had been tapped in the action bar.
        chats.actionMode.getMenu().performIdentifierAction(R.id.action_group, 0);
        TestSupport.idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("creating_group_fragment", next.getStringExtra("fragment"));
        List<User> picked = (List<User>) next.getBundleExtra("bundle").getSerializable("group_users");
        assertEquals("uidbob", picked.get(0).uid);
        assertEquals("uidcarol", picked.get(1).uid);
        // Starting group creation also ends the mode, which leaves the field null.
        assertNull(chats.actionMode);
    }

    @Test
    public void selectionSurvivesScrollingDownALongList() {
        UsersFragment chats = TestSupport.tab(activity, UsersFragment.class);
        RecyclerView list = listOf(chats);

        longPress(list, 0);
        // Row 21 must be laid out before it can be pressed, so the list scrolls and idles first.
        // This also recycles row 0's view holder.
        list.scrollToPosition(21);
        TestSupport.idle();
        longPress(list, 21);

        assertEquals("2  Friends Selected", chats.actionMode.getTitle().toString());
        chats.actionMode.getMenu().performIdentifierAction(R.id.action_group, 0);
        List<User> picked = (List<User>) shadowOf(activity).getNextStartedActivity()
                .getBundleExtra("bundle").getSerializable("group_users");
        // A size of 2 shows that row 0's selection was kept in the adapter's state after its view
        // scrolled away.
        assertEquals(2, picked.size());
    }

    @Test
    public void allUsers_deselectingTheLastUserEndsTheMode() {
        AllUsersFragment allUsers = TestSupport.tab(activity, AllUsersFragment.class);
        RecyclerView list = listOf(allUsers);

        // Row 1 is long-pressed twice. The first press starts the mode with one user, and the
        // second deselects that same user.
        longPress(list, 1);
        assertEquals("1  Friends Selected", allUsers.actionMode.getTitle().toString());

        longPress(list, 1);
        // Once the selected count drops to zero the mode ends, and no group screen is opened.
        assertNull(allUsers.actionMode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Scrolls to the bottom and back, lets the avatar flips run, and returns the top row. */
    private static android.view.View scrollDownAndBack(RecyclerView list) {
        // Scrolling to the bottom and back makes the top row rebind into a recycled holder, so the
        // check covers binding and not just the original view.
        list.scrollToPosition(21);
        TestSupport.idle();
        list.scrollToPosition(0);
        // idleFor moves the looper clock forward by one second, so delayed posts such as flip
        // animations also run. Plain idling would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void selectedRowKeepsItsColourWhenScrolledBack_andFlipsBackOnlyOnceAfterTheMode() {
        UsersFragment chats = TestSupport.tab(activity, UsersFragment.class);
        RecyclerView list = listOf(chats);

        longPress(list, 0);
        // The selected background has to be restored when the recycled row is bound again.
        assertEquals(TestSupport.SELECTED, background(scrollDownAndBack(list)));

        // Ending the mode clears the selection. The avatar is expected to be back on the plain
        // user drawable after a rebind, not flipped again.
        chats.actionMode.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageView avatar = scrollDownAndBack(list).findViewById(R.id.my_image_view);
        assertEquals(R.drawable.user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}

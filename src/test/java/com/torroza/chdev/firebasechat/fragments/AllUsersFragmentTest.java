/*
 * Robolectric tests for the all-users tab on the main screen, with services reset and a user
 * signed in before each test. Each test stores users locally with a type, opens the tab and checks
 * the list. Only contact users appear, sorted by name, while unknown and self users are left out.
 * An empty result shows the "No Users" text, and a reload that finds nobody leaves no rows.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torroza.chdev.ks.firebasechat.TestSupport.row;
import static com.torroza.chdev.ks.firebasechat.TestSupport.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllUsersFragmentTest {

    /**
     * Uid of the user signed in by setUp. It serves as the self user and as the receiver of the
     * stored message.
     */
    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    /**
     * The phone is "+" followed by the uid without its first three characters, so
     * "uid919800000001" gives "+919800000001". The status is "status of " followed by the name.
     */
    private static void localUser(String uid, String name, String type) {
        TestSupport.storeUsers(new User(uid, "+" + uid.substring(3), "tok", name, null, "status of " + name, type));
    }

    private static View allUsersTab() {
        return TestSupport.tab(TestSupport.startMainScreen(), AllUsersFragment.class).getView();
    }

    @Test
    public void allUsers_listsMatchedContactsByNameWithTheirStatus_andAnAvatarTapShowsThePicture() {
        localUser("uid919800000001", "Bala", "contact_user");
        localUser("uid919812345678", "Asha", "contact_user");
        localUser("uid917000000000", "Zed", "unknown_user");
        localUser(myUid, null, "self_user");
        // A message from Asha to the signed-in user, stored beside the users. The row still shows
        // her status, not this message.
        TestSupport.storeMessages(new ChatMessage(0, "a", "b",
                "uid919812345678", myUid, "hello", 1L, "10:00 AM", null, null, "uid919812345678", false, "sent", "text"));

        RecyclerView list = allUsersTab().findViewById(R.id.recycler_view_all_user_listing);

        // Only two rows: Zed is an unknown_user and the self user is excluded.
        assertEquals(2, list.getAdapter().getItemCount());
        View asha = row(list, 0);
        assertEquals("Asha", text(asha, R.id.text_view_username));
        assertEquals("status of Asha", text(asha, R.id.text_view_last_msg));
        assertEquals("Bala", text(row(list, 1), R.id.text_view_username));

        // With nothing selected, tapping the avatar must show the user placeholder and must not
        // start a selection.
        asha.findViewById(R.id.my_image_view).performClick();
        TestSupport.idle();

        assertEquals(R.drawable.user, TestSupport.shownPlaceholder());
        assertEquals(0, ((UserListAdapter) list.getAdapter()).getSelectedCount());
    }

    @Test
    public void onlyUnknownUsers_showsNoUsers() {
        localUser("uid917000000000", "Zed", "unknown_user");

        TextView empty = allUsersTab().findViewById(R.id.no_users);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Users", empty.getText().toString());
    }

    @Test
    public void reloadThatFindsNoUsers_leavesNoOldRowsToTap() {
        localUser("uid919812345678", "Asha", "contact_user");
        AllUsersFragment tab = TestSupport.tab(TestSupport.startMainScreen(), AllUsersFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view_all_user_listing);
        assertEquals(1, list.getAdapter().getItemCount());

        // Asha is stored again as unknown_user before the refresh, which leaves nobody to list.
        localUser("uid919812345678", "Asha", "unknown_user");
        tab.onRefresh();
        TestSupport.idle();

        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_users).getVisibility());
        // Either outcome passes: the adapter is removed, or it remains with no rows.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }
}

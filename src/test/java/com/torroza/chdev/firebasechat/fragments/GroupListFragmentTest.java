/*
 * Robolectric tests of the groups tab on the main screen. Each test seeds groups and group
 * messages through TestSupport, then calls groupsTab, which starts UserListingActivity, selects
 * tab 2 and returns the list fragment's view. Rows are read with TestSupport's row and text
 * helpers. The tests check ordering by last message time, the unread badge, the last-message
 * preview, the empty state, the avatar preview and the intent that opens a group chat.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torroza.chdev.ks.firebasechat.TestSupport.row;
import static com.torroza.chdev.ks.firebasechat.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {

    private String myUid;
    private UserListingActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    /**
     * The stored lastMsgTime drives the row order, newest first, so "Work" (300) sorts above
     * "Trip" (100).
     */
    private static Group localGroup(String key, String name, long lastMsgTime) {
        Group group = TestSupport.group(key, name, lastMsgTime);
        TestSupport.storeGroups(group);
        return group;
    }

    /**
     * The timestamp is System.nanoTime, so later calls produce newer messages. An unread message
     * counts toward the badge, and a non-null localFile turns the preview into "Media File".
     */
    private void groupMessage(String key, String text, String localFile, boolean read) {
        TestSupport.storeMessages(new ChatMessage(0, "a", null,
                "uid919812345678", key, text, System.nanoTime(), "10:00 AM", null, localFile, key, read, "sent", "text"));
    }

    /**
     * This starts the activity, so seed data must be stored before it is called; it also sets the
     * activity field the intent checks use.
     */
    private View groupsTab() {
        activity = TestSupport.startMainScreen();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSupport.idle();
        return TestSupport.tab(activity, GroupListFragment.class).getView();
    }

    @Test
    public void groups_newestFirstWithBadgeAndLastMessage_andATapOpensTheGroupChat() {
        localGroup(myUid + "-a", "Trip", 100);
        Group work = localGroup(myUid + "-b", "Work", 300);
        groupMessage(myUid + "-a", "map", "/sdcard/map.png", true);
        groupMessage(myUid + "-b", "ok", null, false);

        RecyclerView list = groupsTab().findViewById(R.id.recycler_view_all_user_listing);

        View first = row(list, 0);
        assertEquals("Work", text(first, R.id.text_view_username));
        assertEquals("ok", text(first, R.id.text_view_last_msg));
        assertEquals("1", text(first, R.id.text_unread_msg));
        View second = row(list, 1);
        assertEquals("Trip", text(second, R.id.text_view_username));
        // Trip's last message has a local file, so its preview shows "Media File" instead of its
        // text "map"; it has no unread messages, so its badge is hidden.
        assertEquals("Media File", text(second, R.id.text_view_last_msg));
        assertEquals(View.GONE, second.findViewById(R.id.text_unread_msg).getVisibility());

        first.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        // Opening a group passes the fragment name "group_chat_fragment" and the Group as the
        // serializable "groups" inside the "bundle" extra, and finishes the listing.
        assertEquals("group_chat_fragment", next.getStringExtra("fragment"));
        assertEquals(work.groupChildName, ((Group) next.getBundleExtra("bundle").getSerializable("groups")).groupChildName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void groupAvatarTap_showsTheGroupPlaceholderFullSize() {
        localGroup(myUid + "-a", "Trip", 100);
        RecyclerView list = groupsTab().findViewById(R.id.recycler_view_all_user_listing);

        // Tapping the avatar shows the group placeholder full size and starts no activity.
        row(list, 0).findViewById(R.id.my_image_view).performClick();
        TestSupport.idle();

        assertEquals(R.drawable.group_grey_128, TestSupport.shownPlaceholder());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noGroups_showsNoGroups() {
        TextView empty = groupsTab().findViewById(R.id.no_groups);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Groups", empty.getText().toString());
    }

    @Test
    public void groupWithoutMessages_showsNoOtherGroupsLastMessage() {
        // Groups g10 to g29 get times 90 down to 71, each with a message, and "Zed" at time 1 has
        // none, so Zed sorts last at position 20. Scrolling 20 × 200 px brings it on screen in a
        // holder that may have been bound to another group, so its preview must be cleared to "".
        for (int i = 10; i < 30; i++) {
            localGroup(myUid + "-g" + i, "G" + i, 100 - i);
            groupMessage(myUid + "-g" + i, "hi " + i, null, true);
        }
        localGroup(myUid + "-z", "Zed", 1);
        RecyclerView list = groupsTab().findViewById(R.id.recycler_view_all_user_listing);
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 200);
        }
        TestSupport.idle();

        View zed = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("Zed", text(zed, R.id.text_view_username));
        assertEquals("", text(zed, R.id.text_view_last_msg));
    }
}

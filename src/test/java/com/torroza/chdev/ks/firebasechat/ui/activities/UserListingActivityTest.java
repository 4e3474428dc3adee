/*
 * Robolectric tests of the main screen with a phone user signed in. They cover the toolbar number
 * and the three tabs, and the rebuild of the tabs when the "StroriesUpdated" string is posted on
 * the default EventBus. They also check presence and lastSeen in the stubbed database, and the
 * menu items that open screens, a share chooser or a contact refresh. Every test signs in the same
 * number, so myUid is always "uid919876543210". The auth and database stubs are process-wide
 * singletons, which is why setUp resets them first.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.firebase.database.FirebaseDatabase;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserListingActivityTest {

    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    @Test
    public void mainScreen_showsOwnNumberAndTheThreeTabs_andAStoriesPushRebuildsThem() {
        UserListingActivity activity = TestSupport.startMainScreen();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("+919876543210", toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText().toString());
        assertEquals("All Users", tabs.getTabAt(1).getText().toString());
        assertEquals("Groups", tabs.getTabAt(2).getText().toString());

        ViewPager pager = activity.findViewById(R.id.view_pager_user_listing);
        PagerAdapter before = pager.getAdapter();
        // Keep this spelling as it is. The assertions below expect this exact text back as a
        // toast, and a new adapter instance with the same three tabs.
        EventBus.getDefault().post("StroriesUpdated");
        // Stub database and task callbacks are posted to the main looper, so their effects appear
        // only after idling.
        TestSupport.idle();

        assertEquals("StroriesUpdated", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, pager.getAdapter());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Groups", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void presence_isTrueWhileUp_andLastSeenIsSetWhenTheConnectionGoes() {
        TestSupport.startMainScreen();
        assertEquals(Boolean.TRUE, TestSupport.readDatabase("presence/" + myUid));
        assertNull(TestSupport.readDatabase("lastSeen/" + myUid));

        // Read before going offline. The stub fills a ServerValue.TIMESTAMP from
        // System.currentTimeMillis at write time, so lastSeen must be at least this.
        long before = System.currentTimeMillis();
        // The stub's goOffline applies the recorded onDisconnect writes at once and sets
        // .info/connected false.
        FirebaseDatabase.getInstance().goOffline();
        TestSupport.idle();

        assertNull(TestSupport.readDatabase("presence/" + myUid));
        // The stub stores whole numbers as Long, which is why this cast holds.
        assertTrue((Long) TestSupport.readDatabase("lastSeen/" + myUid) >= before);
    }

    @Test
    public void closedMainScreen_writesNoMorePresence() {
        // Destroyed before the connected flag flips, so a presence write below could only come
        // from a listener the activity left registered.
        TestSupport.startActivity(UserListingActivity.class, null).pause().stop().destroy();
        FirebaseDatabase.getInstance().goOffline();

        // Going from false (set by goOffline) to true is a change. The stub's value listeners fire
        // only on a change, so any live listener would be triggered.
        TestSupport.database(".info/connected").setValue(true);
        TestSupport.idle();

        assertNull(TestSupport.readDatabase("presence/" + myUid));
    }

    @Test
    public void profileStatusAndStarredMenus_openTheirScreens() {
        UserListingActivity activity = TestSupport.startMainScreen();
        int[] items = {R.id.action_profile, R.id.action_status, R.id.action_starred_message};
        String[] screens = {"profile_fragment", "status_fragment", "star_fragment"};

        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity takes the Intent off the queue, so each pass sees only the
            // one its own click started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(screens[i], next.getStringExtra("fragment"));
        }
    }

    @Test
    public void inviteMenu_opensAShareChooserWithTheInvitation() {
        UserListingActivity activity = TestSupport.startMainScreen();

        shadowOf(activity).clickMenuItem(R.id.action_invitelink);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the share Intent it offers in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/invite\nJoin me on Firebase Chat!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshMenu_storesAContactWhoJoinedSince() throws Exception {
        GlobalArea.contactNumbers.add("9812345678");
        GlobalArea.contactNames.put("9812345678", "Asha");
        UserListingActivity activity = TestSupport.startMainScreen();
        // Added only after the screen has started, so this user exists remotely but not yet
        // locally. The contact list holds the number without "+91".
        TestSupport.remoteUsers(new User("uid919812345678", "+919812345678", "tok", null, null, "Hi", "self_user"));

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestSupport.idle();

        User stored = new UserDetailDao(activity).findByUid("uid919812345678");
        assertNotNull(stored);
        assertEquals("Asha", stored.displayName);
        // The stored row is expected to take its name from the contact list and the type
        // "contact_user", instead of the remote "self_user".
        assertEquals("contact_user", stored.userType);
    }
}

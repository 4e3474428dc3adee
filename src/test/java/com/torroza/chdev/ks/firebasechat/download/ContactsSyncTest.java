/*
 * Checks the sync of contacts and groups against a phone book served by TestSupport.DeviceProvider
 * and against users and groups written to the Firebase database. The tests look at which remote
 * users become local contacts, which groups and members are stored, and how a rename is applied on
 * a second sync. Each test resets services and signs in as +919876543210 first, so myUid owns
 * every group path. The first test runs the sync through the splash screen; the others call the
 * sync steps directly through sync.
 */
package com.torroza.chdev.ks.firebasechat.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.ContactsContract;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String myUid;
    /** The device's phone book: rows of number and name. */
    private TestSupport.DeviceProvider phoneBook;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        // The sign-in comes before the provider is registered; the phone book starts empty and
        // each test fills it through contact.
        myUid = TestSupport.signIn("+919876543210").getUid();
        phoneBook = TestSupport.provide(ContactsContract.AUTHORITY, new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
    }

    private void contact(String number, String name) {
        // Adds to the live rows list, so any later query sees the row.
        phoneBook.rows.add(new Object[]{number, name});
    }

    private static void remoteUser(String uid, String phone) {
        // The phone number ends up as a group member's email and the token as tok-<uid>, as the
        // first test asserts.
        TestSupport.remoteUsers(new User(uid, phone, "tok-" + uid, null, null, "status " + uid, "self_user"));
    }

    @Test
    public void launch_storesPhoneBookUsersAsContacts_andMyGroupsWithTheirMembers() throws Exception {
        // The formatted number has the same digits as +919812345678, and the test expects it to
        // match that user.
        contact("+91 (98123) 456-78", "Asha");
        remoteUser(myUid, "+919876543210");
        remoteUser("uid919812345678", "+919812345678");
        // This user is not in the phone book: it is not stored as a contact, but it is stored as a
        // group member with phone and token from its user record.
        remoteUser("uid917000000000", "+917000000000");
        // The group key joins member uids with "-", and one member is expected per uid, three
        // here.
        Group group = new Group(myUid + "-uid919812345678-uid917000000000", "Trip", "file:/pic");
        TestSupport.database("groups/" + myUid + "/" + group.groupChildName).setValue(group);

        // The splash waits, then its routing runs the sync; the asserts read only the local DAOs.
        TestSupport.startSplashAndWait();

        UserDetailDao users = new UserDetailDao(context);
        User asha = users.findByUid("uid919812345678");
        assertEquals("Asha", asha.displayName);
        assertEquals("contact_user", asha.userType);
        assertNull(users.findByUid("uid917000000000"));
        // The signed-in user is never stored as a contact.
        assertNull(users.findByUid(myUid));

        Group stored = new GroupDao(context).findByChildName(group.groupChildName);
        assertEquals("Trip", stored.groupName);
        assertEquals("file:/pic", stored.groupPic);
        List<GroupUser> members = new GroupUserDetailDao(context).findByGroupIdOrderByName(group.groupChildName);
        assertEquals(3, members.size());
        GroupUser stranger = new GroupUserDetailDao(context).findByUidAndGroup("uid917000000000", group.groupChildName);
        assertEquals("+917000000000", stranger.email);
        assertEquals("tok-uid917000000000", stranger.firebaseToken);
        assertEquals("Asha", new GroupUserDetailDao(context).findByUidAndGroup("uid919812345678", group.groupChildName).displayName);
    }

    /**
     * The same three steps in this order, then an idle, so that work they posted to the main
     * looper finishes before the asserts.
     */
    private static void sync(Context context) {
        GlobalArea.getContacts(context);
        GroupUsersLoader loader = new GroupUsersLoader(context);
        loader.loadContacts();
        loader.loadGroups();
        TestSupport.idle();
    }

    @Test
    public void sync_matchesOnlyNumbersOverNineCharactersOfOthers_andARenamedContactUpdatesUserAndMembership() throws Exception {
        // "98123 45678" has ten digits and matches. "912345678" has only nine characters and is
        // not matched to +91912345678. The user's own number is not stored as a contact.
        contact("98123 45678", "Asha");
        contact("912345678", "Short");
        contact("+919876543210", "Me");
        remoteUser(myUid, "+919876543210");
        remoteUser("uid919812345678", "+919812345678");
        remoteUser("uid91912345678", "+91912345678");
        // A user with no phone number is skipped, and the sync does not fail.
        TestSupport.remoteUsers(new User("uidnomail", null, null, null, null, null, null));
        Group group = new Group(myUid + "-uid919812345678", "Pair", null);
        TestSupport.database("groups/" + myUid + "/" + group.groupChildName).setValue(group);
        sync(context);

        UserDetailDao users = new UserDetailDao(context);
        assertEquals("Asha", users.findByUid("uid919812345678").displayName);
        assertNull(users.findByUid("uid91912345678"));
        assertNull(users.findByUid(myUid));
        assertNull(users.findByUid("uidnomail"));

        // The second sync, with the contact renamed, must update the stored user and the
        // membership rather than add rows, so the group still has two members.
        phoneBook.rows.clear();
        contact("9812345678", "Asha K");
        sync(context);

        assertEquals("Asha K", users.findByUid("uid919812345678").displayName);
        GroupUserDetailDao members = new GroupUserDetailDao(context);
        assertEquals("Asha K", members.findByUidAndGroup("uid919812345678", group.groupChildName).displayName);
        assertEquals(2, members.findByGroupIdOrderByName(group.groupChildName).size());
    }

    @Test
    public void groupSync_skipsAMemberWithNoUserRecord_andARenamedGroupIsUpdated() throws Exception {
        remoteUser(myUid, "+919876543210");
        // uidghost has no user record, so only the owner becomes a member.
        Group group = new Group(myUid + "-uidghost", "Old", null);
        TestSupport.database("groups/" + myUid + "/" + group.groupChildName).setValue(group);
        sync(context);
        group.groupName = "New";
        TestSupport.database("groups/" + myUid + "/" + group.groupChildName).setValue(group);
        sync(context);

        assertEquals("New", new GroupDao(context).findByChildName(group.groupChildName).groupName);
        // The renamed group is updated in place, not stored a second time.
        assertEquals(1, new GroupDao(context).getAllGroupsByLastMsgTime().size());
        List<GroupUser> members = new GroupUserDetailDao(context).findByGroupIdOrderByName(group.groupChildName);
        assertEquals(1, members.size());
        assertEquals(myUid, members.get(0).uid);
    }
}

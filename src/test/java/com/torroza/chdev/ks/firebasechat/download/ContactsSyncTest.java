package com.torroza.chdev.ks.firebasechat.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    /** The device's phone book: rows of number and name. */
    public static class PhoneBook extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
        PhoneBook.rows.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    private static void contact(String number, String name) {
        PhoneBook.rows.add(new Object[]{number, name});
    }

    private void remoteUser(String uid, String phone) {
        db.child("users").child(uid).setValue(new User(uid, phone, "tok-" + uid, null, null, "status " + uid, "self_user"));
    }

    private void launchApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void launch_storesPhoneBookUsersAsContacts_andMyGroupsWithTheirMembers() throws Exception {
        contact("98123 45678", "Asha");
        remoteUser(myUid, "+919876543210");
        remoteUser("uid919812345678", "+919812345678");
        remoteUser("uid917000000000", "+917000000000");
        Group group = new Group(myUid + "-uid919812345678-uid917000000000", "Trip", "file:/pic");
        db.child("groups").child(myUid).child(group.groupChildName).setValue(group);

        launchApp();

        UserDetailDao users = new UserDetailDao(context);
        User asha = users.findByUid("uid919812345678");
        assertEquals("Asha", asha.displayName);
        assertEquals("contact_user", asha.userType);
        assertNull(users.findByUid("uid917000000000"));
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

    private static void sync(Context context) {
        GlobalArea.getContacts(context);
        GroupUsersLoader loader = new GroupUsersLoader(context);
        loader.stop();
        loader.start();
        TestSupport.idle();
    }

    @Test
    public void sync_matchesOnlyNumbersOverNineCharactersOfOthers_andARenamedContactUpdatesUserAndMembership() throws Exception {
        contact("98123 45678", "Asha");
        contact("912345678", "Short");
        contact("+919876543210", "Me");
        remoteUser(myUid, "+919876543210");
        remoteUser("uid919812345678", "+919812345678");
        remoteUser("uid91912345678", "+91912345678");
        db.child("users").child("uidnomail").setValue(new User("uidnomail", null, null, null, null, null, null));
        Group group = new Group(myUid + "-uid919812345678", "Pair", null);
        db.child("groups").child(myUid).child(group.groupChildName).setValue(group);
        sync(context);

        UserDetailDao users = new UserDetailDao(context);
        assertEquals("Asha", users.findByUid("uid919812345678").displayName);
        assertNull(users.findByUid("uid91912345678"));
        assertNull(users.findByUid(myUid));
        assertNull(users.findByUid("uidnomail"));

        PhoneBook.rows.clear();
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
        Group group = new Group(myUid + "-uidghost", "Old", null);
        db.child("groups").child(myUid).child(group.groupChildName).setValue(group);
        sync(context);
        group.groupName = "New";
        db.child("groups").child(myUid).child(group.groupChildName).setValue(group);
        sync(context);

        assertEquals("New", new GroupDao(context).findByChildName(group.groupChildName).groupName);
        assertEquals(1, new GroupDao(context).getAllGroupsByLastMsgTime().size());
        List<GroupUser> members = new GroupUserDetailDao(context).findByGroupIdOrderByName(group.groupChildName);
        assertEquals(1, members.size());
        assertEquals(myUid, members.get(0).uid);
    }
}

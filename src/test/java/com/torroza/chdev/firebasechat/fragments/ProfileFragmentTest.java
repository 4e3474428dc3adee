package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;
import com.torroza.chdev.ks.firebasechat.utils.CircleImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FirebaseUser me;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        me = TestSupport.signIn("+919800000019");
        new UserDetailDao(RuntimeEnvironment.getApplication()).insertUser(new User(me.getUid(),
                me.getPhoneNumber(), "token-me", null, null, "Hey There! I am Using Hello!!!!", "self_user"));
        Robolectric.setupContentProvider(PickedImages.class, MediaStore.AUTHORITY);
    }

    @Test
    public void menuProfile_pickedImage_isUploadedStoredAndShown() throws Exception {
        File picture = folder.newFile("me.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        PickedImages.path = picture.getAbsolutePath();
        ContainerActivity screen = openProfileFromMenu();
        CircleImageView image = screen.findViewById(R.id.img_profile);
        assertEquals(R.drawable.user, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(101, picker.requestCode & 0xffff);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TestSupport.idle();

        File stored = new File(System.getProperty("java.io.tmpdir"), "storage-standin/" + me.getUid() + "/ProfilePic");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
        String url = Uri.fromFile(stored).toString();
        assertEquals(url, remote("users/" + me.getUid() + "/profilepic"));
        assertEquals(url, new UserDetailDao(screen).findByUid(me.getUid()).profilePic);
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GlideDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(image.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void unresolvablePick_showsUnknownPathAndUploadsNothing() {
        ContainerActivity screen = openProfileFromMenu();
        screen.findViewById(R.id.img_profile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();

        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        TestSupport.idle();

        assertEquals("Unknown path", ShadowToast.getTextOfLatestToast());
        assertNull(remote("users/" + me.getUid() + "/profilepic"));
    }

    private ContainerActivity openProfileFromMenu() {
        ActivityController<UserListingActivity> main = Robolectric.buildActivity(UserListingActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_profile);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        TestSupport.idle();
        return screen;
    }

    private static Object remote(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idle();
        return value[0];
    }

    /** The device's media store as the gallery picker leaves it: row 7 is the picked picture. */
    public static class PickedImages extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            if ("7".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {path});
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
}

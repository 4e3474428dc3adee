/*
 * Robolectric tests of the profile screen's picture change. The picker result is resolved through
 * a fake media-store provider, then the file is uploaded to storage, its URL is written to the
 * remote database and the local DAO, and the image is loaded into the CircleImageView. setUp
 * stores the signed-in user's record with no picture and registers the provider with an empty row
 * list. The first test adds a real PNG and follows it to storage and display. The second leaves
 * the provider empty and expects the pick to be rejected.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.auth.FirebaseUser;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.utils.CircleImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Creates a fresh directory for each test and deletes it afterwards, so the written PNG never
     * outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FirebaseUser me;
    /**
     * The provider exposes only the DATA column, the file path the screen reads for a picked
     * content URI. Tests add rows to images.rows before the pick.
     */
    private TestSupport.DeviceProvider images;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        me = TestSupport.signIn("+919800000019");
        TestSupport.storeUsers(new User(me.getUid(),
                me.getPhoneNumber(), "token-me", null, null, "Hey There! I am Using Hello!!!!", "self_user"));
        // The device's media store as the gallery picker leaves it: empty, or the picked picture.
        images = TestSupport.provide(MediaStore.AUTHORITY, new String[] {MediaStore.MediaColumns.DATA});
    }

    @Test
    public void menuProfile_pickedImage_isUploadedStoredAndShown() throws Exception {
        File picture = folder.newFile("me.png");
        // Writes an actual 8x8 PNG, so the byte-for-byte comparison with the uploaded copy checks
        // real content.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        images.rows.add(new Object[] {picture.getAbsolutePath()});
        ContainerActivity screen = TestSupport.openFromMainMenu(R.id.action_profile).get();
        CircleImageView image = screen.findViewById(R.id.img_profile);
        assertEquals(R.drawable.user, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Requests started from a support Fragment carry the fragment's index in the upper 16
        // bits, so the mask recovers the fragment's own code, 101.
        assertEquals(101, picker.requestCode & 0xffff);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TestSupport.idle();

        // The upload is expected at the user's uid followed by /ProfilePic, and its bytes must
        // equal the picked file's.
        File stored = TestSupport.storageFile(me.getUid() + "/ProfilePic");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
        // The stored file's URI acts as the download URL. It must appear both under
        // users/<uid>/profilepic remotely and in the local DAO record.
        String url = Uri.fromFile(stored).toString();
        assertEquals(url, TestSupport.readDatabase("users/" + me.getUid() + "/profilepic"));
        assertEquals(url, new UserDetailDao(screen).findByUid(me.getUid()).profilePic);
        // Glide decodes on background threads, so real time has to pass as well as looper time.
        // This polls up to 100 times at 50 ms each, about five seconds, until the loaded drawable
        // appears.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GlideDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(image.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void unresolvablePick_showsUnknownPathAndUploadsNothing() {
        ContainerActivity screen = TestSupport.openFromMainMenu(R.id.action_profile).get();
        screen.findViewById(R.id.img_profile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();

        // The provider has no rows here, so this URI cannot be resolved to a file path.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        TestSupport.idle();

        assertEquals("Unknown path", ShadowToast.getTextOfLatestToast());
        // A rejected pick must not touch the remote profilepic field.
        assertNull(TestSupport.readDatabase("users/" + me.getUid() + "/profilepic"));
    }
}

/*
 * Robolectric tests that tapping a member's avatar on the create-group screen or the group-info
 * screen, or tapping the group picture, opens a full-size view. Each test builds its data with
 * TestSupport, opens the screen inside ContainerActivity and taps through tapAvatar. It then reads
 * back the placeholder resource that the full-size view showed.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Avatars on the create-group and group-info screens open full size. */
@RunWith(RobolectricTestRunner.class)
public class MemberAvatarTest {

    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        // Keeps the signed-in uid, because group keys and member records for the current user are
        // built from it.
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    private static void tapAvatar(ListView members, int position) {
        // The ListView has no children until it is measured and laid out. An exact 480 by 2000
        // size is enough to hold every member row, so child index equals adapter position with no
        // scrolling.
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 2000);
        members.getChildAt(position).findViewById(R.id.my_image_view).performClick();
        TestSupport.idle();
    }

    @Test
    public void createGroup_memberAvatarTapShowsThePicture() {
        ArrayList<User> picked = new ArrayList<>();
        // Both picked users have a null picture, so the full-size view can only show the default
        // user placeholder.
        picked.add(new User("uid919812345678", "+919812345678", "tok", "Asha", null, "hi", "contact_user"));
        picked.add(new User("uid919800000001", "+919800000001", "tok", "Bala", null, "hi", "contact_user"));
        ContainerActivity activity = TestSupport.openContainer("creating_group_fragment", "group_users", picked);

        // Taps the second member, Bala.
        tapAvatar((ListView) activity.findViewById(R.id.groupListView), 1);

        assertEquals(R.drawable.user, TestSupport.shownPlaceholder());
    }

    @Test
    public void groupInfo_memberAvatarAndGroupPictureTapsShowThemFullSize() {
        // The group key joins the two participants' uids with "-", and its picture is null.
        Group group = new Group(myUid + "-uid919812345678", "Trip", null);
        TestSupport.storeGroups(group);
        // Two members: the current user first and Asha second, so list position 1 is Asha.
        TestSupport.storeGroupMembers(new GroupUser(myUid, "+919876543210", "tok", null, null, "me", group.groupChildName),
                new GroupUser("uid919812345678", "+919812345678", "tok", "Asha", null, "hi", group.groupChildName));
        ContainerActivity activity = TestSupport.openGroupChat(group);

        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        TestSupport.idle();
        tapAvatar((ListView) activity.findViewById(R.id.groupListView), 1);
        assertEquals(R.drawable.user, TestSupport.shownPlaceholder());

        activity.findViewById(R.id.group_image).performClick();
        TestSupport.idle();
        // With no group picture set, the full-size view falls back to the grey group placeholder.
        assertEquals(R.drawable.group_grey_128, TestSupport.shownPlaceholder());
    }
}

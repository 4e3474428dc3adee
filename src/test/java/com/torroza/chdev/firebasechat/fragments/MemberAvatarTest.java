package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Avatars on the create-group and group-info screens open full size (job 16). */
@RunWith(RobolectricTestRunner.class)
public class MemberAvatarTest {

    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    private static ContainerActivity container(String fragment, String key, java.io.Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragment", fragment).putExtra("bundle", bundle);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static int shownPlaceholder() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView picture = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    private static void tapAvatar(ListView members, int position) {
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 2000);
        members.getChildAt(position).findViewById(R.id.my_image_view).performClick();
        TestSupport.idle();
    }

    @Test
    public void createGroup_memberAvatarTapShowsThePicture() {
        ArrayList<User> picked = new ArrayList<>();
        picked.add(new User("uid919812345678", "+919812345678", "tok", "Asha", null, "hi", "contact_user"));
        picked.add(new User("uid919800000001", "+919800000001", "tok", "Bala", null, "hi", "contact_user"));
        ContainerActivity activity = container("creating_group_fragment", "group_users", picked);

        tapAvatar((ListView) activity.findViewById(R.id.groupListView), 1);

        assertEquals(R.drawable.user, shownPlaceholder());
    }

    @Test
    public void groupInfo_memberAvatarAndGroupPictureTapsShowThemFullSize() {
        Group group = new Group(myUid + "-uid919812345678", "Trip", null);
        new GroupDao(RuntimeEnvironment.getApplication()).insertGroup(group);
        GroupUserDetailDao members = new GroupUserDetailDao(RuntimeEnvironment.getApplication());
        members.insertGroupUser(new GroupUser(myUid, "+919876543210", "tok", null, null, "me", group.groupChildName));
        members.insertGroupUser(new GroupUser("uid919812345678", "+919812345678", "tok", "Asha", null, "hi", group.groupChildName));
        ContainerActivity activity = container("group_chat_fragment", "groups", group);

        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        TestSupport.idle();
        tapAvatar((ListView) activity.findViewById(R.id.groupListView), 1);
        assertEquals(R.drawable.user, shownPlaceholder());

        activity.findViewById(R.id.group_image).performClick();
        TestSupport.idle();
        assertEquals(R.drawable.group_grey_128, shownPlaceholder());
    }
}

package com.torroza.chdev.firebasechat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter2;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllUsersFragmentTest {

    private String myUid;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        myUid = TestSupport.signIn("+919876543210").getUid();
    }

    private static void localUser(String uid, String name, String type) {
        new UserDetailDao(RuntimeEnvironment.getApplication())
                .insertUser(new User(uid, "+" + uid.substring(3), "tok", name, null, "status of " + name, type));
    }

    private static View allUsersTab() {
        UserListingActivity activity = Robolectric.buildActivity(UserListingActivity.class).setup().get();
        TestSupport.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllUsersFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no All Users tab");
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allUsers_listsMatchedContactsByNameWithTheirStatus_andAnAvatarTapShowsThePicture() {
        localUser("uid919800000001", "Bala", "contact_user");
        localUser("uid919812345678", "Asha", "contact_user");
        localUser("uid917000000000", "Zed", "unknown_user");
        localUser(myUid, null, "self_user");
        new ChatDetailDao(RuntimeEnvironment.getApplication()).saveOrUpdateChatDetail(new ChatMessage(0, "a", "b",
                "uid919812345678", myUid, "hello", 1L, "10:00 AM", null, null, "uid919812345678", false, "sent", "text"));

        RecyclerView list = allUsersTab().findViewById(R.id.recycler_view_all_user_listing);

        assertEquals(2, list.getAdapter().getItemCount());
        View asha = row(list, 0);
        assertEquals("Asha", text(asha, R.id.text_view_username));
        assertEquals("status of Asha", text(asha, R.id.text_view_last_msg));
        assertEquals("Bala", text(row(list, 1), R.id.text_view_username));

        asha.findViewById(R.id.my_image_view).performClick();
        TestSupport.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView picture = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.user, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((UserListAdapter2) list.getAdapter()).getSelectedCount());
    }

    @Test
    public void onlyUnknownUsers_showsNoUsers() {
        localUser("uid917000000000", "Zed", "unknown_user");

        TextView empty = allUsersTab().findViewById(R.id.no_users);

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Users", empty.getText().toString());
    }
}

/*
 * Main screen after sign-in: it shows chats, all users and groups as tabs in a ViewPager, and
 * records the user's presence and last-seen time in the Firebase Realtime Database. The options
 * menu offers profile, starred messages, status, invite, refresh and logout. onCreate binds views,
 * builds the pager and logout presenter, then starts presence tracking, and onDestroy removes the
 * presence listener. While the activity is resumed it is registered on the default EventBus; each
 * String event shows a toast and rebuilds the pager on the UI thread. Logout is confirmed in a
 * dialog, and its result comes back through the LogoutCallback methods.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.FragmentTabAdapter;
import com.torroza.chdev.ks.firebasechat.download.GroupUsersLoader;
import com.torroza.chdev.firebasechat.fragments.AllUsersFragment;
import com.torroza.chdev.firebasechat.fragments.GroupListFragment;
import com.torroza.chdev.firebasechat.fragments.UsersFragment;
import com.torroza.chdev.ks.firebasechat.dao.StoriesDao;
import com.torroza.chdev.ks.firebasechat.presenter.InviteLinkShare;
import com.torroza.chdev.ks.firebasechat.presenter.auth.LogoutCallback;
import com.torroza.chdev.ks.firebasechat.presenter.auth.LogoutPresenter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserListingActivity extends AppCompatActivity implements LogoutCallback {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Package-private so LogoutConfirmListener can call it; it stays null until setupViewPager
     * completes without an exception.
     */
    LogoutPresenter logoutManager;
    /**
     * Kept so that onDestroy can detach the same listener from the same query.
     */
    private Query connectedRef;
    private ValueEventListener presenceListener;

    /**
     * Entry point used by the splash screen; it starts the activity from the caller's context and
     * passes no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, UserListingActivity.class);
        context.startActivity(starter);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager_user_listing);
    }

    /**
     * Requires a signed-in user. With none, getCurrentUser() returns null, and onCreate catches
     * the resulting exception and shows a toast.
     */
    private void initPresence() {
        final String userUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // .info/connected is the client's own connection-state flag, true while it is connected to
        // the database server.
        connectedRef = ref.child(".info/connected");
        final DatabaseReference presenceRef = ref.child("/presence/" + userUid);

        // Server timestamp stored under lastSeen/<uid>
        ref.child("lastSeen").child(userUid).onDisconnect().setValue(ServerValue.TIMESTAMP);

        // A new listener is registered on every onCreate, and it holds a reference to this
        // activity, so onDestroy removes it.
        presenceListener = connectedRef.addValueEventListener(new PresenceListener(this, presenceRef));
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(R.string.logout, new LogoutConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
        builder.show();
    }

    /**
     * Each of these menu screens opens the same ContainerActivity; the "fragment" extra string
     * selects which screen it shows.
     */
    private void openProfile() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment", "profile_fragment");
        startActivity(intent);
    }

    private void openStarredMessages() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment", "star_fragment");
        startActivity(intent);
    }

    private void openStatus() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("fragment", "status_fragment");
        startActivity(intent);
    }

    /**
     * Titles the bar with the signed-in user's phone number. It runs on every setupViewPager call,
     * so rebuilding the pager also refreshes the title.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            toolbar.setSubtitle("hello");

        }

    }

    /**
     * Logout succeeded: the user returns to phone authentication, and this activity finishes so it
     * is not left on the back stack.
     */
    @Override
    public void onSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(UserListingActivity.this, PhoneAuthActivity.class));
        finish();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Rebuilds the whole tab set with a new adapter on each call, whether from onCreate or a push
     * event. Any exception is only printed, and the remaining steps are skipped, including the
     * creation of logoutManager.
     */
    public void setupViewPager() {
        try {
            setupToolbar();
            pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(UsersFragment.newInstance("type_chats"), "Chats");

            pagerAdapter.addFragment(new AllUsersFragment(), "All Users");
            pagerAdapter.addFragment(new GroupListFragment(), "Groups");
            new StoriesDao(this);
            viewPager.setAdapter(pagerAdapter);

            // Tabs are generated from the adapter's page titles, so this call has to follow
            // setAdapter.
            tabLayout.setupWithViewPager(viewPager);
            logoutManager = new LogoutPresenter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_listing);
        // Views are bound first because setupViewPager reads viewPager and tabLayout.
        bindViews();
        setupViewPager();
        try {
            initPresence();
        } catch (Exception e) {
            Log.e("error:",e.toString());
            Toast.makeText(UserListingActivity.this,"exception occured",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initPresence failed before registering, in which case there is nothing to
        // detach.
        if (presenceListener != null) {
            connectedRef.removeEventListener(presenceListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_listing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_profile:
                openProfile();
                break;
            case R.id.action_invitelink:
                new InviteLinkShare().share(UserListingActivity.this);
                break;
            case R.id.action_logout:
                showLogoutDialog();
                break;
            case R.id.action_starred_message:
                openStarredMessages();
                break;
            case R.id.action_refresh:
                // A fresh loader loads contacts and then groups, in the same order SplashRunnable
                // uses.
                GroupUsersLoader groupUsersLoader = new GroupUsersLoader(UserListingActivity.this);
                groupUsersLoader.loadContacts();
                groupUsersLoader.loadGroups();
                break;
            case R.id.action_status:
                openStatus();
                break;


        }

        // True is returned for every item, including IDs not handled above.
        return true;
    }


    /**
     * Pairs with onResume: the main-page flag is turned off and the EventBus registration is
     * dropped, so push events reach this screen only while it is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FirebaseChatMainApp.setMainPageOpen(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers on the posting thread by default, so the UI work is handed to
     * runOnUiThread.
     */
    @Subscribe
    public void onPushNotificationEvent(String notificationType) {
        UserListingActivity.this.runOnUiThread(new PushEventRunnable(this,notificationType));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseChatMainApp.setMainPageOpen(true);
        EventBus.getDefault().register(this);
    }




}

/*
 * Hosts a single fragment in main_content_frame, chosen by the launching intent: onCreate sets up
 * the toolbar, then reads the "fragment" string extra and the matching show method replaces the
 * frame's content with a new fragment, passing the "bundle" extra as its arguments where that
 * screen takes one. Chat and group chat fragments are added under the tags "chat" and "group_chat"
 * so that onBackPressed can find them later and hand the back press to them instead of closing the
 * activity. The toolbar's Up arrow goes through the same back handling.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.firebasechat.fragments.ChatFragment;
import com.torroza.chdev.firebasechat.fragments.ProfileFragment;
import com.torroza.chdev.firebasechat.fragments.StarredChatsFragment;
import com.torroza.chdev.firebasechat.fragments.CreateGroupFragment;
import com.torroza.chdev.firebasechat.fragments.StatusFragment;
import com.torroza.chdev.firebasechat.fragments.ForwardFragment;
import com.torroza.chdev.firebasechat.fragments.GroupChatFragment;
import com.torroza.chdev.firebasechat.fragments.GroupInfoFragment;

public class ContainerActivity extends AppCompatActivity {

    /**
     * Set in setupToolbar; stays null if the activity has no support action bar.
     */
    ActionBar actionBar;

    private void showChatFragment(Bundle data) {

        Fragment fragment = new ChatFragment();
        fragment.setArguments(data);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "chat" tag must match the lookup in onBackPressed; without it a back press would
        // skip leaveChat and fall through to the default handling. None of the transactions in
        // this class add to the back stack, so replacing a fragment does not keep the previous
        // one.
        transaction.replace(R.id.main_content_frame, fragment, "chat");
        transaction.commit();
    }

    private void showCreatingGroupFragment(Bundle data) {
        Fragment fragment = new CreateGroupFragment();
        fragment.setArguments(data);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a tag, so onBackPressed cannot find this fragment and back from it falls
        // through to super.onBackPressed.
        transaction.replace(R.id.main_content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // findFragmentByTag returns null when no fragment has the tag, and casting null is
        // allowed, so each lookup below needs its null check before isVisible.
        ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chat");
        GroupChatFragment groupChatFragment = (GroupChatFragment) getSupportFragmentManager().findFragmentByTag("group_chat");

        GroupInfoFragment infoFragment = (GroupInfoFragment) getSupportFragmentManager().findFragmentByTag("group_info");
        ForwardFragment forwardFragment=(ForwardFragment)getSupportFragmentManager().findFragmentByTag("forward_screen");
        // The group info and forward screens are checked first, so when either is visible, back
        // pops the back stack instead of reaching the chat handlers below.
        if((infoFragment != null && infoFragment.isVisible())|| (forwardFragment != null && forwardFragment.isVisible()))
        {
            getSupportFragmentManager().popBackStack();
        }
        else if (fragment != null && fragment.isVisible()) {
            // The chat fragment decides what back does here; the activity does not finish itself
            // on this path.
            fragment.leaveChat();
        } else if (groupChatFragment != null && groupChatFragment.isVisible()) {
            groupChatFragment.openUserListing();
        } else {
            // The default behavior runs only when none of the four tagged fragments is visible,
            // for example on the profile, status or starred screens.
            super.onBackPressed();
        }


    }

    private void showGroupChatFragment(Bundle data) {
        Fragment fragment = new GroupChatFragment();
        fragment.setArguments(data);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment, "group_chat");
        transaction.commit();
    }

    private void showRequestedFragment() {
        String fragment = getIntent().getStringExtra("fragment");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing extra becomes "", which matches no case, so only the toolbar and an empty
        // frame are shown; an unknown name has the same result.
        switch (fragment != null ? fragment : "") {
            case "profile_fragment":
                showProfileFragment();
                break;
            case "status_fragment":
                showStatusFragment();
                break;
            case "star_fragment":
                showStarFragment();
                break;
            case "chat_fragment":
                // The bundle extra is passed through as is and may be null if the intent has no
                // "bundle" extra.
                showChatFragment(bundle);
                break;
            case "creating_group_fragment":
                showCreatingGroupFragment(bundle);
                break;
            case "group_chat_fragment":
                showGroupChatFragment(bundle);
                break;

        }
    }

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void showProfileFragment() {
        ProfileFragment fragment = new ProfileFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "profile" tag is not checked in onBackPressed, so back from this screen uses the
        // default handling.
        transaction.replace(R.id.main_content_frame, fragment, "profile");
        transaction.commit();
    }

    private void showStarFragment() {
        StarredChatsFragment fragment = new StarredChatsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment);
        transaction.commit();
    }

    private void showStatusFragment() {
        StatusFragment fragment = new StatusFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar();
        // Runs after setContentView because every show method replaces content in
        // main_content_frame, which comes from that layout.
        showRequestedFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow reuses onBackPressed, so it gets the same per-fragment handling as
                // the hardware back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Child listener on a Firebase node whose children map a user uid to a Boolean value. Each added
 * child's uid is looked up in the local user table. A known user is compared with the fragment's
 * own uid; an unknown one is fetched from Firebase through a UserDetailCallback that wraps this
 * listener. Changes, moves, removals and cancellation are ignored.
 */
package com.torroza.chdev.firebasechat.fragments;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.sql.SQLException;

class GroupTypingListener implements ChildEventListener {
    final GroupChatFragment chatFragment;

    GroupTypingListener(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // Null snapshots are skipped.
        if (dataSnapshot != null) {
            try {
                // The child's value is read as a Boolean and unboxed; activated is not used later
                // in this method.
                boolean activated = dataSnapshot.getValue(Boolean.class);
                // The child key is taken as the user's uid.
                final String uid = dataSnapshot.getKey();
                // The DAO is built on the application instance, so the lookup does not depend on
                // the fragment's activity.
                UserDetailDao finalLocalDatabase = new UserDetailDao(FirebaseChatMainApp.getInstance());
                User user = finalLocalDatabase.findByUid(uid);
                // Locally known users are compared with the current user's uid; unknown ones are
                // fetched and handled in UserDetailCallback.
                if (user != null) {
                    if (!user.uid.equals(chatFragment.userUid)) {

                    }
                } else {
                    // User not stored locally yet, fetch it from Firebase
                    GlobalArea.getUserFromFirebase(uid, new UserDetailCallback(this));
                }
            } catch (SQLException e) {
                // An SQLException from the lookup is only logged, and that snapshot is dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Later changes to a child's value produce no action; only the first add of each child is
     * handled.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

}

/*
 * Handles the one-time Firebase read of a single user for GroupUsersLoader. It turns the snapshot
 * into a User and passes it, with the group it belongs to, to the given GroupUserCallback, or
 * reports a failure message.
 */
package com.torroza.chdev.ks.firebasechat.download;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.presenter.GroupUserCallback;

class UserDetailListener implements ValueEventListener {
    final GroupUsersLoader owner;
    final GroupUserCallback listener;
    final Group group;

    UserDetailListener(GroupUsersLoader owner, GroupUserCallback listener, Group group) {
        this.owner=owner;
        this.listener=listener;
        this.group=group;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        User user=dataSnapshot.getValue(User.class);
        // getValue gives null when the node holds no data, so a missing uid is reported as a
        // failure rather than saved.
        if(user!=null){
            this.listener.onUserDetailLoaded(user,group);
        }
        else {
            this.listener.onGroupUsersFailure("could not get user");
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        this.listener.onGroupUsersFailure(databaseError.getMessage());
    }
}

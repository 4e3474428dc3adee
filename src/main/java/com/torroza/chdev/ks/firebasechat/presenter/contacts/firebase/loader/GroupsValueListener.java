/*
 * Turns the one-time snapshot of groups under the user's uid into Group objects and passes the
 * list to the loader's groupsListener.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import android.util.Log;

import com.google.firebase.database.ValueEventListener;

import com.torroza.chdev.ks.firebasechat.model.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listener that collects the groups of the current user
 */
class GroupsValueListener implements ValueEventListener {

    final FirebaseContactsLoader loader;

    GroupsValueListener(FirebaseContactsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
        Log.e("children count", String.valueOf(dataSnapshot.getChildrenCount()));

        // Each child is read as a Group. Children that map to null are skipped, so the list can be
        // shorter than the logged child count, or empty.
        Iterator groupChildren = dataSnapshot.getChildren().iterator();
        List<Group> groups = new ArrayList<>();
        if (groupChildren != null) {
            // iterate through the groups and add them to the new group list
            while (groupChildren.hasNext()) {
                Group newGroup = ((com.google.firebase.database.DataSnapshot) groupChildren.next()).getValue(Group.class);
                if (newGroup != null) {
                    Log.w("group name", newGroup.groupName);
                    groups.add(newGroup);
                }
            }
        }
        // Called even with an empty list, so the view learns there are no groups instead of
        // hearing nothing.
        loader.groupsListener.onGroupsLoaded(groups);
    }

    /**
     * A cancelled read calls no listener, so neither groups nor an error reach the presenter.
     */
    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
        // do nothing
    }
}

/*
 * Receives the list of groups built by GroupsValueListener, which may be empty.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import com.torroza.chdev.ks.firebasechat.model.Group;

import java.util.List;

public interface GroupsLoadedListener {
    void onGroupsLoaded(List<Group> groups);
}

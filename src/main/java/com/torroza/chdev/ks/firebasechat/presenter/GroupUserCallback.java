/*
 * A member load has two outcomes: success gives the user with its group, and failure gives a
 * message text.
 */
package com.torroza.chdev.ks.firebasechat.presenter;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;

/**
 * Result of loading one member of a group from users/<uid>.
 */
public interface GroupUserCallback {
    /**
     * The user was read; group is the group the member belongs to.
     */
    void onUserDetailLoaded(User user, Group group);
    /**
     * Gets readable text describing why the load failed.
     */
    void onGroupUsersFailure(String error);
}

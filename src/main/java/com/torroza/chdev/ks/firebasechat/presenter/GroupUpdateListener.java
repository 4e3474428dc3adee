/*
 * One callback whose only argument is the updated Group.
 */
package com.torroza.chdev.ks.firebasechat.presenter;

import com.torroza.chdev.ks.firebasechat.model.Group;

/**
 * Told when a group's name or picture has been written.
 */
public interface GroupUpdateListener {
    void onGroupUpdated(Group group);
}

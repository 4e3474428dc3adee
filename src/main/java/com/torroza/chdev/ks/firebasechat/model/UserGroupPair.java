/*
 * Holds a user and a group with a selection flag, which the two-argument constructor sets to
 * false; only the user and the group have getters.
 */
package com.torroza.chdev.ks.firebasechat.model;

public class UserGroupPair {
    private User user;
    private Group group;
    private boolean selected;

    public UserGroupPair(){}

    public UserGroupPair(User user, Group group)
    {
        this.user = user;
        this.group = group;
        this.selected = false;
    }

    public Group getGroup() {
        return group;
    }

    public User getUser() {
        return user;
    }
}

package com.torroza.chdev.ks.firebasechat.model;

/**
 * Wrapper class to provide a selectable wrapper for the user that helps in selectable activity's
 * work
 */
public class UserWrapper extends User {

    private User user;
    private boolean selected = false;

    /**
     * Copies the user's fields except lastMsgTime, which stays 0; getUser returns the original
     * instance.
     */
    public UserWrapper(User user, boolean selected) {
        super(user.uid, user.email, user.firebaseToken, user.displayName,user.profilePic,user.status,user.userType);
        this.user = user;
        this.selected = selected;
    }

    public void setSelected(boolean isSelected)
    {
        selected = isSelected;
    }

    public User getUser() {
        return user;
    }

    public boolean isSelected()
    {
        return selected;
    }
}

/*
 * Orders users by displayName, ignoring case, by upper-casing both names; a null name throws.
 */
package com.torroza.chdev.ks.firebasechat.model;

import java.util.Comparator;

class UserNameComparator implements Comparator<User> {
    @Override
    public int compare(User userChanged, User userTarget) {
        return userChanged.displayName.toUpperCase().compareTo(userTarget.displayName.toUpperCase());
    }
}

/*
 * Runs the group-picture picker when the edit-picture menu item is tapped, and takes the click for
 * itself.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.MenuItem;

class EditPictureMenuListener implements android.view.MenuItem.OnMenuItemClickListener {
    final GroupInfoFragment fragment;

    EditPictureMenuListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem) {
        fragment.pickImage();
        // Returning true marks the click as handled, so the system does no more with it.
        return true;
    }
}

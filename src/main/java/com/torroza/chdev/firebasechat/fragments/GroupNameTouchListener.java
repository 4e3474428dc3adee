package com.torroza.chdev.firebasechat.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drawable index 2 is the right-hand one. A right drawable must be set,
 * since its bounds are read.
 */
class GroupNameTouchListener implements android.view.View.OnTouchListener {
    final GroupInfoFragment fragment;

    GroupNameTouchListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Only a release on the right-hand compound drawable opens the rename dialog
        if(motionevent.getAction() != MotionEvent.ACTION_UP || motionevent.getRawX() < fragment.nameInput.getRight() - fragment.nameInput.getCompoundDrawables()[2].getBounds().width())
            return false;
        // Returning true consumes the release, so the field's own touch handling does not see it.
        fragment.showEditNameDialog(fragment.nameInput.getText().toString());
        return true;
    }
}

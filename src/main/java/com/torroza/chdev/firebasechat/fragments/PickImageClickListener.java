/*
 * Click handler for the group picture: it hands the tap to the fragment's pickImage, which checks
 * permission and opens the picker.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class PickImageClickListener implements View.OnClickListener {

    final CreateGroupFragment fragment;

    PickImageClickListener(CreateGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pickImage();
    }
}

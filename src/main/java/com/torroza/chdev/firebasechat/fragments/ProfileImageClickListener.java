/*
 * Starts the gallery pick from the fragment rather than the activity, so the fragment's own
 * onActivityResult receives the chosen image.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the image picker for the profile picture. The result comes back to
 * ProfileFragment.onActivityResult under request code 101.
 */
class ProfileImageClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    ProfileImageClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // ACTION_PICK on the external images URI lets the user choose one existing picture.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, 101);
    }
}

/*
 * When the account photo update succeeds, redraws the profile image, centre-cropped, from the
 * local file path that was sent. On failure the image is left as it was.
 */
package com.torroza.chdev.firebasechat.fragments;

import com.bumptech.glide.DrawableRequestBuilder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ProfileUpdateCompleteListener implements OnCompleteListener< Void > {

    final ProfileFragment fragment;
    /**
     * Local file path of the picked image, the same string given to setPhotoUri.
     */
    final String path;

    ProfileUpdateCompleteListener(ProfileFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onComplete(Task< Void > task) {
        if (task.isSuccessful()) {
            DrawableRequestBuilder load = com.bumptech.glide.Glide.with(fragment)
                    .load(path);
            load.centerCrop();
            load.into(fragment.profileImage);
        }
    }

}

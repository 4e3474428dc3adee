package com.torroza.chdev.firebasechat.fragments;

import b.a.a.f_2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Only a successful profile update loads the local image at path into profileImage. A failed one
 * leaves the view as it was.
 */
class ProfileUpdateCompleteListener implements OnCompleteListener< Void > {

    final ProfileFragment fragment;
    final String path;

    ProfileUpdateCompleteListener(ProfileFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onComplete(Task< Void > task) {
        if (task.isSuccessful()) {
            f_2 load = b.a.a.l.a(fragment)
                    .a(path);
            load.c();
            load.a(fragment.profileImage);
        }
    }

}

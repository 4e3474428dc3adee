/*
 * After the profile picture upload succeeds, records the download URL in three places: shared
 * preferences under ARG_PROFILE_URL, the local user row for the current uid, and
 * users/<uid>/profilepic in the Firebase database. If the metadata or its URL is missing, none of
 * these writes happen.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;

import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

import java.sql.SQLException;

class ProfilePicUploadSuccessListener implements OnSuccessListener< com.google.firebase.storage.UploadTask.TaskSnapshot > {

    final ProfileFragment fragment;

    ProfilePicUploadSuccessListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
        if (taskSnapshot.getMetadata() != null)
            if (taskSnapshot.getMetadata().getDownloadUrl() != null) {
                Uri uri = taskSnapshot.getMetadata().getDownloadUrl();
                new SharedPrefs(fragment.getActivity().getApplicationContext()).putString("ARG_PROFILE_URL",
                        uri.toString());
                User user = null;
                // If findByUid throws, updateProfilePic is skipped and the exception is only printed. The
                // remote write below still runs.
                try {
                    user = fragment.database.findByUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    user.profilePic = uri.toString();
                    fragment.database.updateProfilePic(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Because this write runs even after a failed local update, the remote URL can
                // change while the local row keeps the old one. The key is lowercase profilepic,
                // unlike the ProfilePic storage path.
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(
                        FirebaseAuth.getInstance().getCurrentUser().getUid()).child("profilepic")
                        .setValue(uri.toString());
            }
    }

}

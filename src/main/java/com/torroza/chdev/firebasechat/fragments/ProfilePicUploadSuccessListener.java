package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;

import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

import java.sql.SQLException;

/**
 * After the profile picture upload succeeds, stores the returned URI in shared preferences and
 * under "users"/uid/"profilepic".
 */
class ProfilePicUploadSuccessListener implements OnSuccessListener< b.b.a.b.j.a_2 > {

    final ProfileFragment fragment;

    ProfilePicUploadSuccessListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(b.b.a.b.j.a_2 taskSnapshot) {
        // If either level is null, nothing is stored at all.
        if (taskSnapshot.b() != null)
            if (taskSnapshot.b().f() != null) {
                Uri uri = taskSnapshot.b().f();
                new SharedPrefs(fragment.getActivity().getApplicationContext()).putString("ARG_PROFILE_URL",
                        uri.toString());
                User user = null;
                // If getUser throws, updateUser is skipped and the exception is only printed. The
                // remote write below still runs.
                try {
                    user = fragment.database.getUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    fragment.database.updateUser(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                b.b.a.a.g.a().b().a("users").a(
                        FirebaseAuth.getInstance().getCurrentUser().getUid()).a("profilepic")
                        .a((Object) uri.toString());
            }
    }

}

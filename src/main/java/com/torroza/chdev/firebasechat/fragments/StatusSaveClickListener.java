/*
 * Saves the status typed in StatusFragment. It needs a loaded user record and non-empty trimmed
 * input, so blank or whitespace-only text does nothing. It shows the progress dialog, stores the
 * trimmed text as the status, and writes the whole user object to the Realtime Database under
 * users/<uid>.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.app.ProgressDialog;
import android.view.View;

import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.google.firebase.auth.FirebaseAuth;

class StatusSaveClickListener implements View.OnClickListener{
        final StatusFragment fragment;
        final ProgressDialog dialog;
        final UserDetailDao userRepository;

        StatusSaveClickListener(StatusFragment statusfragment, ProgressDialog progressdialog, UserDetailDao userdetaildao)
        {
            this.fragment = statusfragment;
            this.dialog = progressdialog;
            this.userRepository = userdetaildao;
        }

        @Override
        public void onClick(View view)
        {
            if (fragment.user != null && fragment.statusInput.getText().toString().trim().length() > 0)
            {
                dialog.show();
                fragment.user.status = fragment.statusInput.getText().toString().trim();
                // Success and completion are handled by separate listeners. The completion
                // listener is activity-scoped, so it is removed if the activity stops before the
                // write finishes.
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(fragment.user).addOnSuccessListener(new StatusSavedListener(this)).addOnCompleteListener(fragment.getActivity(), new DismissDialogCompleteListener(this));
            }
        }
    }

/*
 * Finishes a group-picture upload. It takes the download URL from the upload result, saves it in
 * SharedPrefs, puts it into the group and sends the group through updateGroup.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;
import android.util.Log;

import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.android.gms.tasks.OnSuccessListener;

class UploadSuccessListener implements OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot> {
    final GroupInfoFragment fragment;

    UploadSuccessListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
        // Without metadata or a download URL the method returns and does not touch the group or
        // the progress dialog.
        if(taskSnapshot.getMetadata() != null && taskSnapshot.getMetadata().getDownloadUrl() != null) {
            Uri uri = taskSnapshot.getMetadata().getDownloadUrl();
            (new SharedPrefs(fragment.getActivity().getApplicationContext())).putString("groupPic", uri.toString());
            Log.d("download uri", uri.toString());
            if(fragment.group != null) {
                fragment.group.groupPic = uri.toString();
                // updateGroup writes the new picture to Firebase and ends in onGroupUpdated, which
                // dismisses the dialog.
                fragment.updateGroup(fragment.group);
            } else {
                // With no group to update, only the dialog is closed.
                fragment.progressDialog.dismiss();
            }
        }
    }
}

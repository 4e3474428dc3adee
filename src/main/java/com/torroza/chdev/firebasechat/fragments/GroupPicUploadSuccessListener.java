/*
 * Finishes group creation once the group picture upload succeeds. It reads the download URL from
 * the upload metadata, stores it in shared preferences and on the fragment, then builds the Group
 * and calls createGroup.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;
import android.util.Log;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.android.gms.tasks.OnSuccessListener;

class GroupPicUploadSuccessListener implements OnSuccessListener< com.google.firebase.storage.UploadTask.TaskSnapshot > {

    final CreateGroupFragment fragment;
    /**
     * Holds the group key built in uploadGroupAndCreate, not a single user id.
     */
    final String uid;

    GroupPicUploadSuccessListener(CreateGroupFragment fragment, String uid) {
        this.fragment = fragment;
        this.uid = uid;
    }

    @Override
    public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
        if (taskSnapshot.getMetadata() != null)
            if (taskSnapshot.getMetadata().getDownloadUrl() != null) {
                Uri uri = taskSnapshot.getMetadata().getDownloadUrl();
                new SharedPrefs(fragment.getActivity()).putString("groupPic",
                        uri.toString());
                Log.d("download uri", uri.toString());
                fragment.groupPicUrl = uri.toString();
            }

        // The group is created even when the metadata or its URL is missing. In that case it uses
        // whatever groupPicUrl held before, which is null unless an earlier upload set it.
        fragment.group = new Group(uid, fragment.groupName.getText().toString(),
                fragment.groupPicUrl);
        fragment.createGroup(fragment.group);
    }

}

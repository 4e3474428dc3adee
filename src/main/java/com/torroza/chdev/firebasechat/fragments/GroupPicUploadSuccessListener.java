package com.torroza.chdev.firebasechat.fragments;

import android.net.Uri;
import android.util.Log;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * After the group picture upload, records its download URL and creates the group keyed by uid, the
 * key built in uploadGroupAndCreate.
 */
class GroupPicUploadSuccessListener implements OnSuccessListener< b.b.a.b.j.a_2 > {

    final CreateGroupFragment fragment;
    final String uid;

    GroupPicUploadSuccessListener(CreateGroupFragment fragment, String uid) {
        this.fragment = fragment;
        this.uid = uid;
    }

    @Override
    public void onSuccess(b.b.a.b.j.a_2 taskSnapshot) {
        // Without a URL the group is still created below, using whatever groupPicUrl already
        // holds.
        if (taskSnapshot.b() != null)
            if (taskSnapshot.b().f() != null) {
                Uri uri = taskSnapshot.b().f();
                new SharedPrefs(fragment.getActivity()).putString("groupPic",
                        uri.toString());
                Log.d("download uri", uri.toString());
                fragment.groupPicUrl = uri.toString();
            }

        // The name is read now, so edits made during the upload are included.
        fragment.group = new Group(uid, fragment.groupName.getText().toString(),
                fragment.groupPicUrl);
        fragment.createGroup(fragment.group);
    }

}

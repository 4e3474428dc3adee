/*
 * Closes the group-rename dialog and leaves the group as it was; the fragment reference is only
 * held.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    final GroupInfoFragment fragment;

    CancelDialogListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Only closes the dialog, so the name typed in it is thrown away.
        dialoginterface.dismiss();
    }
}

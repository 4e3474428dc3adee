/*
 * Negative-button handler for the logout dialog: it only closes the dialog and leaves the session
 * and the activity untouched.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final UserListingActivity activity;

    DismissDialogListener(UserListingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Click handler for the verification dialog: only the positive button acts, by asking the activity
 * to check permissions, and other buttons are ignored.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.content.DialogInterface;

class VerificationDialogListener implements DialogInterface.OnClickListener {

    final PhoneAuthActivity activity;

    VerificationDialogListener(PhoneAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Checking permissions
            activity.checkPermissions();
        }
    }
}

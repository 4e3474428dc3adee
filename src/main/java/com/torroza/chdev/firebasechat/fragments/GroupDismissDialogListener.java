/*
 * Cancel button for group chat dialogs; it keeps the fragment it was built with, though onClick
 * uses only the dialog passed in.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else; the button index is ignored.
 */
class GroupDismissDialogListener implements DialogInterface.OnClickListener {
    final GroupChatFragment chatFragment;

    GroupDismissDialogListener(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(DialogInterface alertDialog, int i) {
        alertDialog.dismiss();
    }
}

/*
 * Closes the save dialog held by the given status save listener when a Firebase task ends, since
 * completion is reported on both success and failure.
 */
package com.torroza.chdev.firebasechat.fragments;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class DismissDialogCompleteListener implements OnCompleteListener< Void > {

    final StatusSaveClickListener holder;

    DismissDialogCompleteListener(StatusSaveClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(Task< Void > task) {
        holder.dialog.dismiss();
    }

}

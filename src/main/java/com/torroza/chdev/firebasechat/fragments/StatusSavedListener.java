/*
 * Success callback for saving a status; it reaches the repository, the fragment and the dialog
 * through the StatusSaveClickListener that registered it.
 */
package com.torroza.chdev.firebasechat.fragments;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Runs only on success. Updates fragment.user locally, dismisses the dialog and returns to the
 * previous screen, in that order.
 */
class StatusSavedListener implements OnSuccessListener< Void > {

    final StatusSaveClickListener holder;

    StatusSavedListener(StatusSaveClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // The local copy is updated only after the remote save has succeeded.
        holder.userRepository.updateUser(holder.fragment.user);
        holder.dialog.dismiss();
        holder.fragment.getActivity().onBackPressed();
    }

}

/*
 * Create-button handler for the group screen. If the trimmed group name is not empty, it shows an
 * indeterminate progress dialog and starts the fragment's upload-then-create flow; a blank name
 * only shows a toast.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.R;

import java.io.FileNotFoundException;

class CreateGroupClickListener implements View.OnClickListener {

    final CreateGroupFragment fragment;

    CreateGroupClickListener(CreateGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Trimming means a name of only spaces counts as empty, so "  " gets the toast and no
            // dialog.
            if(fragment.groupName.getText().toString().trim().length() > 0) {
                // The dialog is shown here. createGroup, or a failed upload, dismisses it.
                fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                fragment.progressDialog.setTitle(fragment.getString(R.string.loading));
                fragment.progressDialog.setMessage(fragment.getString(R.string.please_wait));
                fragment.progressDialog.setIndeterminate(true);
                fragment.progressDialog.show();
                fragment.uploadGroupAndCreate();
            }
            else Toast.makeText(fragment.getActivity(), "Please Enter Your Group Name",
                    Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            // This exception comes from opening the chosen picture file, which happens after the
            // dialog is shown, so the dialog must be closed here.
            fragment.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}

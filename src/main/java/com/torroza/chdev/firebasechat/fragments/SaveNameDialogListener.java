/*
 * Save button of the rename dialog. It writes the typed name into the group and starts the update.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torroza.chdev.ks.firebasechat.model.Group;

class SaveNameDialogListener implements android.content.DialogInterface.OnClickListener {
    final GroupInfoFragment fragment;
    final EditText nameInput;

    SaveNameDialogListener(GroupInfoFragment fragment, EditText edittext) {
        this.fragment = fragment;
        this.nameInput = edittext;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // With no group the click only closes the dialog.
        Group group = fragment.group;
        if(group != null) {
            // The text is stored as typed; an empty box sets an empty name.
            group.groupName = this.nameInput.getText().toString();
            // updateGroup finishes with onGroupUpdated, which dismisses this dialog.
            fragment.progressDialog.show();
            fragment.updateGroup(fragment.group);
        }
    }
}

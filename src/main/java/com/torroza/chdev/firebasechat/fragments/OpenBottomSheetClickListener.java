/*
 * Shows a new AttachmentBottomSheet over the group chat with the chat fragment as its target. This
 * lets the sheet report results back to that fragment under the request code and tag given here.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class OpenBottomSheetClickListener implements View.OnClickListener {
    final GroupChatFragment chatFragment;

    OpenBottomSheetClickListener(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View view) {
        AttachmentBottomSheet attachmentBottomSheet = new
                AttachmentBottomSheet();
        // 201 is the request code the sheet carries back to the chat fragment with its target.
        attachmentBottomSheet.setTargetFragment(chatFragment,
                201);
        attachmentBottomSheet.show(chatFragment.getFragmentManager(),
                "bottom_sheet");
    }
}

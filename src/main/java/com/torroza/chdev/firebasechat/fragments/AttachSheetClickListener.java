/*
 * Opens the attachment bottom sheet over a ChatFragment when the attach control is tapped. The
 * sheet reports its result back to that fragment.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class AttachSheetClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    AttachSheetClickListener(ChatFragment chatfragment) {
        this.fragment = chatfragment;
    }

    @Override
    public void onClick(View view) {
        AttachmentBottomSheet attachmentbottomsheet = new AttachmentBottomSheet();
        // 201 is the request code the sheet hands back to ChatFragment's onActivityResult, so
        // ChatFragment must check for this same number.
        attachmentbottomsheet.setTargetFragment(fragment, 201);
        // The "bottom_sheet" tag lets the fragment manager find this sheet again.
        attachmentbottomsheet.show(fragment.getFragmentManager(), "bottom_sheet");
    }
}

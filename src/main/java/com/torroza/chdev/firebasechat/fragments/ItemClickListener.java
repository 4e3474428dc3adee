/*
 * Turns a tap on the attachment grid into a launch of the matching attachment item in the bottom
 * sheet.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.torroza.chdev.ks.firebasechat.model.DrawableItem;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final AttachmentBottomSheet bottomSheet;

    ItemClickListener(AttachmentBottomSheet bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes the sheet's attachments list directly, so that list must be in the
        // same order as the adapter's rows.
        DrawableItem drawableItem = bottomSheet.attachments.get(position);
        bottomSheet.launchAttachment(drawableItem);
    }
}

/*
 * Hides the reply panel of the group chat and clears replyTo in the same click, so the hidden
 * panel and the field stay in step.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class HideChatOverlayClickListener implements View.OnClickListener {
    final GroupChatFragment chatFragment;

    HideChatOverlayClickListener(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(View view) {
        chatFragment.replyLayout.setVisibility(View.GONE);
        chatFragment.replyTo = null;
    }
}

package com.torroza.chdev.firebasechat.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class MessageTextWatcher implements TextWatcher {
    final GroupChatFragment chatFragment;

    MessageTextWatcher(GroupChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Send is enabled only while the trimmed text is non-empty, the same check
        // GroupSendMessageClickListener makes, so spaces alone never enable it.
        if (chatFragment.messageInput.getText().toString().trim().length() > 0) {
            chatFragment.updateSendButton(true);
        } else {
            chatFragment.updateSendButton(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

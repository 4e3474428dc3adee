package com.torroza.chdev.firebasechat.fragments;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.model.User;

/**
 * Handles a user fetched from Firebase for GroupTypingListener and compares it with the chat fragment's
 * userUid.
 */
class UserDetailCallback implements GlobalArea.GetUserDetail {
    final GroupTypingListener chatCallback;

    UserDetailCallback(GroupTypingListener chatCallback) {
        this.chatCallback = chatCallback;
    }

    @Override
    public void onGetUserDetailSuccess(User user) {
        if (user.uid.equals(chatCallback.chatFragment.userUid)) {
        }
    }

    @Override
    public void onGetUserDetailFailure(String errorMessage) {

    }
}

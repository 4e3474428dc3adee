package com.torroza.chdev.firebasechat.fragments;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.model.User;

/**
 * Handles a user fetched from Firebase for ChatCallback and compares it with the chat fragment's
 * userUid.
 */
class UserDetailCallback implements GlobalArea.GetUserDetail {
    final ChatCallback chatCallback;

    UserDetailCallback(ChatCallback chatCallback) {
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

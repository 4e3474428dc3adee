/*
 * Receives the result of fetching the sender of a group message who is not stored locally. On
 * success the user is tagged unknown_user and inserted, with no lastMsgTime set. On failure only
 * the error is logged.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import android.util.Log;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;

/**
 * @description Callback class for user data fetch from Firebase
 */
class UserFetchCallback implements GlobalArea.GetUserDetail {

    final MyFirebaseMessagingService service;
    final UserDetailDao userDao;

    UserFetchCallback(MyFirebaseMessagingService service, UserDetailDao userDao) {
        this.service = service;
        this.userDao = userDao;
    }


    @Override
    public void onGetUserDetailSuccess(User user) {
        user.userType = "unknown_user";
        userDao.insertUser(user);

        Log.e("user created", user.email);
    }

    @Override
    public void onGetUserDetailFailure(String errorMsg) {
        Log.e("can't get user detail", errorMsg);
    }
}

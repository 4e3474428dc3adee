package com.torroza.chdev.ks.firebasechat.fcm;

import android.util.Log;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;

/**
 * @description Callback class for user data fetch from Firebase
 */
class UserFetchCallback implements GlobalArea.GetUserDetail {

    final MyFirebaseMessagingService service2;
    final UserDetailDao userDao2;

    UserFetchCallback(MyFirebaseMessagingService service, UserDetailDao userDao) {
        this.service2 = service;
        this.userDao2 = userDao;
    }


    @Override
    public void onGetUserDetailSuccess(User user) {
        user.userType = "unknown_user";
        userDao2.insertUser(user);

        Log.e("user created", user.email);
    }

    @Override
    public void onGetUserDetailFailure(String errorMsg) {
        Log.e("can't get user detail", errorMsg);
    }
}

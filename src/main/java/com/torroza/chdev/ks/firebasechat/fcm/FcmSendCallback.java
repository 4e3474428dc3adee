package com.torroza.chdev.ks.firebasechat.fcm;

import android.util.Log;

import d.J;
import d.f;
import d.g;

import java.io.IOException;

/**
 * @description Callback class for fcm notification builder
 */
class FcmSendCallback implements g {
    final FcmNotificationBuilder builder;

    FcmSendCallback(FcmNotificationBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void a(f call, IOException e) {
        Log.e("FcmNotificationBuilder", "onGetAllUsersFailure: " + e.getMessage());
    }

    @Override
    public void a(f call, J response) {
        Log.e("FcmNotificationBuilder", "onResponse: " + response.i().l());
    }
}

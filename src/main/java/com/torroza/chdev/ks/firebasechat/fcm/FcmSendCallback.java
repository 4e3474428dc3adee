/*
 * Default callback for FcmNotificationBuilder.send(). It only logs, the network error on failure
 * or the full response body on success, and never retries.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import android.util.Log;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

/**
 * @description Callback class for fcm notification builder
 */
class FcmSendCallback implements Callback {
    final FcmNotificationBuilder builder;

    FcmSendCallback(FcmNotificationBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("FcmNotificationBuilder", "onGetAllUsersFailure: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body into memory and closes it, so the body cannot be read
        // again afterwards.
        Log.e("FcmNotificationBuilder", "onResponse: " + response.body().string());
    }
}

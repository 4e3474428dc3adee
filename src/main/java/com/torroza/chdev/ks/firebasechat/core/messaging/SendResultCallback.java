/*
 * Implements OkHttp's Callback for one FCM request. It reads the reply on OkHttp's callback thread
 * and then posts the outcome to the main looper, so the MessageCallback methods run on the main
 * thread.
 */
package com.torroza.chdev.ks.firebasechat.core.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * FCM's answer to a message for one receiver, handed to the MessageCallback on the main thread:
 * sent when FCM accepted it, an error otherwise.
 */
class SendResultCallback implements Callback {
    private final MessageCallback callback;
    private final ChatMessage message;

    SendResultCallback(MessageCallback callback, ChatMessage message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The error text carries the IOException's message after "Message not sent: ".
        new Handler(Looper.getMainLooper()).post(() -> callback.onSendError("Message not sent: " + e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once into a string and then parsed.
        String body = response.body().string();
        // A message counts as accepted only with both a 2xx status and a "success" count above
        // zero. For example, {"success":1} counts as sent and {"success":0} as an error.
        boolean accepted = response.isSuccessful()
                && new JsonParser().parse(body).getAsJsonObject().get("success").getAsInt() > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accepted) {
                callback.onMessageSent(message);
            } else {
                callback.onSendError("Message not sent");
            }
        });
    }
}

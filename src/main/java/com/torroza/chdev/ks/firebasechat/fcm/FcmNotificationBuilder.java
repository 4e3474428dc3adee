/*
 * Builds and posts one FCM data message. The fluent setters fill private fields and return the
 * same instance, buildPayload wraps them as a data object under the target token, and send posts
 * the JSON asynchronously with OkHttp. The data keys are the ones MyFirebaseMessagingService reads
 * back, and which_chat decides how the receiving device handles the message. Nothing is reset
 * after sending, so a builder holds exactly one message's values.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotificationBuilder {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private String json;
    private String whichChat;
    private String title;
    private String profileUrl;
    private String username;
    private String fcmToken;
    private String text;
    private String uid;
    private String to;

    private FcmNotificationBuilder() {
    }

    public static FcmNotificationBuilder newBuilder() {
        return new FcmNotificationBuilder();
    }

    /**
     * A field left unset is null, and org.json's put drops a key whose value is null. For example,
     * a receipt built with only to, whichChat and text carries just which_chat and text in its
     * data object.
     */
    private JSONObject buildPayload() throws JSONException {
        JSONObject payloadJson = new JSONObject();
        payloadJson.put("to", to);

        JSONObject dataPayloadJson = new JSONObject();
        dataPayloadJson.put("title", title);
        dataPayloadJson.put("text", text);
        dataPayloadJson.put("username", username);
        dataPayloadJson.put("uid", uid);
        dataPayloadJson.put("json", json);
        dataPayloadJson.put("which_chat", whichChat);
        dataPayloadJson.put("profileurl", profileUrl);
        dataPayloadJson.put("fcm_token", fcmToken);

        payloadJson.put("data", dataPayloadJson);
        return payloadJson;
    }

    public FcmNotificationBuilder fcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        return this;
    }

    public FcmNotificationBuilder json(String json) {
        this.json = json;
        return this;
    }

    public FcmNotificationBuilder text(String text) {
        this.text = text;
        return this;
    }

    public FcmNotificationBuilder profileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
        return this;
    }

    public FcmNotificationBuilder to(String to) {
        this.to = to;
        return this;
    }

    public FcmNotificationBuilder title(String title) {
        this.title = title;
        return this;
    }

    public FcmNotificationBuilder uid(String uid) {
        this.uid = uid;
        return this;
    }

    public FcmNotificationBuilder username(String username) {
        this.username = username;
        return this;
    }

    public FcmNotificationBuilder whichChat(String whichChat) {
        this.whichChat = whichChat;
        return this;
    }

    /**
     * Uses FcmSendCallback, which only logs the outcome.
     */
    public void send() {
        send(new FcmSendCallback(this));
    }

    /**
     * Sends the message; the callback gets FCM's answer.
     */
    public void send(Callback callback) {
        // If building the JSON fails, the exception is only printed, requestBody stays null and
        // nothing is sent, so the callback is never invoked.
        RequestBody requestBody = null;
        try {
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, buildPayload().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestBody != null) {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("Authorization", "key=YOUR_FCM_SERVER_KEY");
            // The endpoint comes from the fcm.send.url system property when it is set, else from
            // the built-in default.
            requestBuilder.url(System.getProperty("fcm.send.url", "https://fcm.googleapis.com/fcm/send"));
            requestBuilder.post(requestBody);
            // enqueue returns at once and the callback runs later on an OkHttp worker thread; a
            // new client is created for every send.
            new OkHttpClient().newCall(requestBuilder.build()).enqueue(callback);
        }
    }

}

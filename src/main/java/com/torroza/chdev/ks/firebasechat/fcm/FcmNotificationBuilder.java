package com.torroza.chdev.ks.firebasechat.fcm;

import d.B;
import d.D;
import d.G;
import d.I;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotificationBuilder {
    public static final B JSON_MEDIA_TYPE = B.a("application/json; charset=utf-8");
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

    public void send() {
        I requestBody = null;
        try {
            requestBody = I.a(JSON_MEDIA_TYPE, buildPayload().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestBody != null) {
            G.a_2 tmpBuilder = new G.a_2();
            tmpBuilder.a("Content-Type", "application/json");
            tmpBuilder.a("Authorization", "key=YOUR_FCM_SERVER_KEY");
            tmpBuilder.b("https://fcm.googleapis.com/fcm/send");
            tmpBuilder.a(requestBody);
            G request = tmpBuilder.a();
            D tmpClient = new D();
            tmpClient.a(request).a(new FcmSendCallback(this));
        }
    }

}

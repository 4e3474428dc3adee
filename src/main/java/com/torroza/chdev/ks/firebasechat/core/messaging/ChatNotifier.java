/*
 * Builds one FCM request per receiver with FcmNotificationBuilder and sends it; SendResultCallback
 * turns each reply into a MessageCallback call. Both send paths share build, which fills the
 * fields from the message and from SharedPrefs. The group path serializes the message once and
 * reuses that JSON for every member, so a group send produces one onMessageSent or onSendError per
 * member reached.
 */
package com.torroza.chdev.ks.firebasechat.core.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.fcm.FcmNotificationBuilder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;

/**
 * Sends chat messages as FCM data messages, in the form MyFirebaseMessagingService reads them:
 * which_chat, json (the message), text, title, username, uid, fcm_token (the sender's own token,
 * for receipts) and profileurl (the sender's picture).
 */
public class ChatNotifier {
    /**
     * Receives every result, shared by all requests this notifier starts.
     */
    private MessageCallback callback;

    public ChatNotifier(MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * One-to-one message. It counts as sent once FCM accepts it; the receiver files it under the
     * sender's uid.
     */
    public void sendNotification(Context context, ChatMessage message, String receiverToken) {
        // A one-to-one message is titled with the sender's name, while a group message is titled
        // with the group name.
        build(context, message, new Gson().toJson(message), "userChat", message.sender)
                .to(receiverToken)
                .send(new SendResultCallback(callback, message));
    }

    /**
     * Group message, sent to every member of the open group chat (GlobalArea.currentGroupUsers)
     * except the sender. Members without a token are skipped. It counts as sent once FCM accepts
     * it for a member; each refusal is reported.
     */
    public void sendNotification(Context context, ChatMessage message, Group group) {
        String json = new Gson().toJson(message);
        // GlobalArea.currentGroupUsers must already hold this group's members; the group argument
        // supplies only the title. For example, with members A (the sender), B (with a token) and
        // C (without one), exactly one request goes to B.
        for (User user : GlobalArea.currentGroupUsers) {
            if (TextUtils.equals(user.uid, message.senderUid) || TextUtils.isEmpty(user.firebaseToken)) {
                continue;
            }
            build(context, message, json, "groupChat", group.groupName)
                    .to(user.firebaseToken)
                    .send(new SendResultCallback(callback, message));
        }
    }

    private FcmNotificationBuilder build(Context context, ChatMessage message, String json, String whichChat,
                                         String title) {
        // The sender's own token and picture url are read on every build. A key that was never
        // stored yields null.
        SharedPrefs prefs = new SharedPrefs(context);
        return FcmNotificationBuilder.newBuilder()
                .whichChat(whichChat)
                .json(json)
                .text(message.message)
                .title(title)
                .username(message.sender)
                .uid(message.senderUid)
                .fcmToken(prefs.getString("firebaseToken"))
                .profileUrl(prefs.getString("ARG_PROFILE_URL"));
    }
}

/*
 * Handles every incoming FCM data message, dispatching on its which_chat value. Story, receipt and
 * deletion messages update the local DAOs and at most post an EventBus event. userChat and
 * groupChat messages are stored, then either handed to an open screen through EventBus or shown as
 * a system notification. Senders missing from the local user table are fetched through GlobalArea
 * with ChatUserFetchCallback or UserFetchCallback. For userChat, sendReceipt answers the sender's
 * device with a DeliveryChat or ReadChatMessage message, which that device handles in the receipt
 * cases of this same switch.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.StoriesDao;
import com.torroza.chdev.ks.firebasechat.dao.StoriesReadDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.StoryModel;
import com.torroza.chdev.ks.firebasechat.model.StoryReadModel;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Only data messages are handled; an empty data map does nothing. The keys read here are
        // the ones FcmNotificationBuilder.buildPayload writes.
        if (remoteMessage.getData().size() > 0) {
            String title = remoteMessage.getData().get("title");
            String content = remoteMessage.getData().get("text");
            String senderName = remoteMessage.getData().get("username");
            String senderUid = remoteMessage.getData().get("uid");
            String senderFcmToken = remoteMessage.getData().get("fcm_token");
            String proUrl = remoteMessage.getData().get("profileurl");
            String whichChat = remoteMessage.getData().get("which_chat");
            String json;
            ChatMessage msg;
            ChatDetailDao dao = new ChatDetailDao(this);
            Gson gson = new Gson();
            // Every case except userChat and groupChat returns, including default for an unknown
            // value. So only those two reach showNotification after the switch, and only on those
            // paths is msg assigned.
            switch (whichChat) {
                case "Stories":
                    json = remoteMessage.getData().get("json");
                    // The json field carries a serialized StoryModel, which is stored as it
                    // arrives; the main page is told to refresh only when it is open.
                    StoryModel storyModel = gson.fromJson(json, StoryModel.class);
                    StoriesDao storDao = new StoriesDao(this);
                    storDao.insertStory(storyModel);
                    if (FirebaseChatMainApp.isMainPageOpen()) {
                        EventBus.getDefault().post("StroriesUpdated");
                    }
                    return;
                case "Stories read":
                    json = remoteMessage.getData().get("json");
                    StoryModel storyModel1 = gson.fromJson(json, StoryModel.class);
                    StoriesReadDao storRdDao = new StoriesReadDao(this);
                    // Only the story's userUId and dateAndTime are kept, as the key of the read
                    // record.
                    storRdDao.insertStoryRead(new StoryReadModel(storyModel1.userUId, storyModel1.dateAndTime));
                    return;
                case "deleteForAll":
                    // Here content is a JSON array of ChatMessage objects; each one is deleted
                    // locally and the delete result is logged.
                    JsonArray jsonArray = new JsonParser().parse(content).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ChatMessage messageToDel = gson.fromJson(jsonArray.get(i), ChatMessage.class);
                        Log.d("del chats of another", String.valueOf(dao.deleteChatDetail(messageToDel)));
                        // Only one event is posted, for the last entry of the array, and only
                        // while the chat screen is open. deleteFlag is set before the post, so it
                        // is already true when subscribers handle the event. For an array of three
                        // messages, three rows are deleted and one event is posted for the third.
                        if (FirebaseChatMainApp.isChatActivityOpen() && i == jsonArray.size() - 1) {
                            GlobalArea.deleteFlag = true;
                            EventBus.getDefault().post(messageToDel);
                        }
                    }
                    return;
                case "DeliveryChat":
                    // content is a single timestamp as plain text, as sendReceipt writes it for a
                    // delivery. For example, 1500 marks the stored message with timestamp 1500 as
                    // delivered.
                    dao.updateSendStatus(Long.parseLong(content), "delivered");
                    // The posted message carries only the new status, not which message changed.
                    msg = new ChatMessage();
                    msg.sendStatus = "delivered";
                    if (FirebaseChatMainApp.isChatActivityOpen() || FirebaseChatMainApp.isChatUsersActivityOpen()) {
                        EventBus.getDefault().post(msg);
                    }
                    return;
                case "ReadChatMessage":
                    // content is a JSON array of timestamps, e.g. [1500,1620]. getAsString accepts
                    // the numbers Gson writes, and each timestamp is marked read in turn.
                    JsonArray jsonArray1 = new JsonParser().parse(content).getAsJsonArray();
                    int j = 0;
                    while (j < jsonArray1.size()) {
                        dao.updateSendStatus(Long.valueOf(jsonArray1.get(j).getAsString()),
                                "read");

                        // One status event is posted per timestamp, so an array of two entries
                        // posts two events while a chat screen is open.
                        msg = new ChatMessage();
                        msg.sendStatus = "read";
                        if (FirebaseChatMainApp.isChatActivityOpen() || FirebaseChatMainApp.isChatUsersActivityOpen()) {
                            EventBus.getDefault().post(msg);
                        }
                        j++;
                    }
                    return;
                case "deleteStories":
                    // content is a JSON array of StoryModel objects. Each is deleted by its
                    // dateAndTime and userUId, and a refresh event is posted per story while the
                    // main page is open.
                    JsonArray jsonArray2 = new JsonParser().parse(content).getAsJsonArray();
                    for (int i = 0; i < jsonArray2.size(); i++) {
                        StoriesDao stoDao = new StoriesDao(this);
                        StoryModel story = gson.fromJson(jsonArray2.get(i), StoryModel.class);
                        Log.d("del chats of another", String.valueOf(stoDao.deleteStoryByDateAndUser(story.dateAndTime, story.userUId)));
                        if (FirebaseChatMainApp.isMainPageOpen()) {
                            EventBus.getDefault().post("StroriesUpdated");
                        }
                    }
                    return;
                case "userChat":
                    json = remoteMessage.getData().get("json");
                    msg = gson.fromJson(json, ChatMessage.class);
                    // If the lookup throws, the sender bookkeeping is skipped, but the message is
                    // still saved below.
                    try {
                        UserDetailDao userDetailDao = new UserDetailDao(this);
                        User sender = userDetailDao.findByUid(msg.senderUid);
                        if (sender == null) {
                            // Unknown senders are fetched asynchronously; ChatUserFetchCallback
                            // inserts them with this message's timestamp once the fetch answers.
                            GlobalArea.getUserFromFirebase(msg.senderUid,
                                    new ChatUserFetchCallback(this, msg, userDetailDao));
                        } else {
                            // a known sender's conversation moves to the top of the Chats tab
                            sender.lastMsgTime = msg.timestamp;
                            userDetailDao.updateLastMsgTime(sender);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    // Incoming messages are stored as unread.
                    msg.read = false;
                    // the conversation key of a received message is its sender's uid
                    msg.messageId = msg.senderUid;
                    dao.saveOrUpdateChatDetail(msg);
                    // The receipt goes to the sender's token, taken from the incoming fcm_token
                    // field. It is sent before deciding whether to show a notification.
                    sendReceipt(msg, senderFcmToken);
                    // When the chat with this sender or the chat list is open, the screen gets the
                    // message through EventBus and no notification is shown. Otherwise the switch
                    // breaks and a notification follows.
                    if ((FirebaseChatMainApp.isChatActivityOpen() && msg.senderUid.equals(FirebaseChatMainApp.getOpenChatUid())) || FirebaseChatMainApp.isChatUsersActivityOpen()) {
                        EventBus.getDefault().post(msg);
                        return;
                    }
                    break;
                case "groupChat":
                    json = remoteMessage.getData().get("json");
                    // Group messages keep the messageId they arrived with, and no receipt is sent
                    // for them.
                    msg = gson.fromJson(json, ChatMessage.class);
                    try {
                        UserDetailDao userDetailDao = new UserDetailDao(this);
                        // An unknown sender is fetched and stored. Unlike userChat, no lastMsgTime
                        // is set, and a sender already stored is not updated.
                        if (userDetailDao.findByUid(msg.senderUid) == null) {
                            GlobalArea.getUserFromFirebase(msg.senderUid,
                                    new UserFetchCallback(this, userDetailDao));
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    msg.read = false;
                    dao.saveOrUpdateChatDetail(msg);
                    // Either group screen, when open, gets the message instead of a notification.
                    if (FirebaseChatMainApp.isGroupChatActivityOpen() || FirebaseChatMainApp.isGroupListActivityOpen()) {
                        EventBus.getDefault().post(msg);
                        return;
                    }
                    break;
                default:
                    return;
            }
            // For a group message, receiverUid is the key showNotification uses to look up the
            // group.
            showNotification(title, content, senderUid, proUrl, whichChat, msg.receiverUid);
        }
    }


    /**
     * Builds the tap target for the message, then a notification with the default sound and a
     * 50x50 large icon, and posts it. It is reached only for userChat and groupChat messages.
     */
    private void showNotification(String title, String message, String senderUid, String profUrl,
                                  String whichChat, String receiverUid) {
        Intent showForUser = new Intent(this, ContainerActivity.class);
        // The intent opens ContainerActivity with a bundle naming the fragment and its group or
        // user. If the lookup throws, the intent is left without extras and just opens
        // ContainerActivity.
        switch (whichChat) {
            case "groupChat":
                try {
                    GroupDao groupDao = new GroupDao(this);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("groups", groupDao.findByChildName(receiverUid));
                    showForUser.putExtra("bundle", bundle);
                    showForUser.putExtra("fragment", "group_chat_fragment");
                    showForUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                break;
            case "userChat":
                try {
                    UserDetailDao userDetailDao = new UserDetailDao(this);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("users", userDetailDao.findByUid(senderUid));
                    showForUser.putExtra("bundle", bundle);
                    showForUser.putExtra("fragment", "chat_fragment");
                    showForUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                break;
        }


        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // whose extras are replaced by the latest message's. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, showForUser, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        Bitmap myBitmap;

        // get() blocks this thread until Glide has the bitmap. The profile URL is used when
        // present, else the bundled messaging icon. If loading fails with an InterruptedException
        // or ExecutionException, the notification is posted without a large icon.
        try {
            if (profUrl != null) {
                myBitmap = Glide.with(this)
                        .load(profUrl)
                        .asBitmap()
                        .into(50, 50)
                        .get();
            } else {
                myBitmap = Glide.with(this)
                        .load(R.drawable.ic_messaging)
                        .asBitmap()
                        .into(50, 50)
                        .get();
            }
            notificationBuilder.setLargeIcon(myBitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    // Acknowledges the message to its sender: read while the chat with the sender is open, delivered otherwise
    private void sendReceipt(ChatMessage localMsg, String FcmToken) {
        String json;
        FcmNotificationBuilder builder;
        // The condition matches the one onMessageReceived uses to skip the notification. A read
        // receipt wraps the timestamp in a JSON array, e.g. [1500], because the ReadChatMessage
        // case parses an array. A delivery receipt is the bare number 1500, because the
        // DeliveryChat case parses a single long.
        if (FirebaseChatMainApp.isChatActivityOpen() && localMsg.senderUid.equals(FirebaseChatMainApp.getOpenChatUid())) {
            List<Long> timestampList = new ArrayList<>();
            timestampList.add(localMsg.timestamp);
            Gson gson = new Gson();
            json = gson.toJson(timestampList);
            builder = FcmNotificationBuilder.newBuilder().to(FcmToken).whichChat("ReadChatMessage");
        } else {
            builder = FcmNotificationBuilder.newBuilder().to(FcmToken).whichChat("DeliveryChat");
            json = String.valueOf(localMsg.timestamp);
        }
        // Only to, which_chat and text are set, and the receipt goes out with the default logging
        // callback.
        builder.text(json).send();
    }

}

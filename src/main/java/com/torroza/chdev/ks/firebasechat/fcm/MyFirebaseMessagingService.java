package com.torroza.chdev.ks.firebasechat.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.W;
import android.util.Log;

import b.a.a.l;
import b.b.b.o;
import b.b.b.q;
import b.b.b.s;
import b.b.b.x;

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
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.e_2;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.j());

        if (remoteMessage.i().size() > 0) {
            String title = remoteMessage.i().get("title");
            String content = remoteMessage.i().get("text");
            String senderName = remoteMessage.i().get("username");
            String senderUid = remoteMessage.i().get("uid");
            String senderFcmToken = remoteMessage.i().get("fcm_token");
            String proUrl = remoteMessage.i().get("profileurl");
            String whichChat = remoteMessage.i().get("which_chat");
            String json;
            ChatMessage msg;
            ChatDetailDao dao = new ChatDetailDao(this);
            o gson = new o();
            switch (whichChat) {
                case "Stories":
                    json = remoteMessage.i().get("json");
                    StoryModel storyModel = gson.a(json, StoryModel.class);
                    StoriesDao storDao = new StoriesDao(this);
                    storDao.insertStory(storyModel);
                    if (FirebaseChatMainApp.isMainPageOpen()) {
                        e_2.a().a("StroriesUpdated");
                    }
                    return;
                case "Stories read":
                    json = remoteMessage.i().get("json");
                    StoryModel storyModel1 = gson.a(json, StoryModel.class);
                    StoriesReadDao storRdDao = new StoriesReadDao(this);
                    storRdDao.insertStoryRead(new StoryReadModel(storyModel1.userUId, storyModel1.dateAndTime));
                    return;
                case "deleteForAll":
                    q jsonArray = new x().a(content).a();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ChatMessage messageToDel = gson.a(jsonArray.get(i), ChatMessage.class);
                        Log.d("del chats of another", String.valueOf(dao.deleteChat(messageToDel)));
                        if (FirebaseChatMainApp.isChatActivityOpen()) {
                            e_2.a().a(messageToDel);
                            GlobalArea.deleteFlag = true;
                        }
                    }
                    return;
                case "DeliveryChat":
                    dao.updateSendStatus(Long.parseLong(content), "delivered");
                    msg = new ChatMessage();
                    msg.sendStatus = "delivered";
                    if (FirebaseChatMainApp.isChatActivityOpen() || FirebaseChatMainApp.isChatUsersActivityOpen()) {
                        e_2.a().a(msg);
                    }
                    return;
                case "ReadChatMessage":
                    q jsonArray1 = new x().a(content).a();
                    int j = 0;
                    while (j < jsonArray1.size()) {
                        dao.updateSendStatus(Long.valueOf(jsonArray1.get(j).d()),
                                "read");

                        msg = new ChatMessage();
                        msg.sendStatus = "read";
                        if (FirebaseChatMainApp.isChatActivityOpen() || FirebaseChatMainApp.isChatUsersActivityOpen()) {
                            e_2.a().a(msg);
                        }
                        j++;
                    }
                    return;
                case "deleteStories":
                    q jsonArray2 = new x().a(content).a();
                    for (int i = 0; i < jsonArray2.size(); i++) {
                        s jObjStory = jsonArray2.get(i);
                        StoriesDao stoDao = new StoriesDao(this);
                        StoryModel story = gson.a(jObjStory, StoryModel.class);
                        Log.d("del chats of another", String.valueOf(stoDao.deleteStory(story.dateAndTime, story.userUId)));
                        if (FirebaseChatMainApp.isMainPageOpen()) {
                            e_2.a().a("StroriesUpdated");
                        }
                    }
                    return;
                case "userChat":
                    json = remoteMessage.i().get("json");
                    msg = gson.a(json, ChatMessage.class);
                    try {
                        UserDetailDao userDetailDao = new UserDetailDao(this);
                        if (userDetailDao.getUserByUid(msg.senderUid) == null) {
                            GlobalArea.getUserFromFirebase(msg.senderUid,
                                    new ChatUserFetchCallback(this, msg, userDetailDao));
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    msg.read = false;
                    dao.insertChat(msg);
                    sendReceipt(msg, senderFcmToken);
                    if (FirebaseChatMainApp.isChatActivityOpen() || FirebaseChatMainApp.isChatUsersActivityOpen()) {
                        e_2.a().a(msg);
                        return;
                    }
                    break;
                case "groupChat":
                    json = remoteMessage.i().get("json");
                    msg = gson.a(json, ChatMessage.class);
                    try {
                        UserDetailDao userDetailDao = new UserDetailDao(this);
                        if (userDetailDao.getUserByUid(msg.senderUid) == null) {
                            GlobalArea.getUserFromFirebase(msg.senderUid,
                                    new UserFetchCallback(this, userDetailDao));
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    msg.read = false;
                    dao.insertChat(msg);
                    if (FirebaseChatMainApp.isGroupChatActivityOpen() || FirebaseChatMainApp.isGroupListActivityOpen()) {
                        e_2.a().a(msg);
                        return;
                    }
                    break;
                default:
                    return;
            }
            showNotification(title, content, senderUid, proUrl, whichChat, msg.receiverUid);
        }
    }


    private void showNotification(String title, String message, String senderUid, String profUrl,
                                  String whichChat, String receiverUid) {
        Intent showForUser = new Intent(this, ContainerActivity.class);
        switch (whichChat) {
            case "groupChat":
                try {
                    GroupDao groupDao = new GroupDao(this);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("groups", groupDao.getGroupById(receiverUid));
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
                    bundle.putSerializable("users", userDetailDao.getUserByUid(senderUid));
                    showForUser.putExtra("bundle", bundle);
                    showForUser.putExtra("fragment", "chat_fragment");
                    showForUser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                break;
        }


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, showForUser, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        W.c_2 notificationBuilder = new W.c_2(this)
                .b(R.drawable.icon)
                .c(title)
                .b(message)
                .a(true)
                .a(defaultSoundUri)
                .a(pendingIntent);

        Bitmap myBitmap;

        try {
            if (profUrl != null) {
                myBitmap = l.b(this)
                        .a(profUrl)
                        .f()
                        .a(50, 50)
                        .get();
            } else {
                myBitmap = l.b(this)
                        .a(Integer.valueOf(R.drawable.ic_messaging))
                        .f()
                        .a(50, 50)
                        .get();
            }
            notificationBuilder.a(myBitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.a());
    }

    // Acknowledges the message to its sender: read while the chat is open, delivered otherwise
    private void sendReceipt(ChatMessage localMsg, String FcmToken) {
        String json;
        FcmNotificationBuilder builder;
        if (FirebaseChatMainApp.isChatActivityOpen()) {
            List<Long> timestampList = new ArrayList<>();
            timestampList.add(localMsg.timestamp);
            o gson = new o();
            json = gson.a(timestampList);
            builder = FcmNotificationBuilder.newBuilder().to(FcmToken).whichChat("ReadChatMessage");
        } else {
            builder = FcmNotificationBuilder.newBuilder().to(FcmToken).whichChat("DeliveryChat");
            json = String.valueOf(localMsg.timestamp);
        }
        builder.text(json).send();
    }

}

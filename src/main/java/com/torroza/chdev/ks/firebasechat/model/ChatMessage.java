package com.torroza.chdev.ks.firebasechat.model;

import b.b.a.a.m;
import b.b.b.a.c_2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Modal to describe a message in chat.
 */
@b.b.a.a.i
@DatabaseTable(tableName = "Chat")
public class ChatMessage implements Serializable {
    /**
     * Each field repeats the same key in three annotations. Renaming one without the others makes
     * stored and serialized names diverge.
     */
    @m("u_id")
    @c_2("u_id")
    @DatabaseField(columnName = "u_id", generatedId = true)
    public int uId;
    @m("sender")
    @c_2("sender")
    @DatabaseField(columnName = "sender")
    public String sender;


    @m("receiver")
    @c_2("receiver")
    @DatabaseField(columnName = "receiver")
    public String receiver;


    @m("senderUid")
    @c_2("senderUid")
    @DatabaseField(columnName = "senderUid")
    public String senderUid;


    @m("receiverUid")
    @c_2("receiverUid")
    @DatabaseField(columnName = "receiverUid")
    public String receiverUid;


    @m("sourceTimeStamp")
    @c_2("sourceTimeStamp")
    @DatabaseField(columnName = "sourceTimeStamp")
    public long sourceTimeStamp;
    @m("isStarred")
    @c_2("isStarred")
    @DatabaseField(columnName = "isStarred")
    public boolean starred; // false: not starred, true: starred
    @m("message")
    @c_2("message")
    @DatabaseField(columnName = "message")
    public String message;
    @m("timestamp")
    @c_2("timestamp")
    @DatabaseField(columnName = "timestamp")
    public long timestamp;
    @m("send_time")
    @c_2("send_time")
    @DatabaseField(columnName = "send_time")
    public String sendTime;
    @m("filepath")
    @c_2("filepath")
    @DatabaseField(columnName = "filepath")
    public String filepath;
    /**
     * The key is "getMessageID", not the field name.
     */
    @m("getMessageID")
    @c_2("getMessageID")
    @DatabaseField(columnName = "getMessageID")
    public String messageId;
    @m("local_filepath")
    @c_2("local_filepath")
    @DatabaseField(columnName = "local_filepath")
    public String localFilepath;


    /**
     * The key is "Isread", not the field name.
     */
    @m("Isread")
    @c_2("Isread")
    @DatabaseField(columnName = "Isread")
    public boolean read;
    @m("sendStatus")
    @c_2("sendStatus")
    @DatabaseField(columnName = "sendStatus")
    public String sendStatus;
    @m("mediaType")
    @c_2("mediaType")
    @DatabaseField(columnName = "mediaType")
    public String mediaType;


    public ChatMessage() {
    }

    /**
     * sourceTimeStamp and starred are not parameters here, so they stay at 0 and false.
     */
    public ChatMessage(int id, String sender, String receiver, String senderuid, String receiveruid
            , String message, long timestamp, String sendTime, String filepath, String localPath, String messageId
    , boolean isRead, String sentStatus, String mediaType) {
        this.sender = sender;
        this.uId = id;
        this.receiver = receiver;
        this.senderUid = senderuid;
        this.receiverUid = receiveruid;
        this.message = message;
        this.timestamp = timestamp;
        this.sendTime = sendTime;
        this.filepath = filepath;
        this.messageId = messageId;
        this.localFilepath = localPath;
        this.read = isRead;
        this.sendStatus = sentStatus;
        this.mediaType = mediaType;
    }
}

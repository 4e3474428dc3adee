/*
 * Holds one chat message as a flat record that three mappers share: Firebase Realtime Database
 * through @PropertyName, Gson through @SerializedName and the ORMLite Chat table through
 * @DatabaseField. Each field uses one key across all three annotations. Renaming a key means
 * changing all three, or the stores stop agreeing. Unknown keys coming from Firebase are ignored.
 * The no-arg constructor lets the mappers build instances.
 */
package com.torroza.chdev.ks.firebasechat.model;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Modal to describe a message in chat.
 */
@com.google.firebase.database.IgnoreExtraProperties
@DatabaseTable(tableName = "Chat")
public class ChatMessage implements Serializable {
    /**
     * generatedId makes ORMLite fill this key when a row is created. The same value is also
     * written to Firebase and JSON under u_id.
     */
    @PropertyName("u_id")
    @SerializedName("u_id")
    @DatabaseField(columnName = "u_id", generatedId = true)
    public int uId;
    @PropertyName("sender")
    @SerializedName("sender")
    @DatabaseField(columnName = "sender")
    public String sender;


    @PropertyName("receiver")
    @SerializedName("receiver")
    @DatabaseField(columnName = "receiver")
    public String receiver;


    @PropertyName("senderUid")
    @SerializedName("senderUid")
    @DatabaseField(columnName = "senderUid")
    public String senderUid;


    @PropertyName("receiverUid")
    @SerializedName("receiverUid")
    @DatabaseField(columnName = "receiverUid")
    public String receiverUid;


    @PropertyName("sourceTimeStamp")
    @SerializedName("sourceTimeStamp")
    @DatabaseField(columnName = "sourceTimeStamp")
    public long sourceTimeStamp;
    /**
     * The Java name differs from the stored key: the field is starred, but Firebase, Gson and the
     * Chat table all use isStarred.
     */
    @PropertyName("isStarred")
    @SerializedName("isStarred")
    @DatabaseField(columnName = "isStarred")
    public boolean starred; // false: not starred, true: starred
    @PropertyName("message")
    @SerializedName("message")
    @DatabaseField(columnName = "message")
    public String message;
    @PropertyName("timestamp")
    @SerializedName("timestamp")
    @DatabaseField(columnName = "timestamp")
    public long timestamp;
    @PropertyName("send_time")
    @SerializedName("send_time")
    @DatabaseField(columnName = "send_time")
    public String sendTime;
    @PropertyName("filepath")
    @SerializedName("filepath")
    @DatabaseField(columnName = "filepath")
    public String filepath;
    /**
     * Stored under the key getMessageID, not messageId, so raw JSON reads and table queries must
     * use that key.
     */
    @PropertyName("getMessageID")
    @SerializedName("getMessageID")
    @DatabaseField(columnName = "getMessageID")
    public String messageId;
    @PropertyName("local_filepath")
    @SerializedName("local_filepath")
    @DatabaseField(columnName = "local_filepath")
    public String localFilepath;


    /**
     * Stored under Isread, with that exact casing, in all three mappings.
     */
    @PropertyName("Isread")
    @SerializedName("Isread")
    @DatabaseField(columnName = "Isread")
    public boolean read;
    @PropertyName("sendStatus")
    @SerializedName("sendStatus")
    @DatabaseField(columnName = "sendStatus")
    public String sendStatus;
    @PropertyName("mediaType")
    @SerializedName("mediaType")
    @DatabaseField(columnName = "mediaType")
    public String mediaType;


    public ChatMessage() {
    }

    /**
     * Copies each argument into its field. sourceTimeStamp and starred are not parameters, so they
     * stay 0 and false; callers that need them must set them afterwards, as ChatMessageWrapper
     * does.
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

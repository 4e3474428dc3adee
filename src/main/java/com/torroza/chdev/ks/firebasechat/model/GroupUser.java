/*
 * Records one member of a group, mapped to Firebase, Gson and the ORMLite GroupUser table under
 * the same key per field. Each row gets its own generated defaultId, and uid has no unique flag,
 * so the same uid can appear in several rows, one per groupId. The seven-argument constructor
 * fills every field except that id.
 */
package com.torroza.chdev.ks.firebasechat.model;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This modal will be used for handling the information relating to the user
 */
@com.google.firebase.database.IgnoreExtraProperties
@DatabaseTable(tableName = "GroupUser")
public class GroupUser {

    /**
     * ORMLite generates this value when the row is created and stores it under defaultId; the
     * constructor never sets it.
     */
    @PropertyName("defaultId")
    @SerializedName("defaultId")
    @DatabaseField(columnName = "defaultId",generatedId = true)
    public int groupUserId;
    @PropertyName("uid")
    @SerializedName("uid")
    @DatabaseField(columnName = "uid")
    public String uid;
    @PropertyName("email")
    @SerializedName("email")
    @DatabaseField(columnName = "email")
    public String email;
    @PropertyName("firebaseToken")
    @SerializedName("firebaseToken")
    @DatabaseField(columnName = "firebaseToken")
    public String firebaseToken;
    @PropertyName("displayname")
    @SerializedName("displayname")
    @DatabaseField(columnName = "displayname")
    public String displayName;
    @PropertyName("profilepic")
    @SerializedName("profilepic")
    @DatabaseField(columnName = "profilepic")
    public String profilePic;
    @PropertyName("groupId")
    @SerializedName("groupId")
    @DatabaseField(columnName = "groupId")
    public String groupId;
    @PropertyName("status")
    @SerializedName("status")
    @DatabaseField(columnName = "status")
    public String status;

    public GroupUser() {

    }

    /**
     * The argument order differs from the field order: dp becomes profilePic, and groupId comes
     * last, after status. Positional callers must follow this signature, not the field list.
     */
    public GroupUser(String uid, String email, String firebaseToken, String displayName, String dp, String status, String groupId) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.firebaseToken = firebaseToken;
        this.profilePic = dp;
        this.groupId = groupId;
        this.status = status;

    }

    public String getUid() {
        return uid;
    }
}

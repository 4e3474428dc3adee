package com.torroza.chdev.ks.firebasechat.model;

import b.b.a.a.m;
import b.b.b.a.c_2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This modal will be used for handling the information relating to the user
 */
@b.b.a.a.i
@DatabaseTable(tableName = "GroupUser")
public class GroupUser {

    /**
     * groupUserId is generated on insert, and its serialized key is "defaultId", not the field
     * name.
     */
    @m("defaultId")
    @c_2("defaultId")
    @DatabaseField(columnName = "defaultId",generatedId = true)
    public int groupUserId;
    @m("uid")
    @c_2("uid")
    @DatabaseField(columnName = "uid")
    public String uid;
    @m("email")
    @c_2("email")
    @DatabaseField(columnName = "email")
    public String email;
    @m("firebaseToken")
    @c_2("firebaseToken")
    @DatabaseField(columnName = "firebaseToken")
    public String firebaseToken;
    /**
     * The keys are lowercase "displayname" and "profilepic", unlike the field names.
     */
    @m("displayname")
    @c_2("displayname")
    @DatabaseField(columnName = "displayname")
    public String displayName;
    @m("profilepic")
    @c_2("profilepic")
    @DatabaseField(columnName = "profilepic")
    public String profilePic;
    @m("groupId")
    @c_2("groupId")
    @DatabaseField(columnName = "groupId")
    public String groupId;
    @m("status")
    @c_2("status")
    @DatabaseField(columnName = "status")
    public String status;

    public GroupUser() {

    }

    /**
     * Parameter order differs from field order: dp maps to profilePic, and status comes before
     * groupId.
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

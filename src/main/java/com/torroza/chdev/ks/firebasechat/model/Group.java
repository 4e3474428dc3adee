/*
 * Describes a group for Firebase, Gson and the ORMLite Groups table, with one key per field shared
 * by all three. groupChildName is stored under the key groupChiledName, spelled that way, and that
 * column is unique. Inserting a second row with the same value breaks the table constraint.
 */
package com.torroza.chdev.ks.firebasechat.model;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Modal class to describe a group.
 */
@com.google.firebase.database.IgnoreExtraProperties
@DatabaseTable(tableName = "Groups")
public class Group implements Serializable {
    @PropertyName("groupChiledName")
    @SerializedName("groupChiledName")
    @DatabaseField(columnName = "groupChiledName",unique = true)
    public String groupChildName;
    @PropertyName("groupName")
    @SerializedName("groupName")
    @DatabaseField(columnName = "groupName")
    public String groupName;
    @PropertyName("groupPic")
    @SerializedName("groupPic")
    @DatabaseField(columnName = "groupPic")
    public String groupPic;

    /**
     * The three-argument constructor leaves this at 0, so only the mappers or direct assignment
     * give it a value.
     */
    @PropertyName("lastMsgTime")
    @SerializedName("lastMsgTime")
    @DatabaseField(columnName = "lastMsgTime")
    public long lastMsgTime;


    public Group() {
    }

    public Group(String groupChildName, String groupName, String groupPic) {
        this.groupChildName = groupChildName;
        this.groupName = groupName;
        this.groupPic = groupPic;

    }
}

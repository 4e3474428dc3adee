package com.torroza.chdev.ks.firebasechat.model;

import b.b.a.a.m;
import b.b.b.a.c_2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Modal class to describe a group.
 */
@b.b.a.a.i
@DatabaseTable(tableName = "Groups")
public class Group implements Serializable {
    /**
     * The key keeps the spelling groupChiledName. The column is unique, so there is one row per
     * child name.
     */
    @m("groupChiledName")
    @c_2("groupChiledName")
    @DatabaseField(columnName = "groupChiledName",unique = true)
    public String groupChildName;
    @m("groupName")
    @c_2("groupName")
    @DatabaseField(columnName = "groupName")
    public String groupName;
    @m("groupPic")
    @c_2("groupPic")
    @DatabaseField(columnName = "groupPic")
    public String groupPic;

    @m("lastMsgTime")
    @c_2("lastMsgTime")
    @DatabaseField(columnName = "lastMsgTime")
    public long lastMsgTime;


    public Group() {
    }

    /**
     * Arguments map by position: groupId to groupChildName and senderId to groupName.
     */
    public Group(String groupId, String senderId, String groupPic) {
        this.groupChildName = groupId;
        this.groupName = senderId;
        this.groupPic = groupPic;

    }
}

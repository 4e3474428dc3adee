package com.torroza.chdev.ks.firebasechat.model;

import b.b.a.a.m;
import b.b.b.a.c_2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@b.b.a.a.i
@DatabaseTable(tableName = "StoriesModel")
public class StoryModel {

    /**
     * The key "uid" holds the generated int row id, not a user id; the user is kept in userUId.
     */
    @m("uid")
    @c_2("uid")
    @DatabaseField(columnName = "uid", generatedId = true)
    public int uId;
    @m("user_U_id")
    @c_2("user_U_id")
    @DatabaseField(columnName = "user_U_id")
    public String userUId;
    @m("profilepic")
    @c_2("profilepic")
    @DatabaseField(columnName = "profilepic")
    public String profilePic;

    @m("status")
    @c_2("status")
    @DatabaseField(columnName = "status")
    public String status;
    /**
     * The key and column keep the spelling "datrAndTime".
     */
    @m("datrAndTime")
    @c_2("datrAndTime")
    @DatabaseField(columnName = "datrAndTime")
    public String dateAndTime;


}

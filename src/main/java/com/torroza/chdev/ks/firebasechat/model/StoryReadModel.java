package com.torroza.chdev.ks.firebasechat.model;

import b.b.a.a.m;
import b.b.b.a.c_2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@b.b.a.a.i
@DatabaseTable(tableName = "StoriesReadModel")

public class StoryReadModel {
    @m("uid")
    @c_2("uid")
    @DatabaseField(columnName = "uid", generatedId = true)
    public int uId;
    @m("user_U_id")
    @c_2("user_U_id")
    @DatabaseField(columnName = "user_U_id")
    public String userUId;

    /**
     * The key and column keep the spelling "datrAndTime".
     */
    @m("datrAndTime")
    @c_2("datrAndTime")
    @DatabaseField(columnName = "datrAndTime")
    public String dateAndTime;

    public StoryReadModel()
    {

    }
    /**
     * uId stays 0, so ORMLite assigns it on insert.
     */
    public StoryReadModel(String userUID, String dateTime)
    {

        this.userUId = userUID;
        this.dateAndTime = dateTime;
    }
}

/*
 * Holds a user id and a date-time string in the StoriesReadModel table, reusing StoryModel's keys:
 * uid for the generated int id, user_U_id and datrAndTime.
 */
package com.torroza.chdev.ks.firebasechat.model;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@com.google.firebase.database.IgnoreExtraProperties
@DatabaseTable(tableName = "StoriesReadModel")

public class StoryReadModel {
    @PropertyName("uid")
    @SerializedName("uid")
    @DatabaseField(columnName = "uid", generatedId = true)
    public int uId;
    @PropertyName("user_U_id")
    @SerializedName("user_U_id")
    @DatabaseField(columnName = "user_U_id")
    public String userUId;

    @PropertyName("datrAndTime")
    @SerializedName("datrAndTime")
    @DatabaseField(columnName = "datrAndTime")
    public String dateAndTime;

    public StoryReadModel()
    {

    }
    /**
     * Leaves uId at 0 so ORMLite generates it when the row is created.
     */
    public StoryReadModel(String userUID, String dateTime)
    {

        this.userUId = userUID;
        this.dateAndTime = dateTime;
    }
}

/*
 * Holds a story record: the owner's user id, a profile picture, status text and a date-and-time
 * string. It is mapped to Firebase, Gson and the ORMLite StoriesModel table with the same key for
 * each field.
 */
package com.torroza.chdev.ks.firebasechat.model;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@com.google.firebase.database.IgnoreExtraProperties
@DatabaseTable(tableName = "StoriesModel")
public class StoryModel {

    /**
     * The int uId is stored under the key uid and generated by ORMLite on insert. The owner's id
     * is the separate string userUId.
     */
    @PropertyName("uid")
    @SerializedName("uid")
    @DatabaseField(columnName = "uid", generatedId = true)
    public int uId;
    @PropertyName("user_U_id")
    @SerializedName("user_U_id")
    @DatabaseField(columnName = "user_U_id")
    public String userUId;
    @PropertyName("profilepic")
    @SerializedName("profilepic")
    @DatabaseField(columnName = "profilepic")
    public String profilePic;

    @PropertyName("status")
    @SerializedName("status")
    @DatabaseField(columnName = "status")
    public String status;
    /**
     * Stored under the key datrAndTime, spelled that way. The time is kept as a string, so sorting
     * by it follows its text format.
     */
    @PropertyName("datrAndTime")
    @SerializedName("datrAndTime")
    @DatabaseField(columnName = "datrAndTime")
    public String dateAndTime;


}

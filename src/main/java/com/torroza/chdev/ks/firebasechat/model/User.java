/*
 * Describes a user for Firebase, Gson and the ORMLite User table with one key per field, and
 * provides two orderings by display name. compareTo compares displayName case-sensitively, while
 * the shared nameComparator upper-cases both names first. With the names apple and Bob, compareTo
 * puts Bob first because 'B' sorts before 'a', but nameComparator puts apple first.
 */
package com.torroza.chdev.ks.firebasechat.model;

import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This model provides an interface for the User information
 */
@com.google.firebase.database.IgnoreExtraProperties
@DatabaseTable(tableName = "User")
public class User implements Serializable, Comparable<User> {


    @PropertyName("uid")
    @SerializedName("uid")
    @DatabaseField(columnName = "uid")
    public String uid;


    @PropertyName("lastMsgTime")
    @SerializedName("lastMsgTime")
    @DatabaseField(columnName = "lastMsgTime")
    public long lastMsgTime;


    /**
     * uniqueCombo is set on email alone, so the combination is just email, and a second row with
     * the same email breaks the constraint.
     */
    @PropertyName("email")
    @SerializedName("email")
    @DatabaseField(columnName = "email",uniqueCombo = true)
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
    @PropertyName("status")
    @SerializedName("status")
    @DatabaseField(columnName = "status")
    public String status;
    @PropertyName("userType")
    @SerializedName("userType")
    @DatabaseField(columnName = "userType")
    public String userType;

    public User() {

    }

    public User(String uid, String email, String firebaseToken, String displayName,String dp,String status,String userType) {
        this.uid = uid;
        this.email = email;
        this.firebaseToken = firebaseToken;
        this.displayName = displayName;
        this.profilePic = dp;
        this.status = status;
        this.userType = userType;

    }

    /**
     * One shared instance for case-insensitive sorting by displayName.
     */
    public static Comparator<User> nameComparator = new UserNameComparator();

    /**
     * If either user's displayName is null, this throws NullPointerException.
     */
    @Override
    public int compareTo(User userTarget) {
        return this.displayName.compareTo(userTarget.displayName);
    }


}

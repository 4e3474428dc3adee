package com.torroza.chdev.ks.firebasechat.model;

import b.b.a.a.m;
import b.b.b.a.c_2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This model provides an interface for the User information
 */
@b.b.a.a.i
@DatabaseTable(tableName = "User")
public class User implements Serializable, Comparable<User> {


    @m("uid")
    @c_2("uid")
    @DatabaseField(columnName = "uid")
    public String uid;


    /**
     * Not set by the constructor, so it stays 0 unless assigned.
     */
    @m("lastMsgTime")
    @c_2("lastMsgTime")
    @DatabaseField(columnName = "lastMsgTime")
    public long lastMsgTime;


    @m("email")
    @c_2("email")
    @DatabaseField(columnName = "email",uniqueCombo = true)
    public String email;
    @m("firebaseToken")
    @c_2("firebaseToken")
    @DatabaseField(columnName = "firebaseToken")
    public String firebaseToken;
    @m("displayname")
    @c_2("displayname")
    @DatabaseField(columnName = "displayname")
    public String displayName;
    @m("profilepic")
    @c_2("profilepic")
    @DatabaseField(columnName = "profilepic")
    public String profilePic;
    @m("status")
    @c_2("status")
    @DatabaseField(columnName = "status")
    public String status;
    /**
     * UsersValueListener sets this to "contact_user" when the email matches a phone number.
     */
    @m("userType")
    @c_2("userType")
    @DatabaseField(columnName = "userType")
    public String userType;

    public User() {

    }

    /**
     * dp is stored as profilePic; lastMsgTime is not set here.
     */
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
     * This order ignores case, unlike compareTo, which compares displayName exactly; both need a
     * non-null displayName.
     */
    public static Comparator<User> nameComparator = new UserNameComparator();

    @Override
    public int compareTo(User userTarget) {
        return this.displayName.compareTo(userTarget.displayName);
    }


}

/*
 * SQLite helper built on OrmLite for the file firebasechat.db at schema version 1. onCreate makes
 * one table per model class, and onUpgrade drops them all and recreates them. The getters hand out
 * RuntimeExceptionDao objects, which turn SQLExceptions into runtime exceptions.
 */
package com.torroza.chdev.ks.firebasechat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.StoryModel;
import com.torroza.chdev.ks.firebasechat.model.StoryReadModel;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database. Every DAO builds one of these and takes its RuntimeExceptionDao from
 * it; all of them open the same file.
 */
public class OrmliteDatabase extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "firebasechat.db";
    /**
     * Raising this number makes the helper call onUpgrade on devices holding an older file, which
     * deletes all local data.
     */
    private static final int DATABASE_VERSION = 1;

    public OrmliteDatabase(Context context) {
        // The null factory means the default cursor factory is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure on any table stops the remaining ones and is rethrown as a
            // RuntimeException, so opening the database fails instead of continuing.
            TableUtils.createTable(connectionSource, ChatMessage.class);
            TableUtils.createTable(connectionSource, Group.class);
            TableUtils.createTable(connectionSource, GroupUser.class);
            TableUtils.createTable(connectionSource, StoryModel.class);
            TableUtils.createTable(connectionSource, StoryReadModel.class);
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            Log.e("OrmliteDatabase", "Can't create tables", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only one version exists so far: an upgrade drops the tables and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors for tables that do not exist, so an upgrade from a
            // partial schema still proceeds.
            TableUtils.dropTable(connectionSource, ChatMessage.class, true);
            TableUtils.dropTable(connectionSource, Group.class, true);
            TableUtils.dropTable(connectionSource, GroupUser.class, true);
            TableUtils.dropTable(connectionSource, StoryModel.class, true);
            TableUtils.dropTable(connectionSource, StoryReadModel.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
        } catch (SQLException e) {
            Log.e("OrmliteDatabase", "Can't drop tables", e);
            throw new RuntimeException(e);
        }
        // Recreating after the drops leaves empty tables of the current shape; no rows are
        // migrated.
        onCreate(database, connectionSource);
    }

    /**
     * Each getter asks the helper for the DAO of one model class, keyed by Integer ids.
     */
    public RuntimeExceptionDao<ChatMessage, Integer> getChatDetailRuntimeExceptionDao() {
        return getRuntimeExceptionDao(ChatMessage.class);
    }

    public RuntimeExceptionDao<Group, Integer> getGroupRuntimeDAO() {
        return getRuntimeExceptionDao(Group.class);
    }

    public RuntimeExceptionDao<GroupUser, Integer> getGroupUserDetailRuntimeExceptionDao() {
        return getRuntimeExceptionDao(GroupUser.class);
    }

    public RuntimeExceptionDao<StoryModel, Integer> getStoriesModelRuntimeDAO() {
        return getRuntimeExceptionDao(StoryModel.class);
    }

    public RuntimeExceptionDao<StoryReadModel, Integer> getStoriesReadModelRuntimeDAO() {
        return getRuntimeExceptionDao(StoryReadModel.class);
    }

    public RuntimeExceptionDao<User, Integer> getUserDetailRuntimeExceptionDao() {
        return getRuntimeExceptionDao(User.class);
    }
}

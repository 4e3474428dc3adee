/*
 * Reads and writes chat message rows through an ORMLite RuntimeExceptionDao, which it gets from a
 * new OrmliteDatabase built in the constructor. Most lookups and updates find rows by the
 * timestamp column. Conversation-wide reads use the getMessageID column, and full-row updates use
 * u_id. Most writers catch every exception, print it and return -1, while several finders let
 * SQLException reach the caller. saveOrUpdateChatDetail hands off to updateChatDetail when an
 * insert fails.
 */
package com.torroza.chdev.ks.firebasechat.dao;

import android.content.Context;

import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class ChatDetailDao {
    /**
     * Set once in the constructor; every query, update and delete builder below comes from it.
     */
    private RuntimeExceptionDao<ChatMessage, Integer> dao;

    public ChatDetailDao(Context context) {
        OrmliteDatabase ormliteDatabase = new OrmliteDatabase(context);
        this.dao = ormliteDatabase.getChatDetailRuntimeExceptionDao();
    }

    /**
     * Sets local_filepath on every row whose timestamp equals the argument and returns how many
     * rows changed. 0 means nothing matched and -1 means the update threw.
     */
    public int updateLocalFilePath(long timestamp, String localFilePath) {
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("local_filepath", localFilePath);
            updateBuilder.where().eq("timestamp", timestamp);
            return updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // Inserts the message; if the insert fails, updates the existing row instead.
    public int saveOrUpdateChatDetail(ChatMessage chatDetail) {
        try {
            dao.create(chatDetail);
        } catch (Exception e) {
            // Any create failure, not only a duplicate key, falls through to updateChatDetail, and
            // its count is returned. A successful create returns the new u_id.
            return updateChatDetail(chatDetail);
        }
        return chatDetail.uId;
    }

    /**
     * Returns the first row with this timestamp, or null when none matches; errors from building
     * or running the query reach the caller as SQLException.
     */
    public ChatMessage findByTimestamp(long timestamp) throws SQLException {
        QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("timestamp", timestamp);
        return queryBuilder.queryForFirst();
    }

    /**
     * Returns starred messages, newest timestamp first. Returns null, not an empty list, if the
     * query fails, so callers must handle both.
     */
    public List<ChatMessage> getStarredMessages() {
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("isStarred", true);
            queryBuilder.orderBy("timestamp", false);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns all rows of one conversation in no requested order; SQLException propagates to the
     * caller.
     */
    public List<ChatMessage> findByMessageId(String messageId) throws SQLException {
        QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("getMessageID", messageId);
        return queryBuilder.query();
    }

    /**
     * Sets sendStatus on every row sharing this timestamp and returns the changed count, or -1 if
     * the update threw.
     */
    public int updateSendStatus(long timestamp, String sendStatus) {
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("sendStatus", sendStatus);
            updateBuilder.where().eq("timestamp", timestamp);
            return updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes by timestamp plus sender and receiver UIDs rather than by u_id, so all three fields
     * of the argument must be set. Returns the deleted count or -1 on error.
     */
    public int deleteChatDetail(ChatMessage chatDetail) {
        try {
            DeleteBuilder<ChatMessage, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("timestamp", chatDetail.timestamp)
                    .and()
                    .eq("senderUid", chatDetail.senderUid)
                    .and()
                    .eq("receiverUid", chatDetail.receiverUid);
            return deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Orders by u_id descending so the most recently inserted row of the conversation comes first.
     * Returns null both when no row exists and when the query fails.
     */
    public ChatMessage findLastByMessageId(String messageId) {
        QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("getMessageID", messageId);
            queryBuilder.orderBy("u_id", false);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites every listed column of the row whose u_id equals chatDetail.uId; u_id is written
     * with its own value, so the key does not change. Columns not listed here, such as Isread and
     * getMessageID, keep their stored values. Returns the updated count, 0 if no row has that
     * u_id, or -1 on error.
     */
    public int updateChatDetail(ChatMessage chatDetail) {
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("u_id", chatDetail.uId);
            updateBuilder.updateColumnValue("sender", chatDetail.sender);
            updateBuilder.updateColumnValue("receiver", chatDetail.receiver);
            updateBuilder.updateColumnValue("senderUid", chatDetail.senderUid);
            updateBuilder.updateColumnValue("receiverUid", chatDetail.receiverUid);
            updateBuilder.updateColumnValue("message", chatDetail.message);
            updateBuilder.updateColumnValue("filepath", chatDetail.filepath);
            updateBuilder.updateColumnValue("local_filepath", chatDetail.localFilepath);
            updateBuilder.updateColumnValue("send_time", chatDetail.sendTime);
            updateBuilder.updateColumnValue("timestamp", chatDetail.timestamp);
            updateBuilder.updateColumnValue("sourceTimeStamp", chatDetail.sourceTimeStamp);
            updateBuilder.updateColumnValue("isStarred", chatDetail.starred);
            updateBuilder.updateColumnValue("mediaType", chatDetail.mediaType);
            updateBuilder.where().eq("u_id", chatDetail.uId);
            return updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads every unread row of the conversation and returns the size of the list. A failure
     * yields 0, the same result as having nothing unread.
     */
    public int countUnreadByMessageId(String messageId) {
        try {
            QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("getMessageID", messageId)
                    .and()
                    .eq("Isread", false);
            return queryBuilder.query().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes chatDetail.starred to every row sharing its timestamp. Only SQLException is caught,
     * so any other exception reaches the caller.
     */
    public int updateStarred(ChatMessage chatDetail) {
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("isStarred", chatDetail.starred);
            updateBuilder.where().eq("timestamp", chatDetail.timestamp);
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the same rows that countUnreadByMessageId counts, as a list; SQLException
     * propagates.
     */
    public List<ChatMessage> findUnreadByMessageId(String messageId) throws SQLException {
        QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("Isread", false)
                .and()
                .eq("getMessageID", messageId);
        return queryBuilder.query();
    }

    /**
     * Sets Isread to true only on rows of the conversation that are still unread. The changed
     * count is discarded and failures are only printed.
     */
    public void markMessagesAsRead(String messageId) {
        try {
            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("Isread", true);
            updateBuilder.where().eq("Isread", false)
                    .and()
                    .eq("getMessageID", messageId);
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stores chat groups, with the groupChiledName column identifying a group; each instance opens its
 * own OrmliteDatabase to get the DAO. insertGroup falls back to updateGroup when the insert
 * throws. updateLastMsgTime separately records the time that orders the group list.
 */
package com.torroza.chdev.ks.firebasechat.dao;

import android.content.Context;

import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class GroupDao {
    private RuntimeExceptionDao<Group, Integer> dao;

    public GroupDao(Context context) {
        OrmliteDatabase database = new OrmliteDatabase(context);
        this.dao = database.getGroupRuntimeDAO();
    }

    /**
     * Returns ORMLite's created-row count on success. When create throws, updateGroup rewrites the
     * row and -1 is returned whatever that update did.
     */
    public int insertGroup(Group group) {
        try {
            return dao.create(group);
        } catch (Exception e) {
            updateGroup(group);
        }
        return -1;
    }

    /**
     * Returns the first group whose groupChiledName matches, or null; SQLException propagates.
     */
    public Group findByChildName(String childName) throws SQLException {
        QueryBuilder<Group,Integer> queryBuilder=dao.queryBuilder();
        queryBuilder.where().eq("groupChiledName",childName);
        return queryBuilder.queryForFirst();
    }


    /**
     * Returns all groups, latest lastMsgTime first, or null if preparing or running the query
     * fails.
     */
    public List<Group> getAllGroupsByLastMsgTime() {
        QueryBuilder<Group, Integer> queryBuilder = dao.queryBuilder();
        try {

            queryBuilder.orderBy("lastMsgTime",false);
            PreparedQuery<Group> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Rewrites child name, name and picture on rows matching the group's child name. The update
     * count is dropped, so this returns -1 in every case.
     */
    public int updateGroup(Group group){
        try {
            UpdateBuilder<Group, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("groupChiledName", group.groupChildName);
            updateBuilder.updateColumnValue("groupName", group.groupName);
            updateBuilder.updateColumnValue("groupPic", group.groupPic);
            updateBuilder.where()
                    .eq("groupChiledName", group.groupChildName);
            updateBuilder.update();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Changes only lastMsgTime; unlike the other writers, it lets SQLException reach the caller.
     */
    public void updateLastMsgTime(Group group) throws SQLException {
        UpdateBuilder<Group, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("lastMsgTime", group.lastMsgTime);
        updateBuilder.where()
                .eq("groupChiledName", group.groupChildName);
        updateBuilder.update();
    }

}

/*
 * Keeps group membership rows that copy a user's profile fields, where uid and groupId together
 * identify one member of one group. saveOrUpdateGroupUser looks the pair up first, then either
 * updates the stored row through its defaultId key or inserts a new one. updateFromUserDetail is
 * how profile changes on a user reach all of that user's memberships, matched by email.
 */
package com.torroza.chdev.ks.firebasechat.dao;

import android.content.Context;

import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class GroupUserDetailDao {
    private RuntimeExceptionDao<GroupUser, Integer> dao;

    public GroupUserDetailDao(Context context) {
        OrmliteDatabase database = new OrmliteDatabase(context);
        dao = database.getGroupUserDetailRuntimeExceptionDao();
    }

    /**
     * Returns the created count on success; if create throws, updateGroupUser rewrites the row and
     * -1 is returned.
     */
    public int insertGroupUser(GroupUser chatDetail) {
        try {
            return dao.create(chatDetail);
        } catch (Exception e) {
            updateGroupUser(chatDetail);
        }
        return -1;
    }

    // Copies the user's profile fields onto every group membership with the same email.
    public int updateFromUserDetail(User user) {

        // Stays -1 when the update throws; otherwise it holds the number of membership rows
        // matched by email, which can be 0.
        int updateCount = -1;

        try {
            UpdateBuilder<GroupUser, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("uid", user.uid);
            updateBuilder.updateColumnValue("email", user.email);
            updateBuilder.updateColumnValue("firebaseToken", user.firebaseToken);
            updateBuilder.updateColumnValue("displayname", user.displayName);
            updateBuilder.updateColumnValue("profilepic", user.profilePic);
            updateBuilder.updateColumnValue("status", user.status);
            updateBuilder.where()
                    .eq("email", user.email);
            updateCount = updateBuilder.update();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateCount;
    }

    /**
     * Returns the first membership for this uid in this group, or null; SQLException propagates.
     */
    public GroupUser findByUidAndGroup(String userId,String groupId) throws SQLException {
        QueryBuilder<GroupUser, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("uid", userId)
                .and()
                .eq("groupId", groupId);
        return queryBuilder.queryForFirst();
    }

    /**
     * Returns the members of one group, sorted by display name ascending.
     */
    public List<GroupUser> findByGroupIdOrderByName(String groupId)
            throws SQLException {
        QueryBuilder<GroupUser, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("groupId", groupId);
        queryBuilder.orderBy("displayname",true);
        return queryBuilder.query();
    }

    /**
     * Matches the defaultId column against groupUserId, so that field must hold the stored row's
     * key. The count is discarded and -1 is returned in every case.
     */
    public int updateGroupUser(GroupUser chatDetail) {
        try {
            UpdateBuilder<GroupUser, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("uid", chatDetail.uid);
            updateBuilder.updateColumnValue("email", chatDetail.email);
            updateBuilder.updateColumnValue("firebaseToken", chatDetail.firebaseToken);
            updateBuilder.updateColumnValue("displayname", chatDetail.displayName);
            updateBuilder.updateColumnValue("profilepic", chatDetail.profilePic);
            updateBuilder.updateColumnValue("status", chatDetail.status);
            updateBuilder.updateColumnValue("groupId", chatDetail.groupId);
            updateBuilder.where().eq("defaultId", chatDetail.groupUserId);
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int saveOrUpdateGroupUser(GroupUser groupUser) throws SQLException {

        // If this lookup fails it throws here, before anything is written.
        GroupUser oldGroupUser = findByUidAndGroup(groupUser.getUid(), groupUser.groupId);
        if (oldGroupUser != null) {
            // Copying the stored key lets the defaultId match in updateGroupUser find the existing
            // row.
            groupUser.groupUserId = oldGroupUser.groupUserId;
            updateGroupUser(groupUser);
        } else {
            insertGroupUser(groupUser);
        }

        // Returns the object's groupUserId; after the update branch this is the existing row's
        // key.
        return groupUser.groupUserId;
    }
}

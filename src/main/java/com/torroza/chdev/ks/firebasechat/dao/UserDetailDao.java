/*
 * Stores contact rows and serves the contact lists, most of which leave out the signed-in user by
 * reading the current uid from FirebaseAuth. updateUser and updateProfilePic copy the changed
 * profile onto group membership rows through the held GroupUserDetailDao, but only when at least
 * one user row changed. Full updates and last-message times find rows by email; profile pictures
 * and lookups use uid.
 */
package com.torroza.chdev.ks.firebasechat.dao;

import android.content.Context;

import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UserDetailDao {
    private RuntimeExceptionDao<User, Integer> dao;
    /**
     * Built from the same Context so that profile updates can reach group memberships.
     */
    private GroupUserDetailDao groupUserDao;

    public UserDetailDao(Context context) {
        OrmliteDatabase database = new OrmliteDatabase(context);
        dao = database.getUserDetailRuntimeExceptionDao();
        groupUserDao=new GroupUserDetailDao(context);
    }

    /**
     * Group rows are matched by user.email, so the user must carry an email for this to reach
     * them.
     */
    private void syncGroupUser(User user){
        groupUserDao.updateFromUserDetail(user);
    }

    /**
     * Returns the created count. If create throws, updateUser runs instead, which may also sync
     * group rows, and -1 is returned.
     */
    public int insertUser(User user) {
        try {
            return dao.create(user);
        } catch (Exception e) {
            e.printStackTrace();
            updateUser(user);
        }
        return -1;
    }

    public User findByUid(String uid) throws SQLException {
        QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("uid", uid);
        return queryBuilder.queryForFirst();
    }

    public List<User> getOtherUsersByName() {

        // Throws NullPointerException when no user is signed in, before the query is built.
        String myUid=FirebaseAuth.getInstance().getCurrentUser().getUid();

        QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
        try {

            queryBuilder.orderBy("displayname",true);
            // notIn with a single value acts as not-equal here: it drops the current user and any
            // row whose userType is unknown_user.
            queryBuilder.where().notIn("uid",myUid).and().notIn("userType", "unknown_user");
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Matches by email, not uid, so a user whose email is not stored finds no row and gets 0 back.
     * The uid column is overwritten with user.uid.
     */
    public int updateUser(User user){

        int updateCount=-1;
        try {
            UpdateBuilder<User, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("uid", user.uid);
            updateBuilder.updateColumnValue("firebaseToken", user.firebaseToken);
            updateBuilder.updateColumnValue("displayname", user.displayName);
            updateBuilder.updateColumnValue("profilepic", user.profilePic);
            updateBuilder.updateColumnValue("status", user.status);
            updateBuilder.updateColumnValue("email", user.email);
            updateBuilder.updateColumnValue("userType", user.userType);
            updateBuilder.where()
                    .eq("email", user.email);
            updateCount=updateBuilder.update();

             // Skipping the sync when no user row matched keeps group rows from being rewritten
             // for an unknown user.
             if(updateCount>0) {
                 syncGroupUser(user);
             }

        }catch (Exception e){
            e.printStackTrace();
        }

        return updateCount;
    }

    /**
     * Returns the first user with exactly this display name, or null when none matches or the
     * query fails.
     */
    public User findByDisplayName(String displayName) {

        QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
        try {

            queryBuilder.where().eq("displayname", displayName);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<User> getOtherUsersByLastMsgTime() {

        String myUid=FirebaseAuth.getInstance().getCurrentUser().getUid();
        QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.orderBy("lastMsgTime",false);
            // Excludes the current user and anyone whose lastMsgTime is 0, leaving only contacts
            // with a recorded message, newest first.
            queryBuilder.where().notIn("uid",myUid).and().notIn("lastMsgTime",0);
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every user but the current one, contacts without messages included, newest lastMsgTime
     * first. Requires a signed-in user.
     */
    public List<User> getAllUsers() {
        try {
            QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder().orderBy("lastMsgTime", false);
            queryBuilder.where().notIn("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No wildcards are added, so the caller's pattern decides between exact and partial matching.
     * Returns the first hit, or null.
     */
    public User findByEmailLike(String email) {
        try {
            QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
            Where<User, Integer> where = queryBuilder.where().like("email", email);
            PreparedQuery<User> prepare = where.prepare();
            return dao.queryForFirst(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every other user in no requested order. SQLException propagates, and a signed-out
     * state throws NullPointerException.
     */
    public List<User> getOtherUsersQuery() throws SQLException {
        QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().notIn("uid",FirebaseAuth.getInstance().getCurrentUser().getUid());
        return queryBuilder.query();

    }

    /**
     * Updates only lastMsgTime, matched by email, and does not touch group rows.
     */
    public void updateLastMsgTime(User user) throws SQLException {
        UpdateBuilder<User, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("lastMsgTime", user.lastMsgTime);
        updateBuilder.where()
                .eq("email", user.email);
        updateBuilder.update();
    }


    /**
     * Matches by uid, but the sync that follows matches group rows by email, so both fields must
     * be set for the change to reach memberships.
     */
    public int updateProfilePic(User user){
        int updateCount=-1;
        try {
            UpdateBuilder<User, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("profilepic", user.profilePic);
            updateBuilder.where()
                    .eq("uid", user.uid);
            updateCount=updateBuilder.update();
            if(updateCount>0) {
                syncGroupUser(user);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return updateCount;
    }

}

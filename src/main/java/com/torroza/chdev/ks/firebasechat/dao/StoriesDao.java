/*
 * Saves and deletes story rows. It tries an insert first and, if that throws, falls back to an
 * update that finds the row by the uid column. Deletion matches a date-and-time string together
 * with the user's ID.
 */
package com.torroza.chdev.ks.firebasechat.dao;

import android.content.Context;

import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.model.StoryModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

public class StoriesDao {
    private OrmliteDatabase database;

    private RuntimeExceptionDao<StoryModel, Integer> dao;

    public StoriesDao(Context context) {
        database = new OrmliteDatabase(context);
        dao = database.getStoriesModelRuntimeDAO();
    }

    /**
     * Returns storyModel.uId whether create succeeded or the fallback update ran, so the result
     * does not show which path was taken.
     */
    public int insertStory(StoryModel storyModel) {
        try {
            dao.create(storyModel);
        } catch (Exception e) {
            updateStory(storyModel);
        }
        return storyModel.uId;
    }



    /**
     * Deletes every story row whose datrAndTime and user_U_id both equal the arguments. The
     * deleted count is discarded and -1 is always returned.
     */
    public int deleteStoryByDateAndUser(String dateAndTime,String userUId){
        try {
            DeleteBuilder<StoryModel, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where()
                    .eq("datrAndTime", dateAndTime)
                    .and()
                    .eq("user_U_id", userUId);
            deleteBuilder.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Rewrites owner, picture, status and time on the row whose uid column equals storyModel.uId,
     * and returns -1 whatever the outcome.
     */
    public int updateStory(StoryModel storyModel){
        try {
            UpdateBuilder<StoryModel, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("user_U_id", storyModel.userUId);
            updateBuilder.updateColumnValue("profilepic", storyModel.profilePic);
            updateBuilder.updateColumnValue("status", storyModel.status);
            updateBuilder.updateColumnValue("datrAndTime", storyModel.dateAndTime);

            updateBuilder.where()
                    .eq("uid", storyModel.uId);
            updateBuilder.update();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }



}

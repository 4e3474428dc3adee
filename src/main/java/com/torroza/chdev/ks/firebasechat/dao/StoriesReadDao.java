/*
 * Records which user viewed a story and when. It inserts a row and, if that throws, updates the
 * existing row whose uid column matches the model's uId.
 */
package com.torroza.chdev.ks.firebasechat.dao;

import android.content.Context;

import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.model.StoryReadModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;

public class StoriesReadDao {
    private OrmliteDatabase database;

    RuntimeExceptionDao<StoryReadModel, Integer> dao;

    public StoriesReadDao(Context context) {
        database = new OrmliteDatabase(context);
        dao = database.getStoriesReadModelRuntimeDAO();
    }

    /**
     * Returns storyReadModel.uId on both paths, so an insert failure followed by an update failure
     * still yields that value.
     */
    public int insertStoryRead(StoryReadModel storyReadModel) {
        try {
            dao.create(storyReadModel);
        } catch (Exception e) {
            updateStoryRead(storyReadModel);
        }
        return storyReadModel.uId;
    }


    /**
     * Rewrites only user_U_id and datrAndTime; the count is dropped and -1 is returned.
     */
    public int updateStoryRead(StoryReadModel storyReadModel) {
        try {
            UpdateBuilder<StoryReadModel, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("user_U_id", storyReadModel.userUId);
            updateBuilder.updateColumnValue("datrAndTime", storyReadModel.dateAndTime);
            updateBuilder.where()
                    .eq("uid", storyReadModel.uId);
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}

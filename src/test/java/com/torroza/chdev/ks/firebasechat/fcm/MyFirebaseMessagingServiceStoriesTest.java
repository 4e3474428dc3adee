/*
 * Checks the messaging service's handling of story pushes. A "Stories" push inserts a StoryModel
 * parsed from "json", "Stories read" records a StoryReadModel, and "deleteStories" removes the
 * stories listed as a JSON array under "text". The service is built with Robolectric.setupService
 * and fed RemoteMessages directly through onMessageReceived. Results are read from
 * OrmliteDatabase's runtime DAOs. Whether the main screen is resumed decides whether a toast
 * appears and the tabs are rebuilt. A last test covers the DAO update methods on their own.
 */
package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.dao.StoriesDao;
import com.torroza.chdev.ks.firebasechat.dao.StoriesReadDao;
import com.torroza.chdev.ks.firebasechat.model.StoryModel;
import com.torroza.chdev.ks.firebasechat.model.StoryReadModel;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceStoriesTest {

    /**
     * Called directly rather than through TestSupport.deliver, so each push is handled
     * synchronously here.
     */
    private MyFirebaseMessagingService service;
    private OrmliteDatabase database;

    @Before
    public void setUp() {
        TestSupport.resetServices();
        TestSupport.signIn("+919800000046");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A separate handle on the app database, used only to read results back.
        database = new OrmliteDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storyWithMainScreenOpen_isStoredAndRebuildsTheTabs() {
        ViewPager pager = TestSupport.startMainScreen().findViewById(R.id.view_pager_user_listing);
        // Kept so the test can tell whether the adapter instance was replaced.
        PagerAdapter tabsBefore = pager.getAdapter();

        service.onMessageReceived(message("Stories", "json", new Gson().toJson(story("uidA", "10:00"))));
        // Idling runs the main-thread work the push posted, such as the toast and the tab rebuild,
        // before the assertions.
        TestSupport.idle();

        List<StoryModel> stored = database.getStoriesModelRuntimeDAO().queryForAll();
        assertEquals(1, stored.size());
        assertEquals("uidA", stored.get(0).userUId);
        assertEquals("at the beach", stored.get(0).status);
        assertEquals("10:00", stored.get(0).dateAndTime);
        // The expected text is spelled exactly as the service shows it and must match letter for
        // letter.
        assertEquals("StroriesUpdated", ShadowToast.getTextOfLatestToast());
        // A new adapter instance replaced the old one, still with three pages.
        assertNotSame(tabsBefore, pager.getAdapter());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void storyReadAndDeletedStories_updateTheTablesWithoutMainScreen() {
        // The main screen exists but is paused, so this test expects no toast.
        TestSupport.startActivity(UserListingActivity.class, null).pause();
        service.onMessageReceived(message("Stories", "json", new Gson().toJson(story("uidA", "10:00"))));
        service.onMessageReceived(message("Stories", "json", new Gson().toJson(story("uidA", "11:00"))));
        // Three stories in all: uidA at 10:00, uidA at 11:00 and uidB at 10:00.
        service.onMessageReceived(message("Stories", "json", new Gson().toJson(story("uidB", "10:00"))));

        // A read mark adds a row to the read table and leaves the stories table untouched.
        service.onMessageReceived(message("Stories read", "json", new Gson().toJson(story("uidB", "10:00"))));
        // The delete payload goes under "text" rather than "json"; it names uidA at 10:00, and
        // uidA's 11:00 story must survive.
        service.onMessageReceived(message("deleteStories", "text",
                new Gson().toJson(Arrays.asList(story("uidA", "10:00")))));
        TestSupport.idle();

        List<StoryReadModel> read = database.getStoriesReadModelRuntimeDAO().queryForAll();
        assertEquals(1, read.size());
        assertEquals("uidB", read.get(0).userUId);
        assertEquals("10:00", read.get(0).dateAndTime);
        List<StoryModel> left = database.getStoriesModelRuntimeDAO().queryForAll();
        assertEquals(2, left.size());
        // The remaining rows are expected in insertion order.
        assertEquals("uidA 11:00", left.get(0).userUId + " " + left.get(0).dateAndTime);
        assertEquals("uidB 10:00", left.get(1).userUId + " " + left.get(1).dateAndTime);
        // No toast while the main screen is paused.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void updateFallbacks_rewriteTheRowOfTheModelsId() {
        StoryModel story = story("uidA", "10:00");
        new StoriesDao(service).insertStory(story);
        story.status = "at home";
        // Each update runs after mutating the model, and the check uses queryForId with the
        // model's uId, so an update must rewrite the row with that id.
        new StoriesDao(service).updateStory(story);
        StoryReadModel read = new StoryReadModel("uidB", "10:00");
        new StoriesReadDao(service).insertStoryRead(read);
        read.dateAndTime = "11:00";
        new StoriesReadDao(service).updateStoryRead(read);

        assertEquals("at home", database.getStoriesModelRuntimeDAO().queryForId(story.uId).status);
        assertEquals("11:00", database.getStoriesReadModelRuntimeDAO().queryForId(read.uId).dateAndTime);
    }

    /**
     * Every story gets the same status, so the user and dateAndTime are what tell stories apart.
     */
    private static StoryModel story(String userUid, String dateAndTime) {
        StoryModel story = new StoryModel();
        story.userUId = userUid;
        story.status = "at the beach";
        story.dateAndTime = dateAndTime;
        return story;
    }

    private static RemoteMessage message(String whichChat, String key, String value) {
        // The message holds just two pairs: which_chat and one payload entry.
        return new RemoteMessage(TestSupport.fcmData("which_chat", whichChat, key, value));
    }
}

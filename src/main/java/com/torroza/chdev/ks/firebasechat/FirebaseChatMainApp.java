/*
 * Application subclass that stores itself in a static field on creation, so code without a Context
 * can call getInstance. It also sets GlobalArea.displayWidth from the screen. Its static part
 * holds the sign-in country list, built once in a static initializer, plus boolean flags and a
 * chat uid that screens set through the setters. getInstance returns null until onCreate has run.
 */
package com.torroza.chdev.ks.firebasechat;

import android.app.Application;

import com.torroza.chdev.ks.firebasechat.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It serves as the app-wide Context, holds the country list of the sign-in
 * screen and remembers which screens are open, so incoming pushes can go to an open screen instead
 * of the notification bar.
 */
public class FirebaseChatMainApp extends Application {
    /**
     * Set in onCreate and never cleared; null before the application is created.
     */
    private static FirebaseChatMainApp instance;

    /**
     * Country name and dial code, shown in the sign-in spinner.
     */
    private static final List<KeyValue> countryList = new ArrayList<>();

    /**
     * Position of India in the country list, the spinner's default.
     */
    public static int india_pos;

    /**
     * Each flag starts false and changes only through its setter below.
     */
    private static boolean mainPageOpen;
    private static boolean chatActivityOpen;
    /**
     * Null until a chat screen sets it; the last caller's value wins.
     */
    private static String openChatUid;
    private static boolean chatUsersActivityOpen;
    private static boolean groupChatActivityOpen;
    private static boolean groupListActivityOpen;

    static {
        countryList.add(new KeyValue("Australia", "+61"));
        countryList.add(new KeyValue("Bangladesh", "+880"));
        // Canada and United States share +1, so a dial code alone does not identify a country.
        countryList.add(new KeyValue("Canada", "+1"));
        countryList.add(new KeyValue("China", "+86"));
        countryList.add(new KeyValue("France", "+33"));
        countryList.add(new KeyValue("Germany", "+49"));
        countryList.add(new KeyValue("India", "+91"));
        // Taken right after India is added, so it is that entry's index, 6; adding a country above
        // India shifts it.
        india_pos = countryList.size() - 1;
        countryList.add(new KeyValue("Nepal", "+977"));
        countryList.add(new KeyValue("Pakistan", "+92"));
        countryList.add(new KeyValue("Singapore", "+65"));
        countryList.add(new KeyValue("Sri Lanka", "+94"));
        countryList.add(new KeyValue("United Arab Emirates", "+971"));
        countryList.add(new KeyValue("United Kingdom", "+44"));
        countryList.add(new KeyValue("United States", "+1"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        int width = getResources().getDisplayMetrics().widthPixels;
        // displayWidth is two thirds of the screen width, e.g. 1080 pixels gives 1080 - 360 = 720.
        GlobalArea.displayWidth = width - width / 3;
    }

    public static FirebaseChatMainApp getInstance() {
        return instance;
    }

    public static List<KeyValue> getCountryList() {
        // The shared list itself is returned, so a caller's changes are seen by every other user
        // of it.
        return countryList;
    }

    /**
     * UserListingActivity
     */
    public static void setMainPageOpen(boolean open) {
        mainPageOpen = open;
    }

    public static boolean isMainPageOpen() {
        return mainPageOpen;
    }

    /**
     * ChatFragment
     */
    public static void setChatActivityOpen(boolean open) {
        chatActivityOpen = open;
    }

    public static boolean isChatActivityOpen() {
        return chatActivityOpen;
    }

    /**
     * The uid of the user the last resumed ChatFragment chats with.
     */
    public static void setOpenChatUid(String uid) {
        openChatUid = uid;
    }

    public static String getOpenChatUid() {
        return openChatUid;
    }

    /**
     * UsersFragment
     */
    public static void setChatUsersActivityOpen(boolean open) {
        chatUsersActivityOpen = open;
    }

    public static boolean isChatUsersActivityOpen() {
        return chatUsersActivityOpen;
    }

    /**
     * GroupChatFragment
     */
    public static void setGroupChatActivityOpen(boolean open) {
        groupChatActivityOpen = open;
    }

    public static boolean isGroupChatActivityOpen() {
        return groupChatActivityOpen;
    }

    /**
     * GroupListFragment
     */
    public static void setGroupListActivityOpen(boolean open) {
        groupListActivityOpen = open;
    }

    public static boolean isGroupListActivityOpen() {
        return groupListActivityOpen;
    }
}

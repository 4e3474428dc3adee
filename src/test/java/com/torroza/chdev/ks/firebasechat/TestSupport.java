/*
 * Gives the Robolectric tests one set of steps for driving the app: resetServices puts shared
 * static state back and must run first, signIn or the phone-screen helpers give a signed-in user,
 * the remote and store helpers place data in the Firebase database and the local DAOs, and the
 * start and open helpers bring up activities. Nearly every step ends by running the main looper
 * through idle(), because callbacks and posted work run only there. FCM sends go over OkHttp on
 * their own threads, so awaitSends, fcmMessages and deliver poll against a 10 s deadline that
 * pause enforces. DeviceProvider lets a test serve device content providers whose rows it can
 * change at any time.
 */
package com.torroza.chdev.ks.firebasechat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FcmServerStandIn;
import com.google.firebase.messaging.RemoteMessage;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.fcm.MyFirebaseInstanceIDService;
import com.torroza.chdev.ks.firebasechat.fcm.MyFirebaseMessagingService;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.PhoneAuthActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.SplashActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Shared steps for the tests: a clean service state, a signed-in user, data in place, screens opened. */
public final class TestSupport {

    /** The background of a selected message row. */
    public static final int SELECTED = 0xFFC5CAE9;

    /**
     * Static helpers only; no instance is ever made.
     */
    private TestSupport() {
    }

    /**
     * Puts the process back as a fresh app start finds it; call first from each test's @Before.
     * The app, the stand-ins and Robolectric's sandbox outlive a test: FCM sends of an earlier test
     * still in flight are awaited and what they posted to the main looper is dropped; the event bus
     * loses the screens earlier tests left open; the screen-open flags and GlobalArea's fields get
     * their initial values, then the app's onCreate runs again as at a start; the database stand-in
     * is emptied, nobody is signed in, the FCM stand-in runs (so no send leaves the machine) and
     * holds no message, and plain http goes direct again.
     */
    public static void resetServices() {
        // Deadline 10 s from now; pause throws once it has passed, so a send that never ends fails
        // this @Before instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (okHttpCallInFlight()) {
            pause(end);
        }
        // The reset comes after the wait, so calls that have just finished have already posted
        // their work, and that work is dropped here.
        ShadowPausedLooper.resetLoopers();
        // EventBus.getDefault() hands out this static field, so a new bus means no screen from an
        // earlier test is still subscribed; the field is set through reflection.
        setStatic(EventBus.class, "defaultInstance", new EventBus());
        FirebaseChatMainApp.setMainPageOpen(false);
        FirebaseChatMainApp.setChatActivityOpen(false);
        FirebaseChatMainApp.setChatUsersActivityOpen(false);
        FirebaseChatMainApp.setGroupChatActivityOpen(false);
        FirebaseChatMainApp.setGroupListActivityOpen(false);
        // These run before onCreate below, so the reset does not overwrite anything that onCreate
        // sets in GlobalArea.
        GlobalArea.displayWidth = 0;
        GlobalArea.deleteFlag = false;
        GlobalArea.firebaseUser = null;
        GlobalArea.currentGroupUsers = new ArrayList<>();
        GlobalArea.contactNumbers = new ArrayList<>();
        GlobalArea.contactNames = new HashMap<>();
        FirebaseChatMainApp.getInstance().onCreate();
        // The database reset and signOut come after onCreate, so each test starts with an empty
        // database and no user, whatever onCreate did.
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        try {
            // A failure to start is rethrown as AssertionError, so @Before methods need not
            // declare IOException.
            FcmServerStandIn.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The field is cast to Map<?, ?> because only clear() is needed; a missing field fails
        // @Before through getStatic.
        synchronized (FcmServerStandIn.class) {
            ((Map<?, ?>) getStatic(FcmServerStandIn.class, "received")).clear();
        }
        // Clearing both properties undoes any http proxy a test set through system properties;
        // clearing one that is not set does nothing.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Runs the main looper until no FCM send (an OkHttp call) is in flight and what their answers
     * posted has run, 10 s at most.
     */
    public static void awaitSends() {
        // Same 10 s deadline as in resetServices.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before each check, and the check needs both conditions at once.
            // Example: round 1 idles while a call is still running; round 2 finds the call done
            // but its callback queued, so it idles again; round 3 returns.
            idle();
            if (!okHttpCallInFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            pause(end);
        }
    }

    /** The data maps the FCM stand-in accepted for the token once every send has finished; it forgets them. */
    public static List<Map<String, String>> fcmMessages(String token) {
        // The wait comes first so that messages from sends still in flight are included.
        awaitSends();
        return FcmServerStandIn.takeMessages(token);
    }

    /** The same, only those of one kind ("which_chat"). */
    public static List<Map<String, String>> fcmMessages(String token, String whichChat) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> data : fcmMessages(token)) {
            // Every message for the token is taken, including those of other kinds, which are then
            // lost to later calls; a map without which_chat gives null and is skipped.
            if (whichChat.equals(data.get("which_chat"))) {
                found.add(data);
            }
        }
        return found;
    }

    /** A data message: key, value, key, value... */
    public static Map<String, String> fcmData(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time: fcmData("which_chat", "x", "text", "y") gives
        // {which_chat=x, text=y}. An odd count throws ArrayIndexOutOfBoundsException on the last
        // key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Hands the data message to the messaging service on a worker thread, as FCM does, and runs the
     * main looper meanwhile (10 s at most).
     */
    public static void deliver(Map<String, String> data) throws InterruptedException {
        // setupService creates the service and calls its onCreate before the message is handed
        // over.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // onMessageReceived runs off the main thread, as on a device; anything it posts to the
        // main looper waits for the idle calls below.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        long end = System.currentTimeMillis() + 10000;
        // Each round runs posted main-looper work, waits up to 20 ms for the worker, then sleeps
        // 10 ms and checks the deadline.
        while (worker.isAlive()) {
            idle();
            worker.join(20);
            pause(end);
        }
        // A last idle runs what the worker posted just before it ended.
        idle();
    }

    /**
     * OkHttp runs each call on a "OkHttp Dispatcher" thread, renamed "OkHttp <url>" until the
     * callback has returned; a dispatcher thread that runs but has no call yet is about to take one.
     */
    private static boolean okHttpCallInFlight() {
        // Every live thread of the JVM is scanned, by name only.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // && binds tighter than ||, so a thread named "OkHttp http…" counts in any state,
            // while a plain "OkHttp Dispatcher" counts only while RUNNABLE, because a thread
            // waiting for work is not RUNNABLE.
            if (name.startsWith("OkHttp http") || name.equals("OkHttp Dispatcher")
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Sleeps 10 ms; fails once the time is past the end. */
    private static void pause(long end) {
        // The deadline is checked before sleeping, so the last sleep can end up to 10 ms past it;
        // an interrupt also fails the test.
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("FCM sends or delivery still running after 10 s");
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField sees only fields declared on the type itself, not on superclasses; any
     * reflection failure becomes an AssertionError.
     */
    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same lookup as getStatic; the value must be assignable to the field's type, or the set fails
     * with an AssertionError.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs the main-looper tasks due at the looper's current time without moving the clock;
        // delayed tasks keep waiting, which is why startSplashAndWait uses idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the auth stand-in last "sent by SMS". */
    public static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Takes the last entry under the tag and strips everything up to and including the last
        // "your code is ": a message ending in "your code is 123456" gives "123456". With no entry
        // under the tag, get(-1) throws.
        return logs.get(logs.size() - 1).msg.replaceAll(".*your code is ", "");
    }

    /** Signs a user in through the auth stand-in the way the phone sign-in does, without the screen. */
    public static FirebaseUser signIn(String phoneNumber) {
        // A one-slot array, because the anonymous callback cannot assign a local String.
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // A failed verification throws inside the callback, which fails the test.
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // Lets onCodeSent run if it was posted to the main looper; if it has not run,
        // verificationId[0] is still null when the credential is built.
        idle();
        // The code comes from the log, as it does on the phone screen, not from the callback.
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(verificationId[0], lastSmsCode()));
        idle();
        // Read after the sign-in's posted work has run; it is null if sign-in did not finish.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static PhoneAuthActivity startPhoneScreen() {
        // Opened with no intent.
        return startActivity(PhoneAuthActivity.class, null).get();
    }

    /**
     * Sets the text only, with no idle; text watchers run inside setText itself.
     */
    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * performClick runs the listener at once; the idle then runs what the listener posted.
     */
    public static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    /** On the phone screen, asks for a code by SMS to the number (after the preset +91). */
    public static PhoneAuthActivity requestCodeOnPhoneScreen(String number) {
        PhoneAuthActivity activity = startPhoneScreen();
        type(activity, R.id.field_phone_number, number);
        click(activity, R.id.button_start_verification);
        return activity;
    }

    /** Signs in on the phone screen: the number (after the preset +91), then the code the SMS brought. */
    public static PhoneAuthActivity signInOnPhoneScreen(String number) {
        PhoneAuthActivity activity = requestCodeOnPhoneScreen(number);
        // The code is read after the click's idle, so the code just requested is the last log
        // entry.
        type(activity, R.id.field_verification_code, lastSmsCode());
        click(activity, R.id.button_verify_phone);
        return activity;
    }

    /** The instance id service is told of a new token. */
    public static void refreshToken() {
        // onTokenRefresh is called directly, as the system would call it on a new token, after
        // setupService has run onCreate.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        idle();
    }

    /** The place at the path ("users/uid") in the database stand-in. */
    public static DatabaseReference database(String path) {
        // child accepts a slash-separated path, so "users/uid/firebaseToken" reaches a nested
        // value.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value stored at the path in the database stand-in, read once. */
    public static Object readDatabase(String path) {
        return readDatabase(path, null);
    }

    /** The same, as an object of the type (null: the value as stored). */
    @SuppressWarnings("unchecked")
    public static <T> T readDatabase(String path, Class<T> type) {
        final Object[] value = new Object[1];
        database(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // With type null the value comes back as stored (a map for a node with children, a
                // plain value for a leaf); otherwise the snapshot maps it onto the class.
                value[0] = type == null ? snapshot.getValue() : snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires only when the looper runs. If it never fires, or onCancelled runs,
        // the result is null, the same as for an absent path.
        idle();
        // Unchecked cast: a wrong type shows up as a ClassCastException where the caller uses the
        // result.
        return (T) value[0];
    }

    /** Writes each user under users/<uid> in the database stand-in. */
    public static void remoteUsers(User... users) {
        for (User user : users) {
            // Nothing here runs the main looper after the writes.
            database("users/" + user.uid).setValue(user);
        }
    }

    public static void storeUsers(User... users) {
        // Each store helper builds its DAO on the application context and writes one row per
        // argument, in order; with no arguments nothing is written.
        UserDetailDao dao = new UserDetailDao(RuntimeEnvironment.getApplication());
        for (User user : users) {
            dao.insertUser(user);
        }
    }

    public static void storeGroups(Group... groups) {
        GroupDao dao = new GroupDao(RuntimeEnvironment.getApplication());
        for (Group group : groups) {
            dao.insertGroup(group);
        }
    }

    public static void storeGroupMembers(GroupUser... members) {
        GroupUserDetailDao dao = new GroupUserDetailDao(RuntimeEnvironment.getApplication());
        for (GroupUser member : members) {
            dao.insertGroupUser(member);
        }
    }

    public static void storeMessages(ChatMessage... messages) {
        ChatDetailDao dao = new ChatDetailDao(RuntimeEnvironment.getApplication());
        for (ChatMessage message : messages) {
            dao.saveOrUpdateChatDetail(message);
        }
    }

    /** A group with the time of its last message, not yet stored. */
    public static Group group(String key, String name, long lastMsgTime) {
        // The third constructor argument is the group picture, left null here.
        Group group = new Group(key, name, null);
        group.lastMsgTime = lastMsgTime;
        return group;
    }

    /** Starts the activity (created, started, resumed, shown) and lets the main looper run. */
    public static <T extends Activity> ActivityController<T> startActivity(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // idle then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Starts the launcher and lets its routing run (it waits a moment first). */
    public static SplashActivity startSplashAndWait() {
        // Does not go through startActivity: idleFor moves the looper clock forward 2 s and runs
        // the delayed routing, which a plain idle would leave waiting.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    public static UserListingActivity startMainScreen() {
        return startActivity(UserListingActivity.class, null).get();
    }

    /** The main screen's tab of the type. */
    public static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment that is an instance of the type, so a subclass
        // matches too.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Opens a screen from the main screen's menu, the main screen paused behind it. */
    public static ActivityController<ContainerActivity> openFromMainMenu(int menuItem) {
        ActivityController<UserListingActivity> main = startActivity(UserListingActivity.class, null);
        // clickMenuItem goes through the activity's options-item handling; getNextStartedActivity
        // then takes the intent that handling started, or null if it started none.
        shadowOf(main.get()).clickMenuItem(menuItem);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused before the container starts, in the same order as on a device, where the
        // screen behind pauses first.
        main.pause();
        return startActivity(ContainerActivity.class, next);
    }

    /** The intent that opens the fragment in ContainerActivity, with the value under the key in its bundle. */
    public static Intent containerIntent(String fragment, String key, Serializable value) {
        // "fragment" names what ContainerActivity shows; with a null key no bundle is added and
        // value is ignored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragment", fragment);
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(key, value);
            intent.putExtra("bundle", bundle);
        }
        return intent;
    }

    public static ContainerActivity openContainer(String fragment, String key, Serializable value) {
        return startActivity(ContainerActivity.class, containerIntent(fragment, key, value)).get();
    }

    /** Opens the chat with the user the way a row tap does. */
    public static ContainerActivity openChat(User user) {
        // The User goes under "users" with "chat_fragment"; openGroupChat uses "groups" and
        // "group_chat_fragment".
        return openContainer("chat_fragment", "users", user);
    }

    public static ContainerActivity openGroupChat(Group group) {
        return openContainer("group_chat_fragment", "groups", group);
    }

    /** The row at the position once the list is laid out at 480x800. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed size makes the list bind the rows that fit in 800
        // px. findViewHolderForAdapterPosition gives null for a position that is not bound, so a
        // row too far down throws NullPointerException here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row at the position of the chat screen's message list. */
    public static View messageRow(Activity chat, int position) {
        return row((RecyclerView) chat.findViewById(R.id.recycler_view_chat), position);
    }

    public static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user names the list shows, top to bottom. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads only the child views already laid out, in layout order; on a list that has not
        // been laid out yet, call row first.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.text_view_username));
        }
        return names;
    }

    public static List<Notification> notifications() {
        // Every notification the shadowed NotificationManager holds, in the order Robolectric
        // keeps them.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The picture shown full size in the dialog now showing: the placeholder it was made from. */
    public static int shownPlaceholder() {
        // getLatestDialog gives null if no dialog was shown, and the next line then throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Expects the picture to be the first child of the dialog's content view.
        ImageView picture = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the caller
        // compares it with a placeholder resource.
        return shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    /** The file under the folder of the storage stand-in. */
    public static File storageFile(String path) {
        // A fixed folder under the JVM temp directory; resetServices does not clear it, so files
        // written there outlast a test.
        return new File(System.getProperty("java.io.tmpdir"), "storage-standin/" + path);
    }

    /** The file as the sender's upload left it in the storage stand-in. */
    public static File storedBySender(String senderUid, String name, String content) throws IOException {
        // The path is senderUid/name; the content is encoded in the platform's default charset.
        return write(storageFile(senderUid + "/" + name), content.getBytes());
    }

    /** A file of the device's external storage. */
    public static File externalFile(String name, String content) throws IOException {
        // The folder is the external storage directory that Environment reports in the Robolectric
        // environment.
        return write(new File(Environment.getExternalStorageDirectory(), name), content.getBytes());
    }

    public static File tempFile(String prefix, String suffix, byte[] content) throws IOException {
        // createTempFile makes a new file with a unique name, and write then fills it.
        return write(File.createTempFile(prefix, suffix), content);
    }

    private static File write(File file, byte[] content) throws IOException {
        // mkdirs comes first so a nested path can be written; Files.write creates the file or
        // overwrites it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** Registers a content provider of the device (contacts, media store) holding one row or none. */
    public static DeviceProvider provide(String authority, String[] columns, Object... row) {
        DeviceProvider provider = new DeviceProvider(authority, columns);
        // Passing no row leaves the provider empty; rows can be added later, because query reads
        // the list anew on every call.
        if (row.length > 0) {
            provider.rows.add(row);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        // attachInfo sets the provider up, calling onCreate, before registration routes resolver
        // calls for the authority to this instance.
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
        return provider;
    }

    /**
     * A content provider answering every query with its rows. As the media store it answers the
     * scan the system runs on the camera's file: output with a content Uri.
     */
    public static final class DeviceProvider extends ContentProvider {
        /**
         * Public and mutable, so tests can add or clear rows between queries.
         */
        public final List<Object[]> rows = new ArrayList<>();
        private final String authority;
        private final String[] columns;

        DeviceProvider(String authority, String[] columns) {
            this.authority = authority;
            this.columns = columns;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Projection, selection, arguments and sort order are ignored. Each row needs one
            // value per column, or MatrixCursor.addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            // Whatever the method or arguments, the answer carries the same content Uri under
            // EXTRA_STREAM, built from this provider's authority.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + authority + "/external/file/1"));
            return scanned;
        }
        /**
         * The other operations do nothing: no type, no insert, nothing deleted or updated.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}

/*
 * Static state shared across screens: the signed-in Firebase user, the open group's members, the
 * bubble picture size and a phone-book snapshot. It also holds helpers for loading contacts,
 * reading one user from the Realtime Database, formatting dates, showing a picture full screen and
 * sizing a ListView. getContacts fills contactNumbers and contactNames together, and
 * getUserFromFirebase answers asynchronously through GetUserDetail.
 */
package com.torroza.chdev.ks.firebasechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bumptech.glide.RequestManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseUser;
import com.torroza.chdev.ks.firebasechat.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state shared between screens and services, and small helpers used by several of them.
 */
public class GlobalArea {

    /**
     * Side of a picture in a chat bubble, set from the screen width when the app starts (and again
     * by ChatFragment).
     */
    public static int displayWidth;

    /**
     * Set when another user deleted messages for all, so the open chat reloads from the database.
     */
    public static volatile boolean deleteFlag;

    /**
     * Current signed-in user as stored by other code; nothing in this class sets it.
     */
    public static FirebaseUser firebaseUser;

    /**
     * Members of the open group chat, filled by GroupChatFragment.
     */
    public static List<User> currentGroupUsers = new ArrayList<>();

    /**
     * Phone-book numbers reduced to their digits and a leading "+", filled by getContacts.
     */
    public static List<String> contactNumbers = new ArrayList<>();

    /**
     * Phone-book number (as in contactNumbers) to contact name, filled by getContacts.
     */
    public static Map<String, String> contactNames = new HashMap<>();

    /**
     * Answer to getUserFromFirebase: exactly one of the two methods is called per request.
     */
    public interface GetUserDetail {
        void onGetUserDetailSuccess(User user);

        void onGetUserDetailFailure(String errorMessage);
    }

    /**
     * Reads the phone book now, on the calling thread, replacing contactNumbers and contactNames. Without
     * the contacts permission both stay empty.
     */
    public static void getContacts(Context context) {
        // Both collections are cleared first, so a denied permission or a null cursor leaves them
        // empty rather than stale.
        contactNumbers.clear();
        contactNames.clear();
        Cursor cursor;
        try {
            // Only the number and name columns are requested, in that order, which makes index 0
            // the number and index 1 the name below.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null) {
                    continue;
                }
                // Drops every character that is not a digit, except a plus sign at the very start,
                // e.g. "+91 98-76 (5)" becomes "+9198765".
                number = number.replaceAll("(?!^\\+)[^0-9]", "");
                // put returns the previous name, so a number seen twice keeps the later name but
                // is listed once; if the earlier name was null, put also returns null and the
                // number is listed again.
                if (contactNames.put(number, cursor.getString(1)) == null) {
                    contactNumbers.add(number);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading throws.
            cursor.close();
        }
    }

    /**
     * Reads users/<uid> once and hands the decoded User to the callback.
     */
    public static void getUserFromFirebase(String uid, final GetUserDetail callback) {
        // Single-value read: the callback fires once and the listener is not kept afterwards.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        // A missing node decodes to null and is reported as a failure with a fixed
                        // message.
                        if (user != null) {
                            callback.onGetUserDetailSuccess(user);
                        } else {
                            callback.onGetUserDetailFailure("could not get user");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onGetUserDetailFailure(databaseError.getMessage());
                    }
                });
    }

    /**
     * The day of the timestamp, e.g. "07 Mar 2019"; messages of one day give the same text.
     */
    public static String getFormattedDate(long timestamp) {
        // A new formatter is made per call with the device's default locale and time zone, so the
        // same timestamp can give different days on different devices.
        return new SimpleDateFormat("dd MMM yyyy").format(new Date(timestamp));
    }

    /**
     * Shows the picture full screen in a dialog; the placeholder stands in while it loads or when
     * there is no url.
     */
    public static void openImage(Activity activity, String imageUrl, Drawable placeholder, RequestManager requestManager) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A null url never reaches Glide; in that case the placeholder becomes the final image.
        if (imageUrl != null) {
            requestManager.load(imageUrl).placeholder(placeholder).into(imageView);
        } else {
            imageView.setImageDrawable(placeholder);
        }
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Makes a ListView inside a scrolling parent as tall as all its rows and dividers.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Width uses the list's current width but in UNSPECIFIED mode, and height is UNSPECIFIED
        // too, so each row reports its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, e.g. 4 rows of 100 px with 2 px dividers give 400 + 2 *
        // 3 = 406; with no rows, max keeps the divider part at 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}

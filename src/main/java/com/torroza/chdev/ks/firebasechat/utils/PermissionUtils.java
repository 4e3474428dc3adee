/*
 * One fixed array of five permissions serves both the check and the request, so they always cover
 * the same set. The results come back to the activity's onRequestPermissionsResult with
 * REQUEST_CODE.
 */
package com.torroza.chdev.ks.firebasechat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The runtime permissions the app asks for, checked and requested together with request code 1.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * True only when every permission is granted.
     */
    public static boolean hasPermissions(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first permission not granted. For example, if only RECORD_AUDIO is
                // denied, the loop reaches the last entry and returns false.
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity) {
        // Asks for all five, including any already granted.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }
}

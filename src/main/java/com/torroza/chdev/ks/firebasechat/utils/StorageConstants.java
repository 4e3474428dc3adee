/*
 * Builds the folder paths once, when the class loads, from the external storage root. Nothing here
 * creates the folders.
 */
package com.torroza.chdev.ks.firebasechat.utils;

import android.os.Environment;

/**
 * Folders on external storage where the app writes files. Each ends with "/", so a file name can
 * be appended directly.
 */
public class StorageConstants {
    /**
     * Base folder that both subfolders extend; for example, the image folder is the root plus
     * /FirebaseChat/Images/.
     */
    private static final String APP_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/FirebaseChat/";

    /**
     * Received and captured images, map snapshots and copies of picked pictures.
     */
    public static final String IMAGE_DIRECTORY = APP_DIRECTORY + "Images/";

    /**
     * Recorded voice notes.
     */
    public static final String AUDIO_DIRECTORY = APP_DIRECTORY + "Audio/";
}

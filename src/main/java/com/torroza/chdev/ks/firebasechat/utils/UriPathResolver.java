/*
 * getPath handles document Uris from the external storage, downloads and media providers, turning
 * each into either a direct path or a query of the DATA column. Any other Uri is queried directly.
 * When no path comes back, saveStreamToFile copies the data into the image folder instead.
 * getDataColumn is the shared query step that reads the DATA column of the first row.
 */
package com.torroza.chdev.ks.firebasechat.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns content Uris from the pickers into file paths, and copies a stream to a file when no path
 * can be found.
 */
public class UriPathResolver {

    /**
     * Returns the file path behind a content Uri, or null when it has none (callers then copy the
     * stream with saveStreamToFile).
     */
    public String getPath(Uri uri, Context context) {
        // Document Uris exist only from KitKat on. On older versions, or for Uris that are not
        // documents, the Uri itself is queried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Ids take the form type:id, so "image:42" splits into "image" and "42". An id without
            // ":" gives a one-element array.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped; other volumes fall through to the null
                // return.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Here the whole document id is parsed as a number and appended as the row id.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    // Selects the media row by _id, using the part after ":".
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            // Document Uris from any other provider end here without a path.
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Writes the stream to fileName in the image folder and returns the new file.
     */
    public File saveStreamToFile(InputStream in, String fileName) throws IOException {
        File file = new File(StorageConstants.IMAGE_DIRECTORY + fileName);
        // Creates the image folder and its parents if they are missing. The result is not checked,
        // so a failure surfaces when the output stream opens.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams, the passed-in input included, even when copying
        // throws.
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = source.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        // A null cursor from the resolver is treated as having no path.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the column is missing, which also yields null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}

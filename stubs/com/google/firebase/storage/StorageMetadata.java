// Stand-in for com.google.firebase.storage.StorageMetadata (Firebase Storage).
package com.google.firebase.storage;

import android.net.Uri;

public class StorageMetadata {

    private final Uri downloadUrl;

    StorageMetadata(Uri downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** A file: URL of the stored copy, which java.net.URL can open. */
    public Uri getDownloadUrl() {
        return downloadUrl;
    }
}

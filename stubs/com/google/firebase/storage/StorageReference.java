// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage).
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {

    private final List<String> path;

    StorageReference(List<String> path) {
        this.path = path;
    }

    /** The path may have several segments ("groups/" + uid). */
    public StorageReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new StorageReference(childPath);
    }

    private static boolean failNextUpload;

    /** For a test: the next upload fails, as one does when the connection drops. */
    public static void failNextUpload() {
        failNextUpload = true;
    }

    /** Copies the stream into this reference's file, then closes the stream. */
    public UploadTask putStream(InputStream stream) {
        // Copies on the calling thread before returning, so the task is already finished; Firebase
        // uploads in the background.
        File file = new File(FirebaseStorage.ROOT, String.join(File.separator, path));
        if (failNextUpload) {
            failNextUpload = false;
            return new UploadTask(file, new IOException("connection lost"));
        }
        file.getParentFile().mkdirs();
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return new UploadTask(file, e);
        }
        return new UploadTask(file, null);
    }
}

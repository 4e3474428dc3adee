// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage): uploads are kept
// as files under <java.io.tmpdir>/storage-standin/<path>.
package com.google.firebase.storage;

import java.io.File;
import java.util.Collections;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "storage-standin");

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(Collections.<String>emptyList());
    }
}

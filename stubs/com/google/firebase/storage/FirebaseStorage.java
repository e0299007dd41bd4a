// Stand-in for Firebase Storage (not served here): a bucket "gs://<name>" is the local folder
// <java.io.tmpdir>/gs/<name>.
package com.google.firebase.storage;

import java.io.File;

public final class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(new File(System.getProperty("java.io.tmpdir"), "gs"), url.replaceFirst("^gs://", "")));
    }
}

// Stand-in for Firebase Storage (not served here): an object is a file of the bucket's folder.
package com.google.firebase.storage;

import java.io.File;

public final class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(file, destination);
    }
}

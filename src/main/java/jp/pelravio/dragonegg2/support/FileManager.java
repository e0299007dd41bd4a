/*
 * Downloads a file from Firebase Storage into a local file. The path is resolved under a fixed
 * bucket URL, and the outcome is delivered only through the given success and failure listeners.
 */
package jp.pelravio.dragonegg2.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

public class FileManager {

    static void download
        (String childPath, File localFile, OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener, OnFailureListener failtureListener) {
        final String bucketName = "gs://YOUR_PROJECT_ID.appspot.com";

        FirebaseStorage.getInstance()
            .getReferenceFromUrl(bucketName)
            .child(childPath)
            .getFile(localFile)
            .addOnSuccessListener(successListener)
            .addOnFailureListener(failtureListener);
    }
}

/*
 * Fetches one object from Firebase Storage into a local file.
 */
package jp.wellario.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

public class FileManager {
    static void download(
            final String path,
            final File dest,
            final OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener,
            final OnFailureListener failureListener) {

        // The path is resolved under a fixed bucket root, and the listeners fire later, after this
        // method has returned.
        FirebaseStorage.getInstance()
                .getReferenceFromUrl("gs://your-project-id.appspot.com")
                .child(path).getFile(dest)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }
}

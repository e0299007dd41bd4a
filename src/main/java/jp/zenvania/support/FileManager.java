/*
 * Fetches one object from Firebase Cloud Storage, resolved as a child of a fixed bucket URL, into
 * the given local file. The call returns at once, and the success or failure listener runs when
 * the download task finishes.
 */
package jp.zenvania.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class FileManager {


    static void download(String remotePath, final File localPath, final OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccess, final OnFailureListener onFailure) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_FIREBASE_BUCKET.appspot.com").child(remotePath);

        storageRef.getFile(localPath)
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }

}

/*
 * Downloads a URL into a fresh temp file under the app cache, then copies it to a target file,
 * reporting through Task-style success and failure listeners. downloadStream makes the temp file
 * first. It then runs downloadTempStream on the ThreadPoolManager Download pool or, for URLs that
 * contain ".js?", directly on the caller's thread. downloadTempStream uses FileOperator for the
 * stream copy, the file copy and the removal of the temp file and, on error, of the target. Static
 * helpers compare free space on the data directory with a 50 MB threshold.
 */
package jp.zenvania.file;

import android.content.Context;
import android.os.Environment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.zenvania.support.ThreadPoolManager;

// ファイルをダウンロードするためのクラス
public class FileManager {
    private static final long STORAGE_UNIT = 1024L;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; canDownload needs at least this much free.
     */
    private static final long REQUIRE_DOWNLOAD_FREE_SPACE = 50L * STORAGE_UNIT * STORAGE_UNIT; // 50MB

    /**
     * Temp file names start with this; File.createTempFile needs a prefix of at least three
     * characters.
     */
    private final String PREFIX = "file";
    private Context context;
    private FileOperator fileOperator;
    private ThreadPoolManager threadPoolManager;

    public FileManager(Context context) {
        this.context = context;
        fileOperator = new FileOperator();
        threadPoolManager = ThreadPoolManager.getInstance();
    }

    public void download(String remotePath, final File localFile,
                         OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccess,
                         OnFailureListener onFailure) {
        downloadStream(remotePath, localFile, onSuccess, onFailure, null);
    }

    private void downloadFromFirebase(final String remotePath, final File localFile,
                                     OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccess,
                                     OnFailureListener onFailure) {
        // Create a storage reference from our app
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com");
        StorageReference mediaRef = storageRef.child(remotePath);

        mediaRef.getFile(localFile)
                .addOnSuccessListener(onSuccess)     // 取得したファイルの指定ファイルへの書き込み成功
                .addOnFailureListener(onFailure);    // 取得するファイルがない場合
    }

    /**
     * Downloads into a fresh temp file under the cache, then copies it to targetFile. If no temp
     * file can be made, onFailure is called and nothing is downloaded. onComplete is called only on
     * the threaded path.
     */
    public void downloadStream(final String url, final File targetFile,
                         final OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccess,
                         final OnFailureListener onFailure,
                         final ThreadPoolManager.CompleteListener onComplete) {
        // The temp file is made before choosing a thread, so a temp-file failure reaches onFailure
        // synchronously on the caller's thread.
        final File tempFile = getTempFile();
        if (tempFile == null) {
            if (onFailure != null) onFailure.onFailure(new IOException("no temp file"));
            return;
        }

        if (isUseThread(url)) {
            // Returns at once; onSuccess or onFailure is then called from the pooled task, and
            // onComplete receives whatever result ThreadPoolManager passes for that task.
            threadPoolManager.add(
                    ThreadPoolManager.PoolKey.Download,
                    () -> downloadTempStream(url, tempFile, targetFile, onSuccess, onFailure),
                    (result) -> {
                        if (onComplete != null) {
                            onComplete.onComplete(result);
                        }
                    });
        } else {
            // Here both listeners have run before downloadStream returns.
            downloadTempStream(url, tempFile, targetFile, onSuccess, onFailure);
        }
    }

    /**
     * A URL ending in "app.js?v=3" matches and runs inline, while one ending in "app.js" with no
     * query string does not match and goes to the pool.
     */
    private boolean isUseThread(String url) {
        // jsファイルはスレッドを使わずに取得する
        return !url.contains(".js?");
    }

    /**
     * Any exception deletes targetFile (recursively if it is a directory) and is passed to
     * onFailure. onSuccess receives null instead of a snapshot. The temp file is always deleted.
     */
    private void downloadTempStream(final String url, final File tempFile, final File targetFile,
                                    final OnSuccessListener<FileDownloadTask.TaskSnapshot> onSuccess,
                                    final OnFailureListener onFailure) {
        try {
            try (DataInputStream in = new DataInputStream(new URL(url).openStream());
                 FileOutputStream out = new FileOutputStream(tempFile)) {
                fileOperator.copy(in, out);
                // A targetFile that already exists is replaced.
                fileOperator.copy(tempFile, targetFile);
                // This call sits inside the try, so an exception thrown by onSuccess is also
                // caught, which deletes targetFile and calls onFailure.
                if (onSuccess != null) onSuccess.onSuccess(null);
            }
        } catch (MalformedURLException e) {
            stopDownloadForError(targetFile, onFailure, e);
        } catch (IOException e) {
            stopDownloadForError(targetFile, onFailure, e);
        } catch (SecurityException e) {
            stopDownloadForError(targetFile, onFailure, e);
        } catch (Exception e) {
            // All four catch blocks do the same; this last one also covers runtime errors from the
            // copies and the listeners.
            stopDownloadForError(targetFile, onFailure, e);
        } finally {
            fileOperator.delete(tempFile);
        }
    }

    /**
     * relativePath is appended after a slash, so "tmp" gives <cacheDir>/tmp.
     */
    public File getCacheFile(String relativePath) {
        // Only builds the path; nothing is created on disk.
        String filePath = context.getCacheDir().getAbsolutePath() + "/" + relativePath;
        return new File(filePath);
    }

    private File getTempFile() {
        try {
            File tmpDir = getCacheFile("tmp");
            // 保存先フォルダが存在しない場合は作成する
            tmpDir.mkdirs();
            // The result of mkdirs is ignored; an unusable directory makes createTempFile throw,
            // which yields null. Each call gets a distinct name, so concurrent downloads never
            // share a temp file.
            return File.createTempFile(PREFIX, "", tmpDir);
        } catch (IOException e) {
            // Null makes downloadStream report a failure.
            return null;
        }
    }

    private void stopDownloadForError(final File maybeNotExistFile, final OnFailureListener onFailure, final Exception e) {
        // A target that was never created does no harm here: FileOperator.delete finds no
        // children, and File.delete just returns false.
        fileOperator.delete(maybeNotExistFile);
        if (onFailure != null) onFailure.onFailure(e);
    }

    public void delete(File file) {
        fileOperator.delete(file);
    }

    public static long getFreeSpace() {
        return Environment.getDataDirectory().getFreeSpace();
    }
    public static boolean canDownload() {
        // A free space exactly equal to the threshold counts as enough, since the test is >=.
        return getFreeSpace() >= REQUIRE_DOWNLOAD_FREE_SPACE;
    }
}

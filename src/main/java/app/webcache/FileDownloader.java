/*
 * Downloads a URL into a file under the app cache. The body is first streamed into a uniquely
 * named temp file in the cache's tmp directory, and the destination is then replaced with a copy
 * of it. downloadAsync runs the private download on the shared thread pool, or on the calling
 * thread for URLs containing ".js?". Each failure deletes the destination and goes to the optional
 * failure listener.
 */
package app.webcache;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import app.resource.ThreadPoolManager;

public class FileDownloader {

    private final String tempPrefix = "file";
    private FileUtils fileUtils;
    private ThreadPoolManager threadPoolManager;
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
        fileUtils = new FileUtils();
        threadPoolManager = ThreadPoolManager.obtain();
    }

    public void delete(File filePath) {
        fileUtils.deleteRecursively(filePath);
    }

    /**
     * Same as downloadAsync with no task callback, so callers hear back only through the success
     * or failure listener.
     */
    public void download(String urlSpec, File destFile, @Nullable OnSuccessListener onSuccess, @Nullable OnFailureListener onFailure) {
        downloadAsync(urlSpec, destFile, onSuccess, onFailure, null);
    }

    public void downloadAsync(String urlSpec, File destFile, @Nullable OnSuccessListener onSuccess, @Nullable OnFailureListener onFailure, @Nullable ThreadPoolManager.TaskCallback listener) {

        File tempFile = createTempFile();
        // If no temp file can be made, the failure listener is called and nothing is downloaded.
        if (tempFile == null) {
            if (onFailure != null) onFailure.onFailure(new IOException("no temp file"));
            return;
        }

        // Scripts are downloaded on the calling thread, everything else in the background.
        if (isNotScript(urlSpec)) {
            // Only this branch reports to the task callback, with the result code the thread pool
            // passes; the synchronous branch never calls it.
            threadPoolManager.execute(ThreadPoolManager.TaskType.Download, () -> {
                downloadInBackground(urlSpec, tempFile, destFile, onSuccess, onFailure);
            }, (resultCode) -> {
                notifyProgress(listener, resultCode);
            });
        } else {
            download(urlSpec, tempFile, destFile, onSuccess, onFailure);
        }
    }

    private static void notifyProgress(@Nullable ThreadPoolManager.TaskCallback listener, int resultCode) {
        if (listener != null) {
            listener.onFinished(resultCode);
        }
    }

    /**
     * Returns a fresh file in <cache>/tmp named with tempPrefix, or null when it cannot be
     * created; mkdirs runs first because File.createTempFile throws if the directory is missing.
     */
    private File createTempFile() {
        try {
            File dirForTempFile = getCacheFile("tmp");
            dirForTempFile.mkdirs();
            return File.createTempFile(tempPrefix, "", dirForTempFile);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A URL like "app.js?v2" counts as a script, but "app.js" with no query does not.
     */
    private boolean isNotScript(String urlSpec) {
        return !urlSpec.contains(".js?");
    }

    private void downloadInBackground(String urlSpec, File tempFile, File destFile, @Nullable OnSuccessListener onSuccess, @Nullable OnFailureListener onFailure) {
        download(urlSpec, tempFile, destFile, onSuccess, onFailure);
    }

    /**
     * Copies the remote body into tempFile before touching destFile, so destFile is replaced only
     * once the whole body has arrived; the finally block deletes tempFile whatever happens.
     */
    private void download(String urlSpec, File tempFile, File destFile, @Nullable OnSuccessListener onSuccess, @Nullable OnFailureListener onFailure) {
        try {
            URL url = new URL(urlSpec);
            InputStream inputStream;
            // Some builds send an empty basic auth header.
            if (app.resource.Environment.isDebugBuild()) {
                URLConnection connection = url.openConnection();
                String authString = ":";
                String encodedAuthString = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + encodedAuthString);
                inputStream = connection.getInputStream();
            } else {
                inputStream = url.openStream();
            }

            try (DataInputStream dis = new DataInputStream(inputStream);
                 FileOutputStream fos = new FileOutputStream(tempFile)) {

                fileUtils.copyStream(dis, fos);
                // destFile is deleted first because on API 26 and up copyFile uses Files.copy,
                // which throws if the target already exists.
                fileUtils.deleteRecursively(destFile);
                fileUtils.copyFile(tempFile, destFile);

                // A runtime exception thrown by onSuccess escapes the inner catches and reaches
                // the outer catch (Exception), which then deletes destFile and calls onFailure as
                // well.
                if (onSuccess != null) {
                    onSuccess.onSuccess(null);
                }
            } catch (FileNotFoundException e) {
                handleError(destFile, onFailure, e);
            } catch (IOException e) {
                handleError(destFile, onFailure, e);
            }
        } catch (MalformedURLException e) {
            handleError(destFile, onFailure, e);
        } catch (IOException e) {
            handleError(destFile, onFailure, e);
        } catch (SecurityException e) {
            handleError(destFile, onFailure, e);
        } catch (Exception e) {
            handleError(destFile, onFailure, e);
        } finally {
            fileUtils.deleteRecursively(tempFile);
        }
    }

    public static boolean isStorageLow() {
        // 50 * 1024 * 1024 = 52,428,800 bytes. Returns true when free space on the data partition
        // is below this.
        final long minimumStorageSize = 50 * 1024 * 1024; // 50 MB in bytes
        return FileDownloader.getFreeSpace() < minimumStorageSize;
    }

    /**
     * Free bytes on the data partition, as reported by File.getFreeSpace.
     */
    public static long getFreeSpace() {
        File path = Environment.getDataDirectory();
        return path.getFreeSpace();
    }

    /**
     * Deletes the destination, including any earlier cached copy, before passing the exception to
     * the optional listener.
     */
    private void handleError(File file, @Nullable OnFailureListener onFailure, Exception e) {
        fileUtils.deleteRecursively(file);
        if (onFailure != null) {
            onFailure.onFailure(e);
        }
    }

    /**
     * Joins the cache directory and the relative path with "/" without normalising, so segments
     * such as ".." stay as given; WebCache checks the canonical path afterwards.
     */
    public File getCacheFile(String relFilePathInCache) {
        String absFilePath = context.getCacheDir().getAbsolutePath() + "/" + relFilePathInCache;
        return new File(absFilePath);

    }
}

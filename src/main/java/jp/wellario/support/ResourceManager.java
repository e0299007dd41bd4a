/*
 * Downloads zipped resource packs per Type and unpacks them into app storage, driven by queues
 * kept in SharedPreferences. Each type has a queue of remote paths stored as one comma-separated
 * string, plus a record of the last path finished. startDownload walks the types in enum order.
 * nextDownload takes the first queued path of the current type, and download fetches, unpacks and
 * dequeues it, then calls nextDownload again. The chain therefore runs until every queue is empty
 * and then calls onComplete once. A failure stops the chain with that path still at the head of
 * its queue.
 */
package jp.wellario.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.zeroturnaround.zip.ZipUtil;

public class ResourceManager {
    // region settings
    private static String getLastDownloadedResourceKey(final Type type) {
        return type.name() + "Downloaded"; // e.g. soundsDownloaded
    }

    public static String getLastDownloadedResource(final SharedPreferences sp, final Type type) {
        return sp.getString(getLastDownloadedResourceKey(type), "");
    }

    private static void saveLastDownloadedResource(final SharedPreferences sp, final Type type, final String name) {
        sp.edit().putString(getLastDownloadedResourceKey(type), name).apply();
    }

    private static String getNextDownloadQueueKey(final Type type) {
        return type.name() + "Queue"; // e.g. soundsQueue
    }

    private static String getNextDownloadPath(final SharedPreferences sp, final Type type) {
        // String.split drops trailing empty strings, so "a.zip,b.zip" gives "a.zip". An empty
        // queue gives a one-element array holding "", and nextDownload treats that empty path as
        // nothing to download.
        String[] paths = sp.getString(getNextDownloadQueueKey(type), "").split(",");
        if (paths.length == 0) { return null; }
        return paths[0];
    }
    private static String dequeueNextDownloadPath(final SharedPreferences sp, final Type type) {
        String key = getNextDownloadQueueKey(type);
        // Uses the same split as getNextDownloadPath. Removing the head of "a.zip,b.zip" leaves
        // ["b.zip"], which is saved back as the new queue.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(sp.getString(key, "").split(",")));
        if (paths.size() == 0) { return null; } // may don't happen

        // dequeue
        String nextPath = paths.remove(0);
        saveNextDownloadQueue(sp, type, paths);
        return nextPath;
    }

    public static void saveNextDownloadQueue(final SharedPreferences sp, final Type type, final ArrayList<String> pathsList) {
        sp.edit().putString(getNextDownloadQueueKey(type), Str.implode(pathsList, ",")).apply();
    }

    private static String getCheckedVersionKey() {
        return "Checked";
    }

    public static String getCheckedVersion(final SharedPreferences sp) {
        // "0" is returned before any version has been saved.
        return sp.getString(getCheckedVersionKey(), "0");
    }

    public static void saveCheckedVersion(final SharedPreferences sp, final String version) {
        sp.edit().putString(getCheckedVersionKey(), version).apply();
    }

    private static String getDownloadingKey() {
        return "IsDownloading";
    }
    public static boolean isDownloading(final SharedPreferences sp) {
        return sp.getBoolean(getDownloadingKey(), false);
    }
    public static void saveDownloading(final SharedPreferences sp, final boolean isDownloading) {
        sp.edit().putBoolean(getDownloadingKey(), isDownloading).apply();
    }

    private static String getQueueDownloadingKey() {
        return "IsQueueDownloading";
    }
    public static boolean isQueueDownloading(final SharedPreferences sp) {
        return sp.getBoolean(getQueueDownloadingKey(), false);
    }
    public static void saveQueueDownloading(final SharedPreferences sp, final boolean isQueueDownloading) {
        sp.edit().putBoolean(getQueueDownloadingKey(), isQueueDownloading).apply();
    }
    // endregion

    public enum Type {
        sounds(1);

        /**
         * External number for the type, used by get() and as the JSON key in getVersionMap. It is
         * separate from ordinal(), which drives first() and next().
         */
        int value;

        Type(int value)
        {
            this.value = value;
        }

        public static Type first()
        {
            return Type.values()[0];
        }

        public Type next()
        {
            int nextIndex = ordinal() + 1;
            // Returns null after the last constant, which ends the loops in nextDownload and
            // getVersionMap.
            if (nextIndex == Type.values().length) { return null; }
            return Type.values()[nextIndex];
        }

        public static Type get(int value)
        {
            for (Type t : Type.values())
            {
                if (value == t.value)
                {
                    return t;
                }
            }
            return null;
        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    @SuppressLint("SetWorldReadable")
    private static void download(
            final Context context,
            final SharedPreferences sp,
            final String path,
            final Type type,
            final OnCompleteListener onCompleteListener,
            final OnFailureListener onFailureListener) {
        // getFileStreamPath takes a bare file name, so slashes in the remote path are flattened to
        // underscores for the temporary zip.
        File zipFile = context.getFileStreamPath(path.replace("/", "_"));

        FileManager.download(
                path,
                zipFile,
                snapshot -> {
                    // change file permission
                    File dest = context.getFileStreamPath(type.name());
                    dest.mkdirs();
                    // The false argument grants read and execute access to every user, not just
                    // the owner. The directory is named after the type, e.g. "sounds".
                    dest.setReadable(true, false); // any users
                    dest.setExecutable(true, false); // any users

                    ZipUtil.iterate(zipFile, new UnpackerEx(dest, FileNameMapper.getInstance()));
                    zipFile.delete();

                    // The path is recorded and dequeued before nextDownload runs; otherwise
                    // nextDownload would find the same head and fetch it again.
                    saveLastDownloadedResource(sp, type, path);
                    // The head should be the path just fetched; a mismatch is only logged and the
                    // chain continues.
                    String dequeuedPath = dequeueNextDownloadPath(sp, type);
                    if (!path.equals(dequeuedPath)) { // may not happen
                        Log.d("RManager", "value (" + path + ") is not equals what started download (" + dequeuedPath + ")");
                    }

                    nextDownload(context, sp, type, onCompleteListener, onFailureListener);
                },
                onFailureListener);
    }

    public static void startDownload(
            final Context context,
            final SharedPreferences sp,
            final OnCompleteListener onCompleteListener,
            final OnFailureListener onFailureListener) {

        nextDownload(context, sp, Type.first(), onCompleteListener, onFailureListener);
    }

    private static void nextDownload(
            final Context context,
            final SharedPreferences sp,
            final Type nextType,
            final OnCompleteListener onCompleteListener,
            final OnFailureListener onFailureListener) {

        String nextPath = getNextDownloadPath(sp, nextType);
        if (nextPath != null && !nextPath.isEmpty()) {
            download(context, sp, nextPath, nextType, onCompleteListener, onFailureListener);
        } else {
            Type nextNextType = nextType.next();
            if (nextNextType == null) { // all types loaded, so complete
                // Reached only when every queue from this type onward is empty, including on the
                // first call if nothing was queued.
                onCompleteListener.onComplete();
            } else {
                nextDownload(context, sp, nextNextType, onCompleteListener, onFailureListener);
            }
        }
    }

    public static String getVersionMap(final SharedPreferences sp) {
        Map<String, String> versionMap = new HashMap<>();
        Type type = Type.first();
        do {
            // With nothing downloaded yet this gives {"1":""}: the key is Type.value as text and
            // the value is the last finished path.
            versionMap.put("" + type.value, getLastDownloadedResource(sp, type));
            type = type.next();
        } while (type != null);

        return new JSONObject(versionMap).toString();
    }
}

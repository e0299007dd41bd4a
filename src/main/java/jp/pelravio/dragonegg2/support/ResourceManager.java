/*
 * Downloads queued zip resources for each resource type and unpacks them into a folder per type,
 * keeping all state in SharedPreferences. Each Type has a comma-separated queue of remote paths.
 * startDownload walks the types in declaration order. nextDownload peeks at the head of the
 * current queue and downloads it; only after unpacking does it dequeue that path, record it as the
 * last downloaded one and call nextDownload again. When every queue is empty the completion
 * listener fires once, while a failure stops the chain with the head still queued.
 */
package jp.pelravio.dragonegg2.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.zeroturnaround.zip.ZipUtil;

public class ResourceManager {

    /**
     * Resource kinds: the int value is the id used by get and getVersionMap, and declaration order
     * is the download order.
     */
    public enum Type {
        sounds(1);

        int value;

        Type(int value) {
            this.value = value;
        }

        public static Type first() {
            return values()[0];
        }

        public static Type get(int value) {
            for (Type t : values()) {
                if (value == t.value) {
                    return t;
                }
            }
            // An unknown value gives null rather than an exception.
            return null;
        }

        public Type next() {
            int s = ordinal() + 1;
            // Returns null after the last constant, which ends both the download walk and the loop
            // in getVersionMap.
            if (s == values().length)
                return null;
            return values()[s];
        }
    }

    private static String getCheckedVersionKey() {
        return "Checked";
    }

    private static String getLastDownloadedResourceKey(Type type) {
        return type.name() + "Downloaded";
    }

    public static String getLastDownloadedResource(SharedPreferences pref, Type type) {
        return pref.getString(ResourceManager.getLastDownloadedResourceKey(type), "");
    }

    private static void saveLastDownloadedResource(SharedPreferences pref, Type type, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        pref.edit().putString(ResourceManager.getLastDownloadedResourceKey(type), value).apply();
    }

    private static String getNextDownloadQueueKey(Type type) {
        return type.name() + "Queue";
    }

    private static String getNextDownloadPath(SharedPreferences pref, Type type) {
        // Splitting an empty stored string yields one empty element, not an empty array, so an
        // empty queue returns "" here and the isEmpty check in nextDownload catches it; a queue of
        // "a.zip,b.zip" gives "a.zip".
        String[] paths = pref.getString(getNextDownloadQueueKey(type), "").split(",");
        if (paths.length == 0) {
            return null;
        } else {
            return paths[0];
        }
    }

    private static String dequeueNextDownloadPath(SharedPreferences pref, Type type) {
        String key = getNextDownloadQueueKey(type);
        String data = pref.getString(key, "");
        // Wrapped in an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw.
        ArrayList<String> values = new ArrayList<>(Arrays.asList(data.split(",")));
        if (values.size() == 0)
            return null;
        String value = values.remove(0);
        // The remaining entries are saved back as the new queue, so "a.zip,b.zip" leaves "b.zip".
        saveNextDownloadQueue(pref, type, values);
        return value;
    }

    public static void saveNextDownloadQueue(SharedPreferences pref, Type type, ArrayList<String> values) {
        pref.edit().putString(ResourceManager.getNextDownloadQueueKey(type), Str.implode(values, ",")).apply();
    }

    public static String getCheckedVersion(SharedPreferences pref) {
        return pref.getString(ResourceManager.getCheckedVersionKey(), "0");
    }

    public static void saveCheckedVersion(SharedPreferences pref, String value) {
        pref.edit().putString(ResourceManager.getCheckedVersionKey(), value).apply();
    }

    private static String getDownloadingKey() {
        return "IsDownloading";
    }

    public static boolean isDownloading(SharedPreferences pref) {
        return pref.getBoolean(ResourceManager.getDownloadingKey(), false);
    }

    public static void saveDownloading(SharedPreferences pref, boolean isDownloading) {
        pref.edit().putBoolean(ResourceManager.getDownloadingKey(), isDownloading).apply();
    }

    private static String getQueueDownloadingKey() {
        return "IsQueueDownloading";
    }

    public static boolean isQueueDownloading(SharedPreferences pref) {
        return pref.getBoolean(ResourceManager.getQueueDownloadingKey(), false);
    }

    public static void saveQueueDownloading(SharedPreferences pref, boolean isDownloading) {
        pref.edit().putBoolean(ResourceManager.getQueueDownloadingKey(), isDownloading).apply();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    @SuppressLint("SetWorldReadable")
    private static void download(final Context context, final SharedPreferences pref, final String path, final Type type, OnCompleteListener onComplete, OnFailureListener onFailure) {
        // Slashes are flattened so that the remote path names a single file in the app's files
        // directory, e.g. "sounds/pack1.zip" becomes "sounds_pack1.zip".
        final File download = context.getFileStreamPath(path.replace("/", "_"));
        FileManager.download(path, download, taskSnapshot -> {
            // Runs only on success: the target folder is named after the type, e.g. "sounds", and
            // is made readable and traversable by all users.
            File resourceDir = context.getFileStreamPath(type.name());
            resourceDir.mkdirs();
            resourceDir.setReadable(true, false);
            resourceDir.setExecutable(true, false);

            ZipUtil.iterate(download, new UnpackerEx(resourceDir, FileNameMapper.getInstance()));

            // The zip is removed once it is unpacked, so only the extracted files remain.
            download.delete();

            ResourceManager.saveLastDownloadedResource(pref, type, path);
            // The head is dequeued only at this point, so a failed download leaves it at the front
            // for the next startDownload; the log marks the case where the dequeued head is not
            // the path that was just downloaded.
            String next = ResourceManager.dequeueNextDownloadPath(pref, type);
            if (!path.equals(next)) {
                Log.d("RManager", "value (" + path + ") is not equals what started download (" + next + ")");
            }
            // Continues from the same type, because its queue may still hold paths.
            ResourceManager.nextDownload(context, pref, type, onComplete, onFailure);
        }, onFailure);
    }

    public static void startDownload(final Context context, final SharedPreferences pref, OnCompleteListener onComplete, OnFailureListener onFailure) {
        ResourceManager.nextDownload(context, pref, Type.first(), onComplete, onFailure);
    }

    private static void nextDownload(final Context context, final SharedPreferences pref, final Type type, OnCompleteListener onComplete, OnFailureListener onFailure) {
        String path = getNextDownloadPath(pref, type);
        // A missing or empty queue moves on to the next type; past the last type the chain
        // completes.
        if (path == null || path.isEmpty()) {
            Type next = type.next();
            if (next == null) {
                onComplete.onComplete();
            } else {
                nextDownload(context, pref, next, onComplete, onFailure);
            }
        } else {
            download(context, pref, path, type, onComplete, onFailure);
        }
    }

    public static String getVersionMap(SharedPreferences pref) {
        HashMap<String, String> map = new HashMap<>();
        Type type = Type.first();
        do {
            // Keys are each type's int value as a string, e.g. {"1":"sounds/pack1.zip"}, or
            // {"1":""} when nothing has been downloaded yet; the do-while needs at least one
            // constant.
            map.put("" + type.value, getLastDownloadedResource(pref, type));
            type = type.next();
        } while (type != null);
        return (new JSONObject(map)).toString();
    }

}
